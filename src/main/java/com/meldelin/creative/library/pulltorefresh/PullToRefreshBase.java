package com.meldelin.creative.library.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and
 * footer sit just outside the bounds (negative padding); pulling down at the top of the view (or
 * up at its bottom) scrolls them into sight, and releasing past their height starts a refresh that
 * lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private Mode mMode;
	private boolean mRefreshing;
	private boolean mPulling;
	private boolean mPullingStart;
	private float mInitialY;
	private ValueAnimator mAnimator;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = Math.round(60 * getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1) & 3];
		Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
		ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
		ColorStateList subTextColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
		Drawable drawable = a.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		a.recycle();

		mHeader = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
		mFooter = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
				R.string.pull_to_refresh_from_bottom_release_label,
				R.string.pull_to_refresh_from_bottom_refreshing_label);
		for (LoadingLayout layout : new LoadingLayout[] { mHeader, mFooter }) {
			layout.setBackground(headerBackground == null ? null : headerBackground.getConstantState().newDrawable());
			layout.setTextColors(textColor, subTextColor);
			layout.setLoadingDrawable(drawable != null ? drawable.getConstantState().newDrawable()
					: context.getDrawable(R.drawable.default_ptr_rotate));
		}

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The header (start), the footer (end) or both, behind one ILoadingLayout. */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart) {
			layouts.add(mHeader);
		}
		if (includeEnd) {
			layouts.add(mFooter);
		}
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout l : layouts) {
					l.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				for (LoadingLayout l : layouts) {
					l.setLoadingDrawable(drawable);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout l : layouts) {
					l.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout l : layouts) {
					l.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout l : layouts) {
					l.setReleaseLabel(releaseLabel);
				}
			}
		};
	}

	/** Ends a refresh: the header or footer scrolls away and shows its pull label again. */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setState(LoadingLayout.PULL);
			mFooter.setState(LoadingLayout.PULL);
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	/** Starts a pull when the finger has moved past the slop towards an end the view sits at. */
	private void checkStartPull(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
			mPulling = true;
			mPullingStart = true;
		} else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
			mPulling = true;
			mPullingStart = false;
		}
		if (mPulling) {
			mInitialY = ev.getY();
			if (mAnimator != null) {
				mAnimator.cancel();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				checkStartPull(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				checkStartPull(ev);
			} else {
				float pull = (ev.getY() - mInitialY) / FRICTION;
				int distance = Math.round(mPullingStart ? Math.max(pull, 0) : Math.max(-pull, 0));
				scrollTo(0, mPullingStart ? -distance : distance);
				(mPullingStart ? mHeader : mFooter).setState(distance >= mLoadingHeight
						? LoadingLayout.RELEASE : LoadingLayout.PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mLoadingHeight) {
					startRefreshing(mPullingStart);
				} else {
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return true;
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setState(LoadingLayout.REFRESHING);
		smoothScrollTo(fromStart ? -mLoadingHeight : mLoadingHeight);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Header or footer: an icon or spinner beside a label and an optional second line. */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		static final int PULL = 0;
		static final int RELEASE = 1;
		static final int REFRESHING = 2;

		private final ImageView mIcon;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;
		private final CharSequence[] mLabels = new CharSequence[3];
		private boolean mIconShown = true;
		private int mState = PULL;

		LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			mLabels[PULL] = context.getString(pullLabel);
			mLabels[RELEASE] = context.getString(releaseLabel);
			mLabels[REFRESHING] = context.getString(refreshingLabel);
			int size = Math.round(24 * getResources().getDisplayMetrics().density);
			mIcon = new ImageView(context);
			addView(mIcon, new LayoutParams(size, size));
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			addView(mProgress, new LayoutParams(size, size));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(size / 2, 0, 0, 0);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts);
			setState(PULL);
		}

		void setTextColors(ColorStateList text, ColorStateList subText) {
			if (text != null) {
				mLabel.setTextColor(text);
			}
			if (subText != null) {
				mSubLabel.setTextColor(subText);
			}
		}

		void setState(int state) {
			mState = state;
			mLabel.setText(mLabels[state]);
			mIcon.setRotation(state == RELEASE ? 180 : 0);
			mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
			mIcon.setVisibility(state != REFRESHING && mIconShown ? VISIBLE : GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mIcon.setImageDrawable(drawable);
			mIconShown = drawable != null;
			setState(mState);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mLabels[PULL] = pullLabel;
			setState(mState);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mLabels[REFRESHING] = refreshingLabel;
			setState(mState);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mLabels[RELEASE] = releaseLabel;
			setState(mState);
		}
	}
}
