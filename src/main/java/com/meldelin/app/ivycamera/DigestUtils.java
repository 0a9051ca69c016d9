package com.meldelin.app.ivycamera;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password hashing before a password leaves the phone: HMAC-MD5 of the password under the given
 * key, as 32 lower-case hex digits.
 */
public class DigestUtils {

	private static final String ALGORITHM = "HmacMD5";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encryptPassword(String password, String key) {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(UTF_8), ALGORITHM));
			byte[] digest = mac.doFinal(password.getBytes(UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// HmacMD5 is part of every Java and Android runtime.
			throw new IllegalStateException(e);
		}
	}
}
