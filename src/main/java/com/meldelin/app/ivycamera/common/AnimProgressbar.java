package com.meldelin.app.ivycamera.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meldelin.app.ivycamera.R;

/**
 * Rounded progress box with a caption. State 0 shows only the caption; state 1 fills the box from
 * the left up to the progress, the caption changing colour where the fill covers it; state 2
 * (waiting) runs a band sweeping across the box.
 */
public class AnimProgressbar extends View {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PROGRESS = 1;
	public static final int STATE_WAITING = 2;

	private static final long SWEEP_MS = 1500;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mClip = new Path();
	private final float mRadius;
	private final int mBgColor;
	private final int mFillColor;
	private final int mTextColor;
	private final int mTextCoverColor;
	private int mState;
	private int mProgress;
	private String mText = "";

	public AnimProgressbar(Context context) {
		this(context, null);
	}

	public AnimProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimProgressBar);
		mRadius = a.getDimension(R.styleable.AnimProgressBar_progressbar_radius, -1);
		mBgColor = a.getColor(R.styleable.AnimProgressBar_progressbar_backgroud_color, 0xFFD6EEFB);
		mFillColor = a.getColor(R.styleable.AnimProgressBar_progressbar_backgroud_second_color, 0xFF16A6F2);
		mTextColor = a.getColor(R.styleable.AnimProgressBar_progressbar_text_color, 0xFF16A6F2);
		mTextCoverColor = a.getColor(R.styleable.AnimProgressBar_progressbar_text_covercolor, 0xFFFFFFFF);
		a.recycle();
		mPaint.setTextSize(16 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setState(int state) {
		mState = state;
		postInvalidate();
	}

	/** Shows the text followed by the progress in percent, e.g. ("", 40) gives "40%". */
	public void setProgressText(String text, int progress) {
		mProgress = Math.max(0, Math.min(progress, 100));
		mText = text + mProgress + "%";
		postInvalidate();
	}

	public void setCurrentText(String text) {
		mText = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mRect.set(0, 0, w, h);
		// Without a radius attribute the box is a pill (a circle when square).
		float radius = mRadius >= 0 ? mRadius : Math.min(w, h) / 2f;
		mClip.reset();
		mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		canvas.drawColor(mBgColor);

		float fillLeft = 0, fillRight = 0;
		if (mState == STATE_PROGRESS) {
			fillRight = w * mProgress / 100f;
		} else if (mState == STATE_WAITING) {
			float phase = (SystemClock.uptimeMillis() % SWEEP_MS) / (float) SWEEP_MS;
			float band = w / 3f;
			fillLeft = -band + phase * (w + band);
			fillRight = fillLeft + band;
			postInvalidateOnAnimation();
		}
		mPaint.setColor(mFillColor);
		canvas.drawRect(fillLeft, 0, fillRight, h, mPaint);

		float y = h / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		mPaint.setColor(mTextColor);
		canvas.drawText(mText, w / 2f, y, mPaint);
		if (fillRight > fillLeft) {
			canvas.clipRect(fillLeft, 0, fillRight, h);
			mPaint.setColor(mTextCoverColor);
			canvas.drawText(mText, w / 2f, y, mPaint);
		}
		canvas.restoreToCount(save);
	}
}
