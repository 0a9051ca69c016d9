package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldelin.app.ivycamera.R;

/**
 * Circular progress: a ring in roundColor, the done part as an arc (style 0) or a filled sector
 * (style 1) in roundProgressColor, and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private static final int STROKE = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mProgressColor;
	private final int mTextColor;
	private final float mTextSize;
	private final float mBarWidth;
	private final boolean mTextShown;
	private final int mStyle;
	private int mMax;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFD6EEFB);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF16A6F2);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF16A6F2);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 24 * density);
		mBarWidth = a.getDimension(R.styleable.RoundProgressBar_roundBarWidth, 6 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextShown = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized void setMax(int max) {
		mMax = Math.max(1, max);
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mBarWidth / 2f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBarWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360f * mProgress / mMax;
		mPaint.setColor(mProgressColor);
		if (mStyle == STROKE) {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		}

		if (mTextShown) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			String text = (100 * mProgress / mMax) + "%";
			canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
		}
	}
}
