package com.meldelin.app.ivycamera.util;

import com.meldelin.app.ivycamera.MySharedPreference;

/**
 * Remembers whether this phone is bound to the push service (set on register, cleared on exit).
 */
public class PushUtils {

	private static final String KEY_BIND = "has_push_bind";

	public static void setBind(boolean isBind) {
		MySharedPreference.getInstance().setBooleanValue(KEY_BIND, isBind);
	}
}
