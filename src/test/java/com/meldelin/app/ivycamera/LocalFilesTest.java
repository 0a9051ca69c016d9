package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.player.ui.Mp4PlayerActivity;
import com.meldelin.app.ivycamera.player.ui.VideoPlayerActivity;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.AccountApi;

/** Local files tab (HomePage tab 3) and the players it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawnSurfaceView.class)
public class LocalFilesTest {

	/** A picture whose top half is red and bottom half noise (noise keeps videos over 100 KB). */
	private static Picture picture(Random r) {
		Picture p = Picture.create(320, 240, ColorSpace.YUV420J);
		byte[] y = p.getPlaneData(0), u = p.getPlaneData(1), v = p.getPlaneData(2);
		for (int k = 0; k < y.length; k++) {
			y[k] = (byte) (k < y.length / 2 ? 81 - 128 : r.nextInt(256) - 128);
		}
		for (int k = 0; k < u.length; k++) {
			u[k] = (byte) (k < u.length / 2 ? 90 - 128 : 0);
			v[k] = (byte) (k < v.length / 2 ? 240 - 128 : 0);
		}
		return p;
	}

	/** A raw H.264 (Annex B) file of the given frames, as the app's recorder wrote them. */
	static File h264(File dir, String name, int frames) throws Exception {
		File f = new File(dir, name);
		H264Encoder enc = H264Encoder.createH264Encoder();
		Random r = new Random(1);
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < frames; i++) {
				ByteBuffer data = enc.encodeFrame(picture(r), ByteBuffer.allocate(1 << 20)).getData();
				out.getChannel().write(data);
			}
		}
		return f;
	}

	private static File mp4(File dir, String name) throws Exception {
		File f = new File(dir, name);
		SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(f, 10);
		Random r = new Random(2);
		for (int i = 0; i < 4; i++) {
			Picture p = Picture.create(320, 240, ColorSpace.RGB);
			r.nextBytes(p.getPlaneData(0));
			enc.encodeNativeFrame(p);
		}
		enc.finish();
		return f;
	}

	private static File jpg(File dir, String name) throws Exception {
		File f = new File(dir, name);
		ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static Activity homeWithToken() {
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("lan_broadcast_ip", "127.0.0.1"); // the camera list's LAN find
		MySharedPreference.getInstance().setStringValue("user_login_token", AccountApi.issueToken(TestApp.cloud(),
				AccountApi.addAccount(TestApp.cloud(), "13800000001", null, null, "h")));
		return AppHost.launch();
	}

	private static ViewGroup grid(Activity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.gridview_device_file_list)).getRefreshableView();
	}

	private static List<String> names(Activity main) {
		return AppHost.texts(grid(main));
	}

	/** Waits (at most 5 s) until the player has drawn the given number of pictures. */
	private static Bitmap waitDrawn(DrawnSurfaceView sv, int pictures) throws InterruptedException {
		for (int i = 0; i < 50 && sv.getFakeSurfaceHolder().drawn < pictures; i++) {
			Thread.sleep(100);
			AppHost.idle(100);
		}
		return sv.getFakeSurfaceHolder().shown;
	}

	@Test
	public void filesTabListsNewestFirstOpensEachKindAndDeletesTheSelected() throws Exception {
		File photo = jpg(Utils.getLoaclPicturePath(), "2024-05-03-09-00-00.jpg");
		jpg(Utils.getLoaclPicturePath(), "holiday.jpg");
		File recording = h264(Utils.getLoaclVideoPath(), "2024-05-01-10-00-00-12.h264", 4);
		File tooShort = new File(Utils.getLoaclVideoPath(), "2024-05-01-11-00-00.mp4");
		new FileOutputStream(tooShort).close();
		File download = mp4(Utils.getDeviceVideoPath(), "2024-05-02-08-30-00.mp4");

		Activity main = homeWithToken();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppHost.idle(600);
		// newest first; a name without a date is left out, a video under 100 KB is deleted
		assertEquals(List.of("2024/05/03 09:00", "2024/05/02 08:30", "2024/05/01 10:00"), names(main));
		assertFalse(tooShort.exists());

		grid(main).getChildAt(0).findViewById(R.id.iv_picture).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("file://" + photo.getAbsolutePath(), view.getDataString());

		ShadowMediaPlayer[] mp = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp[0] = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		grid(main).getChildAt(1).findViewById(R.id.iv_play_flag).performClick();
		Activity mp4Player = AppHost.follow(main);
		assertTrue(mp4Player instanceof Mp4PlayerActivity);
		((DrawnSurfaceView) Shadow.extract(mp4Player.findViewById(R.id.sv_player))).create();
		AppHost.idle(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp[0].getState());
		assertEquals(DataSource.toDataSource(download.getAbsolutePath()), mp[0].getDataSource());
		mp4Player.findViewById(R.id.btn_back).performClick();
		assertTrue(mp4Player.isFinishing());
		// The system Back key stops the video too.
		grid(main).getChildAt(1).findViewById(R.id.iv_play_flag).performClick();
		Activity again = AppHost.follow(main);
		((DrawnSurfaceView) Shadow.extract(again.findViewById(R.id.sv_player))).create();
		AppHost.idle(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp[0].getState());
		again.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, mp[0].getState());
		assertTrue(again.isFinishing());

		grid(main).getChildAt(2).findViewById(R.id.iv_play_flag).performClick();
		Activity player = AppHost.follow(main);
		assertTrue(player instanceof VideoPlayerActivity);
		assertEquals(View.GONE, player.findViewById(R.id.btn_next).getVisibility());
		DrawnSurfaceView sv = Shadow.extract(player.findViewById(R.id.sv_player));
		sv.create();
		Bitmap shown = waitDrawn(sv, 2);
		assertEquals(320, shown.getWidth());
		assertEquals(240, shown.getHeight());
		int px = shown.getPixel(80, 60); // Robolectric's legacy bitmap keeps the RGBA bytes as one int
		assertTrue(Integer.toHexString(px), (px >>> 24) > 200 && (px >> 16 & 0xff) < 60 && (px >> 8 & 0xff) < 60);
		player.findViewById(R.id.btn_back).performClick();
		assertTrue(player.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // recorded, the JVM lives on

		grid(main).getChildAt(2).findViewById(R.id.iv_picture).performLongClick();
		AppHost.idle(100);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_file).getVisibility());
		assertEquals(View.GONE, main.findViewById(android.R.id.tabs).getVisibility());
		main.findViewById(R.id.dev_local_delete).performClick();
		assertEquals(main.getString(R.string.dialog_choose), ShadowToast.getTextOfLatestToast());
		grid(main).getChildAt(2).findViewById(R.id.iv_picture).performClick();
		main.findViewById(R.id.dev_local_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.idle(100);
		assertFalse(recording.exists());
		assertEquals(List.of("2024/05/03 09:00", "2024/05/02 08:30"), names(main));
		assertEquals(View.GONE, main.findViewById(R.id.menu_file).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void h264PlayerStepsThroughTheFilesOfItsFolderAndRefusesOtherFormats() throws Exception {
		File a = h264(Utils.getLoaclVideoPath(), "2024-05-01-10-00-00-12.h264", 4);
		File b = h264(Utils.getLoaclVideoPath(), "2024-05-01-11-00-00-20.h264", 4);
		Activity home = homeWithToken();
		// the intent LocalFileUtil.openFile builds for a file opened from a file list
		LocalFileUtil.openFile(home, a.getAbsolutePath());
		Activity player = AppHost.follow(home);
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_next).getVisibility());
		DrawnSurfaceView sv = Shadow.extract(player.findViewById(R.id.sv_player));
		sv.create();
		waitDrawn(sv, 1);
		TextView title = player.findViewById(R.id.tv_title);
		player.findViewById(R.id.btn_next).performClick();
		assertEquals(b.getName(), title.getText().toString());
		AppHost.idle(1000);
		player.findViewById(R.id.btn_last).performClick();
		assertEquals(a.getName(), title.getText().toString());
		player.findViewById(R.id.btn_next).performClick(); // locked for a second after a switch
		assertEquals(a.getName(), title.getText().toString());

		LocalFileUtil.openFile(home, jpg(Utils.getLoaclPicturePath(), "2024-05-03-09-00-00.jpg").getAbsolutePath());
		Activity refused = AppHost.follow(home);
		((DrawnSurfaceView) Shadow.extract(refused.findViewById(R.id.sv_player))).create();
		assertEquals(home.getString(R.string.unsupport_video_format), ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
	}
}
