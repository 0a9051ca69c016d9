package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.CloudState;

/** Shared steps of the home-screen tests: an account on the cloud stand-in, logged in through LoginPage. */
final class HomeFixture {

	static final String PWD = "abc123";

	private HomeFixture() {
	}

	/** An account on the cloud stand-in (each test its own phone number: the cloud lives as long as the JVM). */
	static CloudState.Account account(String phone) {
		return AccountApi.addAccount(TestApp.cloud(), phone, null, null, DigestUtils.encryptPassword(PWD, "cloud"));
	}

	/** Starts the app, logs in on LoginPage and returns the MainActivity showing HomePage. */
	static Activity login(String phone) {
		MySharedPreference.getInstance().setIsFirst(false);
		Activity login = AppHost.launch();
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(PWD);
		login.findViewById(R.id.login_login).performClick();
		until(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
		return AppHost.follow(login);
	}

	/** Follows to the activity that from started, pausing and stopping from as Android does. */
	static Activity open(Activity from) {
		Instrumentation in = instrumentation();
		in.callActivityOnPause(from);
		Activity next = AppHost.follow(from);
		in.callActivityOnStop(from);
		return next;
	}

	/** Comes back to an activity after the one on top of it finished. */
	static void back(Activity to) {
		Instrumentation in = instrumentation();
		in.callActivityOnRestart(to);
		in.callActivityOnStart(to);
		in.callActivityOnResume(to);
	}

	private static Instrumentation instrumentation() {
		return ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** Idles the main looper until the condition holds (at most 8 s of real time). */
	static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 8000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			AppHost.idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
