/*
 * Shows the device's P2P file transfers as grouped download and upload lists inside a ViewPager,
 * with a running group (0) and a finished group (1) for each direction. initContent builds the
 * pages, loads stored P2P tasks from the DAO, picks the starting tab and registers FileTransport.
 * FileTransport then routes task start, progress, pause, finish and failure events into the update
 * methods, which change entries in the shared group lists and refresh the matching adapter. Clicks
 * pause, resume, open or delete single tasks. Long presses and the title button switch edit mode
 * and delete all tasks. Delayed handler messages close the progress dialog afterwards.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PMethod;
import com.tw.norvimex.db.P2PStatus;
import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.TransferExpandableListAdapter;
import com.meldelin.app.ivycamera.common.FileBasePage;
import com.meldelin.app.ivycamera.common.TabBar;
import com.meldelin.app.ivycamera.common.TabBar.OnCurrentTabChangedListener;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.entity.TransferInfo;
import com.meldelin.creative.library.p2p.entity.TransferInfo.TransferState;
import com.meldelin.creative.library.p2p.entity.TransferInfo.TransferType;
import com.meldelin.creative.library.p2p.support.P2PStatusReceiver;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Long clicks from the list adapters arrive here because each adapter is given this page as its
 * long-click listener in initViewPager.
 */
public class LLYTransferPage extends FileBasePage implements OnLongClickListener {

	public static final String TAG = LLYTransferPage.class.getSimpleName();
	private TabBar mTabBar;
	private PagerAdapter mPagerAdapter;
	private List<View> mPages;
	private ViewPager mViewPager;
	private ExpandableListView lvDownload;
	private ExpandableListView lvOfflineDownload;
	private ExpandableListView lvUpload;

	private TransferExpandableListAdapter downloadAdapter, offlineDownloadAdapter, uploadAdapter;

	private List<List<TransferInfo>> downloadTranserList;
	private List<List<TransferInfo>> uploadTranserList;

