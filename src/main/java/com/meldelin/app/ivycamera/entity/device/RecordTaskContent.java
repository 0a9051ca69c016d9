/*
 * Describes one scheduled recording task: loop or one-off type, task type, start time, length,
 * active flag and weekdays. Several values are kept twice, type with repeat, active with enable,
 * and week with weekday and innerWeekday, and the setters update both sides. The start time is
 * seconds from midnight for loop tasks and epoch seconds otherwise; getTime turns it into a Date
 * and getAPITime returns the number, moving a one-off time to the next future occurrence of its
 * hour and minute.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class RecordTaskContent implements Serializable {
	private static final long serialVersionUID = -1164864101937296707L;

	/**
	 * Only loop counts as repeating; setRepeat writes loop or once.
	 */
	@SerializedName("type")
	private String type;

	@SerializedName("task_id")
	private String taskID;

	private RecordTaskType taskType;

	private String tag;

	/**
	 * start time: for repeating tasks seconds since 0:00:00, otherwise epoch seconds
	 */
	private long time;

	/**
	 * Cached Date form of time; once set, getTime returns it without recomputing.
	 */
	private Date innerTime;

	/**
	 * last time
	 */
	private int len;

	private boolean active;

	/**
	 * active days, Monday first
	 */
	private boolean[] week;

	/**
	 * -1 means unset; setWeekday and setWeek store the switch's toDecimalismValue here.
	 */
	private int weekday = -1;

	private WeekDaySwitch innerWeekday;

	/**
	 * -1 means not derived yet; getRepeat fills it from type.
	 */
	private int repeat = -1;

	/**
	 * -1 means unset, in which case getEnable falls back to active.
	 */
	private int enable = -1;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public RecordTaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(RecordTaskType taskType) {
		this.taskType = taskType;
	}

	public Date getTime() {

		// Loop tasks become today's date at the stored hour, minute and second and are cached,
		// e.g. time 37800 gives 10:30:00; one-off tasks return a fresh Date from epoch seconds on
		// each call unless innerTime was set directly.
		if (innerTime == null) {
			if (isRepeat()) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, (int) (time / (60 * 60)));
				calendar.set(Calendar.MINUTE, (int) ((time % (60 * 60)) / 60));
				calendar.set(Calendar.SECOND, (int) ((time % (60 * 60)) % 60));

				innerTime = calendar.getTime();
			} else {
				return new Date(time * 1000);
			}
		}

		return innerTime;
	}

	public void setTime(Date time) {

		// Caches the Date and, only while time is still 0, stores its hour, minute and second as
		// seconds since midnight, e.g. 08:15:20 gives 29720; a null date with time 0 throws a
		// NullPointerException.
		this.innerTime = time;

		if (0 == this.time) {
			this.time += time.getSeconds();
			this.time += time.getMinutes() * 60;
			this.time += time.getHours() * 60 * 60;
		}
	}

	public long getAPITime() {
		long offset = 0;

		// Loop tasks return the seconds-from-midnight value as stored.
		if (isRepeat()) {
			offset = time;
		} else {
			// Builds today's date at the cached hour and minute with seconds zeroed, adds a day
			// unless that is later than now by hour and minute, and writes the epoch seconds back
			// to time; e.g. at 14:05 a cached 14:30 gives today, while 14:05 or 09:00 gives
			// tomorrow.
			if (this.innerTime != null) {
				Date tmp = new Date();

				if (innerTime.getHours() > tmp.getHours()) {
					tmp.setHours(innerTime.getHours());
					tmp.setMinutes(innerTime.getMinutes());
					tmp.setSeconds(0);
					this.time = tmp.getTime() / 1000;
					offset = this.time;

				} else if (innerTime.getHours() == tmp.getHours() && innerTime.getMinutes() > tmp.getMinutes()) {
					tmp.setHours(innerTime.getHours());
					tmp.setMinutes(innerTime.getMinutes());
					tmp.setSeconds(0);
					this.time = tmp.getTime() / 1000;
					offset = this.time;
				} else {
					tmp.setHours(innerTime.getHours());
					tmp.setMinutes(innerTime.getMinutes());
					tmp.setSeconds(0);
					this.time = tmp.getTime() / 1000 + 24 * 60 * 60;
					offset = this.time;
				}
			} else {
				// Without a cached Date, time is returned as stored.
				offset = time;
			}
		}
		return offset;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	/**
	 * Built from week, Monday at index 0, and needs a non-null week with at least seven entries.
	 * setWeekday and setWeek write week from a non-null switch.
	 */
	public WeekDaySwitch getWeekday() {

		WeekDaySwitch wSwitch = new WeekDaySwitch();
		wSwitch.setEnableMonday(week[0]);
		wSwitch.setEnableTuesday(week[1]);
		wSwitch.setEnableWednesay(week[2]);
		wSwitch.setEnableThursday(week[3]);
		wSwitch.setEnableFriday(week[4]);
		wSwitch.setEnableSaturday(week[5]);
		wSwitch.setEnableSunday(week[6]);

		return wSwitch;
	}

	/**
	 * Stores the switch, its decimal value and its days. A null argument clears innerWeekday but
	 * keeps the previous number and days.
	 */
	public void setWeekday(WeekDaySwitch weekday) {
		if (weekday != null) {
			this.weekday = weekday.toDecimalismValue();
			this.week = new boolean[] { weekday.isEnableMonday(), weekday.isEnableTuesday(),
					weekday.isEnableWednesay(), weekday.isEnableThursday(), weekday.isEnableFriday(),
					weekday.isEnableSaturday(), weekday.isEnableSunday() };
		}

		this.innerWeekday = weekday;
	}

	public boolean isRepeat() {
		// Repeat is decided by type alone, not by the repeat number.
		return "loop".equals(type);
	}

	public void setRepeat(boolean repeat) {
		// Sets both the numeric repeat and type so they stay consistent.
		this.repeat = repeat ? 1 : 0;

		if (repeat) {
			this.type = "loop";
		} else {
			this.type = "once";
		}
	}

	public boolean isEnable() {
		return active;
	}

	public void setEnable(boolean enable) {
		// Keeps active and the numeric enable in step, as setActive does.
		this.active = enable;
		this.enable = enable ? 1 : 0;
	}

	public WeekDaySwitch getInnerWeekday() {
		return innerWeekday;
	}

	public void setInnerWeekday(WeekDaySwitch innerWeekday) {
		this.innerWeekday = innerWeekday;
	}

	public boolean[] getWeek() {
		return week;
	}

	public void setWeek(WeekDaySwitch weekday) {

		// Does the same as setWeekday: stores the switch, its decimal value and its seven days.
		if (weekday != null) {
			this.weekday = weekday.toDecimalismValue();
			this.week = new boolean[] { weekday.isEnableMonday(), weekday.isEnableTuesday(),
					weekday.isEnableWednesay(), weekday.isEnableThursday(), weekday.isEnableFriday(),
					weekday.isEnableSaturday(), weekday.isEnableSunday() };
		}

		this.innerWeekday = weekday;
	}

	public String getType() {
		return type;
	}

	public boolean isActive() {
		return active;
	}

	public void setType(String type) {

		// Repeat becomes 1 for loop and 0 for anything else, null included.
		if ("loop".equals(type)) {
			this.repeat = 1;
		} else {
			this.repeat = 0;
		}
		this.type = type;
	}

	public void setActive(boolean active) {
		if (active) {
			this.enable = 1;
		} else {
			this.enable = 0;
		}

		this.active = active;
	}

	public int getRepeat() {
		// Derives 1 or 0 from type on first read when repeat was never set, and stores it.
		if (-1 == repeat) {
			if ("loop".equals(type)) {
				this.repeat = 1;
			} else {
				this.repeat = 0;
			}
		}

		return repeat;
	}

	public int getEnable() {
		// Falls back to active while enable is -1, without storing the result.
		if (-1 == enable) {
			return active ? 1 : 0;
		}

		return enable;
	}

	public void setEnable(int enable) {
		// Sets only the numeric value; active, and so isEnable, stay as they were.
		this.enable = enable;
	}

}
