package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
public class LiveViewTest {

	@Test
	public void playButtonOpensTheLiveViewThatDrawsTheCameraAndShowsTheSpeed() throws Exception {
		CameraVideoActivity live = LiveHost.play();

		// the first decoded frame becomes the camera's picture; the frames go on to the surface
		File cover = new File(GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH, LiveHost.DEV + "colour.jpg");
		AppHost.until(() -> cover.exists() && BitmapFactory.decodeFile(cover.getPath()).getWidth() == 320, 15000);
		Bitmap picture = BitmapFactory.decodeFile(cover.getPath());
		assertEquals(176, picture.getHeight());
		assertNotEquals(picture.getPixel(10, 10), picture.getPixel(200, 100));
		AppHost.until(() -> LiveHost.holder(live, R.id.video_play_bg).posted > 20, 10000);

		TextView speed = live.findViewById(R.id.video_play_p2p_velocity);
		AppHost.until(() -> speed.getText().toString().matches("[1-9][0-9]*KB/S"), 15000);
		assertEquals(1, LiveHost.camera.state(LiveHost.DEV).sessions);

		// back: the stream is stopped, the session closed and the app's process ends, which the
		// host records (Robolectric's Process.killProcess) without ending the test
		live.findViewById(R.id.video_play_back_btn).performClick();
		AppHost.until(live::isFinishing, 5000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		AppHost.until(() -> LiveHost.camera.state(LiveHost.DEV).received.containsAll(Arrays.asList(767, 769)), 5000);
	}
}
