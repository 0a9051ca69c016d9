package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.CameraP2P;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
public class TalkAndCallTest {

	@Test
	public void heldTalkButtonSendsTheMicrophoneToTheCameraAndTheCameraCanBeCalled() throws Exception {
		// the microphone hears a tone, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long n;

			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				AppHost.sleep(len / 32);
				for (int i = 0; i + 1 < len; i += 2, n++) {
					short s = (short) (6000 * Math.sin(n * 2 * Math.PI * 300 / 8000));
					buf[off + i] = (byte) s;
					buf[off + i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
		CameraVideoActivity live = LiveHost.playing();
		CameraP2P.State cam = LiveHost.camera.state(LiveHost.DEV);

		// press and hold (simplex, the function config's default): after 1 s the line opens (773)
		// and the recorded audio goes to the camera as talk packets until release
		LiveHost.press(live.findViewById(R.id.video_play_talkback), 3500);
		AppHost.until(() -> live.getString(R.string.talkback_stop_success).equals(LiveHost.toast()), 5000);
		AppHost.until(() -> cam.received.containsAll(Arrays.asList(848, 849)), 3000);
		AppHost.until(() -> cam.talk.size() > 10, 3000, "talk packets");
		byte[] p = cam.talk.get(5);
		assertEquals(0x80, p[0] & 0xff);
		assertEquals(0x08, p[1]);
		assertEquals(0xff, p[23] & 0xff);
		assertEquals(0xf1, p[24] & 0xff);

		// calling the camera: it accepts (789) and rings; cancelling stops it (790)
		live.findViewById(R.id.video_play_calldevice).performClick();
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_call) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		Dialog call = ShadowDialog.getLatestDialog();
		call.findViewById(R.id.tv_cancel_call).performClick();
		AppHost.until(() -> cam.received.contains(790), 5000);
		assertFalse(call.isShowing());
		AppHost.until(() -> LiveHost.image(live.findViewById(R.id.video_play_calldevice)) == R.drawable.img_videoplay_calldevice_normal, 5000);
	}
}
