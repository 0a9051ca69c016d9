package com.meldelin.app.ivycamera.util;

/**
 * Conversions between numbers and bytes for camera packets and IOCTRL payloads, all big-endian
 * (most significant byte first), as RTPUtils and the packet headers use.
 */
public class TypeUtils {

	public static byte[] int2Bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] long2Bytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >>> (56 - 8 * i));
		}
		return bytes;
	}

	/** The low 8 bits. */
	public static byte int2Byte(int value) {
		return (byte) value;
	}

	/** The byte as unsigned, 0..255. */
	public static int byte2Int(byte b) {
		return b & 0xFF;
	}

	/** Big-endian int of the first four bytes. */
	public static int bytes2Int(byte[] bytes) {
		return (int) bytes2Long(bytes, 4);
	}

	/** Big-endian unsigned value of all the bytes given (at most eight). */
	public static long bytes2Long(byte[] bytes) {
		return bytes2Long(bytes, bytes.length);
	}

	private static long bytes2Long(byte[] bytes, int count) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
}
