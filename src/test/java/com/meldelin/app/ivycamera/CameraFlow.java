package com.meldelin.app.ivycamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.Cloud;
import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** Steps the camera-settings tests share: a logged-in user with a camera, and moving between pages. */
final class CameraFlow {

	private static int seq;
	/** The camera the last {@link #addCamera} registered. */
	static String dev;

	private CameraFlow() {
	}

	static Cloud cloud() {
		return TestApp.cloud();
	}

	/** A new account on the cloud (a mobile number of its own). */
	static CloudState.Account account(String nick) {
		CloudState.Account a = AccountApi.addAccount(cloud(), String.valueOf(13800000100L + ++seq), null, null, "h");
		a.nickName = nick;
		return a;
	}

	/** A camera of the owner (null: unbound), online or not. */
	static DeviceState.Camera addCamera(CloudState.Account owner, String alias, boolean online) {
		dev = "dev" + (100000 + ++seq) + "abcdef";
		return DeviceApi.addCamera(cloud(), owner == null ? null : owner.id, dev, alias, online);
	}

	/** A user who logged in with a password on this phone earlier (what that login leaves stored). */
	static CloudState.Account login(CloudState.Account a) {
		String mobile = a.mobile;
		MySharedPreference p = MySharedPreference.getInstance();
		p.setIsFirst(false);
		p.setStringValue("user_login_token", AccountApi.issueToken(cloud(), a));
		p.setStringValue("account_id", a.id);
		p.setStringValue("user_name", mobile);
		p.setStringValue("user_name2", mobile);
		return a;
	}

	/** Starts the app and opens the settings of its one camera from the camera list. */
	static Activity openSettings() {
		Activity main = AppHost.launch();
		until(() -> main.findViewById(R.id.camera_setting) != null, "camera list");
		until(() -> com.meldelin.app.ivycamera.storage.support.DaoFactory.createFunConfigDao().count() > 0, "function config");
		main.findViewById(R.id.camera_setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return settle(AppHost.follow(main));
	}

	/** Clicks a view and creates the activity the click started. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		settle(from);
		return settle(AppHost.follow(from));
	}

	/** Lets replies from the cloud arrive (Volley delivers them on the main looper): until no request is open. */
	static Activity settle(Activity a) {
		for (int i = 0; i < 10 || (pendingRequests() > 0 && i < 400); i++) {
			AppHost.idle(50);
			sleep(20);
		}
		return a;
	}

	private static int pendingRequests() {
		try {
			java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
			f.setAccessible(true);
			Object set = f.get(com.meldelin.app.ivycamera.util.HttpUtils.getInstance().getVolleyRequestQueue());
			synchronized (set) {
				return ((java.util.Set<?>) set).size();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (at most 8 s). */
	static void until(BooleanSupplier cond, String what) {
		until(cond, 8000, what);
	}

	static void until(BooleanSupplier cond, long ms, String what) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			AppHost.idle(50);
			sleep(20);
		}
	}

	/** Hands an activity's result to the activity that started it for a result, as Android does. */
	static void returnResult(Activity child, Activity parent) {
		Intent started = child.getIntent();
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle(parent);
	}

	/** Confirms the dialog shown last (CustomDialog's OK). */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A private field of a view that draws its state (e.g. AnimProgressbar's text and progress). */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static DeviceState.Camera camera() {
		return cloud().state.devices.cameras.get(dev);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Taps a view where it starts (a CustomSwitch toggles on the release). */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
