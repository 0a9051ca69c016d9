package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.ui.MyCalenarView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import standin.CameraP2P;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
// the cases share one camera stand-in (once a JVM): the playback case goes first, on a camera no earlier session streamed from
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordPlayTest {

	@Test
	public void playPauseSeekPreviousCalendarAndAMissingFile() throws Exception {
		List<String> paths = LiveHost.recordings(3, 4);
		CameraVideoActivity live = LiveHost.playing();
		RecordPlayActivity player = LiveHost.playHistoryRow(live, 3, 1);
		CameraP2P.State cam = LiveHost.camera.state(LiveHost.DEV);
		DrawnSurfaceView.Holder screen = LiveHost.holder(player, R.id.record_surfaceview);
		View play = player.findViewById(R.id.record_play);
		AppHost.until(() -> screen.posted > 5, 10000);

		// pause (795: paused) stops the pictures; the second tap resumes
		play.performClick();
		AppHost.until(() -> background(play) == R.drawable.record_play && play.isEnabled(), 5000);
		int shown = screen.posted;
		AppHost.pass(600);
		assertTrue(screen.posted - shown <= 2);
		play.performClick();
		AppHost.until(() -> background(play) == R.drawable.record_pause && play.isEnabled(), 5000);
		AppHost.until(() -> screen.posted > shown + 5, 5000);

		// seek by dragging the bar to the middle
		View bar = player.findViewById(R.id.record_seekbar);
		drag(bar, bar.getWidth() / 2f);
		AppHost.until(() -> !cam.seeks.isEmpty(), 5000);
		assertTrue(Math.abs(cam.seeks.get(0) - 50) <= 5);

		// previous: the first recording plays, under its name, to its end (replay offered)
		player.findViewById(R.id.record_last).performClick();
		AppHost.until(() -> paths.get(0).equals(cam.played.get(cam.played.size() - 1)), 10000);
		assertEquals(paths.get(0).substring(11), ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
		AppHost.until(() -> background(play) == R.drawable.record_replay, 10000);
		assertEquals("00:04", ((TextView) player.findViewById(R.id.record_play_time)).getText().toString());

		// calendar: the days with recordings come from the cloud; the day's recordings fill the slots
		player.findViewById(R.id.iv_search).performClick();
		MyCalenarView calendar = player.findViewById(R.id.cv_rili);
		int day = Integer.parseInt(paths.get(0).substring(19, 21));
		AppHost.until(() -> marked(calendar).contains(calendar.getmYear() + "-" + calendar.getmMonth() + "-" + day), 5000);
		tapDay(calendar, day);
		TextView slot3 = player.findViewById(R.id.tv_image3);
		AppHost.until(() -> "10:02".equals(slot3.getText().toString()) && slot3.isShown(), 5000);

		// the third recording was removed from the card meanwhile: its slot shows the code's message
		synchronized (TestApp.cloud().state) {
			LiveHost.cam.files.removeIf(f -> f.path.equals(paths.get(2)));
		}
		player.findViewById(R.id.iv_image3).performClick();
		TextView noFile = player.findViewById(R.id.tv_no_file);
		AppHost.until(() -> player.getString(R.string.File_not_exist).equals(noFile.getText().toString())
				&& player.findViewById(R.id.layout_relink).isShown(), 10000);

		// the left arrow shows the month before, named in the calendar's header
		player.findViewById(R.id.btn_left).performClick();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		assertTrue(drawnTexts(calendar).contains(new SimpleDateFormat("MMMM yyyy").format(before.getTime())));
	}

	@Test
	public void theNextRecordStartsTwoSecondsAfterTheStopWithoutHoldingTheScreen() throws Exception {
		List<String> paths = LiveHost.recordings(3, 4);
		RecordPlayActivity player = LiveHost.playHistoryRow(LiveHost.playing(), 3, 1);
		CameraP2P.State cam = LiveHost.camera.state(LiveHost.DEV);
		AppHost.until(() -> LiveHost.holder(player, R.id.record_surfaceview).posted > 5, 10000);
		player.findViewById(R.id.record_next).performClick();

		// the stop event names the next record without sleeping the main thread (a sleep there moves the looper's clock on)
		TextView name = player.findViewById(R.id.tv_time);
		long end = System.currentTimeMillis() + 10000, before = 0;
		while (!paths.get(2).substring(11).equals(name.getText().toString()) && System.currentTimeMillis() < end) {
			AppHost.sleep(20);
			before = SystemClock.uptimeMillis();
			AppHost.idle(0);
		}
		assertEquals(paths.get(2).substring(11), name.getText().toString());
		assertTrue("the main thread slept", SystemClock.uptimeMillis() - before < 2000);
		AppHost.idle(2000);
		AppHost.until(() -> paths.get(2).equals(cam.played.get(cam.played.size() - 1)), 10000);
	}

	private static List<String> drawnTexts(View v) {
		List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static int background(View v) {
		return org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void drag(View v, float x) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(50);
	}

	private static void tapDay(MyCalenarView calendar, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(calendar.getmYear()), calendar.getmMonth() - 1, 1);
		int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
		float y = calendar.getHeight() / 8f * (cell / 7 + 2.5f);
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@SuppressWarnings("unchecked")
	private static Set<String> marked(MyCalenarView calendar) {
		try {
			Field f = MyCalenarView.class.getDeclaredField("mMarked");
			f.setAccessible(true);
			return (Set<String>) f.get(calendar);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
