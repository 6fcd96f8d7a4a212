/*
 * Clips the drawn image to a rounded rectangle. The corner radii come from the roundWidth and
 * roundHeight attributes and are 5 pixels each when unset.
 */
package com.obvenex.share.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvenex.share.R;

/**
 * 圆角ImageView
 */
public class RoundAngleImageView extends ImageView {
	private int roundWidth = 5;
	private int roundHeight = 5;
	private Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw from the current size. save and restore keep the clip
		// from reaching later drawing on the canvas. The background is drawn before onDraw, so it
		// keeps square corners.
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth,
				roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
