/*
 * Builds dialogs that use the input_dialog_style theme and wrap the common_dialog layout. A caller
 * can supply one view through the Builder, and that view replaces the contents of the layout's
 * inner LinearLayout. setContentView must be called before create, since create reads the stored
 * view at that moment.
 */
package com.obvenex.share.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvenex.share.R;

public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Each call inflates a new layout and returns a new dialog, so one Builder can produce
		 * several independent dialogs.
		 */
		public CommonDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,R.style.input_dialog_style);
			View layout = inflater.inflate(R.layout.common_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout l = (LinearLayout)layout.findViewById(R.id.layout);
			if (contentView != null) {
				// Children declared in the inflated layout are cleared so that only the supplied
				// view shows; if no view was set, they remain.
				l.removeAllViews();
				l.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
