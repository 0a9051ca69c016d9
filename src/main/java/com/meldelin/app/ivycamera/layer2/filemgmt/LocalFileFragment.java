/*
 * Shows the locally stored pictures and videos in a three-column pull-to-refresh grid. It lets the
 * user open an item, or long-press to enter an edit mode for multi-select deletion. Each load
 * passes the raw file list through sortListByTime, which keeps only names matching checkeFileName,
 * gives each a "yyyy/MM/dd HH:mm" display name and orders them newest first. After onCreateView
 * builds the adapter, onStart, onRefresh, retry and the delete dialog clear and refill the same
 * list object instead of replacing it, then notify the adapter. Edit-mode entry and exit also hide
 * or show the tab host and post messages 3 and 0 to the handler supplied through newInstance.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.CustomDialog.OnCustomClickListener;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;
import com.meldelin.app.ivycamera.player.ui.Mp4PlayerActivity;
import com.meldelin.app.ivycamera.player.ui.VideoPlayerActivity;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.album.ImageLoader.ImageSize;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase.Mode;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalFileFragment extends FileManagerFragment implements OnClickListener,
		OnRefreshListener<GridView> {

	private static final String TAG = LocalFileFragment.class.getSimpleName();

	/**
	 * Root view returned by the superclass; it is kept so its child views can be looked up and it
	 * can be returned again.
	 */
	private View cacheView;

	/** gridview */
	private PullToRefreshGridView mCameraGridView;

	/** gridview 列表 */
	private LocalFileAdapter mListAdapter;

	/** 本地文件菜单 */
	private View mLayoutMenu;

	/** 删除文件菜单 */
	private View mdelLayoutMenu;

	/** 是否删除文件对话框 */
	private CustomDialog mDelDialog;

	/** 是否点击播放按钮标志 */
	public boolean isClickPlayBtnFlag = false;

	/** 摄像机文件按钮 */
	private TextView btnDeviceFile;

	private ImageView ivDeviceFile;

	/**
	 * Pixel width of one grid cell for three columns; it is also used as both sides of the square
	 * thumbnail size.
	 */
	private int mColumnWidth;

	/**
	 * Shared backing list handed to the adapter; after onCreateView it is only cleared and
	 * refilled, never reassigned.
	 */
	private ArrayList<FileAdapterInfo> list = new ArrayList<FileAdapterInfo>();
	
	/**
	 * 长按事件监听器
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// Only the first long press changes state; further long presses while already editing
			// do nothing.
			if (!mListAdapter.isEditMode()) {
				mListAdapter.updateEditMode(true);
				LocalFileFragment.this.sendHideTabhostBroadCast();
				getHandler().sendEmptyMessage(3);
				mLayoutMenu.setVisibility(View.VISIBLE);
			}
			// Returning false leaves the event unconsumed, so the framework may also deliver a
			// click on release, which in edit mode toggles that item.
			return false;
		}
	};

	/**
	 * 本地文件列表项播放按钮点击监听器
	 */
	private OnClickListener clickListenrPlay = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListAdapter.isEditMode()) {
				// The adapter must store the item's position as a decimal string in the content
				// description; any other text makes Integer.valueOf throw.
				int position = Integer.valueOf(v.getContentDescription()
						.toString());

				list.get(position)
						.setSelected(!list.get(position).isSelected());
				mListAdapter.partUpdateView(position);
			} else {
				// Outside edit mode the tag must hold the FileAdapterInfo of the cell.
				enterPlay((FileAdapterInfo) v.getTag());
			}
		}
	};
	
	/**
	 * 本地文件列表项(图片和影视部分)点击监听器
	 */
	private OnClickListener clickLisenter = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListAdapter.isEditMode()) {
				int position = Integer.valueOf(v.getContentDescription()
						.toString());
				list.get(position)
						.setSelected(!list.get(position).isSelected());
				mListAdapter.partUpdateView(position);
			}
		}
	};

	/**
	 * check 监听器
	 */
	private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			FileAdapterInfo fileInfo = (FileAdapterInfo) buttonView.getTag();

			fileInfo.setSelected(isChecked);
			// Selection is already stored above; the cell's refresh is attached as a click
			// listener, so the redraw happens on the next click of that button, replacing any
			// earlier listener.
			final int position = Integer.valueOf(buttonView
					.getContentDescription().toString());
			buttonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mListAdapter.partUpdateView(position);
				}
			});
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cacheView = super.onCreateView(inflater, container, savedInstanceState);
		// An existing adapter means setup has already run for this fragment instance, so the view
		// is returned as is and nothing is built twice.
		if (mListAdapter != null) {
			return cacheView;
		}
		View menu = LayoutInflater.from(getActivity()).inflate(
				R.layout.file_local_menu, null);
		addMenu(menu);

		mLayoutMenu = cacheView.findViewById(R.id.menu_file);
		mdelLayoutMenu = cacheView.findViewById(R.id.dev_local_delete);
		btnDeviceFile = (TextView) cacheView.findViewById(R.id.btn_device_file);
		ivDeviceFile = (ImageView) cacheView.findViewById(R.id.iv_icon_devfile);

		ivDeviceFile.setImageResource(R.drawable.icon_shexiangtou_xiala_pre);
		
		mdelLayoutMenu.setOnClickListener(this);
		
		// 图片和影视文件列表
		list = ActivityUtil.getLocalPictureAndVideoList();
		list = sortListByTime(list);
		
		// cell的宽度
		mColumnWidth = ActivityUtil.calcGridViewColumnWidth(3);
		
		LogUtil.d(TAG, "cell width: " + mColumnWidth);
		// Square decode size for thumbnails, for example 360 by 360 when each column is 360 pixels
		// wide.
		ImageSize displaySize = new ImageSize(mColumnWidth, mColumnWidth);

		mListAdapter = new LocalFileAdapter(getActivity(), list, displaySize,
				longClickListener, clickLisenter, clickListenrPlay,
				checkChangeListener);

		mCameraGridView = this.getPullToRefreshGridView();
		mCameraGridView.getRefreshableView().setNumColumns(3);
		mCameraGridView.setMinimumWidth(mColumnWidth);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// A minimum height of the full screen height keeps the grid at least one screen tall even
		// with few items.
		mCameraGridView.setMinimumHeight(metric.heightPixels);

		// The pull gesture is turned off, so onRefresh is not started by dragging.
		mCameraGridView.setMode(Mode.DISABLED);
		mCameraGridView.setAdapter(mListAdapter);
        mCameraGridView.setOnRefreshListener(this);
		mCameraGridView.setFocusable(true);
		mCameraGridView.setClickable(true);
		getReryView().setOnClickListener(this);

		mDelDialog = new CustomDialog(getActivity());
		mDelDialog.setOnCustomClickListener(new OnCustomClickListener() {

			@Override
			public void onCustomClick(int id, boolean ok) {
				if (ok) {
					ArrayList<FileAdapterInfo> flist = new ArrayList<FileAdapterInfo>();
					flist = mListAdapter.getSelectedFileList();

					for (FileAdapterInfo fileList : flist) {
						String path = fileList.getPicturePath();
						File file = new File(path);

						// Missing paths and directories are skipped, and the result of delete is
						// ignored, so a file that fails to delete simply reappears after the
						// reload below.
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
					getHandler().sendEmptyMessage(0);
					cancelEditMode();
					list.clear();
					ArrayList<FileAdapterInfo> listCache = ActivityUtil
							.getLocalPictureAndVideoList();
					list.addAll(sortListByTime(listCache));
					mListAdapter.notifyDataSetChanged();
					
					// An argument of false shows the empty state; true is passed elsewhere when
					// files exist.
					if (0 == list.size()) {
						showNoFiles(false);
					}
				}
			}
		});
		
		if (0 == list.size()) {
			showNoFiles(false);
		}

		setLocalBtnFileStyle();
		setDeviceText();
		
		return cacheView;
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		LogUtil.d(TAG, "onclick");

		switch (v.getId()) {
		case R.id.btn_local_file:
			clickLocalFile();
			break;

		case R.id.rl_devfile_file:
			clickDevFile();
			break;

		case R.id.rl_show_no_respond:
			retry();
			break;

		case R.id.dev_local_delete:
			ArrayList<FileAdapterInfo> flist = new ArrayList<FileAdapterInfo>();
			flist = mListAdapter.getSelectedFileList();

			// With nothing selected a message is shown instead of the confirmation dialog; the
			// dialog's listener does the actual deletion.
			if (flist.size() == 0) {
				showMessage(getString(R.string.dialog_choose));
			} else {
				mDelDialog.show(-1, getString(R.string.alarm),
						getString(R.string.lly_file_del_confirm));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// 暂停掉取消编辑模式
		super.onPause();
		// Leaving edit mode on pause restores the tab host and clears the selection before the
		// user returns.
		cancelEditMode();
	}

	/**
	 * 取消编辑模式
	 */
	public void cancelEditMode() {
		// Does nothing when not in edit mode, so it can be called from onPause, onRefresh and the
		// delete path without checks.
		if (mListAdapter.isEditMode()) {
			this.sendShowTabhostBroadCast();
			mListAdapter.setSelectAll(false);
			mListAdapter.updateEditMode(false);
			mLayoutMenu.setVisibility(View.GONE);
			getHandler().sendEmptyMessage(0);
		}
	}
	
	/**
	 * 全选/反选
	 */
	public void selectedAll() {
		// Acts as a toggle: with 3 of 5 items selected everything gets selected, and with 5 of 5
		// everything gets cleared. With an empty list, 0 is not less than 0, so it clears.
		if (mListAdapter.getSelectedFileList().size() < mListAdapter.getCount()) {
			mListAdapter.setSelectAll(true);
		} else {
			mListAdapter.setSelectAll(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		list.clear();
		ArrayList<FileAdapterInfo> listCache = ActivityUtil.getLocalPictureAndVideoList();
		list.addAll(sortListByTime(listCache));
		cancelEditMode();
		refreshView.onRefreshComplete();
		mListAdapter.notifyDataSetChanged();
	}
	
	public void setDeviceText() {
		ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();
		devList = getLocalDBManager().getDeviceList();
		
		ArrayList<String> mAliasList = new ArrayList<String>();
		mAliasList = getDeviceNameList(devList);
		
		// With no stored devices the button shows the generic camera label; otherwise the first
		// alias, at index 0, is used.
		if (0 == devList.size()) {
			btnDeviceFile.setText(R.string.camera);
		} else {
			setDevfileText(0, mAliasList);
		}
	}
	
	/**
	 * Use this factory so getHandler returns the supplied handler; edit mode, cancelEditMode and
	 * deletion send messages to it.
	 */
	public static final LocalFileFragment newInstance(Handler handler) {
		LocalFileFragment localFileFragment = new LocalFileFragment();
		localFileFragment.setHandler(handler);
		return localFileFragment;
	}

	/**
	 * Left empty, so the local-file button triggers no action in this fragment.
	 */
	@Override
	protected void clickLocalFile() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// 每次进来的时候查询本地文件
		list.clear();
		ArrayList<FileAdapterInfo> listCache = ActivityUtil
				.getLocalPictureAndVideoList();
		list.addAll(sortListByTime(listCache));
		// The adapter and the empty-state view are updated for every result, including an empty one.
		mListAdapter.notifyDataSetChanged();
		showNoFiles(!list.isEmpty());
		// Depends on mListAdapter and mCameraGridView from onCreateView, which runs before
		// onStart.
		mListAdapter.setGridView(mCameraGridView.getRefreshableView());
		setLocalBtnFileStyle();
	}

	
	/**
	 * 设置摄像机名称
	 */
	public void setDevFileName(String name) {
		btnDeviceFile.setText(name);
	}
	
	/**
	 * 播放本地文件
	 */
	private void enterPlay(FileAdapterInfo info) {
		Intent intent = new Intent();

		if (IPCFileType.LOCAL_PICTURE == info.getFileType()) {
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse("file://" + info.getPicturePath());

			intent.setDataAndType(uri, "image/*");
			getActivity().startActivity(intent);
		} else if (IPCFileType.LOCAL_VIDEO == info.getFileType()) {
			// The extension checks are case-sensitive: ".h264" only in lower case, and ".mp4" or
			// ".MP4" exactly, so a name ending in ".Mp4" falls to the unsupported branch.
			if (info.getPicturePath().endsWith(".h264")) {
				intent.setClass(getActivity(), VideoPlayerActivity.class);
				intent.putExtra("fromLocalFile", true);
				Uri uri = Uri.parse("file://" + info.getPicturePath());
				intent.setDataAndType(uri, "video/avc");
				getActivity().startActivity(intent);
			} else if (info.getPicturePath().endsWith(".MP4")
					|| info.getPicturePath().endsWith(".mp4")) {
				Intent it = new Intent(getActivity(), Mp4PlayerActivity.class);
				it.putExtra("file_path", info.getPicturePath());
				getActivity().startActivity(it);
			} else {
				// Clears the play flag because no player is started for this format.
				isClickPlayBtnFlag = false;
				showMessage(getString(R.string.unsupport_video_format));
			}
		}
	}

	/**
	 * 重新加载本地文件
	 */
	private void retry() {
		list.clear();
		ArrayList<FileAdapterInfo> listCache = sortListByTime(ActivityUtil
				.getLocalPictureAndVideoList());
		list.addAll(listCache);
		// When the reload finds nothing, the empty-state view and the adapter are left untouched.
		if (list.size() > 0) {
			showNoFiles(true);
			mListAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<FileAdapterInfo> sortListByTime(ArrayList<FileAdapterInfo> cacheList) {
		ArrayList<FileAdapterInfo> newList = new ArrayList<FileAdapterInfo>();
		// Names failing the pattern are logged and dropped, so they never appear in the grid.
		for (int i = 0; i < cacheList.size(); i++) {
			if (checkeFileName(cacheList.get(i).getFileName())) {
				cacheList.get(i).setDisplayName(
						changePath2DisplayName(cacheList.get(i).getFileName()));
				newList.add(cacheList.get(i));
			} else {
				LogUtil.e(TAG, "error file name -> " + cacheList.get(i).getFileName());
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// Selection sort, newest first: for each i, any later entry that is not earlier than it is
		// swapped in. For 10:00, 12:00, 11:00, the i=0 pass gives 12:00, 10:00, 11:00, and the i=1
		// pass swaps to 12:00, 11:00, 10:00.
		for (int i = 0; i < newList.size(); i++) {
			for (int j = i + 1; j < newList.size(); j++) {
				try {
					Date timeI = format.parse(newList.get(i).getDisplayName());
					Date timeJ = format.parse(newList.get(j).getDisplayName());
					// Equal times also swap, so entries with the same minute may change their
					// relative order.
					if (!timeI.after(timeJ)) {
						FileAdapterInfo temp = newList.get(i);
						newList.set(i, newList.get(j));
						newList.set(j, temp);
					}
				} catch (ParseException e) {
					// On a parse failure this pair stays where it is and sorting goes on with the
					// next pair.
					LogUtil.e(TAG, "存在不合法的命名");
					e.printStackTrace();
				}
			}
		}

		return newList;
	}

	private String changePath2DisplayName(String path) {
		LogUtil.d(TAG, "path -> " + path);
		String temp = path;
		// When there is no "/" lastIndexOf returns -1, so the substring starts at 0 and the whole
		// name is kept.
		int index = temp.lastIndexOf("/");
		temp = temp.substring(index + 1);
		index = temp.indexOf(".");
		temp = temp.substring(0, index);
		String arr[] = temp.split("-");
		// Fewer than six fields cannot fill the pattern below, so the input is returned unchanged.
		if (arr.length <= 5) {
			return path;
		}
		// Example: "2018-05-06-10-30-45.jpg" is cut to "2018-05-06-10-30-45", split into six
		// fields and formatted as "2018/05/06 10:30". Any later fields, such as seconds, are
		// dropped.
		temp = String.format("%s/%s/%s %s:%s", arr[0], arr[1], arr[2], arr[3], arr[4]);
		return temp;
	}
	
	/**
	 * The whole string must match: 5 or 6 groups of 2–4 digits each followed by "-", then at least
	 * 2 digits and a lowercase jpg, png, mp4 or h264 extension. Such names always split into 6 or more
	 * fields, so changePath2DisplayName's fallback is not reached from here.
	 */
	private boolean checkeFileName(String fileName) {
		String regulation = "(\\d{2,4}-){5,6}(\\d{2,})[.]((jpg)|(png)|(mp4)|(h264))";
		Pattern pattern = Pattern.compile(regulation);
		Matcher matcher = pattern.matcher(fileName);
		return matcher.matches();
	}
}
