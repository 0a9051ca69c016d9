/*
 * App-wide mutable state held in static fields, each with a default value.
 */
package com.meldelin.app.ivycamera.storage;

public class GlobalData {
    public static String currentPlayDeviceId = null;
    public static int autoScreenCaptureFlag = 0;
    public static int allocateMemInMb = 64;
}
