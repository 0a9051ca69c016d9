/*
 * Holds a recording duration as separate day, hour, minute and second fields. Nothing normalizes
 * them, so 90 seconds stays 90 seconds.
 */
package com.meldelin.app.ivycamera.entity;

public class VideoTapingTime {

	public long day;
	public long hour;
	public long minutes;
	public long second;
	public long getDay() {
		return day;
	}
	public void setDay(long day) {
		this.day = day;
	}
	public long getMinutes() {
		return minutes;
	}
	public void setMinutes(long minutes) {
		this.minutes = minutes;
	}
	public long getHour() {
		return hour;
	}
	public void setHour(long hour) {
		this.hour = hour;
	}
	public long getSecond() {
		return second;
	}
	public void setSecond(long second) {
		this.second = second;
	}
	
}
