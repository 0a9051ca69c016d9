package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.open;
import static com.meldelin.app.ivycamera.AppHost.settle;
import static com.meldelin.app.ivycamera.CameraFlow.camera;
import static com.meldelin.app.ivycamera.CameraFlow.tap;
import static com.meldelin.app.ivycamera.CameraFlow.text;
import static com.meldelin.app.ivycamera.CameraFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldelin.app.ivycamera.layer3.DeviceSDCardMgmtPage;
import com.meldelin.creative.library.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** Job 1: a camera's settings reach the cloud and show again when their page reopens. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	private static String s(int id) {
		return AppHost.app().getString(id);
	}

	private static CustomSwitch sw(Activity a, int id) {
		return (CustomSwitch) a.findViewById(id);
	}

	private static Activity ownerSettings() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		CameraFlow.addCamera(owner, "Door", true);
		return CameraFlow.openSettings();
	}

	@Test
	public void renameReachesTheCloudAndShowsWhenReopened() {
		Activity settings = ownerSettings();
		Activity rename = open(settings, R.id.camera_label);
		assertEquals("Door", text(rename, R.id.et_device_alias));

		((EditText) rename.findViewById(R.id.et_device_alias)).setText("Garden");
		rename.findViewById(R.id.btn_ok).performClick();
		settle(rename);
		assertEquals("Garden", camera().alias);
		assertTrue(rename.isFinishing());

		CameraFlow.returnResult(rename, settings);
		assertEquals("Garden", text(open(settings, R.id.camera_label), R.id.et_device_alias));
	}

	@Test
	public void renameRefusesAnEmptySameOrEmojiName() {
		Activity rename = open(ownerSettings(), R.id.camera_label);
		String[][] cases = {{" ", s(R.string.nickname_empty)}, {"Door", s(R.string.input_nickname_repeat)},
				{"Door\uD83D\uDE00", s(R.string.input_illegal)}};
		for (String[] c : cases) {
			((EditText) rename.findViewById(R.id.et_device_alias)).setText(c[0]);
			rename.findViewById(R.id.btn_ok).performClick();
			settle(rename);
			assertEquals(c[1], toast());
		}
		assertEquals("Door", camera().alias);
		assertFalse(rename.isFinishing());
	}

	@Test
	public void alarmSwitchPeriodPushAndSensitivityReachTheCloudAndShowAgain() {
		Activity settings = ownerSettings();
		Activity alarm = open(settings, R.id.camera_alert_period);
		assertTrue(sw(alarm, R.id.list_alarm_switch).isChecked());
		assertTrue(AppHost.texts(alarm.getWindow().getDecorView()).contains(" 0:00-23:59"));

		tap(sw(alarm, R.id.list_alarm_switch));
		settle(alarm);
		assertEquals(0, camera().alarmState);
		assertEquals(View.GONE, alarm.findViewById(R.id.ll_detail_set).getVisibility());
		tap(sw(alarm, R.id.list_alarm_switch));
		settle(alarm);
		assertEquals(1, camera().alarmState);

		Activity period = open(alarm, R.id.list_item_alarm_time_set);
		((NumberPicker) period.findViewById(R.id.num_hour_begin)).setValue(8);
		((NumberPicker) period.findViewById(R.id.num_hour_end)).setValue(18);
		((NumberPicker) period.findViewById(R.id.num_min_end)).setValue(30);
		period.findViewById(R.id.tv_right_title).performClick();
		settle(period);
		assertEquals(480, camera().alarmStart);
		assertEquals(1110, camera().alarmEnd);
		CameraFlow.returnResult(period, alarm);

		tap(sw(alarm, R.id.list_notify_switch));
		settle(alarm);
		assertEquals(s(R.string.set_success), toast());
		assertEquals(Boolean.FALSE, camera().push.get(MySharedPreference.getInstance().getStringValue("account_id")));

		Activity sensitivity = open(alarm, R.id.list_item_sensibility_set);
		assertTrue(((RadioButton) sensitivity.findViewById(R.id.sensibility_mid)).isChecked());
		sensitivity.findViewById(R.id.sensibility_hightest).performClick();
		sensitivity.findViewById(R.id.tv_right_title).performClick();
		settle(sensitivity);
		assertEquals(4, camera().sensibility);

		Activity again = open(settings, R.id.camera_alert_period);
		List<String> texts = AppHost.texts(again.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(" 8:00-18:30") && texts.contains(s(R.string.sensibility_hightest)));
		assertTrue(sw(again, R.id.list_alarm_switch).isChecked());
		assertFalse(sw(again, R.id.list_notify_switch).isChecked());
	}

	@Test
	public void aGuestsAlarmChangeIsRefusedAndAnEmptyPeriodIsNotSent() {
		CloudState.Account owner = CameraFlow.account("Owner");
		CloudState.Account guest = AppHost.signIn(CameraFlow.account("Guest"));
		CameraFlow.addCamera(owner, "Door", true);
		DeviceApi.shareCamera(CameraFlow.cloud(), CameraFlow.dev, guest.id, true);
		Activity alarm = open(CameraFlow.openSettings(), R.id.camera_alert_period);

		tap(sw(alarm, R.id.list_alarm_switch));
		settle(alarm);
		assertEquals(1, camera().alarmState);
		assertTrue(sw(alarm, R.id.list_alarm_switch).isChecked());

		Activity period = open(alarm, R.id.list_item_alarm_time_set);
		((NumberPicker) period.findViewById(R.id.num_hour_end)).setValue(0);
		((NumberPicker) period.findViewById(R.id.num_min_end)).setValue(0);
		period.findViewById(R.id.tv_right_title).performClick();
		settle(period);
		assertEquals(s(R.string.set_time_error), toast());
		assertEquals(1439, camera().alarmEnd);
	}

	@Test
	public void ringPlaysTheChosenSoundAndIsSaved() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity settings = ownerSettings();
		Activity ring = open(settings, R.id.camera_ring_set);
		assertTrue(((RadioButton) ring.findViewById(R.id.ring_name1)).isChecked());

		// Each of the five rings plays once from the app's assets as it is picked.
		for (int id : new int[] {R.id.ring_name2, R.id.ring_name4, R.id.ring_name5, R.id.ring_name1, R.id.ring_name3}) {
			int before = players.size();
			ring.findViewById(id).performClick();
			MediaPlayer last = players.get(players.size() - 1);
			assertEquals(before + 1, players.size());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(last).getState());
			assertFalse(last.isLooping());
		}

		ring.findViewById(R.id.tv_right_title).performClick();
		settle(ring);
		assertEquals(3, camera().bell);
		assertTrue(ring.isFinishing());
		assertTrue(((RadioButton) open(settings, R.id.camera_ring_set).findViewById(R.id.ring_name3)).isChecked());
	}

	@Test
	public void cyclicRecordingIsSavedAndShownAgain() {
		Activity settings = ownerSettings();
		Activity cyclic = open(settings, R.id.videotaping_page);
		assertTrue(((RadioButton) cyclic.findViewById(R.id.one_text_tag7)).isChecked());
		// The 8 GiB card less its 100 MiB reserve records 82,862 s.
		assertTrue(((TextView) cyclic.findViewById(R.id.txt_show_sdcard_info)).getText().toString().endsWith(" 23 Device hour 1 Device minute"));
		assertTrue(sw(cyclic, R.id.list_switch).isChecked());

		cyclic.findViewById(R.id.one_text_tag8).performClick();
		tap(sw(cyclic, R.id.list_switch));
		cyclic.findViewById(R.id.tv_right_title).performClick();
		settle(cyclic);
		assertEquals(10, camera().recordTime);
		assertEquals(0, camera().recordEnable);
		assertTrue(cyclic.isFinishing());

		Activity again = open(settings, R.id.videotaping_page);
		assertTrue(((RadioButton) again.findViewById(R.id.one_text_tag8)).isChecked());
		assertFalse(sw(again, R.id.list_switch).isChecked());
		// Recording reported off and left off: nothing to save.
		again.findViewById(R.id.one_text_tag6).performClick();
		again.findViewById(R.id.tv_right_title).performClick();
		settle(again);
		assertEquals(s(R.string.videotaping_switch_state), toast());
		assertEquals(10, camera().recordTime);
	}

	@Test
	public void sdCardInformationAndFormatWithItsProgressPage() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		DeviceState.Camera cam = CameraFlow.addCamera(owner, "Door", true);
		cam.sdTotal = 1L << 30;
		DeviceApi.addFile(CameraFlow.cloud(), CameraFlow.dev, "/ipc-video/2015-03-08-14-25-30-60.mp4", new byte[20 << 20]);
		Activity sd = open(CameraFlow.openSettings(), R.id.camera_sdcard_manage);
		assertEquals("1.00GB", text(sd, R.id.tv_sd_total).replace(s(R.string.total_capacity), ""));
		assertEquals("20.00MB", text(sd, R.id.tv_sd_used_title).replace(s(R.string.used_capacity), ""));

		sd.findViewById(R.id.btn_format_sdcard).performClick();
		CameraFlow.confirm();
		settle(sd);
		assertTrue(cam.files.isEmpty());
		Activity format = settle(AppHost.follow(sd));
		assertTrue((Integer) CameraFlow.field(format.findViewById(R.id.progressbar), "mProgress") > 0);

		// The page counts 3% a second up to 96%, then asks the card until the camera answers.
		AppHost.until(() -> shadowOf(format).peekNextStartedActivity() != null, 45000, "card after format");
		assertEquals(s(R.string.sdcard_format_success), CameraFlow.field(format.findViewById(R.id.progressbar), "mText"));
		Activity after = settle(AppHost.follow(format));
		assertEquals(DeviceSDCardMgmtPage.class, AppHost.page(after).getClass());
		assertEquals("0B", text(after, R.id.tv_sd_used_title).replace(s(R.string.used_capacity), ""));
	}

	@Test
	public void formatIsRefusedOnAnAlmostEmptyCardAndDisabledForAGuest() {
		Activity sd = open(ownerSettings(), R.id.camera_sdcard_manage);
		sd.findViewById(R.id.btn_format_sdcard).performClick();
		CameraFlow.confirm();
		settle(sd);
		assertEquals(s(R.string.sdcard_unformat), toast());
		assertFalse(sd.isFinishing());

		CloudState.Account guest = AppHost.signIn(CameraFlow.account("Guest"));
		DeviceApi.shareCamera(CameraFlow.cloud(), CameraFlow.dev, guest.id, true);
		Activity guestSd = open(CameraFlow.openSettings(), R.id.camera_sdcard_manage);
		assertFalse(guestSd.findViewById(R.id.btn_format_sdcard).isEnabled());
	}

	@Test
	public void theOwnerUnbindsTheCameraAndAGuestGivesItUp() {
		CloudState.Account owner = CameraFlow.account("Owner");
		CloudState.Account guest = AppHost.signIn(CameraFlow.account("Guest"));
		DeviceState.Camera cam = CameraFlow.addCamera(owner, "Door", true);
		DeviceApi.shareCamera(CameraFlow.cloud(), CameraFlow.dev, guest.id, true);

		Activity settings = CameraFlow.openSettings();
		settings.findViewById(R.id.camera_delete_device).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		settle(settings);
		assertEquals(s(R.string.abandon_success), toast());
		assertTrue(settings.isFinishing());
		assertFalse(CameraFlow.cloud().state.devices.canSee(cam, guest.id));

		AppHost.signIn(owner);
		settings = CameraFlow.openSettings();
		settings.findViewById(R.id.camera_delete_device).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		settle(settings);
		assertEquals(s(R.string.unbind_success), toast());
		assertTrue(settings.isFinishing());
		assertNull(cam.owner);
	}
}
