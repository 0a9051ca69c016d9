package com.meldelin.app.ivycamera;

import android.content.Context;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.Cloud;

/**
 * The app as tests and the run start it: before the app's own init it starts the cloud stand-in
 * (once a process), writes the settings that point the app at it and gives it
 * the host's media provider and mounted storage.
 */
public class TestApp extends IPCApplication {

	private static Cloud cloud;

	public static synchronized Cloud cloud() {
		if (cloud == null) {
			try {
				cloud = Cloud.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return cloud;
	}

	@Override
	public void onCreate() {
		getSharedPreferences(MySharedPreference.FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString("server_protocol", "http")
				.putString("server_ip", "127.0.0.1")
				.putInt("server_port", cloud().port())
				.putString("server_type", "define")
				// The LAN addresses the add-camera flows send to (broadcast, multicast list, camera AP).
				.putString(ConfigDeviceManager.KEY_BROADCAST_IP, "127.0.0.1")
				.putString(ConfigDeviceManager.KEY_MULTICAST_IP, "127.0.0.1")
				.putString(ConfigDeviceManager.KEY_CAMERA_AP_IP, "127.0.0.1")
				.putString("avatar_upload_url", cloud().url() + "/uploadAvatar.do")
				.commit();
		Robolectric.setupContentProvider(AppHost.MediaStandin.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// A phone's storage is mounted (Robolectric's starts "removed").
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		statusBar();
		super.onCreate();
	}

	/** The host shows a status bar as Android does (Robolectric's SystemUi has none unless asked). */
	private static void statusBar() {
		try {
			Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
			Method display = ui.getMethod("systemUiForDefaultDisplay");
			Field standard = ui.getField("STANDARD_STATUS_BAR");
			Method behavior = ui.getMethod("setStatusBarBehavior", standard.getType());
			display.setAccessible(true);
			standard.setAccessible(true);
			behavior.setAccessible(true);
			behavior.invoke(display.invoke(null), standard.get(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
