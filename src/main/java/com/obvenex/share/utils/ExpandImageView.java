/*
 * An ImageView that reports its measured width and height to an optional listener, so callers
 * learn its size once layout has measured it.
 */
package com.obvenex.share.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *测量后回调宽高的ImageView
 */
public class ExpandImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public ExpandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener runs only after super has stored the measured size, and it runs on every
		// pass, so it can get the same size more than once.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
