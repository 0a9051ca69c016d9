/*
 * Abstract page that lists a device's files in a pull-to-refresh list and lets the user select
 * files to download or delete from a bottom menu. initContent builds the views, reads the start
 * path and source type from the intent bundle, and then loads the first listing. A long press puts
 * the adapter into edit mode and slides the operation menu in, while hideFileOPMenu reverses that
 * and clears the current selection. The right title button selects or deselects all files while
 * editing and opens the transfer page otherwise. Subclasses supply the handling of delete and
 * download replies through the abstract response4 methods.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.FilesAdapter;
import com.meldelin.app.ivycamera.common.FileListPage;
import com.meldelin.app.ivycamera.entity.device.DownloadFileParameter;
import com.meldelin.app.ivycamera.entity.device.FileEditType;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.ui.CustomPopupDialog;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.p2p.entity.BaseFile;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class LLYCloudFilePageStub extends FileListPage implements
		AdapterView.OnItemLongClickListener, View.OnLongClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * The same list instance is given to FilesAdapter in initView, so selection flags set on its
	 * BaseFile items show up after notifyDataSetChanged.
	 */
	protected List<BaseFile> fileList;
	protected FilesAdapter fileAdapter;
	private LinearLayout llNoFiles;
	private PullToRefreshListView lvFiles;
	private LinearLayout fileOpMenu;
	private CustomPopupDialog delConfirmDialog;
	private CustomDialog mPromoteDialog;
	private String rootPath;
	/** 是否需要显示缩略图 */
	private boolean isShowThummnailPic = false;
	/**
	 * Set when a file is toggled on or long-pressed; toggling a file off leaves it unchanged, and
	 * only hideFileOPMenu resets it to null.
	 */
	protected BaseFile currentSelectedFile;
	private LinearLayout llDropDownSort;
	private TextView tvCloudDevName;

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Leaves edit mode before reloading, so stale selections and the menu do not remain over
		// the refreshed list.
		hideFileOPMenu();
		loadFileList(rootPath, null, false, true);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-up uses the same root path as pull-down but passes false as the last flag.
		loadFileList(rootPath, null, false, false);
	}

	@Override
	protected List<BaseFile> getFileList() {
		return fileList;
	}

	@Override
	protected FilesAdapter getFileListAdapter() {
		return fileAdapter;
	}

	@Override
	protected PullToRefreshListView getListView() {
		return lvFiles;
	}

	@Override
	protected LinearLayout getNoFileView() {
		return llNoFiles;
	}

	@Override
	protected View getSortFilterView() {
		return llDropDownSort;
	}

	/** 关闭文件下载、删除菜单 **/
	protected void hideFileOPMenu() {
		currentSelectedFile = null;
		// Restores the title text that showFileOPMenu replaced with "select all", so
		// clickCustomBtn opens the transfer page again.
		getRightTitleView().setText(R.string.lly_transfer_list);
		fileAdapter.setEditType(FileEditType.TYPE_ALL_DISENABLE);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1);
		// Zero margins remove the 105-pixel bottom gap that showFileOPMenu reserved for the menu.
		fl.setMargins(0, 0, 0, 0);
		lvFiles.setLayoutParams(fl);
		Animation ani = AnimationUtils.loadAnimation(mContext,
				R.anim.push_down_out);
		mLlBottom.startAnimation(ani);
		mLlBottom.setVisibility(View.GONE);
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_lly);
		getRightTitleView().setText(R.string.lly_transfer_list);
		setTitle(getString(R.string.device_file_list));
		initView();
		initListener();
		// The root defaults to "/"; a non-empty "path" in the bundle overrides it and also becomes
		// the current path.
		rootPath = "/";
		Bundle bundler = getIntentBundle();
		if (bundler != null) {
			String path = bundler.getString("path");
			if (!TextUtils.isEmpty(path)) {
				rootPath = path;
				this.currentPath = rootPath;
			}
			Serializable src = bundler
					.getSerializable("sourceType");
			if (src instanceof SourceType) {
				SourceType sourceType = (SourceType) src;
				// A media source turns off browse history, shows full paths in the adapter and
				// sets the thumbnail flag.
				if (SourceType.TYPE_MEDIA == sourceType) {
					isSupportBroweHistory = false;
					fileAdapter.setShowDetailPath(true);
					isShowThummnailPic = true;
				} else if (SourceType.TYPE_FILE == sourceType) {
				}
			}
		}
		showDialog(getString(R.string.refresh_data));
		// The first load starts at the root path with the same flags as a pull-down refresh.
		loadFileList(rootPath, null, false, true);
	}

	private void initListener() {
		llDropDownSort.setOnClickListener(this);
		lvFiles.setOnItemClickListener(this);
		lvFiles.setOnLongClickListener(this);
		lvFiles.setOnRefreshListener(this);
	}

	private void initView() {
		llDropDownSort = (LinearLayout) findViewById(R.id.ll_drop_down_sort);
		fileList = new ArrayList<BaseFile>();
		fileAdapter = new FilesAdapter(mContext, fileList,
				FileEditType.TYPE_ALL_DISENABLE, this, this);
		fileAdapter.setSelectLayoutOnClickListener(this);
		lvFiles = findListViewById(R.id.lv_files);
		// The list is kept at least 80% of the screen tall, for example 1536 pixels on a
		// 1920-pixel screen.
		lvFiles.setMinimumHeight(Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.8f));
		lvFiles.setAdapter(fileAdapter);
		llNoFiles = (LinearLayout) mContentLayout.findViewById(R.id.ll_no_file);
		mPromoteDialog = new CustomDialog(mContext);
		mPromoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		mPromoteDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

			@Override
			public void onCustomClick(int id, boolean ok) {
				if (ok) {
					onDownload();
				}
			}
		});
	}

	@Override
	public boolean onBackKey() {
		// While the menu is open, back only closes it. Otherwise, away from the root, it steps
		// back through the history and returns true without finishing. At the root, or when
		// history runs out, the page finishes; true is returned in every case.
		if (mLlBottom.getVisibility() == View.VISIBLE) {
			hideFileOPMenu();
		} else {
			if (!TextUtils.isEmpty(currentPath)
					&& !"/".equals(currentPath)) {
				if (!fileBrowseHistory.isEmpty()) {
					// The first pop drops the top entry; the next entry is popped and reloaded
					// only if backFromCache returns false.
					fileBrowseHistory.pop();
				}
				if (!fileBrowseHistory.isEmpty()) {
					if (!backFromCache()) {
						loadFileList(fileBrowseHistory.pop(), null, true, true);
					}
					return true;
				}
			}
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_item:
			onItemClick(v);
			break;
		case R.id.layout_select:
		// Selection boxes carry their BaseFile as the view tag; tapping flips its flag and records
		// it as current only when it becomes selected.
		case R.id.cb_select:
			Object tag = v.getTag();
			if (tag instanceof BaseFile) {
				BaseFile selectFile = (BaseFile) tag;
				boolean isSelect = selectFile.isSelect();
				selectFile.setSelect(!isSelect);
				if (selectFile.isSelect()) {
					currentSelectedFile = selectFile;
				}
				fileAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.menu_delete:
			onDelete();
			break;
		case R.id.menu_download:
			// Network checks run in this order: no connection shows a message, mobile data asks
			// for confirmation (its OK calls onDownload, as wired in initView), and Wi-Fi
			// downloads at once.
			if (!WifiUtils.getInstance().isNetworkConnected()) {
				showMessage(getString(R.string.volley_return_code_no_connection));
				break;
			}
			if (WifiUtils.getInstance().isMobileConnected()) {
				mPromoteDialog.show(1, getString(R.string.prompt),
						getString(R.string.internet_connect_way_promot));
				break;
			}
			if (WifiUtils.getInstance().isWifiConnected()) {
				onDownload();
			} else {
				showMessage(getString(R.string.volley_return_code_no_connection));
			}
			break;
		case R.id.ll_drop_down_sort:
			onSort();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void onDelete() {
		List<BaseFile> selectedFileList = fileAdapter.getSelectedFile();
		// A null or empty selection only shows a hint; no dialog is built.
		if (selectedFileList == null || selectedFileList.isEmpty()) {
			showMessage(getString(R.string.please_select_delete_file));
			return;
		}
		// The confirmation dialog is built once and reused on later deletes.
		if (delConfirmDialog == null) {
			int[] btnTitle = { R.string.lly_file_del_confirm };
			delConfirmDialog = new CustomPopupDialog(mContext, btnTitle,
			R.drawable.selector_btn_crimson
					, new CustomPopupDialog.CustomDialogListener() {

						@Override
						public void onItemClick(int index) {
							switch (index) {
							case 0: {
								showDialog(getString(R.string.loading));
								// The selection is read again when the user confirms, so the paths
								// sent are those selected at that moment.
								List<BaseFile> selectedFileList = fileAdapter
										.getSelectedFile();
								ArrayList<String> targetPathList = new ArrayList<String>();
								for (BaseFile f : selectedFileList) {
									targetPathList.add(f.getPath());
								}
								getDeviceManager().deleteFile(
										deviceInfo.getDev_id(), targetPathList);
							}
								break;
							default:
								break;
							}
						}
					});
			delConfirmDialog.setCancelBtnBGResid(R.drawable.selector_dialog_cacnel_item);
			delConfirmDialog.init();
		}
		delConfirmDialog.show();
	}

	protected abstract void response4DeleteFolder(Message msg);

	protected void onDownload() {
		// Directories are skipped. Each remaining file gets a task that writes into the temporary
		// download directory under its own name, starting at offset 0 with the file's size. For
		// example, "/DCIM/a.mp4" goes to the temporary path plus "/a.mp4".
		ArrayList<BaseFile> selectedFileList = fileAdapter.getSelectedFile();
		if (selectedFileList == null || selectedFileList.isEmpty()) {
			showMessage(getString(R.string.at_least_select_one_file));
			return;
		}
		showDialog(getString(R.string.loading));
		String localFilePath = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH;
		LogUtil.e("文件下载", "localFilePath = " + localFilePath);
		File localFile = new File(localFilePath);
		// mkdirs creates any missing parent directories before the tasks are queued.
		if (!localFile.isDirectory()) {
			localFile.mkdirs();
		}
		ArrayList<DownloadFileParameter> downloadList = new ArrayList<DownloadFileParameter>(
				selectedFileList.size());
		for (BaseFile file : selectedFileList) {
			if (!file.isDir()) {
				DownloadFileParameter task = new DownloadFileParameter(
						file.getPath(), localFilePath + "/" + file.getName(),
						0, file.getSize(), false, deviceInfo.getUid());
				task.setDeviceId(deviceInfo.getDev_id());
				downloadList.add(task);
			}
		}
		if (!downloadList.isEmpty()) {
			getDeviceManager().downloadFileList(downloadList);
		} else {
			// When only directories were selected, the list is empty, so the loading dialog is
			// closed and a notice is shown instead of a download.
			dismissDialog();
			showMessage("目录下载功能完善中，尽请期待！");
		}
	}

	/**
	 * Reads the BaseFile from the selection box tag; taps change the selection only while the
	 * adapter is in edit mode.
	 */
	public void onItemClick(View view) {
		ImageView cb = (ImageView) view.findViewById(R.id.cb_select);
		Object tag = cb.getTag();
		if (tag instanceof BaseFile && fileAdapter.isEdit()) {
			BaseFile selectFile = (BaseFile) tag;
			boolean isSelect = selectFile.isSelect();
			selectFile.setSelect(!isSelect);
			if (selectFile.isSelect()) {
				currentSelectedFile = selectFile;
			}
			fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Records the pressed file even when edit mode is already on. Returning false leaves the
		// event unconsumed.
		currentSelectedFile = fileList.get(position);
		if (!fileAdapter.isEdit()) {
			fileAdapter.setEditType(FileEditType.TYPE_ALL_ENABLE);
			showFileOPMenu();
			fileAdapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	protected void clickCustomBtn() {
		super.clickCustomBtn();
		if (fileAdapter.isEdit()) {
			// If any file is unselected, all are selected; if every file is already selected, all
			// are cleared. An empty list falls into the clear branch, which does nothing.
			boolean isNeedSelectAll = false;
			for (BaseFile f : fileList) {
				if (!f.isSelect()) {
					isNeedSelectAll = true;
					break;
				}
			}
			if (isNeedSelectAll) {
				for (BaseFile file : fileList) {
					file.setSelect(true);
				}
			} else {
				for (BaseFile file : fileList) {
					file.setSelect(false);
				}
			}
			fileAdapter.notifyDataSetChanged();
		} else {
			this.pageManager.startLayer3Page(LLYTransferPage1.class, null);
		}
	}

	@Override
	protected boolean response4GetFileList(Message msg) {
		// The refresh indicator is stopped before the base class handles the reply, whatever the
		// result.
		lvFiles.onRefreshComplete();
		boolean isOK = super.response4GetFileList(msg);
		return isOK;
	}

	private void showFileOPMenu() {
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1);
		// The 105-pixel bottom margin leaves room for the menu below the list.
		fl.setMargins(0, 0, 0, 105);
		lvFiles.setLayoutParams(fl);
		// The menu is inflated and attached only once. Owners get download and delete; for others
		// the delete button is disabled and hidden.
		if (fileOpMenu == null) {
			fileOpMenu = (LinearLayout) mLayoutInflater.inflate(
					R.layout.menu_file_option, null);
			if (deviceInfo.isOwner()) {
				fileOpMenu.findViewById(R.id.menu_download)
						.setOnClickListener(this);
				fileOpMenu.findViewById(R.id.menu_delete)
						.setOnClickListener(this);
			} else {
				fileOpMenu.findViewById(R.id.menu_download)
						.setOnClickListener(this);
				fileOpMenu.findViewById(R.id.menu_delete).setEnabled(false);
				fileOpMenu.findViewById(R.id.menu_delete).setVisibility(
						View.GONE);
			}

			mLlBottom.addView(fileOpMenu);
		}
		mLlBottom.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils
				.loadAnimation(mContext, R.anim.push_up_in);
		// The title button now reads "select all", which matches what clickCustomBtn does while
		// editing.
		getRightTitleView().setText(R.string.common_all_select);

		mLlBottom.startAnimation(ani);

	}

	@Override
	public boolean onLongClick(View v) {
		if (!fileAdapter.isEdit()) {
			fileAdapter.setEditType(FileEditType.TYPE_ALL_ENABLE);
			showFileOPMenu();
			fileAdapter.notifyDataSetChanged();
		}
		return false;
	}

	protected abstract void response4DownloadFileList(Message msg);

	protected abstract void response4DownloadFile(Message msg);
}
