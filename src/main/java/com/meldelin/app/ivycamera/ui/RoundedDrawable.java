package com.meldelin.app.ivycamera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to its bounds with each corner rounded by its own radius.
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final BitmapShader mShader;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mRadii = new float[8];
	private final Matrix mMatrix = new Matrix();
	private final Path mPath = new Path();

	public RoundedDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
		setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Radii in pixels of the top-left, top-right, bottom-left and bottom-right corners. */
	public void setCornerRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
		float[] corners = { topLeft, topRight, bottomRight, bottomLeft };
		for (int i = 0; i < 4; i++) {
			mRadii[2 * i] = corners[i];
			mRadii[2 * i + 1] = corners[i];
		}
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF(getBounds());
		mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), bounds,
				Matrix.ScaleToFit.FILL);
		mShader.setLocalMatrix(mMatrix);
		mPath.reset();
		mPath.addRoundRect(bounds, mRadii, Path.Direction.CW);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/** Renders a drawable at its intrinsic size into a new ARGB bitmap (a BitmapDrawable gives its own). */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
