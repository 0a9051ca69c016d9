/*
 * Extends the device model with an upgrading flag and an owner check, and can be built by copying
 * fields from an existing DeviceModel.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ipcamera.storage.DeviceModel;

import java.io.Serializable;

public class DeviceInfo extends DeviceModel implements Serializable {

    private static final long serialVersionUID = -7835799244896773799L;
    private boolean upgrading = false;

    public DeviceInfo() {
        super();
    }

    /**
     * Copies the listed fields one by one through the setters; any DeviceModel field not copied
     * here keeps what the superclass constructor gives it, and upgrading starts false with either
     * constructor.
     */
    public DeviceInfo(DeviceModel deviceModel) {

        setAlias(deviceModel.getAlias());
        setDev_id(deviceModel.getDev_id());
        setDev_type(deviceModel.getDev_type());
        setFirst_login(deviceModel.getFirst_login());
        setIcon(deviceModel.getIcon());
        setIs_online(deviceModel.getIs_online());
        setLast_login(deviceModel.getLast_login());
        setLatitude(deviceModel.getLatitude());
        setLongitude(deviceModel.getLongitude());
        setMac(deviceModel.getMac());
        setRole_level(deviceModel.getRole_level());
        setSoftware_ver_id(deviceModel.getSoftware_ver_id());
        setUid(deviceModel.getUid());
        setShare_num(deviceModel.getShare_num());
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    /**
     * the user is owner of device;
     */
    public boolean isOwner() {
        // Only a role level of exactly 1 counts as owner; 0, 2 or any other value returns false.
        return (1 == getRole_level()) ? true : false;
    }

}
