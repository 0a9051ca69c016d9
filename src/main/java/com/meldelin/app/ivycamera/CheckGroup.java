/*
 * Compound view made of a mode check box and seven day check boxes, inflated from a layout and
 * preset from XML attributes. The mode is kept as the mode box's tag (1, 2 or 3) and read back by
 * parsing it, while the days are read straight from their boxes. One shared listener recolours
 * every day box (red when checked, black otherwise) and moves mode 3 to 2 when a day box changes.
 */
package com.meldelin.app.ivycamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class CheckGroup extends LinearLayout {

	private Context mContext;
	private LayoutInflater inflater;
	private CheckBox mode;
	private CheckBox week1;
	private CheckBox week2;
	private CheckBox week3;
	private CheckBox week4;
	private CheckBox week5;
	private CheckBox week6;
	private CheckBox week7;

	/**
	 * Runs on a change of any day box but not the mode box. The tag may be an Integer or a String,
	 * so it is compared through toString, and a tag of 3 becomes "2" on the first day change.
	 */
	CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mode.getTag().toString().equals("3")) {
				mode.setTag("2");
			}

			if (week1.isChecked()) {
				week1.setTextColor(Color.RED);
			} else {
				week1.setTextColor(Color.BLACK);
			}
			if (week2.isChecked()) {
				week2.setTextColor(Color.RED);
			} else {
				week2.setTextColor(Color.BLACK);
			}
			if (week3.isChecked()) {
				week3.setTextColor(Color.RED);
			} else {
				week3.setTextColor(Color.BLACK);
			}
			if (week4.isChecked()) {
				week4.setTextColor(Color.RED);
			} else {
				week4.setTextColor(Color.BLACK);
			}
			if (week5.isChecked()) {
				week5.setTextColor(Color.RED);
			} else {
				week5.setTextColor(Color.BLACK);
			}
			if (week6.isChecked()) {
				week6.setTextColor(Color.RED);
			} else {
				week6.setTextColor(Color.BLACK);
			}
			if (week7.isChecked()) {
				week7.setTextColor(Color.RED);
			} else {
				week7.setTextColor(Color.BLACK);
			}
		}

	};

	/**
	 * Only the AttributeSet constructor calls initContent, so after this one every box field stays
	 * null and the getters and setters cannot be used.
	 */
	public CheckGroup(Context context) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CheckGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContent(attrs);
	}

	private void initContent(AttributeSet attrs) {
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.customview);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.checkgroupview,
				this, true);
		int alramMode = typedArray.getInt(0, 2);// 第一个可选值 设置的属性，第二个是默认值
		boolean week1Defalt = typedArray.getBoolean(1, false);
		boolean week2Defalt = typedArray.getBoolean(2, false);
		boolean week3Defalt = typedArray.getBoolean(3, false);
		boolean week4Defalt = typedArray.getBoolean(4, false);
		boolean week5Defalt = typedArray.getBoolean(5, false);
		boolean week6Defalt = typedArray.getBoolean(6, false);
		boolean week7Defalt = typedArray.getBoolean(7, false);

		mode = (CheckBox) root.findViewById(R.id.alarmSetWeek);
		week1 = (CheckBox) root.findViewById(R.id.alarmSet1);
		week2 = (CheckBox) root.findViewById(R.id.alarmSet2);
		week3 = (CheckBox) root.findViewById(R.id.alarmSet3);
		week4 = (CheckBox) root.findViewById(R.id.alarmSet4);
		week5 = (CheckBox) root.findViewById(R.id.alarmSet5);
		week6 = (CheckBox) root.findViewById(R.id.alarmSet6);
		week7 = (CheckBox) root.findViewById(R.id.alarmSet7);

		// Listeners are attached before the defaults below are applied, so each day default of
		// true fires the listener. With mode 3 that turns the tag into "2" while the mode box
		// stays disabled.
		week1.setOnCheckedChangeListener(onCheckChangeListener);
		week2.setOnCheckedChangeListener(onCheckChangeListener);
		week3.setOnCheckedChangeListener(onCheckChangeListener);
		week4.setOnCheckedChangeListener(onCheckChangeListener);
		week5.setOnCheckedChangeListener(onCheckChangeListener);
		week6.setOnCheckedChangeListener(onCheckChangeListener);
		week7.setOnCheckedChangeListener(onCheckChangeListener);
		// Mode 1 checks and enables the mode box. Mode 2 unchecks it and leaves its enabled state
		// as it is. Any other value, e.g. 0 or 5, is stored as 3 with the box unchecked and
		// disabled.
		if (alramMode == 1) {
			mode.setTag(1);
			mode.setChecked(true);
			mode.setEnabled(true);
		} else if (alramMode == 2) {
			mode.setTag(2);
			mode.setChecked(false);
		} else {
			mode.setTag(3);
			mode.setChecked(false);
			mode.setEnabled(false);
		}
		week1.setChecked(week1Defalt);
		week2.setChecked(week2Defalt);
		week3.setChecked(week3Defalt);
		week4.setChecked(week4Defalt);
		week5.setChecked(week5Defalt);
		week6.setChecked(week6Defalt);
		week7.setChecked(week7Defalt);

		// A day left false never fires the listener, so without this pass it would keep the
		// layout's own colour.
		if (week1.isChecked()) {
			week1.setTextColor(Color.RED);
		} else {
			week1.setTextColor(Color.BLACK);
		}
		if (week2.isChecked()) {
			week2.setTextColor(Color.RED);
		} else {
			week2.setTextColor(Color.BLACK);
		}
		if (week3.isChecked()) {
			week3.setTextColor(Color.RED);
		} else {
			week3.setTextColor(Color.BLACK);
		}
		if (week4.isChecked()) {
			week4.setTextColor(Color.RED);
		} else {
			week4.setTextColor(Color.BLACK);
		}
		if (week5.isChecked()) {
			week5.setTextColor(Color.RED);
		} else {
			week5.setTextColor(Color.BLACK);
		}
		if (week6.isChecked()) {
			week6.setTextColor(Color.RED);
		} else {
			week6.setTextColor(Color.BLACK);
		}
		if (week7.isChecked()) {
			week7.setTextColor(Color.RED);
		} else {
			week7.setTextColor(Color.BLACK);
		}
		typedArray.recycle(); // 这句 必须加上
	}

	/**
	 * The tag holds an Integer from initContent or setWeekOpen, or a String after the listener
	 * rewrites it; either 2 or "2" parses to 2. Values other than 1, 2 or 3 come back if setMode
	 * or setWeekOpen was given them.
	 */
	public int getMode() {

		return Integer.parseInt(mode.getTag().toString());
	}

	/**
	 * Changes only the stored tag; the mode box's checked and enabled state stay as they were.
	 */
	public void setMode(int mode1) {
		this.mode.setTag(mode1);

	}

	public boolean isWeek1() {

		return week1.isChecked();
	}

	public boolean isWeek2() {

		return week2.isChecked();
	}

	public boolean isWeek3() {
		return week3.isChecked();
	}

	public boolean isWeek4() {

		return week4.isChecked();
	}

	public boolean isWeek5() {

		return week5.isChecked();
	}

	public boolean isWeek6() {

		return week6.isChecked();
	}

	public boolean isWeek7() {

		return week7.isChecked();
	}

	/**
	 * Unlike initContent, this never changes whether the mode box is enabled. Flag 2 and any flag
	 * other than 1 both just uncheck it.
	 */
	public void setWeekOpen(int modeFlag, boolean isweek1Open,
			boolean isweek2Open, boolean isweek3Open, boolean isweek4Open,
			boolean isweek5Open, boolean isweek6Open, boolean isweek7Open) {

		week1.setChecked(isweek1Open);
		week2.setChecked(isweek2Open);
		week3.setChecked(isweek3Open);
		week4.setChecked(isweek4Open);
		week5.setChecked(isweek5Open);
		week6.setChecked(isweek6Open);
		week7.setChecked(isweek7Open);
		if (modeFlag == 1) {
			mode.setChecked(true);
		} else if (modeFlag == 2) {
			mode.setChecked(false);
		} else {
			mode.setChecked(false);
		}
		// The tag is written after the day boxes because their listener may rewrite a tag of 3 to
		// "2"; writing it last keeps modeFlag as given.
		mode.setTag(modeFlag);

	}

}
