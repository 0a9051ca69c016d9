package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.BitmapFactory;
import android.widget.ListView;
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

import java.io.File;

import standin.CameraP2P;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
public class LiveSettingsTest {

	@Test
	public void qualityModeAndMirrorReachTheCameraWhoseAnswersUpdateTheScreen() throws Exception {
		CameraVideoActivity live = LiveHost.playing();
		CameraP2P.State cam = LiveHost.camera.state(LiveHost.DEV);
		TextView quality = live.findViewById(R.id.video_play_quality_display);
		// the camera's configuration (782) is shown
		AppHost.until(() -> live.getString(R.string.quality_middle).equals(quality.getText().toString()), 5000);
		assertEquals(R.drawable.icon_zidong, LiveHost.image(live.findViewById(R.id.video_play_mode_display)));

		// quality high from the popup: the camera switches (783) and streams 640x352 pictures
		live.findViewById(R.id.rl_resolution).performClick();
		popupRow(1);
		AppHost.until(() -> live.getString(R.string.quality_high).equals(quality.getText().toString()), 5000);
		assertEquals(1, cam.resolution);
		AppHost.pass(1500);
		live.findViewById(R.id.video_play_screenshot).performClick();
		File pictures = new File(GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH);
		AppHost.until(() -> pictures.list() != null && pictures.list().length == 1
				&& BitmapFactory.decodeFile(pictures.listFiles()[0].getPath()).getWidth() == 640, 5000);

		// night mode from the popup (784)
		live.findViewById(R.id.rl_mode).performClick();
		popupRow(2);
		AppHost.until(() -> LiveHost.image(live.findViewById(R.id.video_play_mode_display)) == R.drawable.icon_yewan, 5000);
		assertEquals(2, cam.mode);

		// mirror: the toggle flips vertically (786); the drawer's horizontal mirror is not taken for a failure
		live.findViewById(R.id.video_play_rotate_display).performClick();
		AppHost.until(() -> cam.mirror == 2, 5000);
		AppHost.until(() -> LiveHost.image(live.findViewById(R.id.video_play_rotate_display)) == R.drawable.fanzhuan_cz_bg, 5000);
		live.findViewById(R.id.video_play_rotate_mirrored).performClick();
		AppHost.until(() -> LiveHost.image(live.findViewById(R.id.video_play_rotate_display)) == R.drawable.rotate_mirrored_normal, 5000);
		assertEquals(1, cam.mirror);
		assertNotEquals(live.getString(R.string.set_fail), LiveHost.toast());
	}

	private static void popupRow(int row) {
		ListView list = org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
		list.performItemClick(null, row, row);
		AppHost.idle(100);
	}
}
