package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CameraP2P;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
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
		AppHost.until(() -> live.getString(R.string.talkback_start_success).equals(LiveHost.toast()), 5000);
		AppHost.until(() -> cam.talk.size() > 10, 5000, "talk packets");
		AppHost.pass(1500); // talking on
		talk.performClick();
		AppHost.until(() -> live.getString(R.string.talkback_stop_success).equals(LiveHost.toast()), 5000);
		AppHost.until(() -> cam.received.contains(849), 3000);
		assertEquals(0xf1, cam.talk.get(5)[24] & 0xff);
	}
}
