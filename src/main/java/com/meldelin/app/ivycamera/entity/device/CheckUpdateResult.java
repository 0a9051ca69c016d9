package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.contact.UpdateInfo;

/**
 * Reply of annie/check.json: code "0" with data = a newer version exists. For a camera check the
 * client adds the values of the request (device, platform, software id, svn version, alias, role
 * level, version checked).
 */
public class CheckUpdateResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private UpdateInfo data;

	private String devId;
	private String platform;
	private long iSoftwareId;
	private Integer iSvnVersion;
	private String iAlias;
	private Integer iRoleLevel;
	private String version;

	public UpdateInfo getData() {
		return data;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public long getiSoftwareId() {
		return iSoftwareId;
	}

	public void setiSoftwareId(long iSoftwareId) {
		this.iSoftwareId = iSoftwareId;
	}

	public Integer getiSvnVersion() {
		return iSvnVersion;
	}

	public void setiSvnVersion(int iSvnVersion) {
		this.iSvnVersion = iSvnVersion;
	}

	public String getiAlias() {
		return iAlias;
	}

	public void setiAlias(String iAlias) {
		this.iAlias = iAlias;
	}

	public Integer getiRoleLevel() {
		return iRoleLevel;
	}

	public void setiRoleLevel(Integer iRoleLevel) {
		this.iRoleLevel = iRoleLevel;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
