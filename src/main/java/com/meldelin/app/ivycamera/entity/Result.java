package com.meldelin.app.ivycamera.entity;

/**
 * A result code with its message, as the contact parsers and MessageConstants4Contacts use it.
 */
public class Result {

	private int code;
	private String msg;

	public Result(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

}
