package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.layer2.DeviceMessagePage;
import com.meldelin.app.ivycamera.layer3.PushDetailsPage;
import com.meldelin.app.ivycamera.ui.CustomSeekBar;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessagesTest {

	private static final String HALL = "halldev0000000000000000000000031";
	static final byte[] VIDEO = "\0\0\0\30ftypisom alarm clip".getBytes();

	@Test
	public void eventsListedFilteredPagedOpenedAndDeleted() throws Exception {
		CloudState.Account me = AppHost.account("13800000031", null, null, "abc123");
		DeviceApi.addCamera(TestApp.cloud(), me.id, HALL, "Hall", true);
		DeviceState d = TestApp.cloud().state.devices;
		long now = System.currentTimeMillis();
		for (int i = 11; i >= 1; i--) {
			DeviceApi.addAlarm(TestApp.cloud(), HALL, 1, "Motion " + i, i == 1 ? VIDEO : null, null).get(0).time = now - i * 60000;
		}
		DeviceApi.addAlarm(TestApp.cloud(), HALL, 3, "Card out", null, null).get(0).time = now - 90000;
		DeviceState.Call call = new DeviceState.Call();
		call.id = "7001";
		call.devId = HALL;
		call.type = 7;
		call.time = now - 30000;
		call.status = true;
		d.calls.add(call);

		Activity home = AppHost.login(AppHost.start(), "13800000031", "abc123");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ListView events = ((PullToRefreshListView) home.findViewById(R.id.lst_event)).getRefreshableView();
		AppHost.until(() -> EventsTest.rows(events).size() == 1);
		events.getAdapter().getView(0, null, events).findViewById(R.id.rl_push_event_item).performClick();
		Activity msgs = AppHost.open(home);
		DeviceMessagePage page = (DeviceMessagePage) AppHost.page(msgs);
		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.lst_event)).getRefreshableView();

		// All events, a page of 10 and the rest on pulling up; then each filter.
		AppHost.until(() -> titles(list).size() == 10);
		assertEquals("Motion 1", titles(list).get(0));
		assertEquals("Card out", titles(list).get(1));
		page.onPullUpToRefresh(null);
		AppHost.until(() -> titles(list).size() == 12);
		assertEquals("Motion 11", titles(list).get(11));
		filter(msgs, 1);
		AppHost.until(() -> titles(list).size() == 10 && !titles(list).contains("Card out"));
		filter(msgs, 2);
		AppHost.until(() -> titles(list).equals(List.of("Card out")));
		filter(msgs, 3);
		AppHost.until(() -> titles(list).size() == 1 && titles(list).get(0).startsWith("Hall"));
		assertTrue(titles(list).get(0).startsWith("Hall Device call msg"));

		// The newest alarm: its video is downloaded from the cloud and played, shared, and the live view opens.
		filter(msgs, 0);
		AppHost.until(() -> titles(list).size() == 10);
		long alarmId = d.alarms.stream().filter(a -> "Motion 1".equals(a.title)).findFirst().get().id;
		File clip = new File(Utils.getPushFilePath(), alarmId + ".mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(msgs, Uri.parse(clip.getAbsolutePath())),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		row(list, 0).findViewById(R.id.rl_push_event_item).performClick();
		Activity details = AppHost.open(msgs);
		assertEquals(PushDetailsPage.class, AppHost.page(details).getClass());
		CustomSeekBar bar = (CustomSeekBar) details.findViewById(R.id.sb_process);
		AppHost.until(() -> bar.getMax() == 4000);
		assertArrayEquals(VIDEO, Files.readAllBytes(clip.toPath()));

		details.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(alarmId)));
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_play_current).getVisibility());
		details.findViewById(R.id.tv_play_current).performClick();
		Intent live = shadowOf(details).getNextStartedActivity();
		assertEquals(CameraVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(HALL, ((DeviceInfo) live.getBundleExtra("data").getSerializable("device")).getDev_id());
		details.finish();
		AppHost.back(msgs);

		// Delete one event in edit mode, then all.
		AppHost.until(() -> titles(list).size() == 10);
		row(list, 0).findViewById(R.id.rl_push_event_item).performLongClick();
		row(list, 0).findViewById(R.id.img_event_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.until(() -> titles(list).size() == 9);
		assertEquals(11, d.alarms.size());
		msgs.findViewById(R.id.tv_right_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.until(() -> titles(list).isEmpty());
		assertEquals(0, d.alarms.size());
	}

	/** Picks an entry of the title popup (0 all, 1 alarm, 2 SD card, 3 call). */
	private static void filter(Activity msgs, int position) {
		msgs.findViewById(R.id.tv_middle_title).performClick();
		ListView lv = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (v.findViewById(R.id.tv_alarm_msg) != null) {
				out.add(((TextView) v.findViewById(R.id.tv_alarm_msg)).getText().toString());
			}
		}
		return out;
	}
}
