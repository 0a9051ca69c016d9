/*
 * Serializable bean for one device's media and feature settings, stored by FunctionConfigDao in
 * the FUNCTION_CONFIG table with dev_id as the text primary key. Each Integer field maps to a
 * nullable INTEGER column, so a null field is written as NULL and read back as null.
 */
package com.meldelin.app.ipcamera.storage;

import java.io.Serializable;

/**
 * 描述：设备模块的功能配置
 */
public class FunctionConfig implements Serializable{

    /**
     * Must be non-null before insert, because the column is NOT NULL and the DAO leaves an unset
     * key unbound.
     */
    private String dev_id;
    /**
     * Width and height are stored separately; nothing here checks that they are positive.
     */
    private Integer resolution_width;
    private Integer resolution_height;
    private Integer frame_rate;
    private Integer alarm_sensitivity;
    private Integer duplex_speak;
    private Integer hardware_acceleration;

    public FunctionConfig() {
    }

    public FunctionConfig(String dev_id) {
        this.dev_id = dev_id;
    }

    /**
     * Argument order equals the DAO's column order 0 to 6, which FunctionConfigDao.readEntity
     * relies on when it builds an instance from a cursor row.
     */
    public FunctionConfig(String dev_id, Integer resolution_width, Integer resolution_height, Integer frame_rate, Integer alarm_sensitivity, Integer duplex_speak, Integer hardware_acceleration) {
        this.dev_id = dev_id;
        this.resolution_width = resolution_width;
        this.resolution_height = resolution_height;
        this.frame_rate = frame_rate;
        this.alarm_sensitivity = alarm_sensitivity;
        this.duplex_speak = duplex_speak;
        this.hardware_acceleration = hardware_acceleration;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public Integer getResolution_width() {
        return resolution_width;
    }

    public void setResolution_width(Integer resolution_width) {
        this.resolution_width = resolution_width;
    }

    public Integer getResolution_height() {
        return resolution_height;
    }

    public void setResolution_height(Integer resolution_height) {
        this.resolution_height = resolution_height;
    }

    public Integer getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(Integer frame_rate) {
        this.frame_rate = frame_rate;
    }

    public Integer getAlarm_sensitivity() {
        return alarm_sensitivity;
    }

    public void setAlarm_sensitivity(Integer alarm_sensitivity) {
        this.alarm_sensitivity = alarm_sensitivity;
    }

    public Integer getDuplex_speak() {
        return duplex_speak;
    }

    public void setDuplex_speak(Integer duplex_speak) {
        this.duplex_speak = duplex_speak;
    }

    public Integer getHardware_acceleration() {
        return hardware_acceleration;
    }

    public void setHardware_acceleration(Integer hardware_acceleration) {
        this.hardware_acceleration = hardware_acceleration;
    }
}
