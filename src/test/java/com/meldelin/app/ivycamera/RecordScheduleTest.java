package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.open;
import static com.meldelin.app.ivycamera.AppHost.settle;
import static com.meldelin.app.ivycamera.CameraFlow.camera;
import static com.meldelin.app.ivycamera.CameraFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.meldelin.app.ivycamera.layer3.VideoRecordListPage;
import com.meldelin.creative.library.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.CloudState;
import standin.DeviceState;

/** Job 5: the record schedule of a camera, from its settings' timing record list. */
@RunWith(RobolectricTestRunner.class)
public class RecordScheduleTest {

	private static final int MONDAY = 1;
	private static final int TUESDAY = 2;

	private static String s(int id) {
		return AppHost.app().getString(id);
	}

	private static Activity recordList() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		CameraFlow.addCamera(owner, "Door", true);
		Activity list = open(CameraFlow.openSettings(), R.id.timing_video_page);
		assertEquals(VideoRecordListPage.class, AppHost.page(list).getClass());
		return list;
	}

	/** Fills the task form (start, one day by its tag, duration in minutes, label) and saves. */
	private static void save(Activity form, int hour, int minute, int day, String minutes, String label) {
		((NumberPicker) form.findViewById(R.id.num_hour_begin_tag)).setValue(hour);
		((NumberPicker) form.findViewById(R.id.num_min_begin_tag)).setValue(minute);
		if (day >= 0) {
			((CheckBox) ((RelativeLayout) form.findViewById(R.id.rl_cycle_tag8)).findViewWithTag(String.valueOf(day))).setChecked(true);
		}
		((EditText) form.findViewById(R.id.edt_duration_tag10)).setText(minutes);
		((EditText) form.findViewById(R.id.tv_tag2)).setText(label);
		form.findViewById(R.id.tv_right_title).performClick();
		settle(form);
	}

	/** Adds a task through the "+" of the list, back to the list. */
	private static void add(Activity list, int hour, int minute, int day, String minutes, String label) {
		Activity form = open(list, R.id.tv_right_title);
		save(form, hour, minute, day, minutes, label);
		assertTrue(form.isFinishing());
		CameraFlow.returnResult(form, list);
	}

	private static JsonObject content(String tag) {
		for (JsonObject t : camera().tasks.values()) {
			if (tag.equals(t.get("tag").getAsString())) {
				return t.getAsJsonObject("task_content");
			}
		}
		throw new AssertionError(tag + " not on the cloud");
	}

	private static View firstRow(Activity list) {
		return ((ListView) list.findViewById(R.id.lst_video_record)).getChildAt(0);
	}

	@Test
	public void tasksAreListedAddedEditedSwitchedAndDeleted() {
		Activity list = recordList();
		add(list, 8, 0, MONDAY, "30", "Morning");
		JsonObject morning = content("Morning");
		assertEquals(28800, morning.get("time").getAsInt());
		assertEquals(1800, morning.get("len").getAsInt());
		assertEquals("[true,false,false,false,false,false,false]", morning.get("week").toString());
		List<String> row = AppHost.texts(firstRow(list));
		assertTrue(row.toString(), row.contains("08:00") && row.contains("30") && row.contains("Morning")
				&& row.contains(s(R.string.monday)));

		CameraFlow.tap(firstRow(list).findViewById(R.id.list_switch));
		settle(list);
		assertFalse(content("Morning").get("active").getAsBoolean());

		firstRow(list).findViewById(R.id.rl_layout_update_device).performClick();
		Activity edit = settle(AppHost.follow(list));
		assertEquals("Morning", CameraFlow.text(edit, R.id.tv_tag2));
		((EditText) edit.findViewById(R.id.tv_tag2)).setText("Early");
		edit.findViewById(R.id.tv_right_title).performClick();
		settle(edit);
		CameraFlow.returnResult(edit, list);
		assertEquals(1, camera().tasks.size());
		assertFalse(content("Early").get("active").getAsBoolean());
		assertTrue(AppHost.texts(firstRow(list)).contains("Early"));

		firstRow(list).findViewById(R.id.rl_layout_update_device).performLongClick();
		settle(list);
		firstRow(list).findViewById(R.id.iv_delete_video_tag).performClick();
		list.findViewById(R.id.rl_delete_tag).performClick();
		settle(list);
		assertEquals(s(R.string.delete_success), toast());
		assertTrue(camera().tasks.isEmpty());
		assertEquals(0, ((ListView) list.findViewById(R.id.lst_video_record)).getChildCount());
	}

	@Test
	public void aTaskThatOverlapsAnotherIsRefusedEvenWhenTheOtherIsSwitchedOff() {
		Activity list = recordList();
		add(list, 8, 0, MONDAY, "30", "Morning");

		Activity form = open(list, R.id.tv_right_title);
		save(form, 8, 15, MONDAY, "10", "Clash");
		assertEquals(AppHost.app().getString(R.string.event_at_list, "Morning"), toast());
		assertFalse(form.isFinishing());

		CameraFlow.tap(firstRow(list).findViewById(R.id.list_switch));
		settle(list);
		form = open(list, R.id.tv_right_title);
		save(form, 8, 15, MONDAY, "10", "Clash");
		assertEquals(AppHost.app().getString(R.string.event_at_list, "Morning"), toast());
		assertEquals(1, camera().tasks.size());

		add(list, 8, 15, TUESDAY, "10", "Tuesday");
		assertEquals(2, camera().tasks.size());
	}

	@Test
	public void theFormRefusesNoDayTooShortTooLongUnlabelledOrMoreThanTheCardHolds() {
		Activity list = recordList();
		DeviceState.Camera cam = camera();
		Activity form = open(list, R.id.tv_right_title);
		save(form, 8, 0, -1, "30", "Morning");
		assertEquals(s(R.string.one_period_atleast), toast());
		form.findViewById(R.id.tv_video_record_time_unit_sec_tag).performClick();
		save(form, 8, 0, MONDAY, "9", "Morning");
		assertEquals(s(R.string.input_less_ten), toast());
		form.findViewById(R.id.tv_video_record_time_unit_hour_tag).performClick();
		save(form, 8, 0, MONDAY, "24", "Morning");
		assertEquals(s(R.string.input_more_twenty_four), toast());
		save(form, 8, 0, MONDAY, "1", "");
		assertEquals(s(R.string.input_task_label), toast());
		assertTrue(cam.tasks.isEmpty());

		// A card with 110 MiB free holds (110 - 100) MiB / 100 KiB/s = 102 s of video.
		cam.sdTotal = 110L << 20;
		form = open(list, R.id.tv_right_title);
		form.findViewById(R.id.tv_video_record_time_unit_sec_tag).performClick();
		save(form, 8, 0, MONDAY, "103", "Morning");
		assertEquals(s(R.string.input_more_max), toast());
		save(form, 8, 0, MONDAY, "102", "Morning");
		assertEquals(1, cam.tasks.size());
	}
}
