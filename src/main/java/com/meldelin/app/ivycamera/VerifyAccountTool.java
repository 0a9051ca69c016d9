package com.meldelin.app.ivycamera;

import java.util.regex.Pattern;

/**
 * Format checks for the account fields: a mainland mobile number or an e-mail address.
 */
public class VerifyAccountTool {

	private static final Pattern CELLPHONE = Pattern.compile("1[3-9]\\d{9}");

	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public static boolean isCellphone(String phone) {
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
