package com.meldelin.app.ivycamera.layer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DrawnSurfaceView;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.creative.library.horizontallistview.HorizontalListView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.AccountApi;
import standin.CameraP2P;
import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/**
 * The host's part for the video tests: a signed-in user with one online camera in the cloud
 * stand-in, its P2P side (CameraP2P), Wi-Fi as the phone's network, a media player that plays any
 * sound, the surface callbacks Android raises and touches.
 */
final class LiveHost {

	static final String DEV = "standincam0000000001";
	static CameraP2P camera;
	static DeviceState.Camera cam;

	private LiveHost() {
	}

	/** The cloud account and camera and the camera's P2P side, once a JVM; then the app's sign-in and Wi-Fi. */
	static void setUp() throws IOException {
		if (camera == null) {
			CloudState.Account a = AccountApi.addAccount(TestApp.cloud(), "13800000007", null, null, "h");
			cam = DeviceApi.addCamera(TestApp.cloud(), a.id, DEV, "Door", true);
			camera = CameraP2P.start(TestApp.cloud());
		}
		// each test's app starts with its own, empty preferences
		AppHost.signIn(TestApp.cloud().state.accounts.get(cam.owner));
		MySharedPreference.getInstance().setIsFirst(false);
		wifi();
		// the phone's media player plays any sound it is given (the ring tones)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
	}

	/** Starts the app, taps the camera's play button on the camera list and opens its live view (surface created). */
	static CameraVideoActivity play() throws IOException {
		setUp();
		Activity main = AppHost.launch();
		AppHost.until(() -> main.findViewById(R.id.camera_play) != null, "the camera list");
		tap(main.findViewById(R.id.camera_play));
		CameraVideoActivity live = (CameraVideoActivity) AppHost.next(main);
		surfaceCreated(live, R.id.video_play_bg);
		return live;
	}

	/** play(), then waits until the first pictures are on the screen. */
	static CameraVideoActivity playing() throws IOException {
		CameraVideoActivity live = play();
		AppHost.until(() -> holder(live, R.id.video_play_bg).posted > 2, 20000, "a picture");
		AppHost.idle(200);
		return live;
	}

	/**
	 * Puts recordings of a few seconds on the camera's card for today, the day the live view's
	 * date picker opens on ("/ipc-video/yyyy-MM-dd-10-0N-00-secs.mp4"), and returns their paths.
	 */
	static List<String> recordings(int count, int seconds) throws IOException {
		setUp();
		String date = String.format(Locale.US, "%tF", Calendar.getInstance());
		List<String> paths = new ArrayList<String>();
		synchronized (TestApp.cloud().state) {
			cam.files.clear();
		}
		for (int i = 0; i < count; i++) {
			String path = "/ipc-video/" + date + "-10-0" + i + "-00-" + seconds + ".mp4";
			DeviceApi.addFile(TestApp.cloud(), DEV, path, CameraP2P.recording(seconds, cam.frameRate));
			paths.add(path);
		}
		return paths;
	}

	/**
	 * Opens the history panel, waits for the list of the day it opens on and taps the row; returns
	 * the playback screen opened (surface created).
	 */
	static RecordPlayActivity playHistoryRow(CameraVideoActivity live, int rows, int row) {
		live.findViewById(R.id.video_play_history).performClick();
		HorizontalListView list = live.findViewById(R.id.video_play_history_listview);
		AppHost.until(() -> list.getAdapter().getCount() == rows && list.getChildCount() > row, "the history list");
		for (int i = 0; i < list.getChildCount(); i++) {
			View play = list.getChildAt(i).findViewById(R.id.list_play);
			if (Integer.valueOf(row).equals(play.getTag())) {
				play.performClick();
			}
		}
		RecordPlayActivity player = (RecordPlayActivity) AppHost.next(live);
		surfaceCreated(player, R.id.record_surfaceview);
		return player;
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The drawable resource an image view shows. */
	static int image(View v) {
		return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static DrawnSurfaceView.Holder holder(Activity a, int id) {
		return (DrawnSurfaceView.Holder) ((SurfaceView) a.findViewById(id)).getHolder();
	}

	static void surfaceCreated(Activity a, int id) {
		SurfaceHolder h = holder(a, id);
		for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) h).getCallbacks()) {
			c.surfaceCreated(h);
			c.surfaceChanged(h, PixelFormat.RGBA_8888, 480, 320);
		}
	}

	static void surfaceDestroyed(Activity a, int id) {
		SurfaceHolder h = holder(a, id);
		for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) h).getCallbacks()) {
			c.surfaceDestroyed(h);
		}
	}

	/** A finger down and, after the given time, up on a view. */
	static void press(View v, long holdMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		if (holdMs >= 0) {
			long real = System.currentTimeMillis() + holdMs;
			long end = t + holdMs;
			while (SystemClock.uptimeMillis() < end || System.currentTimeMillis() < real) {
				AppHost.idle(Math.max(0, Math.min(50, end - SystemClock.uptimeMillis())));
				AppHost.sleep(20);
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	static void tap(View v) {
		press(v, 0);
	}
}
