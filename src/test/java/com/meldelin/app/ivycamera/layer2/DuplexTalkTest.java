package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.meldelin.app.ivycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CameraP2P;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleepClock.class })
public class DuplexTalkTest {

	@Test
	public void aDuplexCameraTalksFromATapToTheNextOne() throws Exception {
		// the camera's function config (from the cloud, read by the camera list) says duplex
		LiveHost.setUp();
		LiveHost.cam.duplexSpeak = 1;
		CameraVideoActivity live = LiveHost.playing();
		CameraP2P.State cam = LiveHost.camera.state(LiveHost.DEV);
		Button talk = live.findViewById(R.id.video_play_talkback);
		assertEquals(live.getString(R.string.click_to_talk), talk.getText().toString());

		talk.performClick();
		assertEquals(live.getString(R.string.click_to_stop), talk.getText().toString());
		assertTrue(LiveHost.waitFor(() -> live.getString(R.string.talkback_start_success).equals(LiveHost.toast()), 5000));
		assertTrue("talk packets " + cam.talk.size(), LiveHost.waitFor(() -> cam.talk.size() > 10, 5000));
		LiveHost.waitFor(() -> false, 1500); // talking on
		talk.performClick();
		assertTrue(LiveHost.waitFor(() -> live.getString(R.string.talkback_stop_success).equals(LiveHost.toast()), 5000));
		assertTrue(LiveHost.waitFor(() -> cam.received.contains(849), 3000));
		assertEquals(0xf1, cam.talk.get(5)[24] & 0xff);
	}
}
