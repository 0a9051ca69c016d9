package com.meldelin.creative.library.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldelin.app.ivycamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu behind the content. attachToActivity moves the activity's content (SLIDING_CONTENT) or
 * its whole window view (SLIDING_WINDOW) into this view; showMenu slides the content aside (to the
 * right for LEFT mode, to the left for RIGHT mode) until only behindOffset of it remains, showing
 * the menu set with setMenu. While the menu shows, a tap on the remaining content closes it.
 * Swiping opens and closes it in the MARGIN and FULLSCREEN touch modes, except on ignored views.
 */
public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private Drawable mShadow;
	private int mShadowWidth;
	/** 0 with the content in place, 1 with the menu fully shown. */
	private float mOpenFraction;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mTouchCandidate;
	private float mDragStartFraction;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = Math.round(48 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
		mBehindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		mShadow = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		mFadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
		a.recycle();
		setWillNotDraw(false);
	}

	/** Wraps the activity's content view (SLIDING_CONTENT) or its whole window view (SLIDING_WINDOW). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			if (content.getBackground() == null) {
				TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
				content.setBackground(a.getDrawable(0));
				a.recycle();
			}
			setContent(content);
		}
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		mAbove.removeAllViews();
		mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int res) {
		mBehindOffset = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	public void setShadowDrawable(int res) {
		mShadow = getContext().getDrawable(res);
		invalidate();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		invalidate();
	}

	public void addIgnoredView(View view) {
		mIgnoredViews.add(view);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (!mMenuShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		mMenuShowing = true;
		animateTo(1f);
	}

	public void showContent() {
		mMenuShowing = false;
		animateTo(0f);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		mAbove.layout(0, 0, width, height);
		int behindLeft = mMode == RIGHT ? mBehindOffset : 0;
		mBehind.layout(behindLeft, 0, behindLeft + mBehind.getMeasuredWidth(), height);
		applyFraction(mOpenFraction);
	}

	private void applyFraction(float fraction) {
		mOpenFraction = fraction;
		float shift = menuWidth() * fraction;
		mAbove.setTranslationX(mMode == RIGHT ? -shift : shift);
		mBehind.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private void animateTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyFraction((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCancelled) {
					return;
				}
				if (target > 0 && mOpenedListener != null) {
					mOpenedListener.onOpened();
				} else if (target == 0 && mClosedListener != null) {
					mClosedListener.onClosed();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mOpenFraction > 0) {
			if (mFadeDegree > 0) {
				int alpha = Math.round(255 * mFadeDegree * (1 - mOpenFraction));
				canvas.save();
				canvas.clipRect(mBehind.getLeft(), mBehind.getTop(), mBehind.getRight(), mBehind.getBottom());
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
			if (mShadow != null && mShadowWidth > 0) {
				int edge = Math.round(mAbove.getLeft() + mAbove.getTranslationX());
				if (mMode == RIGHT) {
					edge += mAbove.getWidth();
					mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
				} else {
					mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
				}
				mShadow.draw(canvas);
			}
		}
		return result;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		int[] location = new int[2];
		getLocationOnScreen(location);
		int x = Math.round(ev.getX()) + location[0];
		int y = Math.round(ev.getY()) + location[1];
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a touch at x lands on the part of the content left in sight while the menu shows. */
	private boolean isOnVisibleContent(float x) {
		float aboveLeft = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= aboveLeft && x < aboveLeft + mAbove.getWidth();
	}

	/** Whether a touch at x may start a swipe that opens the menu. */
	private boolean canStartOpening(MotionEvent ev) {
		if (mTouchModeAbove == TOUCHMODE_NONE || isInIgnoredView(ev)) {
			return false;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mMode == RIGHT ? ev.getX() > getWidth() - mMarginWidth : ev.getX() < mMarginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTouchCandidate = mMenuShowing ? isOnVisibleContent(ev.getX()) : canStartOpening(ev);
			// With the menu out, every touch on the content left in sight belongs to this view.
			return mMenuShowing && mTouchCandidate;
		case MotionEvent.ACTION_MOVE:
			if (mTouchCandidate && !mDragging) {
				float dx = ev.getX() - mDownX;
				boolean opening = mMode == RIGHT ? dx < 0 : dx > 0;
				if ((mMenuShowing || opening) && Math.abs(dx) > mTouchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					startDrag(ev);
				}
			}
			return mDragging;
		default:
			return false;
		}
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mDownX = ev.getX();
		mDragStartFraction = mOpenFraction;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (!mMenuShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchCandidate) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				float dx = ev.getX() - mDownX;
				if (mTouchModeAbove != TOUCHMODE_NONE && Math.abs(dx) > mTouchSlop) {
					startDrag(ev);
				}
			}
			if (mDragging && menuWidth() > 0) {
				float dx = (ev.getX() - mDownX) / menuWidth();
				float fraction = mDragStartFraction + (mMode == RIGHT ? -dx : dx);
				applyFraction(Math.max(0f, Math.min(1f, fraction)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				if (mOpenFraction > 0.5f) {
					// startDrag already sent onOpen for a drag that began with the menu closed.
					mMenuShowing = true;
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			mDragging = false;
			mTouchCandidate = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				animateTo(mMenuShowing ? 1f : 0f);
			}
			mDragging = false;
			mTouchCandidate = false;
			return true;
		}
		return true;
	}
}
