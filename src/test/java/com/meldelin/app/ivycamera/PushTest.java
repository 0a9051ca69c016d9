package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.entity.PushResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jpush.android.api.JPushInterface;
import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String HALL = "halldev0000000000000000000000041";

	@Test
	public void pushRegistersAndItsMessagesOpenTheirPages() {
		CloudState.Account me = AppHost.account("13800000041", null, null, "abc123");
		DeviceApi.addCamera(TestApp.cloud(), me.id, HALL, "Hall", true);
		Activity home = AppHost.login(AppHost.start(), "13800000041", "abc123");

		// The registration id JPush delivered is registered with the cloud for this login.
		String regId = MySharedPreference.getInstance().getStringValue("push_user_id");
		assertTrue(regId != null && !regId.isEmpty());
		AppHost.runStartedServices();
		String token = MySharedPreference.getInstance().getStringValue("user_login_token");
		CloudState cloud = TestApp.cloud().state;
		AppHost.until(() -> regId.equals(cloud.push.get(token)));

		// An alarm: a notification whose intent opens HubActivity, which opens HomePage on its events tab.
		message("Motion detected:" + HALL);
		AppHost.idle(3100);
		Notification n = shadowOf(notifications()).getNotification(NotificationUtil.NOTIFICATION_ID);
		assertEquals("Motion detected", shadowOf(n).getContentText().toString());
		Intent hub = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HubActivity.class.getName(), hub.getComponent().getClassName());
		Activity hubActivity = Robolectric.buildActivity(HubActivity.class, hub).setup().get();
		assertTrue(hubActivity.isFinishing());
		Activity alarmHome = AppHost.follow(hubActivity);
		assertEquals(HomePage.class, AppHost.page(alarmHome).getClass());
		assertEquals(0, ((TabHost) alarmHome.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(HALL, ((MessageInfo) alarmHome.getIntent().getSerializableExtra("data")).getDev_id());

		// A call: DeviceCallActivity; declining and answering report to the cloud, answering opens the live view.
		DeviceState.Camera cam = cloud.devices.cameras.get(HALL);
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity call = call(HALL, System.currentTimeMillis());
		call.findViewById(R.id.ib_call_off).performClick();
		AppHost.until(() -> Boolean.FALSE.equals(cam.callAnswered) && cloud.devices.calls.size() == 1);
		assertTrue(call.isFinishing());
		assertEquals(false, cloud.devices.calls.get(0).status);
		Activity call2 = call(HALL, System.currentTimeMillis());
		call2.findViewById(R.id.ib_call_on).performClick();
		AppHost.until(() -> shadowOf(call2).peekNextStartedActivity() != null);
		Intent live = shadowOf(call2).getNextStartedActivity();
		assertEquals(CameraVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(HALL, ((DeviceInfo) live.getBundleExtra("data").getSerializable("device")).getDev_id());
		assertEquals(true, cam.callAnswered);
		AppHost.until(() -> cloud.devices.calls.size() == 2);
		assertEquals(true, cloud.devices.calls.get(1).status);

		// An upgrade result reaches the upgrade task's broadcast and shows a notification.
		message("{\"status\":true,\"dev_id\":\"" + HALL + "\",\"buss_type\":\"update_version\",\"version\":\"1.0.1\"}");
		Intent up = null;
		for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
			up = CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE.equals(i.getAction()) ? i : up;
		}
		PushResult result = (PushResult) up.getSerializableExtra("PushResult");
		assertEquals(HALL, result.getDev_id());
		assertTrue(result.isStatus());
		n = shadowOf(notifications()).getNotification(NotificationUtil.NOTIFICATION_ID);
		assertEquals(home.getString(R.string.upgrade_success), shadowOf(n).getContentText().toString());

		// An opened notification opens HomePage.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(home.getPackageName());
		opened.putExtra(JPushInterface.EXTRA_ALERT, "Motion detected");
		opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5);
		home.sendBroadcast(opened);
		AppHost.idle(0);
		Activity openedHome = AppHost.follow(null);
		assertEquals(HomePage.class, AppHost.page(openedHome).getClass());
	}

	/** A camera calls (push_type 6) and the app opens DeviceCallActivity. */
	static Activity call(String devId, long time) {
		message(callMessage(devId, time));
		AppHost.until(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Activity call = AppHost.follow(null);
		assertEquals(DeviceCallActivity.class, call.getClass());
		assertEquals("Hall Device calling", ((TextView) call.findViewById(R.id.tv_device_name)).getText().toString());
		return call;
	}

	static String callMessage(String devId, long time) {
		return "{\"push_type\":\"6\",\"dev_id\":\"" + devId + "\",\"time\":\"" + time
				+ "\",\"bellNo\":\"1\",\"buss_type\":\"call\",\"alias\":\"Hall\"}";
	}

	/** A custom message as JPush delivers it. */
	static void message(String text) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(AppHost.app().getPackageName());
		i.putExtra(JPushInterface.EXTRA_MESSAGE, text);
		AppHost.app().sendBroadcast(i);
		AppHost.idle(0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
