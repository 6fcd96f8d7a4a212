/*
 * A dialog made through a fluent Builder that collects a title, a message, an optional content
 * view and up to two buttons. build inflates one layout and fills it in. create applies a fixed
 * style. build is generic, so a subclass builder can pass its own Dialog subclass and reuse the
 * same filling, as QuitDialog does.
 */
package com.obvenex.share.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvenex.share.R;

public class ExpandDialog extends Dialog {

	public ExpandDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String message;
		private View contentView;
		/**
		 * String resource ids for the button labels, 0 when unset.
		 */
		private int positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		// 为true时点击按钮后关闭对话框，为false时由按钮的监听决定
		private boolean disappear = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setDisappear(boolean disappear) {
			this.disappear = disappear;
			return this;
		}

		public ExpandDialog create() {
			return build(new ExpandDialog(context, R.style.input_dialog_style));
		}

		/**
		 * The title is set even when it is null. The message view is made visible only when a
		 * message was given, and a content view is added to the layout container at full width.
		 */
		protected <T extends Dialog> T build(final T dialog) {
			View layout = LayoutInflater.from(context).inflate(R.layout.quit_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView tv_message = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				tv_message.setText(message);
				tv_message.setVisibility(View.VISIBLE);
			}
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.layout)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setButton(dialog, (Button) layout.findViewById(R.id.confirm_btn),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.cancel_btn),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final Dialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button shows only when it has a listener, so a label id set with a null listener
			// still leaves the button hidden.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener runs before any dismiss. disappear is read from the builder at
					// click time, so calling setDisappear after create still takes effect.
					listener.onClick(dialog, which);
					if (disappear) {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
