package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of dev_version.json: the firmware a camera runs (version, platform, software_id,
 * svn_version). Device id, alias and role level are those of the request, set by the client.
 */
public class CheckCameraFirmwareResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String version;
	private String platform;
	private long software_id;
	private int svn_version;

	private String deviceId;
	private String alias;
	private Integer roleLevel;

	public String getVersion() {
		return version;
	}

	public String getPlatform() {
		return platform;
	}

	public long getSoftware_id() {
		return software_id;
	}

	public int getSvn_version() {
		return svn_version;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Integer getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(Integer roleLevel) {
		this.roleLevel = roleLevel;
	}

}
