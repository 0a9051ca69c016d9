package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Page;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.layer1.HomePage;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.CloudState;

/** Steps the account tests share: typing, clicking, waiting for the cloud's reply, reading toasts. */
final class Ui {

	private Ui() {
	}

	/** Waits (idling the main looper) until the condition holds; fails after 10 s. */
	static void await(String what, BooleanSupplier c) {
		for (int i = 0; i < 400; i++) {
			if (c.getAsBoolean()) {
				return;
			}
			AppHost.idle(50);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending replies arrive and be handled (for checks that something did not happen). */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			AppHost.idle(50);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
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
		await("toast " + text, () -> toast() != null && toast().split("\n")[0].equals(text));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static Page page(Activity a) {
		return AppHost.page(a);
	}

	/** Waits until the activity started another one and returns it. */
	static Activity next(Activity from) {
		Activity[] out = new Activity[1];
		await("a started activity", () -> (out[0] = AppHost.follow(from)) != null);
		return out[0];
	}

	/** The app started after its first launch with no one logged in (LoginPage). */
	static Activity start() {
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("user_login_token", "");
		return AppHost.launch();
	}

	static String hash(String pwd) {
		return DigestUtils.encryptPassword(pwd, "cloud");
	}

	static CloudState.Account account(String mobile, String email, String username, String pwd) {
		return AccountApi.addAccount(TestApp.cloud(), mobile, email, username, hash(pwd));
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

	/** Types name and password on the login page and logs in; returns the HomePage activity. */
	static Activity login(Activity loginActivity, String name, String pwd) {
		type(loginActivity, R.id.login_name, name);
		type(loginActivity, R.id.login_pwd, pwd);
		click(loginActivity, R.id.login_login);
		Activity home = next(loginActivity);
		assertEquals(HomePage.class, page(home).getClass());
		return home;
	}
}
