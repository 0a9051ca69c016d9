package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.layer2.filemgmt.DeviceFileFragment;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.Cloud;
import standin.CloudState;
import standin.DeviceApi;

/** Camera files (HomePage's file tab, DeviceFileFragment), transfers and deletion. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {

	static final String DEV = "ab12cd34ef56ab12cd34ef56ab12cd34";
	static final String DEV2 = "ff00ee11dd22cc33bb44aa5500000002";
	Cloud cloud;

	@Before
	public void signedIn() {
		cloud = TestApp.cloud();
		CloudState.Account a = AccountApi.addAccount(cloud, "13800000077", null, null, "h");
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("user_login_token", AccountApi.issueToken(cloud, a));
		MySharedPreference.getInstance().setStringValue("account_id", a.id);
		DeviceApi.addCamera(cloud, a.id, DEV, "Garden", true);
		DeviceApi.addCamera(cloud, a.id, DEV2, "Porch", true);
	}

	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + seed + (i >> 8));
		}
		return b;
	}

	static void until(String what, BooleanSupplier cond) {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			AppHost.runStartedServices();
			AppHost.idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** Launches to HomePage, opens the file tab and the camera files of the first camera. */
	static DeviceFileFragment openCameraFiles(Activity[] home) {
		home[0] = AppHost.launch();
		Activity main = home[0];
		AppHost.idle(500);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		AppHost.idle(100);
		main.findViewById(R.id.rl_devfile_file).performClick();
		AppHost.idle(100);
		DeviceFileFragment f = (DeviceFileFragment) main.getFragmentManager().findFragmentByTag("dev");
		until("camera files listed", () -> grid(f).getAdapter() != null && grid(f).getAdapter().getCount() > 0);
		return f;
	}

	static GridView grid(DeviceFileFragment f) {
		return ((PullToRefreshGridView) f.getView().findViewById(R.id.gridview_device_file_list)).getRefreshableView();
	}

	static FileAdapterInfo item(DeviceFileFragment f, int i) {
		return (FileAdapterInfo) grid(f).getAdapter().getItem(i);
	}

	@Test
	public void cameraFilesAreListedPagedAndDownloadedOnesMarked() throws Exception {
		for (int i = 0; i < 20; i++) {
			DeviceApi.addFile(cloud, DEV, String.format("/ipc-video/2015-03-08-14-25-%02d.mp4", i), bytes(1000 + i, i)).time = 1000 + i;
		}
		DeviceApi.addFile(cloud, DEV2, "/ipc-video/2016-01-01-00-00-00.mp4", bytes(500, 1));
		File local = new File(Utils.getDeviceVideoPath(), "2015-03-08-14-25-19.mp4");
		Files.write(local.toPath(), bytes(102400, 5));

		Activity[] home = new Activity[1];
		DeviceFileFragment f = openCameraFiles(home);
		assertEquals(15, grid(f).getAdapter().getCount());
		assertEquals("2015-03-08-14-25-19.mp4", item(f, 0).getFileName());
		assertTrue(item(f, 0).isDownloaded());
		assertEquals(false, item(f, 1).isDownloaded());

		((PullToRefreshBase.OnRefreshListener2) f).onPullUpToRefresh(null);
		until("second page", () -> grid(f).getAdapter().getCount() == 20);
		assertEquals("2015-03-08-14-25-00.mp4", item(f, 19).getFileName());

		// the other camera, picked from the list the camera button drops down
		f.getView().findViewById(R.id.rl_devfile_file).performClick();
		ListView cams = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.device_alias_list);
		int porch = "Porch".equals(cams.getAdapter().getItem(0)) ? 0 : 1;
		cams.performItemClick(null, porch, porch);
		until("the other camera's files", () -> grid(f).getAdapter().getCount() == 1);
		assertEquals("2016-01-01-00-00-00.mp4", item(f, 0).getFileName());
		assertEquals("Porch", ((TextView) f.getView().findViewById(R.id.btn_device_file)).getText().toString());
	}
}
