package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelin.app.ivycamera.layer2.LocalModeVideoActivity;
import com.meldelin.app.ivycamera.socket.TCPClient;
import com.meldelin.app.ivycamera.socket.VideoUDPServer;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AccountApi;
import standin.CameraLan;
import standin.CloudState;
import standin.DeviceApi;

/** Local mode: a camera found on the LAN played over TCP/UDP 3301 (LocalModeVideoActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DrawnSurfaceView.class, RealSleep.class})
public class LocalModeTest {

	private static final String DEV = "cam0031devid0000000000000000031";

	private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	/** Picks a row of the popup (quality or mode) that the last click opened. */
	private static void pick(int row) {
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_dialog)).performItemClick(null, row, row);
	}

	/** The pixel at (x, y) of the last picture drawn, as 0xRRGGBB (the legacy bitmap keeps RGBA in an int). */
	private static int rgb(DrawnSurfaceView sv, float x, float y) {
		Bitmap b = sv.getFakeSurfaceHolder().shown;
		return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight())) >>> 8;
	}

	private static boolean red(int rgb) {
		return (rgb >> 16) > 200 && (rgb >> 8 & 0xff) < 60 && (rgb & 0xff) < 60;
	}

	/** Signs in the camera's owner and opens its player from the camera list, found on the LAN (a Wi-Fi without the cloud). */
	private static Activity openPlayer(String mobile) throws Exception {
		RequestAddress.getInstance().reloadServeconfig("define"); // the cloud again: an earlier test left its closed port there
		CloudState.Account a = AccountApi.addAccount(TestApp.cloud(), mobile, null, null, "h");
		DeviceApi.addCamera(TestApp.cloud(), a.id, DEV, "Hall", true);
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("user_login_token", AccountApi.issueToken(TestApp.cloud(), a));
		MySharedPreference.getInstance().setStringValue("lan_broadcast_ip", "127.0.0.1");
		Activity home = AppHost.launch();
		Gallery gallery = home.findViewById(R.id.gally);
		until(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);

		// On a Wi-Fi without the cloud the camera list falls back to the LAN find.
		ConnectivityManager cm = (ConnectivityManager) field(WifiUtils.getInstance(), WifiUtils.class, "mConnectivityManager");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try (ServerSocket closed = new ServerSocket(0)) {
			MySharedPreference.getInstance().setIntValue("server_port", closed.getLocalPort());
		}
		RequestAddress.getInstance().reloadServeconfig("define");
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> MySharedPreference.getInstance().getIntValue(DEV + "_status") == 1); // ONLINE_LOCAL
		touch(gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.camera_play), MotionEvent.ACTION_DOWN);
		return AppHost.follow(home);
	}

	@Test
	public void aCameraFoundOnTheLanPlaysWithItsControlsTalkAndBack() throws Exception {
		CameraLan cam = CameraLan.start(TestApp.cloud(), DEV);
		int cloudPort = TestApp.cloud().port();
		try {
			Activity play = openPlayer("13800000031");
			assertTrue(play instanceof LocalModeVideoActivity);

			// Connected on TCP 3301 (the surface comes later): the configuration, then audio, then video.
			TCPClient tcp = (TCPClient) field(play, LocalModeVideoActivity.class, "mTCPClient");
			until(tcp::isConnectedNow);
			AtomicInteger pcm = new AtomicInteger();
			ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
			DrawnSurfaceView sv = Shadow.extract(play.findViewById(R.id.video_play_bg));
			sv.create();
			until(() -> sv.getFakeSurfaceHolder().drawn > 2 && sv.getFakeSurfaceHolder().shown.getWidth() == 640);
			assertEquals(List.of("get_conf", "start_audio", "start_video"), cam.commands.subList(cam.commands.size() - 3, cam.commands.size()));
			assertTrue(red(rgb(sv, 0.2f, 0.2f)));
			assertTrue(play.findViewById(R.id.video_play_screenshot).isEnabled());
			until(() -> pcm.get() > 0); // the camera's AAC decoded and played

			play.findViewById(R.id.video_play_quality_display).performClick();
			pick(3);
			TextView quality = play.findViewById(R.id.video_play_quality_display);
			until(() -> cam.resolution == 3 && quality.getText().toString().equals(play.getString(R.string.quality_low)));
			until(() -> sv.getFakeSurfaceHolder().shown.getWidth() == 320);

			play.findViewById(R.id.video_play_mode_display).performClick();
			pick(2);
			until(() -> cam.model == 2 && shadowOf(((android.widget.ImageView) play.findViewById(R.id.video_play_mode_display))
					.getDrawable()).getCreatedFromResId() == R.drawable.icon_yewan);
			play.findViewById(R.id.video_play_rotate_display).performClick();
			until(() -> cam.rotate == 2 && shadowOf(((android.widget.ImageView) play.findViewById(R.id.video_play_rotate_display))
					.getDrawable()).getCreatedFromResId() == R.drawable.fanzhuan_cz_bg);
			until(() -> { int c = rgb(sv, 0.2f, 0.8f); return (c >> 16) == (c & 0xff) && (c >> 16) < 100; }); // gray corner, bottom left

			View talk = play.findViewById(R.id.video_play_talkback_location);
			touch(talk, MotionEvent.ACTION_DOWN);
			AppHost.idle(1000);
			until(() -> cam.speakerPackets.get() > 5);
			Thread.sleep(1000);
			touch(talk, MotionEvent.ACTION_UP);
			until(() -> cam.commands.contains("stop_speaker"));

			play.findViewById(R.id.video_play_back_btn).performClick();
			until(() -> cam.videoTarget == null && cam.audioTarget == null && play.isFinishing());
			assertEquals(false, field(tcp, TCPClient.class, "mIsRunning")); // closed, and the process ended:
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // recorded, the JVM lives on
		} finally {
			cam.stop();
			MySharedPreference.getInstance().setIntValue("server_port", cloudPort);
		}
	}

	@Test
	public void returningToThePlayerStopsTheOldVideoServerAndPlaysOnTheNewOne() throws Exception {
		CameraLan cam = CameraLan.start(TestApp.cloud(), DEV);
		int cloudPort = TestApp.cloud().port();
		try {
			Activity play = openPlayer("13800000032");
			until(((TCPClient) field(play, LocalModeVideoActivity.class, "mTCPClient"))::isConnectedNow);
			DrawnSurfaceView sv = Shadow.extract(play.findViewById(R.id.video_play_bg));
			DrawnSurfaceView.Holder h = sv.getFakeSurfaceHolder();
			sv.create();
			until(() -> h.drawn > 2 && cam.videoTarget != null);
			Object first = field(play, LocalModeVideoActivity.class, "mVideoServer");
			Thread receiving = (Thread) field(first, VideoUDPServer.class, "mThread");
			int firstPort = cam.videoTarget.getPort();

			// Home and back: the surface goes away while the app is in the background, then comes again.
			h.getCallbacks().forEach(c -> c.surfaceDestroyed(h));
			AppHost.pass(500);
			sv.create();
			until(() -> cam.videoTarget != null && cam.videoTarget.getPort() != firstPort);
			int drawn = h.drawn;
			until(() -> h.drawn > drawn + 2);
			assertTrue(((DatagramSocket) field(first, VideoUDPServer.class, "mSocket")).isClosed());
			until(() -> !receiving.isAlive(), "the old video server's thread to end");
			assertEquals(View.GONE, play.findViewById(R.id.layout_relink).getVisibility());
		} finally {
			cam.stop();
			MySharedPreference.getInstance().setIntValue("server_port", cloudPort);
		}
	}
}
