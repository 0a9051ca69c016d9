/*
 * Lists media files stored on the phone in an expandable list with three groups: local images,
 * local recordings and device recordings. From that list the user can open, delete or transfer
 * files. initContent builds the views, the delete dialog and the adapter, then calls initData,
 * which clears and refills the same group and childs lists from directory listings. A tap opens a
 * file in an image viewer or the video player, and a long press toggles the adapter's edit mode.
 * Both back paths leave edit mode before leaving the page. Returning from the transfer page
 * rebuilds the adapter so new files appear.
 */
package com.meldelin.app.ivycamera.layer2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.FileManagerAdapter;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.layer3.LLYTransferPage1;
import com.meldelin.app.ivycamera.player.ui.VideoPlayerActivity;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.ActivityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FileManagerPage extends NavigationPage implements View.OnClickListener, View.OnLongClickListener {

	private ExpandableListView exlvFile;
	private ArrayList<String> group;
	private ArrayList<List<FileAdapterInfo>> childs;
	private FileManagerAdapter adapter;
	private CustomDialog mDelDialog;
	/**
	 * Path of the file awaiting delete confirmation; the iv_del click sets it just before the
	 * dialog is shown, and the dialog callback reads it when the user confirms.
	 */
	private String mDeleteFilePath;


	/**
	 * Guards against opening a file twice from repeated taps: set on the first item click, then
	 * cleared in onResume when the viewer returns, or right away when the format is unsupported.
	 */
	public boolean isClickPlayBtnFlag = false;
	
	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.file_manager_page);
		
		exlvFile = (ExpandableListView) findViewById(R.id.exlv_file);
		group = new ArrayList<String>();
		childs = new ArrayList<List<FileAdapterInfo>>();
		setTitle(getContext().getString(R.string.file_transfer));
		TextView mRightTitle = getRightTitleView();
		mRightTitle.setText(R.string.lly_menu_download);
		mRightTitle.setVisibility(View.VISIBLE);
		mRightTitle.setOnClickListener(this);

		mDelDialog = new CustomDialog(getContext());
		mDelDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int type, boolean which) {
				// which is true only when the user confirms; directories and already-missing paths
				// are skipped without a message, but the list is reloaded either way.
				if (which) {
					File file = new File(mDeleteFilePath);
					if (file.exists()) {
						if (file.isFile()) {
							if (file.delete()) {
								showMessage(getString(R.string.delete_success));
							} else {
								showMessage(getString(R.string.delete_fail));
							}
						}
					}

					// initData refills the same group and childs list objects this adapter was
					// built with, so notifying is enough and no new adapter is created.
					initData();
					adapter.notifyDataSetChanged();
				}
			}
		});

		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
		
		initData();
		adapter = new FileManagerAdapter(getContext(),group,childs,FileManagerPage.this,FileManagerPage.this);
		exlvFile.setAdapter(adapter);
		exlvFile.setCacheColorHint(0);
		exlvFile.setGroupIndicator(null);
		for (int i = 0; i < group.size(); i++) {
			exlvFile.expandGroup(i);
		}

		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		isClickPlayBtnFlag = false;
	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		group.clear();
		childs.clear();
		group.add(getString(R.string.local_image));
		group.add(getString(R.string.local_record));
		group.add(getString(R.string.device_record));
		String where = "source_type = ?";
		String whereArgs = String.valueOf(SourceType.TYPE_P2P);
		// Finds the P2P records whose source_type equals SourceType.TYPE_P2P and passes them to
		// ActivityUtil.p2pList2TransferList; its return value is not kept here.
		List<P2PBean> p2pList = DaoFactory.createP2PBeanDao().findByCondition(where, whereArgs);
		ActivityUtil.p2pList2TransferList(p2pList);

		

		List<FileAdapterInfo> listPicture = new ArrayList<FileAdapterInfo>();
		// 本地图片文件
		File file = Utils.getLoaclPicturePath();
		File[] date = file.listFiles();
		for (int j = 0; j < date.length; j++) {
			FileAdapterInfo info = new FileAdapterInfo();
			info.setFileName(date[j].getName());
			// The type is the text after the last dot: "a.jpg" gives "jpg". A name with no dot
			// gives lastIndexOf -1, so the substring starts at 0 and the whole name becomes the
			// type.
			info.setType(date[j].getName().substring(date[j].getName().lastIndexOf(".") + 1));
			info.setSize(date[j].length());
			info.setPicturePath(date[j].getAbsolutePath());
			listPicture.add(info);
		}
		// 本地图片文件名字排序从小到大排序
		Collections.sort(listPicture, new Comparator<FileAdapterInfo>() {
			@Override
			public int compare(FileAdapterInfo lhs, FileAdapterInfo rhs) {
				return lhs.getFileName().compareTo(rhs.getFileName());
			}
		});
		// 本地图片文件
		childs.add(listPicture);
		
		// 本地视频文件
		List<FileAdapterInfo> listVideo = new ArrayList<FileAdapterInfo>();
		File fileVideo = Utils.getLoaclVideoPath();
		File[] dateVideo = fileVideo.listFiles();
		for (int j = 0; j < dateVideo.length; j++) {
			// Recordings under 100 * 1024 = 102400 bytes are deleted from disk instead of being
			// listed, so a 50000-byte file vanishes whenever the list is built, including every
			// reload after a delete or transfer; the device group below applies the same rule.
			if (dateVideo[j].length() >= 100 * 1024) {
				FileAdapterInfo info = new FileAdapterInfo();
				info.setFileName(dateVideo[j].getName());
				info.setType(dateVideo[j].getName().substring(dateVideo[j].getName().lastIndexOf(".") + 1));
				info.setSize(dateVideo[j].length());
				info.setPicturePath(dateVideo[j].getAbsolutePath());
				listVideo.add(info);
			} else {
				dateVideo[j].delete();
			}
		}
		Collections.sort(listVideo, new Comparator<FileAdapterInfo>() {
			@Override
			public int compare(FileAdapterInfo lhs, FileAdapterInfo rhs) {
				return lhs.getFileName().compareTo(rhs.getFileName());
			}
		});
		
		// 本地视频文件
		childs.add(listVideo);
		
		
		// 设备视频文件
		listVideo = new ArrayList<FileAdapterInfo>();
		fileVideo = Utils.getDeviceVideoPath();
		dateVideo = fileVideo.listFiles();
		for (int j = 0; j < dateVideo.length; j++) {
			if (dateVideo[j].length() >= 100 * 1024) {
				FileAdapterInfo info = new FileAdapterInfo();
				info.setFileName(dateVideo[j].getName());
				info.setType(dateVideo[j].getName().substring(dateVideo[j].getName().lastIndexOf(".") + 1));
				info.setSize(dateVideo[j].length());
				info.setPicturePath(dateVideo[j].getAbsolutePath());
				listVideo.add(info);
			} else {
				dateVideo[j].delete();
			}
		}
		Collections.sort(listVideo, new Comparator<FileAdapterInfo>() {
			@Override
			public int compare(FileAdapterInfo lhs, FileAdapterInfo rhs) {
				return lhs.getFileName().compareTo(rhs.getFileName());
			}
		});
		
		// 设备视频文件
		childs.add(listVideo);

		
	}

	@Override
	public boolean onBackKey() {
		boolean bool = false;
		// Back leaves edit mode first and consumes the key by returning true; only outside edit
		// mode does the base page handle it.
		if (adapter.isEdit()) {
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			bool = true;
		} 
		else {
			bool = super.onBackKey();
		}
		return bool;
	}
	@Override
	protected void clickBackBtn() {
		if (adapter.isEdit()) {
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
		} 
		else {
			super.clickBackBtn();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored: any return, including from the transfer page
		// started with code 100, rebuilds the lists, swaps in a fresh adapter and re-expands every
		// group.
		initData();
		adapter = new FileManagerAdapter(getContext(),group,childs,FileManagerPage.this,FileManagerPage.this);
		exlvFile.setAdapter(adapter);
		exlvFile.setCacheColorHint(0);
		exlvFile.setGroupIndicator(null);
		for (int i = 0; i < group.size(); i++) {
			exlvFile.expandGroup(i);
		}
		adapter.notifyDataSetChanged();
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			clickBackBtn();
			break;
		case R.id.ll_file_manager_item:
			if (isClickPlayBtnFlag) {
				return;
			}
			isClickPlayBtnFlag = true;
			FileAdapterInfo info = (FileAdapterInfo) view.getTag();

			Intent intent = new Intent();
			// The "picture" substring test runs first, so a path containing it opens as an image
			// even if it ends in .h264; other .h264 files go to VideoPlayerActivity as video/avc.
			if (info.getPicturePath().contains("picture")) {
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + info.getPicturePath()), "image/*");
				getActivity().startActivity(intent);
			} else if (info.getPicturePath().endsWith(".h264")) {
				intent.setClass(getActivity(), VideoPlayerActivity.class);
				intent.setDataAndType(Uri.parse("file://" + info.getPicturePath()), "video/avc");
				getActivity().startActivity(intent);
			} else {
				// Nothing was launched, so onResume will not run to clear the guard; it is cleared
				// here instead.
				isClickPlayBtnFlag = false;
				showMessage(getString(R.string.unsupport_video_format));
			}
			
			break;
		case R.id.tv_right_title:
			// Opens the transfer page with request code 100 and drops edit mode so the list is in
			// normal mode on return.
			pageManager.startLayer3PageForResult(LLYTransferPage1.class, null, 100);
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_del:
			// The delete button's tag carries its row's FileAdapterInfo; the path is held until
			// the dialog callback runs.
			mDeleteFilePath = ((FileAdapterInfo) view.getTag()).getPicturePath();
			mDelDialog.show(-1, getString(R.string.alarm), getString(R.string.lly_file_del_confirm));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (adapter.isEdit()) {
			adapter.setEdit(false);
		} 
		else {
			adapter.setEdit(true);
		}
		adapter.notifyDataSetChanged();
		// Returning true consumes the long press, so the row does not also report a normal
		// click on release.
		return true;
	}

}
