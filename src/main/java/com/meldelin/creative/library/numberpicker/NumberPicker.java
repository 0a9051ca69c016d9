package com.meldelin.creative.library.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.meldelin.app.ivycamera.R;

import java.util.Locale;

/**
 * Vertical wheel of integers from min to max (wrapping around): the current value sits between
 * two dividers with its neighbours above and below. Dragging or flinging scrolls it, a tap above
 * or below the middle steps by one; each change is reported to the OnValueChangeListener.
 */
public class NumberPicker extends View {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String format(int value);
	}

	private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	public static Formatter getTwoDigitFormatter() {
		return TWO_DIGIT_FORMATTER;
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	private final Drawable mDivider;
	private final int mDividerHeight;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private final float mDensity;
	private VelocityTracker mVelocityTracker;
	private Formatter mFormatter;
	private OnValueChangeListener mListener;
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	/** Offset in pixels of the wheel from its rest position, less than one row either way. */
	private float mOffset;
	private float mLastY;
	private float mDownY;
	private boolean mDragging;
	private boolean mFlinging;
	private int mLastScrollerY;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		mDivider = a.getDrawable(R.styleable.NumberPicker_selectionDivider);
		mDividerHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividerHeight,
				Math.round(2 * mDensity));
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity() / 4;
		mScroller = new Scroller(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		invalidate();
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		mValue = Math.max(mValue, minValue);
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		mValue = Math.min(mValue, maxValue);
		invalidate();
	}

	public int getValue() {
		return mValue;
	}

	/** Sets the value (clamped to the range) without telling the listener. */
	public void setValue(int value) {
		mValue = Math.max(mMinValue, Math.min(value, mMaxValue));
		invalidate();
	}

	private int wrap(int value) {
		int range = mMaxValue - mMinValue + 1;
		return mMinValue + ((value - mMinValue) % range + range) % range;
	}

	private void step(int delta) {
		int old = mValue;
		mValue = wrap(mValue + delta);
		invalidate();
		if (old != mValue && mListener != null) {
			mListener.onValueChange(this, old, mValue);
		}
	}

	private String label(int value) {
		return mFormatter != null ? mFormatter.format(value) : String.valueOf(value);
	}

	private float rowHeight() {
		return getHeight() / 3f;
	}

	/** Moves the wheel by dy pixels, stepping the value each time a whole row passes the middle. */
	private void scrollWheel(float dy) {
		float row = rowHeight();
		if (row <= 0) {
			return;
		}
		mOffset += dy;
		while (mOffset >= row / 2) {
			mOffset -= row;
			step(-1);
		}
		while (mOffset <= -row / 2) {
			mOffset += row;
			step(1);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(22 * mDensity);
		float textWidth = Math.max(mPaint.measureText(label(mMaxValue)), mPaint.measureText(label(mMinValue)));
		int width = Math.max(Math.round(textWidth + 24 * mDensity), Math.round(56 * mDensity));
		int height = Math.round(3 * 44 * mDensity);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		float cx = getWidth() / 2f;
		float middle = getHeight() / 2f;
		for (int i = -2; i <= 2; i++) {
			float cy = middle + i * row + mOffset;
			float distance = Math.min(1f, Math.abs(cy - middle) / row);
			mPaint.setTextSize((22 - 6 * distance) * mDensity);
			mPaint.setColor(distance < 0.5f ? 0xFF16A6F2 : 0xFF333333);
			mPaint.setAlpha(Math.round(255 * (1 - 0.6f * distance)));
			canvas.drawText(label(wrap(mValue + i)), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
		}
		int top = Math.round(row - mDividerHeight / 2f);
		int bottom = Math.round(2 * row - mDividerHeight / 2f);
		if (mDivider != null) {
			mDivider.setBounds(0, top, getWidth(), top + mDividerHeight);
			mDivider.draw(canvas);
			mDivider.setBounds(0, bottom, getWidth(), bottom + mDividerHeight);
			mDivider.draw(canvas);
		} else {
			mPaint.setColor(0xFF16A6F2);
			canvas.drawRect(0, top, getWidth(), top + mDividerHeight, mPaint);
			canvas.drawRect(0, bottom, getWidth(), bottom + mDividerHeight, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mMaxValue <= mMinValue) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			removeCallbacks(mScrollStep);
			mFlinging = false;
			mDownY = mLastY = event.getY();
			mDragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollWheel(event.getY() - mLastY);
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFling) {
					mFlinging = true;
					mLastScrollerY = 0;
					mScroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
					postOnAnimation(mScrollStep);
				} else {
					settle();
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				float row = rowHeight();
				if (event.getY() < row) {
					step(-1);
				} else if (event.getY() > 2 * row) {
					step(1);
				}
			}
			if (!mDragging && mOffset != 0) {
				settle();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		invalidate();
		return true;
	}

	/** Scrolls the wheel back to rest on the nearest value. */
	private void settle() {
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(-mOffset), 200);
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	/** One frame of a fling or settle; a finished fling settles, a finished settle rests at 0. */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				if (mFlinging) {
					mFlinging = false;
					settle();
				} else {
					mOffset = 0;
					invalidate();
				}
				return;
			}
			int y = mScroller.getCurrY();
			scrollWheel(y - mLastScrollerY);
			mLastScrollerY = y;
			postOnAnimation(this);
		}
	};
}
