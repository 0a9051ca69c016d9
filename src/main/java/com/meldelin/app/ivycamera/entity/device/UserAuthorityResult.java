package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user a camera is shared with, an entry of dev_user.json's user_list: profile id, name,
 * mobile, email, avatar, invite status ("accredit", "accept", "reject") and role level ("1" =
 * owner). Device id, device name and event id are set by the client.
 */
public class UserAuthorityResult implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("profile_id")
	private String profileId;

	@SerializedName("user_name")
	private String userName;

	private String mobile;

	private String email;

	@SerializedName("user_logo")
	private String userLogo;

	private String status;

	@SerializedName("role_level")
	private String roleLevel;

	private String deviceId;
	private String deviceName;
	private String eventId;

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public AuthorityStatus getDisplayStatus() {
		return AuthorityStatus.parseType(status);
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

}
