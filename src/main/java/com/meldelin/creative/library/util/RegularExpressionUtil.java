package com.meldelin.creative.library.util;

import java.util.regex.Pattern;

/**
 * Input checks for passwords and nicknames (ASCII letters and digits).
 */
public final class RegularExpressionUtil {

	private static final Pattern HAS_DIGIT = Pattern.compile("[0-9]");
	private static final Pattern HAS_LETTER = Pattern.compile("[a-zA-Z]");
	private static final Pattern JUST_DIGIT = Pattern.compile("^[0-9]+$");
	private static final Pattern JUST_DIGIT_AND_LETTER = Pattern.compile("^[a-zA-Z0-9]+$");

	private RegularExpressionUtil() {
	}

	/** True when the text holds at least one digit and at least one letter. */
	public static boolean checkStringContainDigitAndLetter(String str) {
		return str != null && HAS_DIGIT.matcher(str).find() && HAS_LETTER.matcher(str).find();
	}

	/** True when the text is made of digits only. */
	public static boolean checkStringJustDigit(String str) {
		return str != null && JUST_DIGIT.matcher(str).matches();
	}

	/** True when the text is made of letters and digits only. */
	public static boolean checkStringJustDigitAndLetter(String str) {
		return str != null && JUST_DIGIT_AND_LETTER.matcher(str).matches();
	}
}
