/*
 * Enumerates three file kinds: local pictures, local videos and videos stored on a device.
 */
package com.meldelin.app.ivycamera.entity.filemgmt;

public enum IPCFileType {
	LOCAL_PICTURE,
	LOCAL_VIDEO,
	DEVICE_VIDEO,
}
