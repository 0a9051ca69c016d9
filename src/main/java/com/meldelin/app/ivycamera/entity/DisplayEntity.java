/*
 * Preallocates a 1920*1080*4 = 8,294,400-byte buffer and a two-int resolution; the usable flag
 * starts true.
 */
package com.meldelin.app.ivycamera.entity;

public class DisplayEntity {
    public byte[] data;
    public int[] resolution;
    public boolean isCanUse;

    public DisplayEntity() {
        data = new byte[1920 * 1080 * 4];
        resolution = new int[2];
        isCanUse = true;
    }
}
