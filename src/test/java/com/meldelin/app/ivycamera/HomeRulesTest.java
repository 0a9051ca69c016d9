package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.layer3.PushDetailsPage;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** CameraPage's rules for a camera row and its play button, and PushDetailsPage's download failure. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Test
	public void rowsShowOwnerControlsAndPlayFollowsTheCameraState() {
		CloudState.Account me = AppHost.account("13800000061", null, null, "abc123");
		CloudState.Account friend = AppHost.account("13800000062", null, null, "abc123");
		DeviceApi.addCamera(TestApp.cloud(), me.id, "porchdev000000000000000000000061", "Porch", true);
		DeviceApi.addCamera(TestApp.cloud(), me.id, "atticdev000000000000000000000061", "Attic", false);
		DeviceApi.addCamera(TestApp.cloud(), friend.id, "dendev00000000000000000000000062", "Den", true).softwareId = 102;
		DeviceApi.shareCamera(TestApp.cloud(), "porchdev000000000000000000000061", friend.id, true);
		DeviceApi.shareCamera(TestApp.cloud(), "dendev00000000000000000000000062", me.id, true);
		TestApp.cloud().state.devices.minSvn.put(101L, 200); // Porch's firmware is too old for this app

		Activity home = AppHost.login(AppHost.start(), "13800000061", "abc123");
		Gallery gallery = (Gallery) home.findViewById(R.id.gally);
		AppHost.until(() -> gallery.getAdapter().getCount() == 3);
		View porch = row(gallery, "Porch");
		assertEquals(View.VISIBLE, porch.findViewById(R.id.camera_setting).getVisibility());
		assertTrue(((TextView) porch.findViewById(R.id.camera_share_number)).getText().toString().endsWith("Device list shared 1 Device list people"));
		assertEquals(View.GONE, row(gallery, "Attic").findViewById(R.id.camera_setting).getVisibility());
		assertEquals(View.GONE, row(gallery, "Den").findViewById(R.id.camera_setting).getVisibility());

		press(row(gallery, "Attic"));
		assertEquals(home.getString(R.string.offline_cannot_play), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).peekNextStartedActivity());

		press(porch);
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok) != null);
		assertEquals(home.getString(R.string.server_must_upgrade_camera),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		Intent upgrade = shadowOf(home).getNextStartedActivity();
		assertEquals(UpdateFirmwareVersionPage.class.getName(), upgrade.getStringExtra("PageName"));
		assertEquals("Porch", ((DeviceInfo) upgrade.getSerializableExtra("device_info")).getAlias());

		press(row(gallery, "Den"));
		AppHost.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("Den", ((DeviceInfo) live.getBundleExtra("data").getSerializable("device")).getAlias());
	}

	@Test
	public void theUpgradeDialogOpensTheUpgradeForTheCameraPressed() {
		CloudState.Account me = AppHost.account("13800000064", null, null, "abc123");
		DeviceApi.addCamera(TestApp.cloud(), me.id, "garagedev00000000000000000000064", "Garage", true);
		DeviceApi.addCamera(TestApp.cloud(), me.id, "cellardev00000000000000000000064", "Cellar", true);
		TestApp.cloud().state.devices.minSvn.put(101L, 200); // both firmwares are too old for this app

		Activity home = AppHost.login(AppHost.start(), "13800000064", "abc123");
		Gallery gallery = (Gallery) home.findViewById(R.id.gally);
		AppHost.until(() -> gallery.getAdapter().getCount() == 2);
		press(row(gallery, "Garage"));
		AppHost.until(HomeRulesTest::confirmShown);
		ShadowDialog.getLatestDialog().onBackPressed(); // not now
		assertNull(shadowOf(home).peekNextStartedActivity());

		press(row(gallery, "Cellar"));
		AppHost.until(HomeRulesTest::confirmShown);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		Intent upgrade = shadowOf(home).getNextStartedActivity();
		assertEquals(UpdateFirmwareVersionPage.class.getName(), upgrade.getStringExtra("PageName"));
		assertEquals("cellardev00000000000000000000064", ((DeviceInfo) upgrade.getSerializableExtra("device_info")).getDev_id());
	}

	@Test
	public void anAlarmVideoThatCannotBeDownloadedIsReportedAndNotKept() {
		MySharedPreference.getInstance().setIsFirst(false);
		AppHost.launch();
		EventInfo alarm = new EventInfo();
		alarm.setAlarm_id(4242L);
		alarm.setDev_id("halldev0000000000000000000000063");
		alarm.setAlarm_type(1);
		alarm.setTitle("Motion");
		alarm.setUpload_status(true);
		alarm.setCreate_time(System.currentTimeMillis());
		alarm.setVideo_url(TestApp.cloud().url() + "/media/missing.mp4");
		ArrayList<EventInfo> list = new ArrayList<EventInfo>();
		list.add(alarm);
		Bundle b = new Bundle();
		b.putSerializable("event_info", alarm);
		b.putSerializable("event_list", list);
		PageManager.startPageWithContext(AppHost.app(), Layer3.class, PushDetailsPage.class, b, -1);
		Activity details = AppHost.follow(null);

		String failed = details.getString(R.string.alert_info7);
		AppHost.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Utils.getPushFilePath(), "4242.mp4").exists());
	}

	private static View row(Gallery gallery, String name) {
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			View v = gallery.getAdapter().getView(i, null, gallery);
			if (name.equals(((TextView) v.findViewById(R.id.camera_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static boolean confirmShown() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok) != null;
	}

	/** The play button acts when pressed (ACTION_DOWN). */
	private static void press(View row) {
		row.findViewById(R.id.camera_play).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
