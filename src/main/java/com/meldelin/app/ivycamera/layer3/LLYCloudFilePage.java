/*
 * Routes device file-operation replies by message code to handlers for listing, downloading and
 * deleting files, and adds batched deletion and download retries. A delete reply listing more than
 * 30 target paths, arriving while the stack is empty, has the paths from index 30 onward pushed
 * onto the stack. Each later successful delete reply sends up to 30 of them, and the list is
 * refreshed once the stack is empty. Download-list replies carrying one particular response code
 * re-run onDownload up to three times in a row. The preference "lly_file_list_update" is checked
 * for "1" on resume to trigger a refresh, and every refresh resets it to "0".
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Message;
import android.view.View;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.DeleteFileResult;
import com.meldelin.app.ivycamera.entity.device.FileDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileListDownloadTask;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.Stack;

public class LLYCloudFilePage extends LLYCloudFilePageStub {

	private static final String TAG = LLYCloudFilePage.class.getSimpleName();
	private static final int DOWNLOAD_ERROR_WITH_RESOURCE_MAX_RETRY_COUNT = 3;
	public static final int DELETE_FILE_PATH_FROM_STACK = 306;

	/**
	 * Paths still waiting to be sent for deletion. It is filled only while empty, so a batch run
	 * is not restarted midway.
	 */
	private Stack<String> stack = new Stack<String>();

	/**
	 * Counts consecutive replies carrying the retry code. Any other response code resets it to 0.
	 */
	private int downloadErrorWithResourceCount = 0;

	@Override
	protected boolean response4GetFileList(Message msg) {
		// Ends the pull-to-refresh animation before the base class handles the list.
		getListView().onRefreshComplete();
		return super.response4GetFileList(msg);
	}

	@Override
	protected void response4DeleteFolder(Message msg) {
		if (responseMsgAndShowError(msg)) {
			if (msg.obj != null && msg.obj instanceof DeleteFileResult) {
				DeleteFileResult result = (DeleteFileResult) msg.obj;
				ArrayList<String> pathList = result.getTargetPathList();
				// Example: a reply with 75 paths pushes indices 30 to 74, 45 paths with index 74
				// on top. The next call sends 74 down to 45, and the following reply sends the
				// last 15.
				if (stack.isEmpty() && pathList.size() > 30) {// 初始化
					for (int i = 30; i < pathList.size(); i++) {
						stack.push(pathList.get(i));
					}
				}
			}
			LogUtil.d("AddDeviceByMDNSPage2", "回调重删msg.obj:"+msg.obj);
			if (!stack.isEmpty()) {
				deleteFileFromStack(stack);
			} else {
				refreshFileList();
			}
		} else {
			// A failed delete reply only logs; pending paths stay on the stack.
			LogUtil.d("AddDeviceByMDNSPage2", "回调重删");
		}
	}

	@Override
	protected void refreshFileList() {
		hideFileOPMenu();
		super.refreshFileList();
		// Resetting the flag after refreshing stops onResume from refreshing again.
		MySharedPreference.getInstance().setStringValue("lly_file_list_update", "0");
	}

	protected boolean responseMessage(Message msg) {
		// When the base class does not handle the message, only the refresh animation is ended.
		// The method returns true in every case.
		if (!super.responseMessage(msg)) {
			getListView().onRefreshComplete();
		} else {
			switch (msg.what) {
			// 下载文件列表
			case 1035:
				LogUtil.d("P2P请求", "HANDLER_DOWNLOAD_FILE_LIST");
				response4DownloadFileList(msg);
				break;
			// 下载文件
			case 1033:
				response4DownloadFile(msg);
				break;
			// 下载并打开文件
			case 1031:
				response4DownloadAndOpenFile(msg);
				break;
			// 获取文件列表
			case 1007:
				response4GetFileList(msg);
				break;
			// 删除文件
			case 1037:
				response4DeleteFolder(msg);
				break;
			case 1049:
				LogUtil.w(TAG, "P2P Tunnel is not ok.");
				break;
			default:
				break;

			}
		}
		return true;
	}

	/**
	 * delete a folder
	 * 一次最多30，数据储存到栈里
	 */
	private void deleteFileFromStack(Stack<String> stack) {
		// Sends at most 30 paths per request: a stack of 45 sends 30 and keeps 15, and a stack of
		// 12 sends all 12. Paths leave in reverse push order.
		ArrayList<String> list = new ArrayList<String>();
		if (!stack.isEmpty()) {
			if (stack.size() <= 30) {
				while (!stack.isEmpty()) {
					list.add(stack.pop());
				}
				getDeviceManager().deleteFile(deviceInfo.getDev_id(), list);
			} else {
				for (int i = 0; i < 30; i++) {
					list.add(stack.pop());
				}
				getDeviceManager().deleteFile(deviceInfo.getDev_id(), list);
			}
		} else {
			// With nothing pending, the list is refreshed instead of sending an empty request.
			refreshFileList();
		}
	}

	@Override
	protected void response4DownloadFile(Message msg) {
		if (responseMsgAndShowError(msg)) {
			// A reply without a task object only closes the dialog; the menu and selection are
			// kept.
			if (!(msg.obj instanceof FileDownloadTask)) {
				dismissDialog();
			} else {
				showMessage(getString(R.string.start_download_file));
				FileDownloadTask task = (FileDownloadTask) msg.obj;
				// The transfer is started first; then the selection is cleared and the transfer
				// page is opened.
				TaskExecutor.startP2PTask(P2PAction.ACTION_START, task);
				dismissDialog();
				hideFileOPMenu();
				fileAdapter.clearSelectFile();
				pageManager.startLayer3Page(LLYTransferPage1.class, null);
			}
		}
	}

	@Override
	protected void response4DownloadFileList(Message msg) {
		if ("30220139".equals(getResponseCode(msg))) {
			// 因为资源竞争而下载失败,重新下载
			downloadErrorWithResourceCount++;
			// The first three consecutive replies with this code each close the dialog and call
			// onDownload again; the fourth gets no retry.
			if (downloadErrorWithResourceCount <= DOWNLOAD_ERROR_WITH_RESOURCE_MAX_RETRY_COUNT) {
				dismissDialog();
				onDownload();
			}
		} else {
			downloadErrorWithResourceCount = 0;
			if (responseMsgAndShowError(msg) && msg.obj instanceof FileListDownloadTask) {
				FileListDownloadTask taskList = (FileListDownloadTask) msg.obj;
				if (taskList.getTaskList() == null || taskList.getTaskList().isEmpty()) {
					dismissDialog();
				} else {
					showMessage(getString(R.string.start_download_file));
					// Every task in the list is started before the UI is cleaned up once.
					for (FileDownloadTask task : taskList.getTaskList()) {
						TaskExecutor.startP2PTask(P2PAction.ACTION_START, task);
					}
					dismissDialog();
					hideFileOPMenu();
					fileAdapter.clearSelectFile();
					pageManager.startLayer3Page(LLYTransferPage1.class, null);
				}
			}
		}
	}

	/**
	 * 重写onResume，文件列表标记为需要更新时刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		String refreshFileList = MySharedPreference.getInstance().getStringValue("lly_file_list_update");
		if ("1".equals(refreshFileList)) {
			refreshFileList();
		}
	}

	@Override
	public void onDestroy() {
		// Clears the stored folder name when the page is destroyed.
		MySharedPreference.getInstance().setStringValue("lly_file_create_folder_name", "");
		super.onDestroy();
	}

	public boolean onLongClick(View arg0) {
		return super.onLongClick(arg0);
	}

}