	/**
	 * Closes the deleting dialog once a delayed message arrives: 3 is sent 2500 ms after a
	 * delete-all and also leaves edit mode, and 2 is sent 1500 ms after a single delete.
	 */
	private Handler innerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (3 == what) {
				dismissDialog();
				backForMenu();
				showMessage(getString(R.string.clear_task_success));
			} else if (2 == what) {
				dismissDialog();
				showMessage(getString(R.string.delete_task_success));
			}
		};

	};

	@Override
	protected Handler getHandler() {
		return innerHandler;
	}

	@Override
	public boolean onLongClick(View v) {
		if (mViewPager.getCurrentItem() == 0) {
			if (downloadAdapter.isEditMode()) {
				downloadAdapter.setEditModeAndUpdate(false);
				getRightTitleView().setTextSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.sp14));
			} else {
				downloadAdapter.setEditModeAndUpdate(true);
				getRightTitleView().setVisibility(View.GONE);
			}
		} else if (2 == mViewPager.getCurrentItem()) {
			uploadAdapter.setEditModeAndUpdate(true);
			if (!downloadAdapter.isEditMode()) {
				getRightTitleView().setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Acts only when the right title view is visible and shows non-empty text; the current page
	 * decides whether download or upload tasks are offered for deletion.
	 */
	protected void clickCustomBtn() {
		if (getRightTitleView() != null && getRightTitleView().getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(getRightTitleView().getText().toString())) {
			if (mViewPager.getCurrentItem() == 0) {// download list
				deleteAllTask(getString(R.string.delete_all_download_task), P2PMethod.METHOD_DOWNLOAD);
			} else if (2 == mViewPager.getCurrentItem()) { // upload list
				deleteAllTask(getString(R.string.delete_all_upload_task), P2PMethod.METHOD_UPLOAD);
			}
		}
	}

	/**
	 * After confirmation, deletes every P2P-sourced DB row of the given method, collects the task
	 * IDs from both the running and finished groups, empties both groups and stops all those tasks
	 * in one call. Message 3 closes the dialog 2500 ms later.
	 */
	private void deleteAllTask(String msg, final P2PMethod typeMethod) {
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.alarm)).setMessage(msg)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(getString(R.string.deleting));
						getP2PDao().deleteByCondition("method=? and source_type=?",
								typeMethod.toString(), String.valueOf(SourceType.TYPE_P2P));
						ArrayList<Long> idList = new ArrayList<Long>();
						if (P2PMethod.METHOD_DOWNLOAD == typeMethod) {
							List<TransferInfo> dTrans = downloadTranserList.get(0);
							List<TransferInfo> dEnd = downloadTranserList.get(1);

							for (TransferInfo ts : dTrans) {
								idList.add(ts.getTask().getTaskID());
							}
							for (TransferInfo ts : dEnd) {
								idList.add(ts.getTask().getTaskID());
							}
							downloadTranserList.get(0).clear();
							downloadTranserList.get(1).clear();
							downloadAdapter.notifyDataSetChanged();
						} else if (P2PMethod.METHOD_UPLOAD == typeMethod) {
							// delete upload task
							List<TransferInfo> uTrans = uploadTranserList.get(0);
							List<TransferInfo> uEnd = uploadTranserList.get(1);

							for (TransferInfo ts : uTrans) {
								idList.add(ts.getTask().getTaskID());
							}
							for (TransferInfo ts : uEnd) {
								idList.add(ts.getTask().getTaskID());
							}
							uploadTranserList.get(0).clear();
							uploadTranserList.get(1).clear();
							uploadAdapter.notifyDataSetChanged();
						}
						TaskExecutor.stopP2PTask(idList.toArray(new Long[] {}));
						innerHandler.sendEmptyMessageDelayed(3, 2500);
						downloadAdapter.setEditModeAndUpdate(false);
					}
				}).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		if (R.id.iv_del == v.getId()) {
			Object tag = v.getTag();
			if (tag instanceof TransferInfo) {
				TransferInfo ts = (TransferInfo) tag;
				deleteTask(ts);
			}
		} else if (R.id.tv_op == v.getId() || R.id.layout_select == v.getId()) {
			// start, pause task
			Object tag = v.getTag();
			if (tag instanceof TransferInfo) {
				TransferInfo ts = (TransferInfo) tag;
				updateStatus(ts);
			}
		} else {
			super.onClick(v);
		}

	}

	/**
	 * Drives the tap action from the current state. PAUSE, FAIL or PAUSING becomes WAITING and is
	 * resumed, first requesting a tunnel channel if none is marked enabled. RUNING or WAITING
	 * becomes PAUSING and a pause action is sent. FINISH opens the local file. The adapter for the
	 * task's direction is refreshed in every case.
	 */
	private void updateStatus(TransferInfo ts) {
		if (TransferState.PAUSE == ts.getState() || TransferState.FAIL == ts.getState()
				|| TransferState.PAUSING == ts.getState()) {
			if (!isFileChannelEnable) {
				String token = MySharedPreference.getInstance().getStringValue("user_login_token");
				getDeviceManager().requestP2PChannel(P2PChannel.TYPE_TUNNEL, ts.getTask().getP2PBean().getDev_id(),
						WifiUtils.getInstance().getMacInString(), token);
			}
			ts.setState(TransferState.WAITING);
			resumeTask(ts.getTask());
		} else if (TransferState.RUNING == ts.getState() || TransferState.WAITING == ts.getState()) {
			ts.setState(TransferState.PAUSING);
			ts.getTask().setAction(P2PAction.ACTION_PAUSE);
			TaskExecutor.startP2PTask(P2PAction.ACTION_PAUSE, ts.getTask());
		} else if (TransferState.FINISH == ts.getState()) {
			// open file by local application
			boolean b = LocalFileUtil
					.openFile(getActivity(), ts.getTransferFile().getPath().replace("tmp", "download"));
			if (!b) {
				showMessage(getString(R.string.local_file_inexistent));
			}
		}
		if (TransferType.Download == ts.getTransferType()) {
			downAdapterNotify();
		} else {
			uploadAdapterNotify();
		}
	}

	/**
	 * The group is chosen by state: finished tasks sit in group 1 and all others in group 0. The
	 * DB row is then deleted and the task stopped, and message 2 closes the dialog 1500 ms later.
	 */
	private void deleteTask(TransferInfo ts) {
		showDialog(getString(R.string.deleting));
		P2PTask task = ts.getTask();
		if (task.isDownload()) {
			// delete download task
			if (TransferState.FINISH == ts.getState()) {
				downloadTranserList.get(1).remove(ts);
			} else {
				downloadTranserList.get(0).remove(ts);
			}
			downAdapterNotify();
		} else {
			// delete upload task
			if (TransferState.FINISH == ts.getState()) {
				uploadTranserList.get(1).remove(ts);
			} else {
				uploadTranserList.get(0).remove(ts);
			}
			uploadAdapterNotify();
		}
		getP2PDao().deleteById(task.getTaskID());
		TaskExecutor.stopP2PTask(ts.getTask().getTaskID());
		innerHandler.sendEmptyMessageDelayed(2, 1500);
	}

	/**
	 * The action is set on the task before it is handed to TaskExecutor, as updateStatus also does
	 * for pause.
	 */
	private void resumeTask(P2PTask task) {
		task.setAction(P2PAction.ACTION_RESUME);
		TaskExecutor.startP2PTask(P2PAction.ACTION_RESUME, task);
	}

	@Override
	public void initContent() {
		super.initContent();
		// The three lists are detached from the inflated layout because a view that still has a
		// parent cannot be added to the ViewPager as a page.
		ViewGroup contentView = (ViewGroup) mLayoutInflater.inflate(R.layout.page_lly_transfer, null);
		setTitle(getString(R.string.lly_file_transfer));

		lvDownload = (ExpandableListView) contentView.findViewById(R.id.exlv_download);
		contentView.removeView(lvDownload);
		lvDownload.setGroupIndicator(null);

		lvOfflineDownload = (ExpandableListView) contentView.findViewById(R.id.exlv_offline);
		contentView.removeView(lvOfflineDownload);
		lvOfflineDownload.setGroupIndicator(null);
		lvOfflineDownload.setVisibility(View.GONE);

		lvUpload = (ExpandableListView) contentView.findViewById(R.id.exlv_upload);
		contentView.removeView(lvUpload);
		lvUpload.setGroupIndicator(null);
		lvUpload.setVisibility(View.GONE);

		mContentLayout.addView(contentView);
		// The tab bar stays hidden but is still kept in sync with the pager through initListener.
		mTabBar = (TabBar) contentView.findViewById(R.id.tabbar);
		mTabBar.setCurrentTabMaskColor(mContext.getResources().getColor(R.color.tab_bar_mask_color));
		mTabBar.setVisibility(View.GONE);
		mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		initViewPager();

		// load task
		String where = "source_type = ?";
		String whereArgs = String.valueOf(SourceType.TYPE_P2P);
		List<P2PBean> p2pList = getP2PDao().findByCondition(where, whereArgs);
		List<TransferInfo> p2ptaskList = ActivityUtil.p2pList2TransferList(p2pList);
		// The tab is chosen from the raw task list before loadTask fills the groups.
		setDefaultTab(p2ptaskList);
		loadTask(null, p2ptaskList);

		// The receiver is registered after the groups are filled, so incoming events can find
		// existing entries by indexOf.
		registerP2PFileReceiver(new FileTransport());

	}

	/**
	 * An "index" extra inside the pager's page count wins. Otherwise the first unfinished task
	 * picks the tab: download gives 0, upload gives 2. If all tasks are finished, the larger count
	 * wins and a tie goes to 0; for example 2 finished downloads and 1 finished upload give 0.
	 */
	private void setDefaultTab(List<TransferInfo> p2ptaskList) {
		Bundle data = getIntentBundle();
		int tabIdx = -1;
		if (data != null) {
			tabIdx = data.getInt("index", -1);
		}
		if (tabIdx < 0 || tabIdx >= mViewPager.getAdapter().getCount()) {

			if (p2ptaskList != null && !p2ptaskList.isEmpty()) {
				int downloadCount = 0;
				int uploadCount = 0;
				for (TransferInfo task : p2ptaskList) {
					if (TransferState.FINISH == task.getState()) {
						if (TransferType.Download == task.getTransferType()) {
							downloadCount++;
						} else if (TransferType.Upload == task.getTransferType()) {
							uploadCount++;
						}
					} else {
						if (TransferType.Download == task.getTransferType()) {
							tabIdx = 0;
							break;
						} else if (TransferType.Upload == task.getTransferType()) {
							tabIdx = 2;
							break;
						}
					}
				}
				if (tabIdx < 0) {
					if (downloadCount >= uploadCount) {
						tabIdx = 0;
					} else {
						tabIdx = 2;
					}
				}
			}

		}
		// Any index still outside the adapter's page count, including -1 from an empty list, falls
		// back to 0.
		if (tabIdx < 0 || tabIdx >= mViewPager.getAdapter().getCount()) {
			tabIdx = 0;
		}
		mViewPager.setCurrentItem(tabIdx);
	}

	/**
	 * Gates debug logging on the application's debug-signature check.
	 */
	private boolean isLog() {
		return IPCApplication.getInstance().isDebugSignature();
	}

	/**
	 * Builds the empty two-group structure the offline adapter expects: group 0 and group 1, both
	 * initially empty.
	 */
	private List<List<TransferInfo>> loadTransferList() {
		List<List<TransferInfo>> transferList = new ArrayList<List<TransferInfo>>();
		List<TransferInfo> list1 = new ArrayList<TransferInfo>();
		transferList.add(list1);
		List<TransferInfo> list2 = new ArrayList<TransferInfo>();
		transferList.add(list2);

		return transferList;
	}

	/**
	 * update task when begin( update progress )
	 * 
	 * @param task
	 */
	private void updateForTaskStart(P2PTask task) {
		// The stored offset is passed as the starting progress with speed 0, so the progress path
		// shows its placeholder speed.
		updateForProgress((int) task.getP2PBean().getOffset(), task, 0);
	}

	/**
	 * update task when finish( update progress )
	 * 
	 * @param task
	 */
	private void updateForTaskFinsh(P2PTask task) {
		// A fresh TransferInfo is built from the task, so the running entry is found through
		// TransferInfo.equals. The new object, not the removed entry, goes into group 1.
		TransferInfo ts = ActivityUtil.task2TransferInfo(task);
		ts.setProgress(ts.getMaxProgress());
		ts.setState(TransferState.FINISH);
		ts.setSpeed("0KB/s");
		if (task.isDownload()) {
			int runningIdx = downloadTranserList.get(0).indexOf(ts);
			// The move happens only if the task is in the running group, so a repeated finish
			// event for an already moved task changes nothing. For downloads the DB status is also
			// set to finish.
			if (-1 != runningIdx) {
				downloadTranserList.get(0).remove(runningIdx);
				getP2PDao().updateStatus(ts.getTask().getTaskID(), P2PStatus.STATUS_FINISH);
				downloadTranserList.get(1).add(ts);
			}
			downAdapterNotify();
		} else {
			int runningIdx = uploadTranserList.get(0).indexOf(ts);
			if (-1 != runningIdx) {
				uploadTranserList.get(0).remove(runningIdx);
				uploadTranserList.get(1).add(ts);
			}
			uploadAdapterNotify();
		}
	}

	/**
	 * Marks the matching running-group entry FAIL. A task found in no running group is only
	 * logged, and the adapter is refreshed either way.
	 */
	private void updateForTaskFail(P2PTask task) {
		TransferInfo transfer = ActivityUtil.task2TransferInfo(task);
		transfer.setState(TransferState.FAIL);
		boolean isDownload = TransferType.Download == transfer.getTransferType();
		List<TransferInfo> targetList;
		if (isDownload) {
			targetList = downloadTranserList.get(0);
		} else {
			targetList = uploadTranserList.get(0);
		}
		int idx = targetList.indexOf(transfer);
		if (-1 != idx) {
			targetList.get(idx).setState(TransferState.FAIL);
		} else {
			LogUtil.e(TAG, "The task is not exist, task: " + task);
		}
		if (isDownload) {
			downAdapterNotify();
		} else {
			uploadAdapterNotify();
		}
	}

	/**
	 * update task when pause( update speed )
	 * 
	 * @param task
	 */
	private void updateForTaskPause(P2PTask task) {
		// Like the failure path, only entries in group 0 are updated; speed is reset to "0KB/s"
		// and the state to PAUSE.
		TransferInfo transfer = ActivityUtil.task2TransferInfo(task);
		transfer.setState(TransferState.PAUSE);
		transfer.setSpeed("0KB/s");
		boolean isDownload = TransferType.Download == transfer.getTransferType();
		List<TransferInfo> targetList;
		if (isDownload) {
			targetList = downloadTranserList.get(0);
		} else {
			targetList = uploadTranserList.get(0);
		}
		int idx = targetList.indexOf(transfer);
		if (-1 != idx) {
			targetList.get(idx).setSpeed(transfer.getSpeed());
			targetList.get(idx).setState(TransferState.PAUSE);
		} else {
			LogUtil.e(TAG, "The task is not exist, task: " + task);
		}
		if (isDownload) {
			downAdapterNotify();
		} else {
			uploadAdapterNotify();
		}
	}

	/**
	 * update task progress when begin( p2p thread transfer file )
	 * 
	 * @param progress
	 * @param task
	 * @param speed
	 */
	public void updateForProgress(int progress, P2PTask task, int speed) {
		// After the entry is updated, the adapter for the visible page is notified again
		// regardless of which direction the task belongs to.
		updateForProgress(progress, ActivityUtil.task2TransferInfo(task), speed);
		sort4active();
	}

	/**
	 * Index 0 is the download page and 2 the upload page, the same mapping used by clickCustomBtn
	 * and backForMenu.
	 */
	private void sort4active() {
		if (mViewPager.getCurrentItem() == 0) {
			downloadAdapter.notifyDataSetChanged();
		} else if (2 == mViewPager.getCurrentItem()) {
			uploadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates are dropped unless the freshly built transfer is RUNING and its task ID still exists
	 * in the DB, so events for tasks deleted by deleteTask or deleteAllTask are ignored. Tasks
	 * already in a finished group are skipped as well.
	 */
	private void updateForProgress(int progress, TransferInfo transfer, int speed) {
		if (TransferState.RUNING != transfer.getState()) {
			if (isLog()) {
				LogUtil.w(TAG, "The task is not running, but receiver update, return.");
			}
			return;
		}
		if (!getP2PDao().isExist(transfer.getTask().getTaskID())) {
			return;
		}
		boolean isDownload = TransferType.Download == transfer.getTransferType();
		List<TransferInfo> targetList;
		if (isDownload) {
			targetList = downloadTranserList.get(0);
		} else {
			targetList = uploadTranserList.get(0);
		}
		if (TransferState.FINISH == transfer.getState() || TransferState.PAUSING == transfer.getState()) {
			if (isLog()) {
				LogUtil.w(TAG, "Task is finish, reutrn. #1");
			}
			return;
		}
		if (isDownload) {
			if (downloadTranserList.get(1).contains(transfer)) {
				if (isLog()) {
					LogUtil.w(TAG, "Task is finish, reutrn. #2");
				}
				return;
			}
		} else {
			if (uploadTranserList.get(1).contains(transfer)) {
				if (isLog()) {
					LogUtil.w(TAG, "Task is finish, reutrn. #3");
				}
				return;
			}
		}
		int idx = targetList.indexOf(transfer);
		// The progress, speed and state are first set on the temporary transfer and then copied
		// onto the list entry, which is the object the adapter displays.
		transfer.setProgress(progress);
		transfer.setSpeed(new StringBuilder(String.valueOf(LocalFileUtil.formateFileSize(speed))).append("/s")
				.toString());
		if (speed <= 0) {
			// no speed reported: show a small placeholder speed
			speed = new Random().nextInt(10) + 1;
			transfer.setSpeed(new StringBuilder(String.valueOf(LocalFileUtil.formateFileSize(speed))).append("/s")
					.toString());
		} else {
			transfer.setSpeed(new StringBuilder(String.valueOf(LocalFileUtil.formateFileSize(speed))).append("/s")
					.toString());
		}
		transfer.setState(TransferState.RUNING);
		// Not finding the entry only logs; the list is not changed, so a task unknown at load time
		// stays invisible until the page reloads.
		if (-1 != idx) {
			targetList.get(idx).setProgress(progress);
			targetList.get(idx).setState(TransferState.RUNING);
			targetList.get(idx).setSpeed(transfer.getSpeed());
		} else {
			if (isLog()) {
				LogUtil.w(TAG,
						"The task not found in current list, 1. The db must be update somewhere or db load delay(p2p began but not insert into db). 2. The task was update status and removed from download/upload list.");
			}
		}
		if (isDownload) {
			downAdapterNotify();
		} else {
			uploadAdapterNotify();
		}
	}

	/**
	 * Reattaches the adapter if the list has none, expanding both groups, then refreshes. It is
	 * called from every download update path.
	 */
	private void downAdapterNotify() {
		if (lvDownload.getAdapter() == null) {
			lvDownload.setAdapter(downloadAdapter);
			lvDownload.expandGroup(0);
			lvDownload.expandGroup(1);
		}
		downloadAdapter.notifyDataSetChanged();
	}

	/**
	 * lvUpload gets its adapter here on first use, because initViewPager creates uploadAdapter
	 * without attaching it.
	 */
	private void uploadAdapterNotify() {
		if (lvUpload.getAdapter() == null) {
			lvUpload.setAdapter(uploadAdapter);
			lvUpload.expandGroup(0);
			lvUpload.expandGroup(1);
		}
		uploadAdapter.notifyDataSetChanged();
	}

	private void initViewPager() {
		// The page count seen by the pager and setDefaultTab is the size of mPages, filled below.
		mPages = new ArrayList<View>(3);
		String[] titles = { getString(R.string.lly_transfer_downloading), getString(R.string.lly_transfer_download_complete) };

		// add download page
		downloadTranserList = new ArrayList<List<TransferInfo>>();
		downloadTranserList.add(new ArrayList<TransferInfo>());
		downloadTranserList.add(new ArrayList<TransferInfo>());
		downloadAdapter = new TransferExpandableListAdapter(mContext, titles, downloadTranserList, this);
		downloadAdapter.setOnLongClickListener(this);
		lvDownload.setFocusable(false);
		lvDownload.setAdapter(downloadAdapter);
		lvDownload.expandGroup(0);
		lvDownload.expandGroup(1);
		mPages.add(lvDownload);

		// The offline adapter gets its own empty two-group list and only group 0 is expanded.
		offlineDownloadAdapter = new TransferExpandableListAdapter(mContext, titles, this.loadTransferList(), this);
		offlineDownloadAdapter.setOnLongClickListener(this);
		lvOfflineDownload.setAdapter(offlineDownloadAdapter);
		lvOfflineDownload.expandGroup(0);

		String[] titles1 = { getString(R.string.lly_transfer_uploading), getString(R.string.lly_transfer_upload_complete) };

		// add upload page
		uploadTranserList = new ArrayList<List<TransferInfo>>();
		uploadTranserList.add(new ArrayList<TransferInfo>());
		uploadTranserList.add(new ArrayList<TransferInfo>());
		uploadAdapter = new TransferExpandableListAdapter(mContext, titles1, uploadTranserList, this);
		uploadAdapter.setOnLongClickListener(this);
		// Listeners are set before the pager adapter; the tab listener reads the pager's adapter
		// only when a tab changes, by which time it is set.
		initListener();
		initPageAdapter();
	}

	private void initPageAdapter() {
		// Pages are the views themselves, so isViewFromObject compares by identity and
		// instantiateItem returns the view as its key.
		mPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				( (ViewPager) container ).addView( mPages.get( position ) );
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int pos, Object obj) {
				( (ViewPager) container ).removeView( mPages.get( pos ) );
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	private void initListener() {
		// Out-of-range indexes are ignored, and the current-item check keeps a tab change from
		// re-selecting the same page, which would otherwise bounce back through the page listener.
		OnCurrentTabChangedListener tabListener = new OnCurrentTabChangedListener() {
			public void onCurrentTabChanged(int index) {
				if (index > -1 && index < mViewPager.getAdapter().getCount()) {
					if (index != mViewPager.getCurrentItem()) {
						mViewPager.setCurrentItem(index, false);
					}
				}
			}
		};
		OnPageChangeListener pageListener = new OnPageChangeListener() {

			public void onPageSelected(int position) {
				mTabBar.setCurrentTab(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

		};

		mTabBar.setOnCurrentTabChangedListener(tabListener);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * The first back press only leaves edit mode; a later press finishes with result 0. Returning
	 * true always consumes the key.
	 */
	public boolean onBackKey() {
		if (!backForMenu()) {
			setResult(0);
			finish();
		}
		return true;
	}

	/**
	 * Returns true only if the visible page's adapter was in edit mode and has now left it. The
	 * right title view is hidden in every case.
	 */
	private boolean backForMenu() {
		boolean result = false;
		if (mViewPager.getCurrentItem() == 0) {
			if (downloadAdapter.isEditMode()) {
				downloadAdapter.setEditModeAndUpdate(false);
				result = true;
			}
		} else if (2 == mViewPager.getCurrentItem()) {
			if (uploadAdapter.isEditMode()) {
				uploadAdapter.setEditModeAndUpdate(false);
				result = true;
			}
		}

		getRightTitleView().setVisibility(View.GONE);

		return result;
	}

	/**
	 * A null type loads both directions, while Download or Upload loads only that one. Finished
	 * tasks go to group 1 and others to group 0, and adapters are refreshed only for enabled
	 * directions and a non-empty list.
	 */
	private void loadTask(TransferType type, List<TransferInfo> p2ptaskList) {
		boolean isDownEnable = true;
		if (type != null && TransferType.Download != type) {
			isDownEnable = false;
		}
		boolean isUploadEnable = true;
		if (type != null && TransferType.Upload != type) {
			isUploadEnable = false;
		}

		if (p2ptaskList != null && !p2ptaskList.isEmpty()) {
			for (TransferInfo task : p2ptaskList) {
				if (isDownEnable && TransferType.Download == task.getTransferType()) {
					if (TransferState.FINISH == task.getState()) {
						downloadTranserList.get(1).add(task);
					} else {
						downloadTranserList.get(0).add(task);
					}
				} else if (isUploadEnable && TransferType.Upload == task.getTransferType()) {
					if (TransferState.FINISH == task.getState()) {
						uploadTranserList.get(1).add(task);
					} else {
						uploadTranserList.get(0).add(task);
					}
				}
			}
			if (isDownEnable) {
				downAdapterNotify();
			}
			if (isUploadEnable) {
				uploadAdapterNotify();
			}
		}
	}


	/**
	 * Forwards P2P task events to the page's update methods, logging in debug builds. Only tasks
	 * with the P2P source type pass check.
	 */
	class FileTransport extends P2PStatusReceiver {

		@Override
		protected boolean check(P2PActionStatus status, P2PTask task, Bundle data) {
			return SourceType.TYPE_P2P == task.getP2PBean().getSourceType();
		}

		@Override
		protected void onTaskStart(P2PTask task) {
			if (isLog()) {
				LogUtil.d(TAG, "handlerStatus updateForTaskStart, task: " + task);
			}
			updateForTaskStart(task);
		}

		@Override
		protected void onTaskFinsh(P2PTask task) {
			if (isLog()) {
				LogUtil.d(TAG, "handlerStatus updateForTaskFinsh, task: " + task);
			}
			updateForTaskFinsh(task);
		}

		@Override
		protected void onTaskPause(P2PTask task) {
			if (isLog()) {
				LogUtil.d(TAG, "handlerStatus updateForTaskPause, task: " + task);
			}
			updateForTaskPause(task);
		}

		@Override
		protected void onTaskProgress(int progress, P2PTask task, int speedByByte) {
			updateForProgress(progress, task, speedByByte);
		}

		@Override
		protected void handlerStatus(P2PActionStatus status, P2PTask task, int what, String p2pID, Bundle data) {
			// After the base handling, a failure whose data carries error_code -2 clears
			// isFileChannelEnable, so the next resume in updateStatus requests a new tunnel
			// channel.
			super.handlerStatus(status, task, what, p2pID, data);
			if (P2PActionStatus.STATUS_FAIL == status && data != null) {
				int errorCode = data.getInt("error_code");
				if ( -2 == errorCode) {
					isFileChannelEnable = false;
				}
			}
		}

		@Override
		protected void onTaskFail(P2PTask task, int errorcode, String msg) {
			if (isLog()) {
				LogUtil.d(TAG, "handlerStatus updateForTaskFail, task: " + task);
			}
			updateForTaskFail(task);
		}
	}
	
	/**
	 * Records whether a file channel is usable; it is set from the base handling of message 1049
	 * and cleared on failure code -2.
	 */
	private boolean isFileChannelEnable = false;
	@Override
	protected boolean responseMessage(Message msg) {
		if (msg.what == 1049) {
			isFileChannelEnable = super.responseMessage(msg);
			return true;
		}
		
		return true;
	}

}
