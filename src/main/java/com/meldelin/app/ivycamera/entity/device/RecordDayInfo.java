package com.meldelin.app.ivycamera.entity.device;

import java.io.Serializable;

/**
 * A day of the month that has recordings (video_file_statistics.json); day is 0-based (0 = the
 * 1st).
 */
public class RecordDayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int day;

	public int getDay() {
		return day;
	}

}
