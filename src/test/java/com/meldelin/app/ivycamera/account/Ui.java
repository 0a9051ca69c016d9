package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.LauncherActivity;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Page;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.layer1.HomePage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.CloudState;

/** Steps the account tests share: typing, clicking, waiting for the cloud's reply, reading toasts. */
final class Ui {

	/** Activities created by start() and next() in the running test. */
	private static final List<ActivityController<?>> LIVE = new ArrayList<ActivityController<?>>();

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

	/** Whether the dialog shows this text. */
	static boolean shows(Dialog d, String text) {
		return AppHost.texts(d.getWindow().getDecorView()).contains(text);
	}

	static Page page(Activity a) {
		return AppHost.page(a);
	}

	/** Waits until the activity (or the app) started another one, and creates it as Android would. */
	static Activity next(Activity from) {
		Intent[] i = new Intent[1];
		await("a started activity", () -> (i[0] = started(from)) != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i[0].getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i[0]).setup();
			LIVE.add(c);
			AppHost.idle(0);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Intent started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null ? next : shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/**
	 * The app started anew after its first launch with no one logged in (LoginPage). Activities
	 * an earlier start of this test left are destroyed first, so they no longer answer the cloud.
	 */
	static Activity start() {
		for (ActivityController<?> c : LIVE) {
			if (c.get().getApplication() == AppHost.app() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		LIVE.clear();
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("user_login_token", "");
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		LIVE.add(launcher);
		AppHost.idle(2100);
		return next(launcher.get());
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

	/** The bytes the stand-in serves at a URL on 127.0.0.1. */
	static byte[] fetch(String url) throws java.io.IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
