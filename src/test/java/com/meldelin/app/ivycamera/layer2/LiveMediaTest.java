package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.MyPlayerSharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.RealSleep;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DrawnSurfaceView.class, RealSleep.class })
public class LiveMediaTest {

	@Test
	public void soundSnapshotAndRecordingOfTheLiveStream() throws Exception {
		AtomicInteger loud = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2) {
				if (Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 1000) {
					loud.incrementAndGet();
					return;
				}
			}
		});
		CameraVideoActivity live = LiveHost.playing();

		// sound: the camera's AAC is decoded into the player; the switch turns it on and off
		live.findViewById(R.id.video_play_audio_display).performClick();
		assertTrue(MyPlayerSharedPreference.getInstance().getBooleanValue("video_sound"));
		assertEquals(R.drawable.icon_yousheng, LiveHost.image(live.findViewById(R.id.video_play_audio_display)));
		live.findViewById(R.id.video_play_audio_display).performClick();
		assertFalse(MyPlayerSharedPreference.getInstance().getBooleanValue("video_sound"));
		assertEquals(R.drawable.icon_jingyin, LiveHost.image(live.findViewById(R.id.video_play_audio_display)));
		AppHost.until(() -> loud.get() > 5, 5000);

		// snapshot: the next picture is saved as a JPEG in the picture folder
		live.findViewById(R.id.video_play_screenshot).performClick();
		assertTrue(LiveHost.toast().startsWith(live.getString(R.string.picture_sava_to)));
		File pictures = new File(GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH);
		AppHost.until(() -> files(pictures, ".jpg") == 1
				&& BitmapFactory.decodeFile(pictures.listFiles()[0].getPath()).getWidth() == 320, 5000);

		// a recording too short is dropped
		File videos = new File(GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH);
		live.findViewById(R.id.video_play_videorec).performClick();
		AppHost.pass(1000);
		live.findViewById(R.id.video_play_videorec).performClick();
		AppHost.until(() -> live.getString(R.string.record_too_short).equals(LiveHost.toast()), 5000);
		AppHost.until(() -> files(videos, ".mp4") == 0, 2000);

		// a longer one is kept as an MP4 file holding the stream: H.264 video and AAC audio
		live.findViewById(R.id.video_play_videorec).performClick();
		TextView time = live.findViewById(R.id.video_play_rec_time);
		AppHost.until(() -> "00:00:05".equals(time.getText().toString()), 10000);
		AppHost.pass(1000);
		live.findViewById(R.id.video_play_videorec).performClick();
		AppHost.until(() -> LiveHost.toast().startsWith(live.getString(R.string.video_save_to)), 5000);
		File[] kept = videos.listFiles();
		assertEquals(1, kept.length);
		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(kept[0]));
		DemuxerTrack video = mp4.getVideoTrack();
		assertEquals("H264", video.getMeta().getCodec().name());
		assertTrue(video.getMeta().getTotalFrames() >= 100);
		assertEquals("AAC", mp4.getAudioTracks().get(0).getMeta().getCodec().name());

		// Back while recording stops the recording and keeps it
		live.findViewById(R.id.video_play_videorec).performClick();
		AppHost.until(() -> "00:00:03".equals(time.getText().toString()), 10000);
		live.findViewById(R.id.video_play_back_btn).performClick();
		AppHost.until(live::isFinishing, 5000);
		AppHost.pass(1000);
		assertEquals(2, files(videos, ".mp4"));
	}

	private static int files(File dir, String ext) {
		File[] all = dir.listFiles();
		int n = 0;
		for (File f : all == null ? new File[0] : all) {
			n += f.getName().endsWith(ext) ? 1 : 0;
		}
		return n;
	}
}
