/*
 * Lists the video files stored on the selected camera in a three-column pull-to-refresh grid,
 * pages through them, and lets the user download or delete a selection or play a single file.
 * Requests go out through getDeviceManager(handler), and their replies come back as messages to
 * the handler field, which routes them to response4GetFileList, respondDeleteFile or
 * responseDownloadFile while the fragment is attached. Paging state is held in startIndex and
 * fileHadCompleted. The current device is held in mDeviceId, mUid and mSoftwareId, which
 * loadDeviceList and the device popup set before reload restarts paging at 0. A long press enters
 * edit mode and shows the action menu, cancelEditMode leaves it, and a receiver registered from
 * onStart to onStop refreshes the downloaded badges when a transfer finishes.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PBeanDao;
import com.tw.norvimex.db.P2PStatus;
import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.CustomDialog.OnCustomClickListener;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.DeleteFileResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.DownloadFileParameter;
import com.meldelin.app.ivycamera.entity.device.FileDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileListDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileModel;
import com.meldelin.app.ivycamera.entity.device.FileSortType;
import com.meldelin.app.ivycamera.entity.device.GetFileListResult;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;
import com.meldelin.app.ivycamera.layer2.RecordPlayActivity;
import com.meldelin.app.ivycamera.layer3.LLYTransferPage1;
import com.meldelin.app.ivycamera.player.ui.Mp4PlayerActivity;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.album.ImageLoader.ImageSize;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.support.P2PStatusReceiver;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase.Mode;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the menu, the download dialog buttons and the retry views, and
 * OnRefreshListener2 so that pulling down reloads from the start and pulling up fetches the next
 * page.
 */
