/*
 * Holds seven on/off flags, one per day, and converts between them and a 7-bit form. The string
 * form lists the days from Sunday first to Monday last, and the integer form is that string read
 * as binary, so Monday is bit 0 and Sunday bit 6. isEnable maps the day numbers 1 to 7 used by
 * ChangeUtil onto the flags. toDisplayString builds a label for the selection.
 */
package task.util;

import java.io.Serializable;

/**
 * app星期几定时任务转十进制数模型
 * 
 */
public class WeekDaySwitch implements Serializable {

	private static final long serialVersionUID = -5110629341218071986L;
	
	/** 周一是否使能              */
	private boolean enableMonday;
	/** 周二是否使能            */
	private boolean enableTuesday;
	/** 周三是否使能                */
	private boolean enableWednesay;
	/** 周四是否使能               */
	private boolean enableThursday;
	/** 周五是否使能              */
	private boolean enableFriday;
	/** 周六是否使能              */
	private boolean enableSaturday;
	/** 周日是否使能               */
	private boolean enableSunday;
	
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
	
	/**
	 * Day 1 is Monday through day 7 Sunday; any other number gives false.
	 */
	public boolean isEnable(int day) {
		boolean isEnabled;
		switch (day) {
		case 1:
			isEnabled = isEnableMonday();
			break;
		case 2:
			isEnabled = isEnableTuesday();
			break;
		case 3:
			isEnabled = isEnableWednesay();
			break;
		case 4:
			isEnabled = isEnableThursday();
			break;
		case 5:
			isEnabled = isEnableFriday();
			break;
		case 6:
			isEnabled = isEnableSaturday();
			break;
		case 7:
			isEnabled = isEnableSunday();
			break;
		default:
			isEnabled = false;
			break;
		}
		return isEnabled;
	}

	public void setEnableSunday(boolean enableSunday) {
		this.enableSunday = enableSunday;
	}

	/**
	 * 转十进制数值
	 */
	public int toDecimalismValue() {
		// Reads the Sunday-first string as binary: "0000001" (Monday only) gives 1, and "1111000"
		// (Thursday to Sunday) gives 120.
		return Integer.parseInt(toString(), 2);
	}

	/**
	 * 解析十进制数值
	 */
	public static WeekDaySwitch parse(int decimalismValue) {
		
		// toBinaryString has no leading zeros, so the string is padded on the left to seven
		// digits; for example 5 becomes "101", then "0000101", which is Monday and Wednesday. For
		// values of 128 or more the string is longer than seven digits, no padding is added, and
		// indices 0 to 6 read its highest digits.
		StringBuffer binaryStr = new StringBuffer(
				Integer.toBinaryString(decimalismValue));// 把十进制转换为2进制
		
		WeekDaySwitch model = new WeekDaySwitch();
		
		int cover = (7 - binaryStr.length());// 需补齐的位数
		for (int i = 0; i < cover; i++) {
			binaryStr.insert(0, '0');// 高位补0
		}

		char[] array = binaryStr.toString().toCharArray();
		// Index 6 is the lowest bit, Monday; index 0 is the highest of the seven, Sunday.
		model.enableMonday = '1' == array[6];
		model.enableTuesday = '1' == array[5];
		model.enableWednesay = '1' == array[4];
		model.enableThursday = '1' == array[3];
		model.enableFriday = '1' == array[2];
		model.enableSaturday = '1' == array[1];
		model.enableSunday = '1' == array[0];

		return model;
	}

	/**
	 * 解析二进制字符串
	 */
	public static WeekDaySwitch parse(String binaryString) {
		
		// Expects the Sunday-first order that toString produces; any character other than '1'
		// counts as off, and a string longer than seven characters is read only in its first
		// seven. A null argument throws NullPointerException.
		StringBuffer binaryStr = new StringBuffer(binaryString);
		
		WeekDaySwitch model = new WeekDaySwitch();
		
		int cover = (7 - binaryStr.length());// 需补齐的位数
		for (int i = 0; i < cover; i++) {
			binaryStr.insert(0, '0');// 高位补0
		}

		char[] array = binaryStr.toString().toCharArray();
		model.enableMonday = '1' == array[6];
		model.enableTuesday = '1' == array[5];
		model.enableWednesay = '1' == array[4];
		model.enableThursday = '1' == array[3];
		model.enableFriday = '1' == array[2];
		model.enableSaturday = '1' == array[1];
		model.enableSunday = '1' == array[0];

		return model;
	}

	/**
	 * Returns the every-day label when all seven days are on, the workday label for exactly Monday
	 * to Friday, and the rest-day label for exactly Saturday and Sunday. Otherwise it lists the
	 * enabled days from Monday to Sunday, joined by the separator.
	 */
	public String toDisplayString() {

		String binaVal = toString();

		if (-1 == binaVal.indexOf('0')) {// 全1是每天
			return "每天";
		}

		// The first two characters are Sunday and Saturday; the other five run from Friday down to
		// Monday.
		String weekend = binaVal.substring(0, 2);
		String weekday = binaVal.substring(2);

		// Exactly Monday to Friday ("0011111", value 31). The next check matches exactly Saturday and
		// Sunday ("1100000", value 96).
		if (-1 == weekend.indexOf('1') && -1 == weekday.indexOf('0')) {
			return "工作日";
		}

		if (-1 == weekday.indexOf('1') && -1 == weekend.indexOf('0')) {
			return "休息日";
		}

		StringBuffer sb = new StringBuffer();

		if (isEnableMonday()) {
			sb.append("周一").append('、');
		}

		if (isEnableTuesday()) {
			sb.append("周二").append('、');
		}

		if (isEnableWednesay()) {
			sb.append("周三").append('、');
		}

		if (isEnableThursday()) {
			sb.append("周四").append('、');
		}

		if (isEnableFriday()) {
			sb.append("周五").append('、');
		}

		if (isEnableSaturday()) {
			sb.append("周六").append('、');
		}

		if (isEnableSunday()) {
			sb.append("周日").append('、');
		}

		// Drops the trailing separator; "0000000" matches none of the labels above and gives an
		// empty string.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * 生成7位的二进制字符串
	 */
	public String toString() {
		// The Sunday-first order must match parse(String) and toDecimalismValue, which both rely
		// on it.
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

}
