/*
 * Holds one app update record read by Gson, where the @SerializedName keys map snake_case JSON to
 * the fields and unannotated fields match keys of the same name. The release notes can arrive
 * under either bug_repair or bugRepair, so they are kept in two fields, and getBugRepair merges
 * them with displayVersion as a last fallback.
 */
package com.meldelin.app.ivycamera.entity.contact;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * APP升级对象
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 5508590521787538457L;
	@SerializedName("software_id")
	private long softwareId;
	@SerializedName("version_name")
	private String versionName;
	@SerializedName("display_version")
	private String displayVersion;
	@SerializedName("svn_version")
	private int svnVersion;
	@SerializedName("bug_repair")
	private String bugRepair;
	private String note;
	/**
	 * Second field for the camelCase bugRepair key, so JSON carrying either spelling fills a
	 * field.
	 */
	@SerializedName("bugRepair")
	private String bugRepair2;
	@SerializedName("download_url")
	private String downloadUrl;
	private String flag;
	private String md5;
	private String promulgrator;
	@SerializedName("release_time")
	private long releaseTime;
	@SerializedName("modify_time")
	private long modifyTime;
	private int disabled;

	public String getDisplayVersion() {
		return displayVersion;
	}

	/**
	 * The parameter name is versionName, but only displayVersion changes.
	 */
	public void setDisplayVersion(String versionName) {
		this.displayVersion = versionName;
	}

	public long getSoftwareId() {
		return softwareId;
	}

	public void setSoftwareId(long softwareId) {
		this.softwareId = softwareId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getSvnVersion() {
		return svnVersion;
	}

	public void setSvnVersion(int svnVersion) {
		this.svnVersion = svnVersion;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Fallback order: bug_repair, then bugRepair, then displayVersion. For example, if bug_repair
	 * is "" and bugRepair is "fixes", the result is "fixes"; if both are empty, the result is the
	 * display version, which may be null.
	 */
	public String getBugRepair() {
		return TextUtils.isEmpty(bugRepair) ? (TextUtils.isEmpty(bugRepair2) ? getDisplayVersion() : bugRepair2) : bugRepair;
	}

	/**
	 * Writes the same value to all three fields, which also replaces displayVersion, so
	 * getDisplayVersion afterwards returns this text.
	 */
	public void setBugRepair(String bugRepair) {
		this.bugRepair2 = this.bugRepair = this.displayVersion = bugRepair;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPromulgrator() {
		return promulgrator;
	}

	public void setPromulgrator(String promulgrator) {
		this.promulgrator = promulgrator;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

}
