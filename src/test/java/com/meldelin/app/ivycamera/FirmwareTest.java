package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.open;
import static com.meldelin.app.ivycamera.AppHost.settle;
import static com.meldelin.app.ivycamera.CameraFlow.camera;
import static com.meldelin.app.ivycamera.CameraFlow.field;
import static com.meldelin.app.ivycamera.CameraFlow.text;
import static com.meldelin.app.ivycamera.CameraFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage1;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** Job 3: firmware check, upgrade with its progress page, and the startup check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	private static final String FW_URL = "http://127.0.0.1/fw/standin-200.bin";

	private static String s(int id) {
		return AppHost.app().getString(id);
	}

	private static DeviceState.Camera cameraWithNewerFirmware() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		DeviceState.Camera cam = CameraFlow.addCamera(owner, "Door", true);
		DeviceApi.addFirmware(CameraFlow.cloud(), cam.softwareId, cam.platform, 200, "2.0.0", FW_URL, "0f3c", "Fixes");
		return cam;
	}

	/** From the settings' firmware row to the progress page, with the tracking task not yet run. */
	private static Activity startUpgrade(Activity settings) {
		Activity check = open(settings, R.id.camera_firmware_version);
		assertEquals(UpdateFirmwareVersionPage.class, AppHost.page(check).getClass());
		Activity progress = open(check, R.id.submit_button);
		assertEquals(UpdateFirmwareVersionPage1.class, AppHost.page(progress).getClass());
		assertTrue(check.isFinishing());
		return progress;
	}

	/** Runs the tracking task and the app until the progress page leaves for the home page. */
	private static Intent trackUntilHome(Activity progress) {
		AppHost.runStartedServices();
		AppHost.until(() -> shadowOf(progress).peekNextStartedActivity() != null, 20000, "progress page leaving");
		Intent home = shadowOf(progress).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getStringExtra(PageManager.PAGE_NAME));
		return home;
	}

	@Test
	public void firmwareRowFindsTheNewVersionAndTheUpgradeRunsToSuccess() {
		DeviceState.Camera cam = cameraWithNewerFirmware();
		Activity settings = CameraFlow.openSettings();
		assertEquals("1.0.0", text(settings.findViewById(R.id.camera_firmware_version), R.id.list_content));

		Activity check = open(settings, R.id.camera_firmware_version);
		assertTrue(AppHost.texts(check.getWindow().getDecorView()).contains(AppHost.app().getString(R.string.downloaded_camera_info, "Fixes")));
		Activity progress = open(check, R.id.submit_button);
		assertEquals(UpdateFirmwareVersionPage1.class, AppHost.page(progress).getClass());
		assertNotNull("the cloud accepted the package the app asked for", cam.upgradeTarget);
		assertEquals(CameraFlow.dev, progress.getIntent().getStringExtra("dev_id"));

		trackUntilHome(progress);
		View bar = progress.findViewById(R.id.anim_btn);
		assertEquals(100, field(bar, "mProgress"));
		assertEquals(s(R.string.upgrade_success), field(bar, "mText"));
		assertEquals(View.GONE, progress.findViewById(R.id.warn_tv).getVisibility());
		assertEquals(200, cam.svn);

		Activity main = AppHost.launch();
		AppHost.until(() -> main.findViewById(R.id.camera_setting) != null, "camera list");
		main.findViewById(R.id.camera_setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity again = settle(AppHost.follow(main));
		assertEquals("2.0.0", text(again.findViewById(R.id.camera_firmware_version), R.id.list_content));
	}

	@Test
	public void aFailedUpgradeEndsWithTheFirmwareError() {
		cameraWithNewerFirmware();
		Activity progress = startUpgrade(CameraFlow.openSettings());
		camera().upgradeState = 2;
		trackUntilHome(progress);
		assertEquals(s(R.string.firmware_error), toast());
	}

	@Test
	public void aPackageTheCloudNoLongerOffersFailsToDownload() {
		DeviceState.Camera cam = cameraWithNewerFirmware();
		Activity check = open(CameraFlow.openSettings(), R.id.camera_firmware_version);
		DeviceApi.addFirmware(CameraFlow.cloud(), cam.softwareId, cam.platform, 201, "2.0.1", FW_URL, "1a2b", "Newer");
		trackUntilHome(open(check, R.id.submit_button));
		assertEquals(s(R.string.update_fail) + "," + s(R.string.download_firmware_failed), toast());
		assertEquals(100, cam.svn);
	}

	@Test
	public void anUpgradeDoneBeforeTheFirstPollIsASuccess() {
		DeviceState.Camera cam = cameraWithNewerFirmware();
		Activity progress = startUpgrade(CameraFlow.openSettings());
		cam.upgradeState = 1;
		trackUntilHome(progress);
		assertEquals(100, field(progress.findViewById(R.id.anim_btn), "mProgress"));
		assertFalse(MySharedPreference.getInstance().getBooleanValue("flag_device_upgrade_now" + cam.id, true));
	}

	@Test
	public void firmwareRowWithoutAnUpgradeOnlyTellsSo() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		// A firmware line the catalogue has no newer package of.
		CameraFlow.addCamera(owner, "Door", true).softwareId = 102;
		Activity settings = CameraFlow.openSettings();
		settings.findViewById(R.id.camera_firmware_version).performClick();
		AppHost.until(() -> toast() != null, "answer of the version check");
		assertEquals("already the latest version", toast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(View.GONE, settings.findViewById(R.id.camera_firmware_version).findViewById(R.id.list_dot).getVisibility());

		CameraFlow.addCamera(AppHost.signIn(CameraFlow.account("Other")), "Porch", false);
		settings = CameraFlow.openSettings();
		settings.findViewById(R.id.camera_firmware_version).performClick();
		assertEquals(s(R.string.downloaded_upgrated_offline), toast());
	}

	/** Online parameters outlive a test in this JVM: none for the next one. */
	@After
	public void noOnlineParameters() {
		MobclickAgent.publishConfigParams(new JSONObject());
	}

	@Test
	public void startupCheckMarksTheCameraAndNotifies() throws Exception {
		cameraWithNewerFirmware();
		MobclickAgent.publishConfigParams(new JSONObject("{\"config_show_update_notify\":true}"));
		Activity main = AppHost.launch();
		AppHost.until(() -> main.findViewById(R.id.camera_setting) != null, "camera list");
		// The check the app started at its launch runs once the list is stored.
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().getBooleanValue("flag_device_have_new_version" + CameraFlow.dev, false), "mark");

		main.findViewById(R.id.camera_setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity settings = settle(AppHost.follow(main));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.camera_firmware_version).findViewById(R.id.list_dot).getVisibility());
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("Door Device version check notify content",
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}
}
