package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldelin.app.ivycamera.R;

/**
 * An ImageView clipped to a rounded rectangle (corner_radius, or one radius per corner) or to an
 * oval, with an optional border (border_width1, border_color1).
 */
public class RoundedImageView extends ImageView {

	private final float[] mRadii = new float[8];
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean mOval;
	private final float mBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		float radius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		float tl = a.getDimension(R.styleable.RoundedImageView_corner_radius_top_left, radius);
		float tr = a.getDimension(R.styleable.RoundedImageView_corner_radius_top_right, radius);
		float br = a.getDimension(R.styleable.RoundedImageView_corner_radius_bottom_right, radius);
		float bl = a.getDimension(R.styleable.RoundedImageView_corner_radius_bottom_left, radius);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width1, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color1, Color.BLACK));
		a.recycle();
		float[] corners = { tl, tr, br, bl };
		for (int i = 0; i < 4; i++) {
			mRadii[2 * i] = corners[i];
			mRadii[2 * i + 1] = corners[i];
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mBorderWidth / 2f;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			canvas.drawPath(mPath, mBorderPaint);
		}
	}
}
