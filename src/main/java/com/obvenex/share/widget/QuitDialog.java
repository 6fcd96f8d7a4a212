/*
 * A confirmation dialog that reuses ExpandDialog's builder; its create builds a QuitDialog with
 * the same style and filling.
 */
package com.obvenex.share.widget;

import android.content.Context;

import com.obvenex.share.R;

/**
 * 确认对话框
 */
public class QuitDialog extends ExpandDialog {

	public QuitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends ExpandDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public QuitDialog create() {
			return build(new QuitDialog(context, R.style.input_dialog_style));
		}
	}
}
