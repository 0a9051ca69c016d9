/*
 * Holds one call-log record of a device with plain getters and setters, and is Serializable for
 * Java serialization. Each @SerializedName key equals its field name, so Gson reads and writes
 * JSON keys such as record_id and call_receiver directly into these fields.
 */
package com.meldelin.app.ivycamera.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceCallLog implements Serializable {

	/**
	 * Serialized instances stay readable only while this value and the field layout stay
	 * compatible; changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 5539397224849955070L;

	@SerializedName("record_id")
	private String record_id;

	@SerializedName("alias")
	private String alias;

	@SerializedName("caller")
	private String caller;

	@SerializedName("time")
	private long time;

	@SerializedName("type")
	private int type;
	
	@SerializedName("call_receiver")
	private String call_receiver;
	
	@SerializedName("status")
	private boolean status;

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCall_receiver() {
		return call_receiver;
	}

	public void setCall_receiver(String call_receiver) {
		this.call_receiver = call_receiver;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
