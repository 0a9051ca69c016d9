package com.meldelin.app.ivycamera.entity;

/**
 * Repeat mode of an AlarmEntity; AlarmEntity groups modes 1 and 2 apart from mode 3.
 */
public class AlarmMode {

	private int m;

	public int getM() {
		return m;
	}

}
