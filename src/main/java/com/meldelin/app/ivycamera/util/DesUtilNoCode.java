package com.meldelin.app.ivycamera.util;

/**
 * Encryption of the no-code smart-link payload: the same DES-CBC as DesUtil, keyed on the 8 random
 * digits the app sends in clear inside the "IPC100" id, with the first digit as IV flag.
 */
public class DesUtilNoCode {

	public static byte[] encode(String key, byte[] data, int ivFlag) {
		return DesUtil.encode(key, data, ivFlag);
	}
}
