/*
 * Static converters between byte, short and float arrays for 16-bit PCM samples, used to move
 * audio frames between AudioRecord or AudioTrack, the ring buffers and the native engine. The byte
 * converters allocate and return new arrays, returning null instead of an empty array. The
 * short/float converters fill a caller-supplied array of equal length and return how many values
 * they wrote.
 */
package com.meldelin.app.lib.audioengine.impl;

/**
 * java原始数据类型的工具类，负责提供转接作用
 */
public class PrimitiveTypeUtils {
	/** 
	 * 把字节数组（小端格式）转为相应的短整型数组 
	 */  
	public static short[] byteArray2ShortArrayLEndian(byte[] byteArray) {  
	    short[] shortArray = null;  
	    // Any odd trailing byte is ignored, and an input shorter than two bytes yields null. A
	    // null input throws when its length is read.
	    int shortArrayLen = byteArray.length / 2;  
	    if (shortArrayLen == 0) {  
	        shortArray = null;  
	    } else {  
	        shortArray = new short[shortArrayLen];  
	        for (int i = 0; i < shortArrayLen; i++) {  
	        	// Example: bytes {0x34, 0x12} give 0x1234; bytes {0xFF, 0xFF} give 0xFFFF, which
	        	// the cast turns into -1.
	        	shortArray[i] = (short) ((byteArray[i * 2] & 0xFF) + 
	                    ((0xFF00 & (byteArray[i * 2 + 1] << 8))));  
	        }  
	    }  
	    return shortArray;  
	}
	
	/** 
	 * 把字节数组（大端格式）转为相应的短整型数组 
	 */  
	public static short[] byteArray2ShortArrayBEndian(byte[] byteArray) {  
		short[] shortArray = null;  
		int shortArrayLen = byteArray.length / 2;  
		if (shortArrayLen == 0) {  
			shortArray = null;  
		} else {  
			shortArray = new short[shortArrayLen];
			for (int i = 0; i < shortArrayLen; i++) {  
				// 大端字节序
				shortArray[i] = (short) ((0xFF00 & (byteArray[2 * i] << 8)) + (byteArray[2 * i + 1] & 0xFF));
			}  
		}  
		return shortArray;  
	}
	  
	/** 
	 * 把短整型数组转为字节数组（小端格式）  
	 */  
	public static byte[] shortArray2ByteArrayLEndian(short[] shortArray) {  
	    byte[] byteArray = null;  
	    if (shortArray == null) {  
	    	byteArray = null;  
	    } else {  
	        int byteArrayLen = shortArray.length * 2;  
	        byteArray = new byte[byteArrayLen];  
	        for (int i = 0; i < shortArray.length; i++) {  
	        	byteArray[i * 2] = (byte) (shortArray[i] & 0x00FF);  
	        	// The short is widened to int before the mask, so -1 gives 0xFF00, which shifts to
	        	// 0xFF and is stored as byte -1. Sign is therefore kept when reading back.
	        	byteArray[i * 2 + 1] = (byte) ((shortArray[i] & 0xFF00) >> 8);  
	        }  
	    }  
	    return byteArray;  
	}  
	
	/** 
	 * 把短整型数组转为字节数组（大端格式）  
	 */  
	public static byte[] shortArray2ByteArrayBEndian(short[] shortArray) {  
		byte[] byteArray = null;  
		if (shortArray == null) {  
			byteArray = null;  
		} else {  
			int byteArrayLen = shortArray.length * 2;  
			byteArray = new byte[byteArrayLen];  
			for (int i = 0; i < shortArray.length; i++) {  
				byteArray[i * 2] = (byte) ((shortArray[i] & 0xFF00) >> 8);  
				byteArray[i * 2 + 1] = (byte) (shortArray[i] & 0x00FF);  
			}  
		}  
		return byteArray;  
	}
	
	/**
	 * 把短整型数组转换为浮点型数组，两个数组的长度要一致
	 * 
	 * @param shortArray
	 * @param floatArray
	 * @return 0-数组为空或长度不一致，否则转换后数组的长度
	 */
	public static int shortArray2FloatArray(short[] shortArray, float[] floatArray) {
		int len = 0;
		// On null or mismatched lengths, this returns 0 and leaves floatArray unchanged.
		if(shortArray == null || floatArray == null || shortArray.length != floatArray.length) {
			len = 0;
		}else {
			len = shortArray.length;
			for (int i = 0; i < len; i++) {
				floatArray[i] = (float) shortArray[i];
			}
		}
		
		return len;
	}
	
	/**
	 * 把浮点型数组转换为短整型数组，两个数组的长度要一致
	 * 
	 * @param floatArray
	 * @param shortArray
	 * @return 0-数组为空或长度不一致，否则转换后数组的长度
	 */
	public static int floatArray2ShortArray(float[] floatArray, short[] shortArray) {
		int len = 0;
		if(shortArray == null || floatArray == null || shortArray.length != floatArray.length) {
			len = 0;
		}else {
			len = shortArray.length;
			for (int i = 0; i < len; i++) {
				// The cast drops fractions toward zero (1.9f becomes 1, -1.9f becomes -1).
				// Out-of-range values wrap instead of clamping: 40000.0f becomes 40000, whose low
				// 16 bits read back as -25536.
				shortArray[i] = (short) floatArray[i];
			}
		}
		
		return len;
	}
}
