package com.meldelin.app.ivycamera.entity;

import java.io.Serializable;

/**
 * A camera found by the smart-link wizard: its id, its IP (the title shown) and the bind result
 * (0 found, 1 bound).
 */
public class SmartLinkEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devId;
	private String title;
	private int reuslt;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReuslt() {
		return reuslt;
	}

	public void setReuslt(int reuslt) {
		this.reuslt = reuslt;
	}

}
