/*
 * Carries a device's function settings from a response: resolution as separate width and height,
 * frame rate, alarm sensitivity, duplex speak and hardware acceleration flags as integers, and the
 * device id. Every field is a plain int or string with a matching getter and setter and no range
 * checks, so an int that was never set reads as 0, the same as a real zero.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetFunctionConfigResult extends ResponseResult {
	private static final long serialVersionUID = 5220763686885207637L;

	/**
	 * Width and height are kept apart, so a caller needs both to rebuild the resolution.
	 */
	private int resolution_width;

	private int resolution_height;

	private int frame_rate;

	private int alarm_sensitivity;

	private int duplex_speak;

	private int hardware_acceleration;

	private String dev_id;

	public int getResolution_width() {
		return resolution_width;
	}

	public void setResolution_width(int resolution_width) {
		this.resolution_width = resolution_width;
	}

	public int getResolution_height() {
		return resolution_height;
	}

	public void setResolution_height(int resolution_height) {
		this.resolution_height = resolution_height;
	}

	public int getFrame_rate() {
		return frame_rate;
	}

	public void setFrame_rate(int frame_rate) {
		this.frame_rate = frame_rate;
	}

	public int getAlarm_sensitivity() {
		return alarm_sensitivity;
	}

	public void setAlarm_sensitivity(int alarm_sensitivity) {
		this.alarm_sensitivity = alarm_sensitivity;
	}

	public int getDuplex_speak() {
		return duplex_speak;
	}

	public void setDuplex_speak(int duplex_speak) {
		this.duplex_speak = duplex_speak;
	}

	public int getHardware_acceleration() {
		return hardware_acceleration;
	}

	public void setHardware_acceleration(int hardware_acceleration) {
		this.hardware_acceleration = hardware_acceleration;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

}
