package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
public class ReconnectTest {

	@Test
	public void losingTheCameraShowsTheReconnectViewWhichReconnects() throws Exception {
		CameraVideoActivity live = LiveHost.playing();
		View relink = live.findViewById(R.id.layout_relink);
		assertFalse(relink.isShown());

		// the camera drops off: once nothing has come for the speed's 10 s window, the session
		// check reports it closed and the reconnect view shows, the controls off
		LiveHost.camera.drop(LiveHost.DEV);
		AppHost.until(relink::isShown, 25000);
		assertFalse(live.findViewById(R.id.video_play_screenshot).isEnabled());

		// back on the network, a tap on the reconnect view opens a new session and the pictures come again
		LiveHost.camera.restore(LiveHost.DEV);
		relink.performClick();
		DrawnSurfaceView.Holder screen = LiveHost.holder(live, R.id.video_play_bg);
		int shown = screen.posted;
		AppHost.until(() -> screen.posted > shown + 10, 15000);
		assertEquals(2, LiveHost.camera.state(LiveHost.DEV).sessions);
		assertFalse(relink.isShown());
		assertTrue(live.findViewById(R.id.video_play_screenshot).isEnabled());
	}
}
