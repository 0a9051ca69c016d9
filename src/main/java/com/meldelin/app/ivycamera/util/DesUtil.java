package com.meldelin.app.ivycamera.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES-CBC (PKCS5 padding) of the smart-link Wi-Fi payload. The key is the first 8 bytes of the key
 * text (zero-padded); the IV is 8 bytes of the key repeated twice, starting at the IV flag (0..8).
 * The coded flow keys on the device id, whose key and flag the camera knows from its own id.
 */
public class DesUtil {

	private static final int KEY_LEN = 8;

	public static byte[] encode(String key, byte[] data, int ivFlag) {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.US_ASCII), KEY_LEN);
		byte[] iv = new byte[KEY_LEN];
		for (int i = 0; i < KEY_LEN; i++) {
			iv[i] = keyBytes[(ivFlag + i) % KEY_LEN];
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// DES/CBC/PKCS5Padding is a mandatory JCE algorithm and the key and IV have fixed sizes.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The key text of a device: the last 8 characters of its id (the whole id when shorter).
	 */
	public static String getDeviceIdSub(String devId) {
		return devId.substring(Math.max(0, devId.length() - KEY_LEN));
	}

	/**
	 * The IV flag of a device: the first hex digit of its key text, taken modulo 9 so that it has
	 * the range of the no-code flow's flag (a decimal digit 0..8).
	 */
	public static int getIVFlagByDevId(String devId) {
		String sub = getDeviceIdSub(devId);
		return sub.isEmpty() ? 0 : Math.max(0, Character.digit(sub.charAt(0), 16)) % 9;
	}
}
