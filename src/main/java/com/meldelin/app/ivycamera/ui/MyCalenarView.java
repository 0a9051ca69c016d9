package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Month calendar of the record-play page: a header with the month and year, a row of weekday
 * names and a 6x7 grid of days. The picked day is circled, days added with addDayMarked (days
 * that hold recordings) get a dot, and a tap on a day picks it and reports its date. Months are
 * 1-based here.
 */
public class MyCalenarView extends View {

	public interface OnItemclickListener {
		void onItemClickListener(Date date);
	}

	private static final int ROWS = 8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Set<String> mMarked = new HashSet<String>();
	private final String[] mWeekNames = new String[7];
	private final float mDensity;
	private final int mTouchSlop;
	private int mYear;
	private int mMonth;
	private int mDay;
	private float mDownX, mDownY;
	private OnItemclickListener mListener;

	public MyCalenarView(Context context) {
		this(context, null);
	}

	public MyCalenarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		String[] shortNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			mWeekNames[i] = shortNames[Calendar.SUNDAY + i];
		}
		Calendar now = Calendar.getInstance();
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH) + 1;
		mDay = now.get(Calendar.DAY_OF_MONTH);
	}

	public void setOnItemClickListener(OnItemclickListener listener) {
		mListener = listener;
	}

	public void setYear(int year) {
		mYear = year;
		initCalendar();
	}

	public void setMonth(int month) {
		mMonth = month;
		initCalendar();
	}

	public String getmYear() {
		return String.valueOf(mYear);
	}

	public int getmMonth() {
		return mMonth;
	}

	public int getmDay() {
		return mDay;
	}

	public void setmDay(int day) {
		mDay = day;
	}

	/** Keeps the picked day inside the shown month and redraws. */
	public void initCalendar() {
		mDay = Math.max(1, Math.min(mDay, daysInMonth()));
		postInvalidate();
	}

	public void previous() {
		if (--mMonth < 1) {
			mMonth = 12;
			mYear--;
		}
		initCalendar();
	}

	public void next() {
		if (++mMonth > 12) {
			mMonth = 1;
			mYear++;
		}
		initCalendar();
	}

	public void addDayMarked(String year, int month, int day) {
		synchronized (mMarked) {
			mMarked.add(year + "-" + month + "-" + day);
		}
		postInvalidate();
	}

	public void cancelAllMark() {
		synchronized (mMarked) {
			mMarked.clear();
		}
		postInvalidate();
	}

	private Calendar firstOfMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1, 1);
		return c;
	}

	private int daysInMonth() {
		return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Column of the 1st of the month, Sunday being column 0. */
	private int firstColumn() {
		return firstOfMonth().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(Math.round(ROWS * 36 * mDensity) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = cellWidth();
		float ch = cellHeight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(13 * mDensity);
		mPaint.setColor(0xFF888888);
		float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2f;
		String header = DateUtils.formatDateTime(getContext(), firstOfMonth().getTimeInMillis(),
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
		canvas.drawText(header, getWidth() / 2f, top + ch / 2f + textOffset, mPaint);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(mWeekNames[i], left + cw * (i + 0.5f), top + ch * 1.5f + textOffset, mPaint);
		}
		mPaint.setTextSize(15 * mDensity);
		textOffset = -(mPaint.descent() + mPaint.ascent()) / 2f;
		int first = firstColumn();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float cx = left + cw * (cell % 7 + 0.5f);
			float cy = top + ch * (cell / 7 + 2.5f);
			boolean marked;
			synchronized (mMarked) {
				marked = mMarked.contains(mYear + "-" + mMonth + "-" + day);
			}
			if (day == mDay) {
				mPaint.setColor(0xFF16A6F2);
				canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.42f, mPaint);
				mPaint.setColor(0xFFFFFFFF);
			} else {
				mPaint.setColor(marked ? 0xFF16A6F2 : 0xFF333333);
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, mPaint);
			if (marked) {
				mPaint.setColor(day == mDay ? 0xFFFFFFFF : 0xFF16A6F2);
				canvas.drawCircle(cx, cy + ch * 0.3f, 2 * mDensity, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				pickAt(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private void pickAt(float x, float y) {
		int col = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight()) - 2;
		if (row < 0 || col < 0 || col > 6) {
			return;
		}
		int day = row * 7 + col - firstColumn() + 1;
		if (day < 1 || day > daysInMonth()) {
			return;
		}
		mDay = day;
		invalidate();
		if (mListener != null) {
			Calendar c = firstOfMonth();
			c.set(Calendar.DAY_OF_MONTH, day);
			mListener.onItemClickListener(c.getTime());
		}
	}
}
