package com.meldelin.creative.library.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meldelin.app.ivycamera.R;

/**
 * Two children: the main view filling the layout and a panel that slides up from the bottom over
 * it. Collapsed, only panelHeight pixels of the panel show (none by default); expanded, all of it
 * shows and the main view is dimmed with fadeColor. A tap on the drag view toggles the panel, and
 * the PanelSlideListener follows every move.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private final int mPanelHeight;
	private final int mFadeColor;
	/** 0 collapsed, 1 expanded. */
	private float mSlideOffset;
	private boolean mExpanded;
	private ValueAnimator mAnimator;
	private PanelSlideListener mListener;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
		mPanelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, 0);
		mFadeColor = a.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, 0x99000000);
		a.recycle();
		setWillNotDraw(false);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	/** A tap on this view expands the collapsed panel and collapses the expanded one. */
	public void setDragView(View dragView) {
		dragView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEnabled()) {
					return;
				}
				if (mExpanded) {
					collapsePanel();
				} else {
					mExpanded = true;
					slideTo(1f);
				}
			}
		});
	}

	public boolean isPanelExpanded() {
		return mExpanded;
	}

	public void collapsePanel() {
		mExpanded = false;
		slideTo(0f);
	}

	private View panel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private void slideTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mSlideOffset = (Float) animation.getAnimatedValue();
				requestLayout();
				invalidate();
				if (mListener != null && panel() != null) {
					mListener.onPanelSlide(panel(), mSlideOffset);
				}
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
				if (mCancelled || mListener == null || panel() == null) {
					return;
				}
				if (target > 0) {
					mListener.onPanelExpanded(panel());
				} else {
					mListener.onPanelCollapsed(panel());
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, lp.width);
			int heightSpec = i == 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, lp.height);
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		View main = getChildAt(0);
		if (main != null && main.getVisibility() != GONE) {
			main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
		}
		View panel = panel();
		if (panel != null && panel.getVisibility() != GONE) {
			int panelHeight = panel.getMeasuredHeight();
			int shown = Math.round(mPanelHeight + mSlideOffset * Math.max(0, panelHeight - mPanelHeight));
			int top = height - shown;
			panel.layout(0, top, panel.getMeasuredWidth(), top + panelHeight);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == getChildAt(0) && mSlideOffset > 0 && mFadeColor != 0) {
			int alpha = Math.round(Color.alpha(mFadeColor) * mSlideOffset);
			canvas.drawColor((alpha << 24) | (mFadeColor & 0xFFFFFF));
		}
		return result;
	}
}
