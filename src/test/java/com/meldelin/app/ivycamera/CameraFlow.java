package com.meldelin.app.ivycamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.Cloud;
import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** What the camera-settings tests share: accounts with a camera, opening its settings, reading pages. */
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

	/** Starts the app and opens the settings of its one camera from the camera list. */
	static Activity openSettings() {
		Activity main = AppHost.launch();
		AppHost.until(() -> main.findViewById(R.id.camera_setting) != null, "camera list");
		AppHost.until(() -> com.meldelin.app.ivycamera.storage.support.DaoFactory.createFunConfigDao().count() > 0, "function config");
		main.findViewById(R.id.camera_setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return AppHost.settle(AppHost.follow(main));
	}

	/** Hands an activity's result to the activity that started it for a result, as Android does. */
	static void returnResult(Activity child, Activity parent) {
		Intent started = child.getIntent();
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.settle(parent);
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

	/** Taps a view where it starts (a CustomSwitch toggles on the release). */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
