package com.meldelin.app.ipcamera.storage;

import java.io.Serializable;

/**
 * 描述：设备固件版本 (a device's firmware version and the newer package the server offers)
 */
public class VersionModel implements Serializable {

    private String dev_id;
    private String version;
    private String platform;
    private Long software_id;
    private Integer svn_version;
    private String alias;
    private Integer role_level;
    private String display_version;
    private String version_name;
    private String download_url;
    private String flag;
    private String bug_repair;
    private String note;
    private String md5;
    private String promulgrator;
    private Long release_time;
    private Long modify_time;
    private Integer disabled;

    public VersionModel() {
    }

    public VersionModel(String dev_id) {
        this.dev_id = dev_id;
    }

    /**
     * Parameters follow the column order of VersionModelDao, which builds entities by position.
     */
    public VersionModel(String dev_id, String version, String platform, Long software_id, Integer svn_version, String alias, Integer role_level, String display_version, String version_name, String download_url, String flag, String bug_repair, String note, String md5, String promulgrator, Long release_time, Long modify_time, Integer disabled) {
        this.dev_id = dev_id;
        this.version = version;
        this.platform = platform;
        this.software_id = software_id;
        this.svn_version = svn_version;
        this.alias = alias;
        this.role_level = role_level;
        this.display_version = display_version;
        this.version_name = version_name;
        this.download_url = download_url;
        this.flag = flag;
        this.bug_repair = bug_repair;
        this.note = note;
        this.md5 = md5;
        this.promulgrator = promulgrator;
        this.release_time = release_time;
        this.modify_time = modify_time;
        this.disabled = disabled;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Long getSoftware_id() {
        return software_id;
    }

    public void setSoftware_id(Long software_id) {
        this.software_id = software_id;
    }

    public Integer getSvn_version() {
        return svn_version;
    }

    public void setSvn_version(Integer svn_version) {
        this.svn_version = svn_version;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getRole_level() {
        return role_level;
    }

    public void setRole_level(Integer role_level) {
        this.role_level = role_level;
    }

    public String getDisplay_version() {
        return display_version;
    }

    public void setDisplay_version(String display_version) {
        this.display_version = display_version;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getBug_repair() {
        return bug_repair;
    }

    public void setBug_repair(String bug_repair) {
        this.bug_repair = bug_repair;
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

    public Long getRelease_time() {
        return release_time;
    }

    public void setRelease_time(Long release_time) {
        this.release_time = release_time;
    }

    public Long getModify_time() {
        return modify_time;
    }

    public void setModify_time(Long modify_time) {
        this.modify_time = modify_time;
    }

    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }
}