public class DeviceFileFragment extends FileManagerFragment implements
		OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private static final String TAG = DeviceFileFragment.class.getSimpleName();
	
  
	private PullToRefreshGridView mCameraGridView;
	private DeviceFileAdapter mFileAdapter;
	private ArrayList<FileAdapterInfo> mFileList;
	/**
	 * Set by response4GetFileList when the last file of a page is the last one on the device;
	 * onPullUpToRefresh checks it and sends no further requests.
	 */
	private boolean fileHadCompleted;
	private Dialog mDialog;
	private View mLayoutMenu;
	private View mRightLayoutMenu;
	private View mLeftLayoutMenu;
	private Activity mActivity;
	
	private ViewGroup mRlDevFile;// 右上角的选择设备View
	private TextView btnDeviceFile;// 根据选中的设备修改本View的文字显示

	private CustomDialog mCustomDialog;
	// 删除文件返回的ResultCode
	private static final String DELETE_SUCCESS = "0";
	/**
	 * These two codes are passed to responseMsgAndShowError in respondDeleteFile, and are then
	 * matched against the DeleteFileResult code together with DELETE_SUCCESS.
	 */
	private static final String DELETE_FAILURE = "30220149";
	private static final String DELETE_PLAYING = "30220150";

	private ListView mDevAliasList;
	private DeviceAliasListAdapter mAliasListAdapter;
	/**
	 * Device names in the same order as devList, so a single index (currentPosition or a popup
	 * position) selects both the name and the device.
	 */
	private ArrayList<String> mAliasList;
	private PopupWindow popupWindow;

	private ImageView mIvNofile;
	private int mColumnWidth;
	private ImageView ivDeviceFile;// 右上角设备名字旁边的图片
	/**
	 * loadDeviceList overwrites this whenever the local database returns at least one device; with
	 * no devices, requests go out with this initial value.
	 */
	private String mDeviceId = "80f744379667443e82095146fb9d6d3b";
	private String mUid = "";
	private ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();
	/**
	 * -1 means no device has been chosen yet; loadDeviceList moves it to 0, and clickLocalFile
	 * only sends the alias when it is above -1.
	 */
	private int currentPosition = -1;
	private String mSoftwareId;
	/**
	 * Receives the device manager replies. When the fragment is no longer added, it only dismisses
	 * the progress dialog and drops the message, so the response methods, which use getString and
	 * views, do not run. Message codes other than the three below are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			if (!DeviceFileFragment.this.isAdded()) {
				dismissDialog();
				return;
			} else {
				switch (msg.what) {
				case 1007:
					// 获取文件
					response4GetFileList(msg);
					break;
				case 1037:
					// 删除
					respondDeleteFile(msg);
					break;
				case 1035:
					// 下载
					responseDownloadFile(msg);
					break;
				}
			}
		};
	};
	/**
	 * Index of the first file in the next page request. reload sets it to 0, and
	 * response4GetFileList advances it past the last fs_id it received.
	 */
	private int startIndex = 0;

	private View cacheView;

	/**
	 * Builds the grid, menu, popup and delete dialog once, then loads the device list and the
	 * first page. The order matters: initPopUpwindow must create mDevAliasList, and the device
	 * label views must be found, before loadDeviceList sets the adapter and the label text.
	 * loadData then uses the mDeviceId that loadDeviceList chose.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cacheView = super.onCreateView(inflater, container, savedInstanceState);
		// If the popup already exists, setup was done by an earlier call. The view from super is
		// returned without creating new adapters or listeners, which keeps the existing mFileList
		// and paging state.
		if (popupWindow != null) {
			return cacheView;
		}

		View menu = inflater.inflate(R.layout.file_mg_menu, null);
		addMenu(menu);

		mCameraGridView = getPullToRefreshGridView();
		mFileList = new ArrayList<FileAdapterInfo>();
		// 重新计算列宽
		mColumnWidth = ActivityUtil.calcGridViewColumnWidth(3);
		LogUtil.d(TAG, "cell width: " + mColumnWidth);

		// Thumbnails are requested as squares one column wide, so each grid cell shows an image of
		// its own width.
		ImageSize displaySize = new ImageSize(mColumnWidth, mColumnWidth);
		mFileAdapter = new DeviceFileAdapter(getActivity(), mFileList,
				displaySize, longClickListener, clickLisenter,
				clickListenrPlay, checkChangeListener);

		mLayoutMenu = cacheView.findViewById(R.id.menu_file);
		mRightLayoutMenu = cacheView
				.findViewById(R.id.rl_devfile_menu_right);
		mLeftLayoutMenu=cacheView.findViewById(R.id.rl_devfile_menu_left);
		mRlDevFile = (ViewGroup) cacheView.findViewById(R.id.rl_devfile_file);
		btnDeviceFile = (TextView) cacheView
				.findViewById(R.id.btn_device_file);
		ivDeviceFile = (ImageView) cacheView
				.findViewById(R.id.iv_icon_devfile);
		mIvNofile = (ImageView) cacheView.findViewById(R.id.iv_icon_no_file);

		mLeftLayoutMenu.setOnClickListener(this);
		mRightLayoutMenu.setOnClickListener(this);
		getReryView().setOnClickListener(this);
		mIvNofile.setOnClickListener(this);
		// Grid视图
		mCameraGridView.getRefreshableView().setNumColumns(3);
		mCameraGridView.setMinimumWidth(mColumnWidth);
		// The grid is kept at least 70% of the display height, for example 1344 pixels on a
		// 1920-pixel-high display.
		mCameraGridView.setMinimumHeight((int) (getActivity()
				.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
		mCameraGridView.setAdapter(mFileAdapter);
		mCameraGridView.setMode(Mode.BOTH);
		mCameraGridView.setOnRefreshListener(this);
		mCameraGridView.setFocusable(true);
		mCameraGridView.setClickable(true);
		setDevBtnFileStyle();
		initPopUpwindow();
		createVerifyDialog();
		loadDeviceList();
		loadData(true);
		return cacheView;
	}

	private DeviceFileAdapter getFileListAdapter() {
		return mFileAdapter;
	}

	/*  SDCard卡中视频的 点击图片 进入编辑模式 长按监听器 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		// Only the first long press changes state, turning on checkboxes, hiding the tab host and
		// showing the menu. Returning false reports the long press as not consumed.
		@Override
		public boolean onLongClick(View v) {
			//进入CheckBox状态
			if (!mFileAdapter.isEditMode()) {
				mFileAdapter.updateEditMode(true);
				sendHideTabhostBroadCast();
				getHandler().sendEmptyMessage(2);
				mLayoutMenu.setVisibility(View.VISIBLE);
				mFileAdapter.notifyDataSetChanged();
			}
			return false;
		}
	};

	/* 点击摄像机视频 播放点击监听器 */
	private OnClickListener clickListenrPlay = new OnClickListener() {

		// In edit mode the tap toggles the selection of the item whose mFileList index is stored
		// as the view's content description. Outside edit mode it plays the FileAdapterInfo held
		// in the view's tag.
		@Override
		public void onClick(View v) {
			if (mFileAdapter.isEditMode()) {
				int position = Integer.valueOf(v.getContentDescription()
						.toString());
				mFileList.get(position).setSelected(
						!mFileList.get(position).isSelected());
				mFileAdapter.notifyDataSetChanged();
			} else {
				enterRecordPlay((FileAdapterInfo) v.getTag());
			}
		}
	};

	/*SDCard卡中视频点图片之后 点击监听器*/
	private OnClickListener clickLisenter = new OnClickListener() {

		// Outside edit mode a tap on the image does nothing. In edit mode it toggles selection in
		// the same way as clickListenrPlay.
		@Override
		public void onClick(View v) {
			if (!mFileAdapter.isEditMode()) {
			} else {
				int position = Integer.valueOf(v.getContentDescription()
						.toString());
				mFileList.get(position).setSelected(
						!mFileList.get(position).isSelected());
				mFileAdapter.notifyDataSetChanged();
			}

		}
	};

	/*SDCard卡中视频点图片之后 选择框监听器*/
	private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

		// Copies the checkbox state into the FileAdapterInfo in the button's tag. It also installs
		// a click listener that redraws the grid, replacing any listener set by an earlier change.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			FileAdapterInfo fileInfo = (FileAdapterInfo) buttonView.getTag();
			fileInfo.setSelected(isChecked);
			buttonView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 更新数据
					mFileAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Requests the window from startIndex to startIndex + 14 of /ipc-video, sorted by time (for
	 * example 0 to 14 for the first page, then onward from the last fs_id + 1). The reply arrives
	 * at handler and is handled by response4GetFileList.
	 */
	private void loadData(boolean isShowDialog) {
		if (isShowDialog) {
			showDialog(getString(R.string.refresh_data));
		}
		getDeviceManager(handler).getFileList("/ipc-video",
				mDeviceId, startIndex, startIndex + 14, false,
				FileSortType.SORT_BY_TIME);
	}

	/** 处理获取文件的消息  */
	protected boolean response4GetFileList(Message msg) {
		// On an error reply the refresh spinner and dialog are stopped, edit mode ends and the
		// retry view is shown, leaving the current list as it was.
		if (!responseMsgAndShowError(msg)) {
			mCameraGridView.onRefreshComplete();
			dismissDialog();
			cancelEditMode();
			showRetryView();
			return false;
		}
		LogUtil.d(TAG, "response4GetFileList");
		mCameraGridView.onRefreshComplete();
		GetFileListResult r = (GetFileListResult) msg.obj;
		if (r == null) {
			LogUtil.e(TAG, "Server return is null (GetFileListResult)");
			showMessage(R.string.no_data_please_retry);
			showRetryView();
			mFileList.clear();
			mFileAdapter.notifyDataSetChanged();
			getFileListAdapter().updateEditMode(false);
			dismissDialog();
			return false;
		}

		List<FileModel> list = r.getList();
		// An empty page clears the whole grid, even on a later page, and shows the retry view.
		if (list == null || list.isEmpty()) {
			LogUtil.d(TAG, "llNoFiles == ");
			mFileList.clear();
			mFileAdapter.notifyDataSetChanged();
			getFileListAdapter().updateEditMode(false);
			showRetryView();
			dismissDialog();
			return false;
		}

		LogUtil.d(TAG, "list siez: " + list.size());
		// Update File List
		if (startIndex == 0) {
			// Only a first page replaces the list; later pages are appended to what is already
			// shown.
			mFileList.clear();
		}

		// The device numbers files from 0, so the page is the last one when its final fs_id + 1
		// equals the total. For example, with a total of 20, a page ending at fs_id 19 gives 20
		// and marks the list complete.
		if (list.get(list.size() - 1).getFs_id() + 1 == r.getTotal()) {
			fileHadCompleted = true;
		} else {
			fileHadCompleted = false;
		}

		showNoFiles(true);
		for (FileModel file : list) {
			// startIndex moves to one past the fs_id of the last file received, kept or not, and
			// this is the start of the next page request.
			startIndex = file.getFs_id() + 1;
			// 过滤掉 以点"."开头的和大小为0的
			if (file.getFilename().startsWith(".") || file.getSize() <= 0) {
				continue;
			}
			FileAdapterInfo f = new FileAdapterInfo();
			f.setFileType(IPCFileType.DEVICE_VIDEO);
			f.setFilePath(file.getPath());
			f.setLastUpdateTime(file.getMtime());
			f.setDisplayName(ActivityUtil.changePath2DisplayName(file.getPath()));
			f.setFileName(changePath2FileName(file.getPath()));
			f.setSize(file.getSize());
			f.setFs_id(file.getFs_id());
			mFileList.add(f);

		}

		// A device file counts as downloaded when a local video has the same file name. Every
		// listed item is compared with every local video, so the cost grows with the product of
		// the two counts.
		ArrayList<FileAdapterInfo> localVideo = getLocalVideo();
		for (FileAdapterInfo info : mFileList) {
			for (FileAdapterInfo info2 : localVideo) {
				if (info2.getFileName().equals(info.getFileName())) {
					info.setDownloaded(true);
				}
			}
		}

		getFileListAdapter().updateEditMode(false);
        dismissDialog();
		mFileAdapter.notifyDataSetChanged();
		return true;
	}

	/**处理下载文件的消息*
	 * @param msg
	 */
	private void responseDownloadFile(Message msg) {
		LogUtil.d(TAG, "responseDownloadFile");
		if (!responseMsgAndShowError(msg)) {
			dismissDialog();
			cancelEditMode();
			return;
		}
		dismissDialog();
		FileListDownloadTask taskList = (FileListDownloadTask) msg.obj;
		// A missing or empty task list is reported as a failed add, except when the result message
		// equals the added_download_task string; in that case that string is shown and edit mode
		// ends.
		if (taskList.getTaskList() == null || taskList.getTaskList().isEmpty()) {
			// 如果添加下载任务返回的是任务已经添加
			if (msg.obj instanceof ResponseResult) {
				ResponseResult r = (ResponseResult) msg.obj;
				if (getString(R.string.added_download_task).equals(
						r.getResultMsg())) {
					dismissDialog();
					showMessage(R.string.added_download_task);
					cancelEditMode();
					return;
				}
			}
			showMessage(R.string.add_download_task_fail);
			LogUtil.d(TAG, "add download task failed");
			return;
		}

		createDownloadDialog();// 显示前往下载任务列表的对话框
		// Each returned task is started with ACTION_START through TaskExecutor.
		for (FileDownloadTask task : taskList.getTaskList()) {
			TaskExecutor.startP2PTask(P2PAction.ACTION_START, task);
		}
	}

	/***
	 * 外部调用下拉刷新功能
	 * 例如本地点击右上角下拉图片弹开DeviceList之后点击选择设备之后需要刷新
	 * **/
	public void reload(boolean isShowDialog) {
		startIndex = 0;
		loadData(isShowDialog);
	}

	/**
	 * Dispatches by view id: the two buttons of the download dialog, the download and delete menu
	 * items, the local and device buttons, and the retry view.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick");
		switch (v.getId()) {
		case R.id.tv_ok_download:
			mDialog.dismiss();
			cancelEditMode();
			getHandler().sendEmptyMessage(1);
			break;
		case R.id.tv_check_download:
			mDialog.dismiss();
			pageManager.startLayer3Page(LLYTransferPage1.class, null);
			break;
		case R.id.rl_devfile_menu_left:
			// 下载
			downloadFile();
			break;
		case R.id.rl_devfile_menu_right:
			// 删除
			deleteFile();
			break;
		case R.id.btn_local_file:
			// 点击"本地"按钮, 转入下一个界面
			this.clickLocalFile();
			break;
		case R.id.rl_devfile_file:
			// 点击"设备" 选择设备按钮, 弹出对话框
			this.clickDevFile();
			break;
		case R.id.rl_show_no_respond:
			// 重试
			retry();
			break;
		default:
			break;
		}
	}

	// 下载 已经下载的不下载
	private void downloadFile() {
		ArrayList<FileAdapterInfo> list = mFileAdapter.getSelectedFileList();
		LogUtil.d(TAG, "list.size()" + list.size());
		boolean flag = false;
		ArrayList<DownloadFileParameter> downloadList = new ArrayList<DownloadFileParameter>();
		for (int i = 0; i < list.size(); i++) {
			DownloadFileParameter param = new DownloadFileParameter();
			param.setDeviceId(mDeviceId);
			param.setDownloadFilePath(list.get(i).getFilePath());
			param.setLocalFilePath(GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH
					+ "/" + changePath2FileName(list.get(i).getFilePath()));
			param.setFileSize(list.get(i).getSize());
			param.setP2pUid(mUid);
			if (list.get(i).isDownloaded()) {
				flag = true;
			} else {
				downloadList.add(param);
				flag = false;
			}
		}
		if (downloadList.isEmpty() && flag) {
			showMessage(R.string.no_file_to_download);
		} else {
			LogUtil.d(TAG, "downLoad  begin");
			if (downloadList.size() > 0) {
				getDeviceManager(handler).downloadFileList(downloadList);
				showDialog(getResources().getString(R.string.file_task_adding));
				LogUtil.d(TAG, "download end");
			} else {
				showMessage(R.string.nothing_selected);
				LogUtil.d(TAG, "nothing is selected");
			}
		}

	}

	// 删除
	private void deleteFile() {
		ArrayList<FileAdapterInfo> list = mFileAdapter.getSelectedFileList();
		ArrayList<String> targetPathList = new ArrayList<String>();
		for (FileAdapterInfo info : list) {
			targetPathList.add(info.getFilePath());
		}

		if (list.size() > 0) {
			mCustomDialog.show(1, "", getString(R.string.delete_choice_task));// 提示框显示

		} else {
			showMessage(R.string.nothing_selected);
			LogUtil.d(TAG, "nothing is selected");
		}
	}

	// 添加下载成功提示框
	private void createDownloadDialog() {
		mDialog = new Dialog(getActivity(), R.style.theme_dialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_alert_add_download, null);
		mDialog.setContentView(view);
		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok_download);
		TextView tvCheck = (TextView) view.findViewById(R.id.tv_check_download);
		tvOk.setOnClickListener(this);
		tvCheck.setOnClickListener(this);
		mDialog.show();
	}

	/**
	 * Returns the text after the last slash: "/ipc-video/a.mp4" gives "a.mp4". A path with no
	 * slash gives lastIndexOf -1, so the whole string is returned.
	 */
	private String changePath2FileName(String path) {
		String temp = path;
		int index = temp.lastIndexOf("/");
		return temp.substring(index + 1);
	}

	/* 下拉刷新 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "onPullDownToRefresh");
		reload(false);
		cancelEditMode();
	}

	/* 上拉加载更多 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "onPullUpToRefresh");
		cancelEditMode();
		getHandler().sendEmptyMessage(1);
		if (!fileHadCompleted) {
			loadData(false);
		}else {
			showMessage(R.string.no_flie_load);
			mCameraGridView.onRefreshComplete();
		}

	}

	/** 退出编辑状态 */
	public void cancelEditMode() {
		if (mFileAdapter.isEditMode()) {
			// 通知父activity显示tabhost
			sendShowTabhostBroadCast();
			mFileAdapter.setSelectAll(false);
			LogUtil.d(TAG, "setSelecteAll is false");
			mFileAdapter.updateEditMode(false);
			mLayoutMenu.setVisibility(View.GONE);
			getHandler().sendEmptyMessage(1);
		}
	}

	/** 全选/取消全选 */
	public void selectedAll() {
		if (mFileAdapter.getSelectedFileList().size() < mFileAdapter.getCount()) {
			mFileAdapter.setSelectAll(true);
		} else {
			mFileAdapter.setSelectAll(false);
		}

	}

	/**
	 * Plays the local copy when the item is marked downloaded and some file in the device video
	 * directory has an absolute path containing the name as a substring. Otherwise it streams the
	 * recording through RecordPlayActivity, using a one-item RecordInfo list, the current device's
	 * uid, id and software id, and the stored login token. The byte size is cast to int for
	 * RecordInfo.
	 */
	private void enterRecordPlay(FileAdapterInfo fileInfo) {
		// 找文件名称
		int index = fileInfo.getFilePath().lastIndexOf("/");
		String filename = fileInfo.getFilePath().substring(index+1);
		boolean flag = false;
		File root = Utils.getDeviceVideoPath();
		if (root != null) {
			File[] nameArray = root.listFiles();
			for (File file : nameArray) {
				if (file.getAbsolutePath().contains(filename)) {
					flag = true;
					break;
				}
			}
		}

		if (fileInfo.isDownloaded() && flag) {
			String path = Utils.getDeviceVideoPath() + File.separator
					+ filename;
			LogUtil.d("filepath=" + path);
			// 通过Application启动activity需要添加 FLAG_ACTIVITY_NEW_TASK 标识
			Intent intent = new Intent(getActivity(), Mp4PlayerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("file_path", path);
			IPCApplication.getInstance().startActivity(intent);
		} else {
			List<RecordInfo> mHistoryData = new ArrayList<RecordInfo>();
			RecordInfo info = new RecordInfo();
			info.setFs_id(fileInfo.getFs_id());
			info.setPath(fileInfo.getFilePath());
			info.setSizeInByte((int) fileInfo.getSize());
			mHistoryData.add(info);
			String token = MySharedPreference.getInstance().getStringValue(
					"user_login_token");
			RecordPlayActivity.startActivityWithData(getActivity(),
					mHistoryData, 0, mUid, false, mDeviceId, mSoftwareId,
					token);
		}

	}

	/** 获取 已经下载的视频 */
	@SuppressWarnings("unused")
	private List<P2PBean> getDownloadedFileList() {
		P2PBeanDao p2pDao = DaoFactory.createP2PBeanDao();
		String where = "source_type = "
				+ SourceType.TYPE_P2P + " and "
				+ "status = '"
				+ P2PStatus.STATUS_FINISH + "'" + " and "
				+ "dev_id = '" + mDeviceId
				+ "'";
		LogUtil.d(TAG, "where  -> " + where);
		List<P2PBean> p2pList = p2pDao.findByCondition(where);

		LogUtil.d(TAG, "getDownloadedFileList() ");
		LogUtil.d(TAG, "p2pList.size() " + p2pList.size());
		for (P2PBean bean : p2pList) {
			LogUtil.d(TAG, "bean " + bean.getSource_name());
			LogUtil.d(TAG, "bean " + bean.getSource());
		}

		return p2pList;
	}

	/**
	 * Called when a transfer finishes; it recomputes the downloaded badges of the whole list
	 * rather than only the finished file.
	 */
	private void fileFinishDownload(String filePath) {
		LogUtil.d(TAG, "downloaded filePath -> " + filePath);
		updateView();

	}

	private BroadcastReceiver mDownloadReceiver;

	/**
	 * Reacts only to tasks whose bean has the P2P source type, and of the task events only the
	 * finish event does any work.
	 */
	class FileTransport extends P2PStatusReceiver {

		@Override
		protected boolean check(P2PActionStatus action, P2PTask task, Bundle data) {
			return SourceType.TYPE_P2P == task.getP2PBean().getSourceType();
		}

		@Override
		protected void onTaskStart(P2PTask task) {

		}

		@Override
		protected void onTaskProgress(int progress, P2PTask task,
				int speedByByte) {

		}

		@Override
		protected void onTaskPause(P2PTask task) {

		}

		@Override
		protected void onTaskFail(P2PTask task, int errorCode, String errorMsg) {

		}

		@Override
		protected void onTaskFinsh(P2PTask task) {
			fileFinishDownload(task.getSourcePath());
		}
		
	}

	/**
	 * Registers the transfer receiver here, and onStop unregisters it, so the two calls stay
	 * paired across each visible period. It then refreshes badges for files downloaded while the
	 * fragment was stopped and reloads the device list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mDownloadReceiver = new FileTransport();
		IntentFilter filter = new IntentFilter();
		filter.addAction(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
		getActivity().registerReceiver(mDownloadReceiver, filter);
		updateView();
		// 当activity退到后台再返回时就不是编辑状态了,所以点全选之类的功能是无法用的.
		cancelEditMode();
		loadDeviceList();

		getHandler().sendEmptyMessage(1);
	}



	/**
	 * Stops a spinner that is still running, because a reply that arrives after the fragment
	 * detaches will not reach response4GetFileList's completion path.
	 */
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mDownloadReceiver);
		if (mCameraGridView.isRefreshing()) {
			mCameraGridView.onRefreshComplete();
		}

	}

	/** 删除文件之后返回消息的处理方法 */
	private void respondDeleteFile(Message msg) {
		
		String[] params = new String[2];
		params[0] = DELETE_PLAYING;
		params[1] = DELETE_FAILURE;
		if (!responseMsgAndShowError(msg,true,params)) {
			dismissDialog();
			cancelEditMode();
			return;
		}
		DeleteFileResult result = (DeleteFileResult) msg.obj;
		if (result.getResultCode().equals(DELETE_SUCCESS)) {
			getHandler().sendEmptyMessage(1);
			reload(false);
			//删除文件成功之后 退出编辑状态
			cancelEditMode();
			dismissDialog();
			LogUtil.d(TAG, "respondDeleteFile");
		}else if (result.getResultCode().equals(DELETE_PLAYING)) {
			dismissDialog();
			showMessage(R.string.file_delete_use);
		}else if (result.getResultCode().equals(DELETE_FAILURE)) {
			getHandler().sendEmptyMessage(1);
			reload(false);
			//删除文件失败之后 也退出编辑状态
			cancelEditMode();
			dismissDialog();
			showMessage(R.string.delete_fail);
		}
	}

	/**
	 * When a device is chosen and names exist, it sends the device name with what = 4368 to the
	 * host handler, cut to 3 characters in a Chinese locale or 6 otherwise ("Backyard" becomes
	 * "Backya"). The tab host broadcast at the end is skipped by the early return taken when the
	 * name list is empty.
	 */
	@Override
	protected void clickLocalFile() {
		Message msg = getHandler().obtainMessage();
		if (currentPosition > -1) {
			if (mAliasList == null || mAliasList.isEmpty()) {
				super.clickLocalFile();
				return;
			}
			String alias = mAliasList.get(currentPosition);
			if (Utils.isChinese()) {
				if (alias.length() > 3) {
					alias = alias.substring(0, 3);
				}
				
			}else {
				if (alias.length() > 6) {
					alias = alias.substring(0, 6);
				}
			}
			
			msg.obj = alias;
			msg.what = 4368;
			dismissPopupWindow();
			getHandler().sendMessage(msg);
		}else{
			super.clickLocalFile();
		}

		sendShowTabhostBroadCast();
	}

	/**
	 * Ignored while the popup is showing or when there are no device names. The popup opens
	 * shifted left by a third of the anchor width, and the window is dimmed to half alpha until
	 * the dismiss listener restores it.
	 */
	@Override
	protected void clickDevFile() {
		LogUtil.d(TAG, "clickDev");
		if (popupWindow.isShowing() || mAliasList.isEmpty()) {
			return;
		}
		popupWindow.showAsDropDown(mRlDevFile, -mRlDevFile.getWidth() / 3, 0);
		LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = 0.5f;
		getActivity().getWindow().setAttributes(params);
	}

	/**
	 * Creates the device popup once. Item taps go to itemOnClickListener, and dismissing the popup
	 * sets the host window alpha back to 1.0 through the activity given to newInstance, when one
	 * was given.
	 */
	private void initPopUpwindow() {
		popupWindow = new PopupWindow();
		// 获取自定义布局文件device_list_popupwindow.xml的视图
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.device_list_popupwindow, null);
		mDevAliasList = (ListView) contentView
				.findViewById(R.id.device_alias_list);
		mDevAliasList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemOnClickListener(parent, view, position, id);
			}

		});
		popupWindow.setContentView(contentView);
		// 设置popupwindow里面的listview点击不消失 ， 点击事件好使
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (getFragmentActivity() != null) {
					LayoutParams params = ((Activity) getFragmentActivity())
							.getWindow().getAttributes();
					params.alpha = 1.0f;
					((Activity) getFragmentActivity()).getWindow()
							.setAttributes(params);
				}

			}
		});
	}

	/** 填充设备列表 */
	private void loadDeviceList() {
		LogUtil.d(TAG, "load Device List");
		devList = getLocalDBManager().getDeviceList();
		mAliasList = getDeviceNameList(devList);
		if (devList != null && devList.size() != 0) {
			ivDeviceFile.setVisibility(View.VISIBLE);
			// The first device is chosen by default. A position picked from the popup is kept
			// across later calls while it is still within the list.
			if (-1 == currentPosition || currentPosition >= devList.size()) {
				currentPosition = 0;
			}
			setDevfileText(currentPosition, mAliasList);
			mDeviceId = devList.get(currentPosition).getDev_id();
			mUid = devList.get(currentPosition).getUid();
			mSoftwareId = devList.get(currentPosition).getSoftware_ver_id();
			mAliasListAdapter = new DeviceAliasListAdapter(mAliasList,getActivity());
			mDevAliasList.setAdapter(mAliasListAdapter);
		} else {
			btnDeviceFile.setText(R.string.camera);
			showRetryView();
		}
	}

	public void dismissPopupWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The popup position indexes devList and mAliasList alike. It switches all three device
	 * fields, remembers the position for later loadDeviceList calls, and reloads from index 0 with
	 * the progress dialog.
	 */
	private void itemOnClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		mDeviceId = devList.get(position).getDev_id();
		mUid = devList.get(position).getUid();
		mSoftwareId = devList.get(position).getSoftware_ver_id();
		setDevfileText(position, mAliasList);
		currentPosition = position;
		reload(true);
		dismissPopupWindow();
	};

	public boolean isShowingPopwindow() {
		return popupWindow.isShowing();
	}

	private void retry() {
		reload(true);
	}

	/**
	 * The host handler given here is the one getHandler returns, which receives this fragment's
	 * empty messages 1 and 2 and the 4368 alias message. The activity is used to restore window
	 * alpha when the popup closes.
	 */
	public static final DeviceFileFragment newInstance(Handler handler,
			final Activity context) {
		DeviceFileFragment devFileFragment = new DeviceFileFragment();
		devFileFragment.setHandler(handler);
		devFileFragment.setContext(context);
		return devFileFragment;
	}

	/** 创建删除提示框 */
	private void createVerifyDialog() {
		mCustomDialog = new CustomDialog(getActivity());
		mCustomDialog.setOnCustomClickListener(new OnCustomClickListener() {

			@Override
			public void onCustomClick(int id, boolean ok) {
				if (ok) {
					ArrayList<FileAdapterInfo> list = mFileAdapter
							.getSelectedFileList();
					ArrayList<String> targetPathList = new ArrayList<String>();
					for (FileAdapterInfo info : list) {
						targetPathList.add(info.getFilePath());
					}

					if (list.size() > 0) {
						getDeviceManager(handler).deleteFile(mDeviceId,
								 targetPathList);
						 showDialog(getResources().getString(R.string.file_deleting));
					} else {
						showMessage(R.string.nothing_selected);
						LogUtil.d(TAG, "nothing is selected");
					}
				}

			}
		});

	}

	/*获取本地视频*/
	private ArrayList<FileAdapterInfo> getLocalVideo() {
		ArrayList<FileAdapterInfo> list = ActivityUtil
				.getLocalPictureAndVideoList();
		ArrayList<FileAdapterInfo> newList = new ArrayList<FileAdapterInfo>();
		for (FileAdapterInfo info : list) {
			if (IPCFileType.DEVICE_VIDEO == info.getFileType()
					|| IPCFileType.LOCAL_VIDEO == info.getFileType()) {
				newList.add(info);
			}
		}
		return newList;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void setContext(Activity context) {
		mActivity = context;
	}

	private Context getFragmentActivity() {
		return mActivity;
	}

	/**
	 * Recomputes each item's downloaded flag by matching file names against local videos and
	 * repaints only the cells whose flag changed. An item that was downloaded but whose file is no
	 * longer found loses its badge, and an item not yet marked gains one as soon as a match is
	 * found.
	 */
	private void updateView() {
		ArrayList<FileAdapterInfo> localVideo = getLocalVideo();
		for (int i = 0; i < mFileList.size(); i++) {
			boolean isNeedRefresh = false;
			if (mFileList.get(i).isDownloaded()) {
				isNeedRefresh = true;
				mFileList.get(i).setDownloaded(false);

				for (FileAdapterInfo info2 : localVideo) {
					if (mFileList.get(i).getFileName().equals(info2.getFileName())) {
						isNeedRefresh = false;
						mFileList.get(i).setDownloaded(true);
						break;
					}
				}
				if (isNeedRefresh) {
					partUpdateView(i);
				}
			} else {
				for (FileAdapterInfo info2 : localVideo) {
					if (mFileList.get(i).getFileName().equals(info2.getFileName())) {
						mFileList.get(i).setDownloaded(true);
						partUpdateView(i);
					}
				}
			}
		}
	}

	/**
	 * Repaints the downloaded badge only for positions on screen, from first to last visible
	 * inclusive. The child index is the position minus the first visible position: with the first
	 * visible cell at 6, position 8 maps to child 2.
	 */
	private void partUpdateView(int index) {

		int firstPosition = mCameraGridView.getRefreshableView()
				.getFirstVisiblePosition();

		int lastPostion = mCameraGridView.getRefreshableView()
				.getLastVisiblePosition();

		if (index > firstPosition - 1 && index < lastPostion + 1) {

			DeviceFileAdapter.ViewHolder holder = (DeviceFileAdapter.ViewHolder) mCameraGridView
					.getRefreshableView().getChildAt(index - firstPosition)
					.getTag();
			if (mFileList.get(index).isDownloaded()) {
				holder.tv_downloaded.setVisibility(View.VISIBLE);
			} else {
				holder.tv_downloaded.setVisibility(View.GONE);
			}
		}else {
			return;
		}

	}
}
