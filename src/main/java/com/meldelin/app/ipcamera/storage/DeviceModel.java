/*
 * Plain Serializable bean for one device's record: identity and owner strings, location, login
 * times, network and firmware details, plus online state, role level and share count. DaoSession
 * registers it with DeviceModelDao as that DAO's entity type. It holds no logic beyond field
 * access.
 */
package com.meldelin.app.ipcamera.storage;

import java.io.Serializable;

/**
 * 描述：设备
 */
public class DeviceModel implements Serializable {

    private String dev_id;
    /**
     * Coordinates are kept as text; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private String uid;
    private String dev_type;
    private String icon;
    private String alias;
    private String last_login;
    private String first_login;
    private String mac;
    private String software_ver_id;

    /**
     * These fields are boxed, so null means not set. Unboxing a null getter result into boolean or
     * int throws NullPointerException.
     */
    private Boolean is_online;
    private Integer role_level;
    private Integer share_num;
    private String soft_version;

    /**
     * Leaves every field null, for callers that fill the bean through setters.
     */
    public DeviceModel() {
    }

    /**
     * Sets only dev_id and leaves the other fourteen fields null.
     */
    public DeviceModel(String dev_id) {
        this.dev_id = dev_id;
    }

    /**
     * Arguments follow field declaration order. Twelve of the fifteen are String, including all of
     * the first eleven, so swapping two of them still compiles and silently stores values in the
     * wrong fields.
     */
    public DeviceModel(String dev_id, String latitude, String longitude, String uid, String dev_type, String icon, String alias, String last_login, String first_login, String mac, String software_ver_id, Boolean is_online, Integer role_level, Integer share_num, String soft_version) {
        this.dev_id = dev_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.uid = uid;
        this.dev_type = dev_type;
        this.icon = icon;
        this.alias = alias;
        this.last_login = last_login;
        this.first_login = first_login;
        this.mac = mac;
        this.software_ver_id = software_ver_id;
        this.is_online = is_online;
        this.role_level = role_level;
        this.share_num = share_num;
        this.soft_version = soft_version;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getFirst_login() {
        return first_login;
    }

    public void setFirst_login(String first_login) {
        this.first_login = first_login;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSoftware_ver_id() {
        return software_ver_id;
    }

    public void setSoftware_ver_id(String software_ver_id) {
        this.software_ver_id = software_ver_id;
    }

    /**
     * Returns null when the online state was never set, which is distinct from false.
     */
    public Boolean getIs_online() {
        return is_online;
    }

    public void setIs_online(Boolean is_online) {
        this.is_online = is_online;
    }

    public Integer getRole_level() {
        return role_level;
    }

    public void setRole_level(Integer role_level) {
        this.role_level = role_level;
    }

    public Integer getShare_num() {
        return share_num;
    }

    public void setShare_num(Integer share_num) {
        this.share_num = share_num;
    }

    public String getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(String soft_version) {
        this.soft_version = soft_version;
    }
}
