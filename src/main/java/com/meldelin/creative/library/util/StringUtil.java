package com.meldelin.creative.library.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True when the text holds an emoji: a code point from the emoji and pictograph planes
	 * (U+1F000 and above), the symbol blocks emoji are drawn from, or an emoji joiner/selector.
	 */
	public static boolean isEmojiString(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length();) {
			int cp = str.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xFE00 && cp <= 0xFE0F)
				|| cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
				|| cp == 0x3297 || cp == 0x3299;
	}
}
