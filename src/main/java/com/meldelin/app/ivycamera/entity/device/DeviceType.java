/*
 * Three device kinds tied to short words; parseType matches the camera or plug word exactly, and
 * anything else, null included, gives TYPE_UNKNOWN.
 */
package com.meldelin.app.ivycamera.entity.device;

public enum DeviceType {
    TYPE_IPCAMERA("camera"),
    TYPE_PLUG("cz"),
    TYPE_UNKNOWN("unkown"),;


    private String type;

    DeviceType(String type) {
        this.type = type;
    }

    public static DeviceType parseType(String type) {
        return (TYPE_IPCAMERA.toString().equals(type)) ? TYPE_IPCAMERA : TYPE_PLUG.toString().equals(type) ? TYPE_PLUG : TYPE_UNKNOWN;
    }

    @Override
    public String toString() {
        return type;
    }
}
