/*
 * Encodes a Wi-Fi SSID, password and security type into a list of dotted strings of the form
 * "224.a.b.c". The constructor picks a random eight-digit key and builds a fixed id sequence from
 * it. It then packs the type, password and SSID into bytes and encrypts them with DesUtilNoCode,
 * using that key and an IV offset taken from the key's first digit. createMsg is a state machine
 * over shared counters (index, flagI, flagL, flagD) that returns one message per call. getMsgs
 * drives it until one full round ends and flagCount becomes 1, so a second call on the same
 * instance returns an empty list.
 */
package com.meldelin.app.deviceconfig.smartlink;

import android.util.Log;

import com.meldelin.app.ivycamera.util.DesUtilNoCode;
import com.meldelin.creative.library.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IpMsgUtilsNoCode {
	private static final String tag = IpMsgUtils.class.getSimpleName();
	/**
	 * Counts messages in the current round; every call where index % 4 == 0 emits the B message,
	 * so one message in four repeats it.
	 */
	private int index = 0;
	private int flagB = 0;
	/**
	 * Starts at 1 because pair 0 of ids (155, 110) is carried by the B message, so createIMsg
	 * begins at the second pair.
	 */
	private int flagI = 1;
	private int flagL = 0;
	private int flagD = 0;
	/**
	 * Number of completed rounds; getMsgs stops as soon as this leaves 0.
	 */
	private int flagCount = 0;
	private String devId;
	private String pwdKey = "";
	/** 用来传递des算法中iv的偏移值 */
	private int ivFlag = 0;

	public String getPwdKey() {
		return pwdKey;
	}

	public void setPwdKey(String pwdKey) {
		this.pwdKey = pwdKey;
	}

	// 输入的数据
	private List<Integer> datas;
	/**
	 * Holds 155, 110, then the character codes of devId; with the six-char prefix and an
	 * eight-digit key that is 16 entries, sent two per message.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	/* 数据转换后的长度 */
	private int dataLength;

	/**
	 * 将数据转换成 字符串
	 * 
	 * @param ssid
	 * @param pwd
	 * @param type
	 */
	private void parse2Content(String ssid, String pwd, String type) {
		// Only the exact strings "wpa" (2) and "wep" (1) are recognised; anything else gives 0 and
		// the password is left out entirely.
		int typeInt = 0;
		if (type.equals("wpa")) {
			typeInt = 2;
		}
		if (type.equals("wep")) {
			typeInt = 1;
		}
		// Plain layout before encryption is 1, type, [password length, password chars] when
		// secured, then SSID length, SSID chars; e.g. "wpa", password "ab", SSID "x" gives 1, 2,
		// 2, 97, 98, 1, 120.
		datas = new ArrayList<Integer>();
		int ssidnum = 0;
		datas.add(1);
		datas.add(typeInt);
		if (typeInt != 0) {
			// Lengths count UTF-8 bytes rather than chars, so they match what is written into the
			// byte array below.
			int pwdnum = 0;
			char[] charArray1 = pwd.toCharArray();
			for (int i = 0; i < charArray1.length; i++) {
				int ch = charArray1[i];
				if (ch > 127) {
					pwdnum += utf8Len(ch);
				} else {
					pwdnum += 1;
				}
			}
			datas.add(pwdnum);
			char[] charArray = pwd.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				int ch = charArray[i];
				datas.add(ch);
			}
		}
		char[] chars1 = ssid.toCharArray();
		for (int i = 0; i < chars1.length; i++) {
			int ch = chars1[i];
			if (ch > 127) {
				ssidnum += utf8Len(ch);
			} else {
				ssidnum += 1;
			}
		}
		datas.add(ssidnum);
		char[] chars = ssid.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int ch = chars[i];
			datas.add(ch);
		}

		// Two passes: the first sizes the byte array by UTF-8 length, the second fills it,
		// expanding any value above 127 into its UTF-8 bytes and writing everything else as one
		// byte.
		int j = 0;
		int length = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i) > 127) {
				length += utf8Len(datas.get(i));
			} else {
				length += 1;
			}
		}
		byte[] d = new byte[length];
		for (int i = 0; i < datas.size(); i++) {
			int temp = datas.get(i);
			if (temp > 127) {
				char c1 = (char) temp;
				String s1 = c1 + "";
				try {
					byte[] b1 = s1.getBytes("UTF-8");
					for (int k = 0; k < b1.length; k++) {
						d[j] = b1[k];
						j++;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				d[j] = (byte) (int) (datas.get(i));
				j++;
			}
		}

		byte[] cache = null;
		try {
			// Uses the random key and IV offset set by getRandomStr, so getRandomStr must run
			// before this method.
			cache = DesUtilNoCode.encode(pwdKey, d, ivFlag);
			for (int i = 0; i < cache.length; i++) {
				LogUtil.d("encode", "cache[i]=" + cache[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// datas is reused to hold the ciphertext as unsigned values; the mask turns a Java byte of
		// -56 into 200.
		datas.clear();
		for (int i = 0; i < cache.length; i++) {
			datas.add(cache[i] & 0x000000FF);
		}
		if (datas.size() % 2 == 0) {
			dataLength = datas.size() / 2;
		} else {
			dataLength = datas.size() / 2 + 1;
		}
	}

	public IpMsgUtilsNoCode(String Id, String ssid, String pwd, String type) {
		// Key generation comes first because it sets pwdKey and ivFlag, which devId and the
		// encryption in parse2Content both depend on.
		pwdKey = getRandomStr(8);
		devId = "IPC100" + pwdKey;
		ids.add(155);
		ids.add(110);
		for (int i = 0; i < devId.length(); i++) {
			int temp = devId.charAt(i);
			ids.add(temp);
		}
		parse2Content(ssid, pwd, type);
	}

	/**
	 * 这里产生最终需要的数据
	 * 
	 * @return
	 */
	public String createMsg() {
		String msg = "";
		int idSize = ids.size();
		int flagIMax = 0;
		if ((idSize % 2) == 0) {
			flagIMax = (idSize / 2);
		} else {
			flagIMax = (idSize / 2) - 1;
		}
		int dataSize = datas.size();
		int flagDMax = 0;
		// Pair count rounded up, e.g. 9 encrypted bytes give 5 D messages, the last padded with 0.
		if ((dataSize % 2) == 0) {
			flagDMax = (dataSize / 2);
		} else {
			flagDMax = (dataSize / 2) + 1;
		}
		if (index % 4 == 0) {
			System.out.println("发送b消息");
			Log.d(tag, "发送b消息");
			msg = createBMsg();
			Log.e(tag, "b-msg : " + msg);
		} else {
			if (flagI <= flagIMax-1) {
				System.out.println("flagI = " + flagI + " flagIMax = "
						+ flagIMax);
				msg = createIMsg();
				Log.e(tag, "i-msg : " + msg);
			} else {
				if (flagL == 0) {
					System.out.println("devId消息发完毕,发送contant-------");
					Log.d(tag, "devId消息发完毕,发送contant-------");
					msg = createLMsg();

					Log.e(tag, "l-msg : " + msg);
				} else if (flagL == 1 && flagD < flagDMax) {
					msg = createDMsg();
					Log.e(tag, "d-msg : " + msg);

				} else {
					Log.d(tag, "发送contant完毕-------");
					System.out.println("发送contant完毕-------");
					msg = createLMsg();
					System.out.println("------------------发送完毕,进入下一轮");
					Log.d(tag, "l-msg : " + msg);
					Log.d(tag, "------------------发送完毕,进入下一轮");
					flagCount++;
					resetFlag();
				}
			}
		}
		index++;
		return msg;
	}

	public List<String> getMsgs() {
		List<String> msgs = new ArrayList<String>();
		while (flagCount == 0) {
			String msg = createMsg();
			msgs.add("224." + msg);
		}
		return msgs;
	}

	public int getFlagCount() {
		return flagCount;
	}

	private String createBMsg() {
		flagB++;
		int first = ids.get(0);
		int second = ids.get(1);
		String msg = "120." + first + "." + second;
		return msg;
	}

	private String createDMsg() {
		int first;
		int second;
		System.out.println("size: " + datas.size() + " flagD: " + flagD * 2);
		// An odd-length tail pairs its last byte with 0.
		if (flagD * 2 + 1 == datas.size()) {
			first = datas.get(flagD * 2);
			second = 0;
		} else {
			first = datas.get(flagD * 2);
			second = datas.get(flagD * 2 + 1);
		}
		// First field is the pair index starting at 0.
		String msg = (0 + flagD) + "." + first + "." + second;
		flagD++;
		return msg;
	}

	private String createIMsg() {
		int first = ids.get(flagI * 2);
		int second = ids.get(flagI * 2 + 1);
		// First field is 120 + flagI, e.g. flagI 1 gives "121" followed by ids[2] and ids[3].
		String msg = (flagI + 120) + "." + first + "." + second;
		flagI++;
		return msg;
	}

	private String createLMsg() {
		flagL++;
		String msg = "119" + "." + 255 + "." + dataLength;
		return msg;
	}

	private static int utf8Len(int ch) {
		if (ch <= 127) {
			return 1;
		}
		try {
			// Encodes the single char to count bytes: 2 for U+0080 to U+07FF and 3 for higher
			// non-surrogate chars; 3 is also the fallback if UTF-8 is unavailable.
			return String.valueOf((char) ch).getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return 3;
		}
	}

	/**
	 * Clears the per-round counters but leaves flagCount alone, which is what lets getMsgs see the
	 * round as finished.
	 */
	private void resetFlag() {
		index = 0;
		flagB = 0;
		flagD = 0;
		flagI = 0;
		flagL = 0;
	}

	// 生成由数字0-8组成的随机字符串，首位同时作为iv偏移值
	public String getRandomStr(int len) {
		byte bb[] = new byte[len];
		Random rd = new SecureRandom();
		int temp;
		for (int i = 0; i < len; i++) {
			// e.g. a draw of 3 gives char code 51 ('3'); in the first position it also makes
			// ivFlag 3.
			temp = (48 + rd.nextInt(9));
			if (i == 0) {
				ivFlag = temp - 48;
			}
			bb[i] = (byte) temp;
		}
		return new String(bb);
	}
}
