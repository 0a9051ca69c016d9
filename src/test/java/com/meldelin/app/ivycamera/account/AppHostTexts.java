package com.meldelin.app.ivycamera.account;

import android.app.Dialog;

import com.meldelin.app.ivycamera.AppHost;

/** Texts shown by a dialog. */
final class AppHostTexts {
	private AppHostTexts() {
	}

	static boolean has(Dialog d, String text) {
		return AppHost.texts(d.getWindow().getDecorView()).contains(text);
	}
}
