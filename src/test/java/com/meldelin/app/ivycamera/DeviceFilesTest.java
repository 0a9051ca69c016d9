package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.layer2.RecordPlayActivity;
import com.meldelin.app.ivycamera.layer2.filemgmt.DeviceFileFragment;
import com.meldelin.app.ivycamera.layer3.LLYTransferPage1;
import com.meldelin.app.ivycamera.player.ui.Mp4PlayerActivity;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.creative.library.p2p.entity.TransferInfo;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.tw.norvimex.NorviMexAgentV2;

import standin.AccountApi;
import standin.CameraFiles;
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
		DaoFactory.init(); // as a login does: the account's databases
		DeviceApi.addCamera(cloud, a.id, DEV, "Garden", true);
		DeviceApi.addCamera(cloud, a.id, DEV2, "Porch", true);
	}

	@After
	public void closeTunnel() {
		P2PClientAgent.getInstance().destroy();
	}

	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + seed + (i >> 8));
		}
		return b;
	}

	/** Waits while running the services the app starts (the transfer service). */
	static void served(String what, BooleanSupplier cond) {
		AppHost.until(() -> {
			AppHost.runStartedServices();
			return cond.getAsBoolean();
		}, what);
	}

	/** Launches to HomePage, opens the file tab and the camera files of the first camera. */
	static DeviceFileFragment openCameraFiles() {
		Activity main = AppHost.launch();
		AppHost.idle(500);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		AppHost.idle(100);
		main.findViewById(R.id.rl_devfile_file).performClick();
		AppHost.idle(100);
		DeviceFileFragment f = (DeviceFileFragment) main.getFragmentManager().findFragmentByTag("dev");
		AppHost.until(() -> grid(f).getAdapter() != null && grid(f).getAdapter().getCount() > 0, "camera files listed");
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
		DeviceApi.addCamera(cloud, MySharedPreference.getInstance().getStringValue("account_id"), "0123456789abcdef0123456789ab9f3c", null, true);
		File local = new File(Utils.getDeviceVideoPath(), "2015-03-08-14-25-19.mp4");
		Files.write(local.toPath(), bytes(102400, 5));

		DeviceFileFragment f = openCameraFiles();
		// The camera half shows that it is the one chosen.
		StateListDrawable half = (StateListDrawable) f.getView().findViewById(R.id.rl_devfile_file).getBackground();
		assertSame(half.getStateDrawable(half.findStateDrawableIndex(new int[] {android.R.attr.state_selected})), half.getCurrent());
		assertEquals(15, grid(f).getAdapter().getCount());
		assertEquals("2015-03-08-14-25-19.mp4", item(f, 0).getFileName());
		assertTrue(item(f, 0).isDownloaded());
		assertEquals(false, item(f, 1).isDownloaded());

		((PullToRefreshBase.OnRefreshListener2) f).onPullUpToRefresh(null);
		AppHost.until(() -> grid(f).getAdapter().getCount() == 20, "second page");
		assertEquals("2015-03-08-14-25-00.mp4", item(f, 19).getFileName());

		// the other camera, picked from the list the camera button drops down
		f.getView().findViewById(R.id.rl_devfile_file).performClick();
		ListView cams = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.device_alias_list);
		int porch = "Porch".equals(cams.getAdapter().getItem(0)) ? 0 : 1;
		// a camera without an alias is listed under its id's last four characters
		assertEquals("Dev alias 9f3c", cams.getAdapter().getItem(2));
		cams.performItemClick(null, porch, porch);
		AppHost.until(() -> grid(f).getAdapter().getCount() == 1, "the other camera's files");
		assertEquals("2016-01-01-00-00-00.mp4", item(f, 0).getFileName());
		assertEquals("Porch", ((TextView) f.getView().findViewById(R.id.btn_device_file)).getText().toString());
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void selectedFilesDownloadThroughTheTunnelWithProgressPauseResumeOpenAndDelete() throws Exception {
		byte[] big = bytes(1800000, 7);
		byte[] small = bytes(150000, 3);
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-10-00-00.mp4", big).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-09-00-00.mp4", small).time = 1;
		CameraFiles camera = CameraFiles.start(cloud, DEV);
		NorviMexAgentV2.devicePort = camera.port();
		camera.holdAt = 600000;

		DeviceFileFragment f = openCameraFiles();
		grid(f).getChildAt(0).findViewById(R.id.iv_play_flag).performLongClick();
		AppHost.idle(100);
		grid(f).getChildAt(0).findViewById(R.id.iv_play_flag).performClick();
		grid(f).getChildAt(1).findViewById(R.id.iv_play_flag).performClick();
		f.getView().findViewById(R.id.rl_devfile_menu_left).performClick();
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download) != null, "tasks added");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download).performClick();
		Activity transfers = AppHost.follow(f.getActivity());
		assertEquals(LLYTransferPage1.class, AppHost.page(transfers).getClass());
		ListView list = (ListView) transfers.findViewById(R.id.lst_event);

		// the small file finishes; the big one runs up to where the camera holds it
		served("progress of the held download", () -> list.getAdapter().getCount() == 1
				&& ((TransferInfo) list.getAdapter().getItem(0)).getProgress() == 600000);
		TransferInfo running = (TransferInfo) list.getAdapter().getItem(0);
		assertEquals(TransferInfo.TransferState.RUNING, running.getState());
		assertEquals("33%", running.getRate());

		row(list, 0).findViewById(R.id.tv_op).performClick();
		served("paused", () -> running.getState() == TransferInfo.TransferState.PAUSE);
		camera.holdAt = -1;
		row(list, 0).findViewById(R.id.tv_op).performClick();
		served("resumed to the end", () -> list.getAdapter().getCount() == 0);

		File dir = Utils.getDeviceVideoPath();
		assertArrayEquals(big, Files.readAllBytes(new File(dir, "2015-03-08-10-00-00.mp4").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(dir, "2015-03-08-09-00-00.mp4").toPath()));
		assertTrue(item(f, 0).isDownloaded() && item(f, 1).isDownloaded());
		((RadioButton) transfers.findViewById(R.id.loadedRB)).setChecked(true);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(TransferInfo.TransferState.FINISH, ((TransferInfo) list.getAdapter().getItem(0)).getState());

		row(list, 0).findViewById(R.id.tv_op).performClick();
		Intent play = shadowOf(transfers).getNextStartedActivity();
		assertEquals(Mp4PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(new File(play.getStringExtra("file_path")).isFile());

		transfers.findViewById(R.id.tv_right_title).performClick();
		transfers.findViewById(R.id.menu_chose_all).performClick();
		transfers.findViewById(R.id.menu_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.runStartedServices();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DaoFactory.createP2PBeanDao().findByCondition("source_type = ?", "TYPE_P2P").size());
	}

	@Test
	public void aWaitingDownloadTakesTheChannelThatFreesWhileTheOtherIsHeld() throws Exception {
		byte[] first = bytes(300000, 1);
		byte[] third = bytes(300000, 3);
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-08-01-00-00-03.mp4", first).time = 3;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-08-01-00-00-02.mp4", bytes(1800000, 2)).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-08-01-00-00-01.mp4", third).time = 1;
		CameraFiles camera = CameraFiles.start(cloud, DEV);
		NorviMexAgentV2.devicePort = camera.port();
		camera.holdAt = 600000;
		for (File old : Utils.getDeviceVideoPath().listFiles()) {
			old.delete(); // a rerun of this case starts with none of its files downloaded
		}

		DeviceFileFragment f = openCameraFiles();
		downloadSelected(f, 0, 1, 2);
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download) != null, "tasks added");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download).performClick();
		Activity transfers = AppHost.follow(f.getActivity());
		ListView list = (ListView) transfers.findViewById(R.id.lst_event);

		// two files take the two channels; when a small one ends, the waiting one takes its channel
		served("both small files done while the big one is held", () -> list.getAdapter().getCount() == 1);
		assertEquals(1800000, ((TransferInfo) list.getAdapter().getItem(0)).getTransferFile().getSize());
		File dir = Utils.getDeviceVideoPath();
		assertArrayEquals(first, Files.readAllBytes(new File(dir, "2015-08-01-00-00-03.mp4").toPath()));
		assertArrayEquals(third, Files.readAllBytes(new File(dir, "2015-08-01-00-00-01.mp4").toPath()));
		camera.holdAt = -1; // the big one ends too, and the finished transfers are deleted before the next case
		served("the big one done", () -> list.getAdapter().getCount() == 0);
		((RadioButton) transfers.findViewById(R.id.loadedRB)).setChecked(true);
		transfers.findViewById(R.id.tv_right_title).performClick();
		transfers.findViewById(R.id.menu_chose_all).performClick();
		transfers.findViewById(R.id.menu_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.runStartedServices();
	}

	/** Selects the files at the given grid positions in edit mode and confirms their deletion. */
	static void deleteOnCamera(DeviceFileFragment f, int... positions) {
		grid(f).getChildAt(positions[0]).findViewById(R.id.iv_play_flag).performLongClick();
		AppHost.idle(100);
		for (int p : positions) {
			grid(f).getChildAt(p).findViewById(R.id.iv_play_flag).performClick();
		}
		f.getView().findViewById(R.id.rl_devfile_menu_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void filesAreDeletedOnTheCameraThroughTheCloud() {
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-10-00-00.mp4", bytes(300, 1)).time = 3;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-09-00-00.mp4", bytes(300, 2)).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-08-00-00.mp4", bytes(300, 3)).time = 1;
		DeviceFileFragment f = openCameraFiles();
		deleteOnCamera(f, 0, 2);
		AppHost.until(() -> grid(f).getAdapter().getCount() == 1, "reloaded without the deleted files");
		assertEquals("2015-03-08-09-00-00.mp4", item(f, 0).getFileName());
		assertEquals(1, cloud.state.devices.cameras.get(DEV).files.size());
	}

	@Test
	public void deleteErrorCodesGiveTheirMessages() {
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-10-00-00.mp4", bytes(300, 1)).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-03-08-09-00-00.mp4", bytes(300, 2)).time = 1;
		DeviceFileFragment f = openCameraFiles();

		// 30220150: the file is in use on the camera; the list and the selection stay
		cloud.state.devices.cameras.get(DEV).busy.add("/ipc-video/2015-03-08-10-00-00.mp4");
		deleteOnCamera(f, 0);
		AppHost.until(() -> toast(R.string.file_delete_use), "in-use message");
		assertEquals(2, grid(f).getAdapter().getCount());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.menu_file).getVisibility());
		f.cancelEditMode();

		// 30220149: the file is gone from the card already; the list reloads
		cloud.state.devices.cameras.get(DEV).files.remove(1);
		deleteOnCamera(f, 1);
		AppHost.until(() -> toast(R.string.delete_fail), "delete-fail message");
		AppHost.until(() -> grid(f).getAdapter().getCount() == 1, "reloaded");
	}

	@Test
	public void aFileNotDownloadedPlaysFromTheCamera() {
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-04-01-12-00-00.mp4", bytes(4000, 1));
		DeviceFileFragment f = openCameraFiles();
		grid(f).getChildAt(0).findViewById(R.id.iv_play_flag).performClick();

		Intent play = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
		List<RecordInfo> records = (List<RecordInfo>) play.getSerializableExtra("record_list");
		assertEquals("/ipc-video/2015-04-01-12-00-00.mp4", records.get(0).getPath());
		assertEquals(4000, records.get(0).getSizeInByte());
		assertEquals(0, play.getIntExtra("current_index", -1));
		assertEquals(cloud.state.devices.cameras.get(DEV).uid, play.getStringExtra("device_uuid"));
		assertEquals(DEV, play.getStringExtra("dev_id"));
		assertEquals(MySharedPreference.getInstance().getStringValue("user_login_token"), play.getStringExtra("user_token"));
	}

	/** Selects the files at the given grid positions in edit mode and presses download. */
	static void downloadSelected(DeviceFileFragment f, int... positions) {
		grid(f).getChildAt(positions[0]).findViewById(R.id.iv_play_flag).performLongClick();
		AppHost.idle(100);
		for (int p : positions) {
			grid(f).getChildAt(p).findViewById(R.id.iv_play_flag).performClick();
		}
		f.getView().findViewById(R.id.rl_devfile_menu_left).performClick();
	}

	static boolean toast(int res) {
		return AppHost.app().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listSkipsHiddenAndEmptyFilesEndsAtTheTotalAndOffersRetryWhenTheCameraIsOffline() {
		DeviceApi.addFile(cloud, DEV, "/ipc-video/.2015-05-01-00-00-00.mp4", bytes(300, 1)).time = 3;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-05-01-00-00-01.mp4", new byte[0]).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-05-01-00-00-02.mp4", bytes(300, 2)).time = 1;
		DeviceFileFragment f = openCameraFiles();
		assertEquals(1, grid(f).getAdapter().getCount());
		assertEquals("2015-05-01-00-00-02.mp4", item(f, 0).getFileName());
		((PullToRefreshBase.OnRefreshListener2) f).onPullUpToRefresh(null);
		assertTrue(toast(R.string.no_flie_load));

		cloud.state.devices.cameras.get(DEV).online = false;
		((PullToRefreshBase.OnRefreshListener2) f).onPullDownToRefresh(null);
		AppHost.until(() -> f.getView().findViewById(R.id.rl_show_no_respond).getVisibility() == View.VISIBLE, "retry offered");
		cloud.state.devices.cameras.get(DEV).online = true;
		f.getView().findViewById(R.id.rl_show_no_respond).performClick();
		AppHost.until(() -> grid(f).getVisibility() == View.VISIBLE && grid(f).getAdapter().getCount() == 1, "listed again");
	}

	@Test
	public void downloadSkipsDownloadedAndQueuedFilesAndRetriesABusyChannel() throws Exception {
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-06-01-00-00-02.mp4", bytes(300, 1)).time = 2;
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-06-01-00-00-01.mp4", bytes(300, 2)).time = 1;
		Files.write(new File(Utils.getDeviceVideoPath(), "2015-06-01-00-00-01.mp4").toPath(), bytes(102400, 5));
		cloud.state.devices.cameras.get(DEV).busyReplies = 2;
		DeviceFileFragment f = openCameraFiles();

		downloadSelected(f, 1);
		assertTrue(toast(R.string.no_file_to_download));
		f.cancelEditMode();

		downloadSelected(f, 0);
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_download) != null, "queued after the busy replies");
		assertEquals(0, cloud.state.devices.cameras.get(DEV).busyReplies);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_download).performClick();

		downloadSelected(f, 0);
		AppHost.until(() -> toast(R.string.added_download_task), "already queued");
		assertEquals(1, DaoFactory.createP2PBeanDao().findByCondition("source_type = ?", "TYPE_P2P").size());
	}

	@Test
	public void aFailedDownloadShowsTheCameraMessageAndIsRetriedFromItsRow() throws Exception {
		byte[] data = bytes(200000, 9);
		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-07-01-00-00-00.mp4", data);
		CameraFiles camera = CameraFiles.start(cloud, DEV);
		NorviMexAgentV2.devicePort = camera.port();
		DeviceFileFragment f = openCameraFiles();
		cloud.state.devices.cameras.get(DEV).files.clear();

		downloadSelected(f, 0);
		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download) != null, "tasks added");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_download).performClick();
		Activity transfers = AppHost.follow(f.getActivity());
		ListView list = (ListView) transfers.findViewById(R.id.lst_event);
		served("failed", () -> ((TransferInfo) list.getAdapter().getItem(0)).getState() == TransferInfo.TransferState.FAIL);
		assertEquals("file not found", ShadowToast.getTextOfLatestToast());

		DeviceApi.addFile(cloud, DEV, "/ipc-video/2015-07-01-00-00-00.mp4", data);
		row(list, 0).findViewById(R.id.tv_op).performClick();
		served("retried to the end", () -> list.getAdapter().getCount() == 0);
		assertArrayEquals(data, Files.readAllBytes(new File(Utils.getDeviceVideoPath(), "2015-07-01-00-00-00.mp4").toPath()));
	}
}
