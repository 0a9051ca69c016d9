package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldelin.app.ivycamera.entity.PushResult;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** The rules of JpushReceiver and DeviceCallActivity: which calls ring, how a call screen ends, how alarms notify. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	@Before
	public void ringtones() {
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@Test
	public void callsThatCannotRingAreDroppedOrLoggedAsMissed() {
		String dev = "calldev0000000000000000000000051";
		CloudState.Account me = AppHost.account("13800000051", null, null, "abc123");
		DeviceState.Camera cam = DeviceApi.addCamera(TestApp.cloud(), me.id, dev, "Hall", true);
		DeviceState d = TestApp.cloud().state.devices;
		AppHost.login(AppHost.start(), "13800000051", "abc123");

		PushTest.message(PushTest.callMessage(dev, System.currentTimeMillis() - 45000)); // older than 30 s
		cam.online = false; // the relay refuses the channel
		PushTest.message(PushTest.callMessage(dev, System.currentTimeMillis()));
		AppHost.until(() -> calls(d, dev).size() == 1);
		cam.online = true;
		cam.maxViewers = 0; // no viewer place left
		PushTest.message(PushTest.callMessage(dev, System.currentTimeMillis()));
		AppHost.until(() -> calls(d, dev).size() == 2);
		cam.maxViewers = 4;
		MySharedPreference.getInstance().setBooleanValue("CALL_ACTIVITY", true); // a call screen is open
		PushTest.message(PushTest.callMessage(dev, System.currentTimeMillis()));
		AppHost.until(() -> calls(d, dev).size() == 3);

		assertTrue(calls(d, dev).stream().noneMatch(c -> c.status));
		assertEquals(false, cam.callAnswered);
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
	}

	@Test
	public void aCallScreenEndsOnItsCallResultOrAfterThirtySeconds() {
		String dev = "calldev0000000000000000000000052";
		CloudState.Account me = AppHost.account("13800000052", null, null, "abc123");
		DeviceState.Camera cam = DeviceApi.addCamera(TestApp.cloud(), me.id, dev, "Hall", true);
		DeviceState d = TestApp.cloud().state.devices;
		AppHost.login(AppHost.start(), "13800000052", "abc123");

		long time = System.currentTimeMillis();
		Activity call = PushTest.call(dev, time);
		PushTest.message(result(time + 1)); // another call's result
		assertFalse(call.isFinishing());
		PushTest.message(result(time)); // answered on another phone
		assertTrue(call.isFinishing());
		assertEquals(call.getString(R.string.device_call_result_receiver), ShadowToast.getTextOfLatestToast());
		AppHost.until(() -> calls(d, dev).size() == 1 && Boolean.FALSE.equals(cam.callAnswered));

		// The phone's own answer was sent: the cloud's result push is not passed on again.
		MySharedPreference.getInstance().setBooleanValue("CALL_RESPONSE_FLAG", true);
		int sent = shadowOf(AppHost.app()).getBroadcastIntents().size();
		PushTest.message(result(time));
		assertEquals(sent + 1, shadowOf(AppHost.app()).getBroadcastIntents().size()); // the push itself only
		assertFalse(MySharedPreference.getInstance().getBooleanValue("CALL_RESPONSE_FLAG"));

		Activity unanswered = PushTest.call(dev, System.currentTimeMillis());
		AppHost.idle(30000);
		assertTrue(unanswered.isFinishing());
		assertEquals(call.getString(R.string.device_call_timeout), ShadowToast.getTextOfLatestToast());
		AppHost.until(() -> calls(d, dev).size() == 2);
	}

	@Test
	public void alarmsWithinThreeSecondsShowOneNotificationAndTheSwitchMutesThem() {
		MySharedPreference.getInstance().setIsFirst(false);
		Activity login = AppHost.launch();
		PushTest.message("Motion:dev1");
		AppHost.idle(1000);
		PushTest.message("Cover:dev1");
		AppHost.idle(1000);
		PushTest.message("Sound:dev2");
		AppHost.idle(3100);
		NotificationManager nm = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(login.getString(R.string.alarm_message) + "(3)", shadowOf(n).getContentTitle().toString());
		assertEquals("Sound", shadowOf(n).getContentText().toString());
		assertEquals("dev2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("dev_id"));

		MySharedPreference.getInstance().setBooleanValue("alarm_push_switch", false);
		PushTest.message("Motion:dev1");
		AppHost.idle(3100);
		assertEquals("Sound", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		assertEquals(3, MySharedPreference.getInstance().getLongValue("PUSH_COUNT"));

		// An upgrade notice that cannot be read still ends the upgrade wait, as a failure.
		PushTest.message("update_version: unreadable");
		Intent up = null;
		for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
			up = CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE.equals(i.getAction()) ? i : up;
		}
		assertFalse(((PushResult) up.getSerializableExtra("PushResult")).isStatus());
		assertEquals("update_version: unreadable",
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void anAlarmWithNothingAfterItsColonStillNotifies() {
		MySharedPreference.getInstance().setIsFirst(false);
		Activity login = AppHost.launch();
		PushTest.message("Motion:");
		AppHost.idle(3100);
		NotificationManager nm = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Motion", shadowOf(n).getContentText().toString());
		assertEquals("", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("dev_id"));
	}

	/** The calls of one camera the cloud logged (the cloud lives as long as the JVM). */
	static List<DeviceState.Call> calls(DeviceState d, String dev) {
		return d.calls.stream().filter(c -> c.devId.equals(dev)).collect(Collectors.toList());
	}

	private static String result(long callTime) {
		return "{\"push_type\":\"7\",\"call_result\":\"1\",\"call_time\":\"" + callTime + "\"}";
	}
}
