package com.meldelin.app.ivycamera.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.TestApp;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudState;

/** Steps the account tests share: typing, clicking, reading toasts and the codes the cloud sent. */
final class Ui {

	private Ui() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		AppHost.idle(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String string(int id, Object... args) {
		return AppHost.app().getString(id, args);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text (the first line of it). */
	static void awaitToast(String text) {
		AppHost.until(() -> toast() != null && toast().split("\n")[0].equals(text), "toast " + text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the dialog shows this text. */
	static boolean shows(Dialog d, String text) {
		return AppHost.texts(d.getWindow().getDecorView()).contains(text);
	}

	static String hash(String pwd) {
		return DigestUtils.encryptPassword(pwd, "cloud");
	}

	static CloudState state() {
		return TestApp.cloud().state;
	}

	/** The SMS or email code (or mailed link) the cloud last sent for "<type>:<mobile or email>", or null. */
	static String code(String key) {
		synchronized (state()) {
			return state().codes.get(key);
		}
	}

	/** The bytes the stand-in serves at a URL on 127.0.0.1. */
	static byte[] fetch(String url) throws java.io.IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
