package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;
import com.meldelin.creative.library.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

	@Test
	public void theDaysRecordingsAreListedAndTheTappedOnePlays() throws Exception {
		List<String> paths = LiveHost.recordings(3, 4);
		CameraVideoActivity live = LiveHost.playing();

		RecordPlayActivity player = LiveHost.playHistoryRow(live, 3, 1);
		// A row's white time shows whole on its thumbnail.
		View row = ((HorizontalListView) live.findViewById(R.id.video_play_history_listview)).getChildAt(0);
		TextView time = row.findViewById(R.id.list_name);
		assertTrue(Layout.getDesiredWidth(time.getText(), time.getPaint()) <= row.findViewById(R.id.list_bg).getWidth());

		// the live session was closed for the playback, which streams the tapped recording
		AppHost.until(() -> LiveHost.camera.state(LiveHost.DEV).played.contains(paths.get(1)), 10000);
		assertTrue(LiveHost.camera.state(LiveHost.DEV).received.contains(767));
		assertEquals(paths.get(1).substring(11), ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("00:04", ((TextView) player.findViewById(R.id.record_total_time)).getText().toString());
		AppHost.until(() -> LiveHost.holder(player, R.id.record_surfaceview).posted > 5, 10000);
	}
}
