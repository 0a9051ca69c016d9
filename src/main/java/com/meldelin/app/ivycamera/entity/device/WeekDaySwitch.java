/*
 * Holds seven on/off flags, one per weekday, and converts them among a seven-character binary
 * string, an int, a JSON boolean array and a localized label. toString builds the binary string
 * with Sunday as the leftmost character and Monday as the rightmost, so Monday is bit 0 of the
 * int. toDecimalismValue and toDisplayString both start from that string, and both parse methods
 * read it back by the same positions. Label text comes from string resources.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.R;
import com.meldelin.creative.library.util.MyApplication;

import java.io.Serializable;

import org.json.JSONArray;

public class WeekDaySwitch implements Serializable {

	private static final long serialVersionUID = -5110629341218071986L;

	private boolean enableMonday;
	private boolean enableTuesday;
	private boolean enableWednesay;
	private boolean enableThursday;
	private boolean enableFriday;
	private boolean enableSaturday;
	private boolean enableSunday;

	public WeekDaySwitch() {

	}

	public boolean isEnableMonday() {
		return enableMonday;
	}

	public void setEnableMonday(boolean enableMonday) {
		this.enableMonday = enableMonday;
	}

	public boolean isEnableTuesday() {
		return enableTuesday;
	}

	public void setEnableTuesday(boolean enableTuesday) {
		this.enableTuesday = enableTuesday;
	}

	public boolean isEnableWednesay() {
		return enableWednesay;
	}

	public void setEnableWednesay(boolean enableWednesay) {
		this.enableWednesay = enableWednesay;
	}

	public boolean isEnableThursday() {
		return enableThursday;
	}

	public void setEnableThursday(boolean enableThursday) {
		this.enableThursday = enableThursday;
	}

	public boolean isEnableFriday() {
		return enableFriday;
	}

	public void setEnableFriday(boolean enableFriday) {
		this.enableFriday = enableFriday;
	}

	public boolean isEnableSaturday() {
		return enableSaturday;
	}

	public void setEnableSaturday(boolean enableSaturday) {
		this.enableSaturday = enableSaturday;
	}

	public boolean isEnableSunday() {
		return enableSunday;
	}

	public void setEnableSunday(boolean enableSunday) {
		this.enableSunday = enableSunday;
	}

	/**
	 * Reads the toString result as base 2, so Monday alone gives 0000001 = 1 and Saturday plus
	 * Sunday give 1100000 = 96; the result is always 0 to 127.
	 */
	public int toDecimalismValue() {
		return Integer.parseInt(this.toString(), 2);
	}

	/**
	 * Orders the array Monday first through Sunday last, the reverse of the character order in
	 * toString.
	 */
	public JSONArray toBooleanJsonArray() {
		JSONArray weekdayArray = new JSONArray();
		weekdayArray.put(enableMonday);
		weekdayArray.put(enableTuesday);
		weekdayArray.put(enableWednesay);
		weekdayArray.put(enableThursday);
		weekdayArray.put(enableFriday);
		weekdayArray.put(enableSaturday);
		weekdayArray.put(enableSunday);
		return weekdayArray;
	}

	/**
	 * Left-pads the binary form of the value with zeros to seven characters, then reads index 6 as
	 * Monday and index 0 as Sunday; for example 5 becomes 101, padded to 0000101, which enables
	 * Monday and Wednesday.
	 */
	public static WeekDaySwitch parse(int decimalismValue) {
		StringBuffer sb = new StringBuffer(Integer.toBinaryString(decimalismValue));
		WeekDaySwitch weekDaySwitch = new WeekDaySwitch();
		int length = 7 - sb.length();
		for (int i = 0; i < length; ++i) {
			sb.insert(0, '0');
		}
		char[] chs = sb.toString().toCharArray();
		weekDaySwitch.enableMonday = '1' == (chs[6]);
		weekDaySwitch.enableTuesday = '1' == (chs[5]);
		weekDaySwitch.enableWednesay = '1' == (chs[4]);
		weekDaySwitch.enableThursday = '1' == (chs[3]);
		weekDaySwitch.enableFriday = '1' == (chs[2]);
		weekDaySwitch.enableSaturday = '1' == (chs[1]);
		weekDaySwitch.enableSunday = '1' == (chs[0]);
		return weekDaySwitch;
	}
	
	/**
	 * Same padding and position mapping as the int overload, applied to a string already in binary
	 * form; any character other than '1' counts as off.
	 */
	public static WeekDaySwitch parse(String binString) {
		StringBuffer sb = new StringBuffer(binString);
		WeekDaySwitch weekDaySwitch = new WeekDaySwitch();
		int length = 7 - sb.length();
		for (int i = 0; i < length; ++i) {
			sb.insert(0, '0');
		}
		char[] chs = sb.toString().toCharArray();
		weekDaySwitch.enableMonday = '1' == (chs[6]);
		weekDaySwitch.enableTuesday = '1' == (chs[5]);
		weekDaySwitch.enableWednesay = '1' == (chs[4]);
		weekDaySwitch.enableThursday = '1' == (chs[3]);
		weekDaySwitch.enableFriday = '1' == (chs[2]);
		weekDaySwitch.enableSaturday = '1' == (chs[1]);
		weekDaySwitch.enableSunday = '1' == (chs[0]);
		return weekDaySwitch;
	}

	/**
	 * Checks whole-week patterns before listing single days: no zero in the string means every
	 * day, and the first two characters hold Sunday and Saturday, so 1100000 yields the rest-day
	 * label and 0011111 the workday label.
	 */
	public String toDisplayString() {
		String binaVal = this.toString();
		
		if (-1 == binaVal.indexOf('0')) {
			return getString(R.string.everyday);
		}

		String weekend = binaVal.substring(0, 2);
		String weekday = binaVal.substring(2);
		if("11".equals(weekend) && "00000".equals(weekday)){
			return getString(R.string.rest_day);
		}else if("00".equals(weekend) && "11111".equals(weekday)){
			return getString(R.string.workday);
		}
		
		// Otherwise formats each enabled day through one shared pattern resource, in
		// Monday-to-Sunday order.
		StringBuffer sb = new StringBuffer();
		if (this.isEnableMonday()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.monday)));
		}

		if (this.isEnableTuesday()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.tuesday)));
		}

		if (this.isEnableWednesay()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.wednesday)));
		}

		if (this.isEnableThursday()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.thursday)));
		}

		if (this.isEnableFriday()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.friday)));

		}

		if (this.isEnableSaturday()) {
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.saturday)));

		}

		if (this.isEnableSunday()){
			sb.append(String.format(getString(R.string.video_record_list_week), getString(R.string.sunday)));
		}
		
		// Removes the final character left by the last formatted day; an all-off switch leaves the
		// buffer empty and returns an empty string.
		if(sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public String toString() {

		// This character order defines the bit layout that toDecimalismValue, both parse methods
		// and toDisplayString depend on, so changing it changes all of them.
		StringBuffer sb = new StringBuffer();

		sb.append(enableSunday ? '1' : '0');
		sb.append(enableSaturday ? '1' : '0');
		sb.append(enableFriday ? '1' : '0');
		sb.append(enableThursday ? '1' : '0');
		sb.append(enableWednesay ? '1' : '0');
		sb.append(enableTuesday ? '1' : '0');
		sb.append(enableMonday ? '1' : '0');

		return sb.toString();

	}

	/**
	 * Resolves a string resource ID through the MyApplication singleton instance.
	 */
	public String getString(int id) {
		return MyApplication.getInstance().getString(id);
	}

}
