/*
 * Holds one message tied to a device, with alarm, invite and user-message fields plus read state,
 * and builds display values from the raw fields on demand. getDisplayTime converts the creation
 * time once and caches it. getDisplayStatus reparses the status string. getAlarmTypeShow turns the
 * alarm type into localized text.
 */
package com.meldelin.app.ivycamera.entity;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * @功能描述 消息实体类
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 6065617703775617307L;

	private String dev_id;
	private String icon;
	private String message;
	private String alias;
	private long invite_id;
	private String status;
	private boolean isUserMessage;
	/**
	 * Gson fills this from the JSON key last_alarm_create_time, not create_time.
	 */
	@SerializedName(value = "last_alarm_create_time")
	private long create_time;
	private boolean read;
	private int alarm_type;
	private String detail;

	private AuthorityStatus displayStatus;

	private Date displayTime;
	
	public int getAlarm_type() {
		return alarm_type;
	}

	public void setAlarm_type(int alarm_type) {
		this.alarm_type = alarm_type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getInvite_id() {
		return invite_id;
	}

	public void setInvite_id(long invite_id) {
		this.invite_id = invite_id;
	}

	public boolean isUserMessage() {
		return isUserMessage;
	}

	public void setUserMessage(boolean isUserMessage) {
		this.isUserMessage = isUserMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDisplayTime() {
		// Built once from create_time, read as milliseconds since the epoch, and then cached; a
		// later setCreate_time does not change the Date returned here.
		if (displayTime==null){
			displayTime = new Date(getCreate_time());
		}
		return displayTime;
	}

	@Override
	public String toString() {
		// Lists only icon, message, status, alias and device id; the other fields are left out.
		return "icon=" + getIcon() + ","
				+ "message=" + getMessage() + "," 
				+ "status=" + getStatus() + ","
				+ "alais=" + getAlias() + ","
				+ "devid+" + getDev_id();
	}

	public AuthorityStatus getDisplayStatus() {
		// Reparsed on every call while status is non-null; with a null status, the last parsed
		// value is returned, or null if none was parsed.
		if (getStatus()!=null){
			displayStatus = AuthorityStatus.parseType(getStatus());
		}
		return displayStatus;
	}
	
	public String getAlarmTypeShow() {
		String type = "";
		// Only types 1, 2, 3, 4 and 7 have text; any other value, such as 0, 5 or 6, yields an
		// empty string.
		switch (getAlarm_type()) {
		case 1:
			type = Utils.getString(R.string.found_object_move);
			break;
		case 2:
			type = Utils.getString(R.string.cover);
			break;
		case 3:
			type = Utils.getString(R.string.sdcard_capability_insufficient);
			break;
		case 4:
			type = Utils.getString(R.string.RIP_check);
			break;
		case 7:
			type = Utils.getString(R.string.call_message);
			break;
		default:
			break;
		}
		return type;
	}
}
