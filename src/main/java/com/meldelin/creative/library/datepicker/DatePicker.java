package com.meldelin.creative.library.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.meldelin.app.ivycamera.R;
import com.meldelin.creative.library.numberpicker.NumberPicker;

import java.util.Calendar;

/**
 * Date picker made of three wheels: year (dp_startYear..dp_endYear), month and day of month. Months
 * are 0-based in its API, as in Calendar. Every change is reported to the OnDateChangedListener.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final NumberPicker mYearPicker;
	private final NumberPicker mMonthPicker;
	private final NumberPicker mDayPicker;
	private OnDateChangedListener mListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePicker);
		int startYear = a.getInt(R.styleable.DatePicker_dp_startYear, 1900);
		int endYear = a.getInt(R.styleable.DatePicker_dp_endYear, 2100);
		a.recycle();

		mYearPicker = addPicker(context, startYear, endYear, null);
		mMonthPicker = addPicker(context, 1, 12, NumberPicker.getTwoDigitFormatter());
		mDayPicker = addPicker(context, 1, 31, NumberPicker.getTwoDigitFormatter());
		Calendar now = Calendar.getInstance();
		setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addPicker(Context context, int min, int max, NumberPicker.Formatter formatter) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setFormatter(formatter);
		picker.setOnValueChangedListener(this);
		int margin = Math.round(8 * getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		addView(picker, lp);
		return picker;
	}

	/**
	 * Shows the date (month 0-based) and reports it to the listener once the view is attached (the
	 * caller may not be ready yet), then each later change.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
		setDate(year, monthOfYear, dayOfMonth);
		mListener = listener;
		post(new Runnable() {
			@Override
			public void run() {
				onValueChange(mDayPicker, getDayOfMonth(), getDayOfMonth());
			}
		});
	}

	private void setDate(int year, int monthOfYear, int dayOfMonth) {
		mYearPicker.setValue(year);
		mMonthPicker.setValue(monthOfYear + 1);
		updateDayRange();
		mDayPicker.setValue(dayOfMonth);
	}

	/** Limits the day wheel to the length of the shown month. */
	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), getMonth(), 1);
		mDayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return mYearPicker.getValue();
	}

	public int getMonth() {
		return mMonthPicker.getValue() - 1;
	}

	public int getDayOfMonth() {
		return mDayPicker.getValue();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker != mDayPicker) {
			updateDayRange();
		}
		if (mListener != null) {
			mListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
	}
}
