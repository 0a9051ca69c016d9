package com.meldelin.creative.library.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.meldelin.app.ivycamera.R;

import java.util.LinkedList;

/**
 * An AdapterView that lays its items out in a row and scrolls them horizontally by drag and fling.
 * Only the visible items exist as children (plus recycled ones kept for reuse); dividerWidth
 * pixels separate them. Taps go to the item views themselves.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private final int mDividerWidth;
	private ListAdapter mAdapter;
	private VelocityTracker mVelocityTracker;
	/** Adapter position of the first child and the left edge of that child. */
	private int mFirstPosition;
	private int mFirstLeft;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mLastFlingX;
	private boolean mDataChanged = true;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mFirstPosition = 0;
			mFirstLeft = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		mFirstPosition = Math.max(0, position);
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		boolean childChanged = false;
		for (int i = 0; i < getChildCount(); i++) {
			childChanged |= getChildAt(i).isLayoutRequested();
		}
		if (mDataChanged || changed || childChanged) {
			mDataChanged = false;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				mRecycled.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			if (mFirstPosition >= count) {
				mFirstPosition = Math.max(0, count - 1);
				mFirstLeft = 0;
			}
			if (count > 0) {
				addItem(mFirstPosition, mFirstLeft, true);
			}
		}
		fill();
		scrollItems(0);
	}

	/** Builds, measures and places the view of one adapter position at the given left edge. */
	private View addItem(int position, int left, boolean atEnd) {
		View convert = mRecycled.poll();
		View child = mAdapter.getView(position, convert, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, atEnd ? -1 : 0, lp, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
		int childLeft = atEnd ? left : left - child.getMeasuredWidth();
		child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
				getPaddingTop() + child.getMeasuredHeight());
		return child;
	}

	/** Adds items on both sides until the visible width is covered, and drops those out of view. */
	private void fill() {
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int width = getWidth();
		View last = getChildAt(getChildCount() - 1);
		while (last.getRight() + mDividerWidth < width && mFirstPosition + getChildCount() < count) {
			last = addItem(mFirstPosition + getChildCount(), last.getRight() + mDividerWidth, true);
		}
		View first = getChildAt(0);
		while (first.getLeft() - mDividerWidth > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			first = addItem(mFirstPosition, first.getLeft() - mDividerWidth, false);
		}
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			recycle(getChildAt(0));
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			recycle(getChildAt(getChildCount() - 1));
		}
		mFirstLeft = getChildAt(0).getLeft();
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		mRecycled.add(child);
	}

	/**
	 * Moves the items by dx pixels (positive moves them right), held between the first and the last
	 * item. Returns false when an end stopped the move.
	 */
	private boolean scrollItems(int dx) {
		if (getChildCount() == 0) {
			return false;
		}
		offsetChildren(dx);
		int fix = boundsFix();
		if (fix != 0) {
			offsetChildren(fix);
		}
		invalidate();
		return fix == 0;
	}

	private void offsetChildren(int dx) {
		if (dx != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			fill();
		}
	}

	/** Shift that brings the items back inside the ends; content narrower than the view stays left. */
	private int boundsFix() {
		int fix = 0;
		if (mFirstPosition + getChildCount() >= mAdapter.getCount()) {
			fix = Math.max(0, getWidth() - getChildAt(getChildCount() - 1).getRight());
		}
		if (mFirstPosition == 0) {
			fix = Math.min(fix, -getChildAt(0).getLeft());
		}
		return fix;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			removeCallbacks(mFlingStep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mScroller.forceFinished(true);
			removeCallbacks(mFlingStep);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				scrollItems(Math.round(ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					mLastFlingX = 0;
					mScroller.fling(0, 0, velocity, 0, -100000, 100000, 0, 0);
					postOnAnimation(mFlingStep);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** One frame of a fling; it stops at either end. */
	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				if (scrollItems(x - mLastFlingX)) {
					mLastFlingX = x;
					postOnAnimation(this);
				} else {
					mScroller.forceFinished(true);
				}
			}
		}
	};
}
