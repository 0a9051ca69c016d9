/*
 * Lists this page's P2P download records, which are rows of source type TYPE_P2P read through
 * getP2PDao(). It splits them into unfinished and finished lists and shows one of them through a
 * TransferAdapter, chosen by a radio group. Tapping an item pauses, resumes or plays its transfer,
 * and an edit mode with a bottom menu deletes the selected records. The nested FileTransport
 * receiver gets task callbacks and updates the matching entry's progress, speed and state, moving
 * finished downloads across. isFileChannelEnable is set by responseMessage, cleared on some
 * failure codes, and read before a resume to decide whether to request a tunnel channel first.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PStatus;
import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.TransferAdapter;
import com.meldelin.app.ivycamera.common.FileBasePage;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.player.ui.Mp4PlayerActivity;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.entity.TransferInfo;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.p2p.support.P2PStatusReceiver;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LLYTransferPage1 extends FileBasePage implements View.OnLongClickListener,
        RadioGroup.OnCheckedChangeListener {

    public static final String TAG = LLYTransferPage1.class.getSimpleName();
    /**
     * Only declared here; nothing in this class reads or writes it.
     */
    TransferInfo.TransferState curSate;
    /**
     * Finished downloads, fed by loadTask, updateForTaskFinsh and onCheckedChanged. It is the list
     * the adapter shows on the loaded tab.
     */
    private List<TransferInfo> downloadTranserList;
    /**
     * Downloads in any state other than FINISH. It is the adapter's first list and the one the
     * progress, pause and fail callbacks search.
     */
    private List<TransferInfo> downloadingTranserList;
    private TransferAdapter downloadAdapter;
    private LinearLayout fileOpMenu;
    private View layoutNoData;
    private ViewPager mViewPager;
    /**
     * False until downAdapterNotify first hands downloadingTranserList to the adapter; it keeps
     * later notifications from replacing the tab's list.
     */
    private boolean isFirst;
    LinearLayout layoutLeft;
    LinearLayout layoutRight;
    private RadioButton mRadioButtonLoading, mRadioButtonLoad;
    private ListView lvDownload;
    private CustomDialog mCustomDialog;
    /**
     * Rebuilt for each finished item whose local file is missing, so its listener always deletes
     * that one record.
     */
    private CustomDialog mCustomDialogFinish;
    private String path = GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH
            + File.separator + "P2PChannel.txt";

    /**
     * Runs on the thread that builds the page. The delete flows post code 3 to it 2500 ms later to
     * end the "deleting" progress and restore the title bar.
     */
    private Handler innerHandler = new Handler() {
        // 3: refresh the page after deleting tasks, 2: only dismiss the progress dialog
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            if (3 == what) {
                dismissDialog();

                hideFileOPMenu();

                // After deletion, "Edit" is offered again only if the shown list still has
                // entries; otherwise the right title is hidden.
                if (downloadAdapter.getTransferList() != null
                        && downloadAdapter.getTransferList().size() > 0) {
                    getRightTitleView().setVisibility(View.VISIBLE);
                    getRightTitleView().setText(R.string.common_edit);
                    getRightTitleView().setTextColor(
                            mContext.getResources().getColor(R.color.text_white));
                } else {
                    getRightTitleView().setVisibility(View.GONE);

                }

            } else if (2 == what) {

                dismissDialog();
            }
        };
    };

    /**
     * Only what 1049 reaches the base handler, and its boolean result becomes the file channel
     * flag; every message is reported as handled by returning true.
     */
    @Override
    protected boolean responseMessage(Message msg) {
        if(msg.what == 1049){
            isFileChannelEnable = super.responseMessage(msg);
        }
        return true;
    }

    /**
     * Hands innerHandler to FileBasePage instead of a handler of its own.
     */
    @Override
    protected Handler getHandler() {
        return innerHandler;
    }

    /**
     * Enters edit mode from a long press unless the bottom menu is already showing. Returning
     * false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (View.GONE == mLlBottom.getVisibility()) {

            getRightTitleView().setVisibility(View.VISIBLE);
            getRightTitleView().setText(R.string.common_cancel);
            getRightTitleView().setTextColor(
                    mContext.getResources().getColor(R.color.text_white));

            downloadAdapter.setEditModeAndUpdate(true);
            showFileOPMenu();
        }
        return false;
    }

    /**
     * The list gets a 90-pixel bottom margin so the menu does not cover its last rows. The menu
     * view is inflated and added to mLlBottom only once, and later calls reuse it.
     */
    private void showFileOPMenu() {

        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(-1, -1);
        fl.setMargins(0, 0, 0, 90);
        lvDownload.setLayoutParams(fl);

        if (fileOpMenu == null) {
            fileOpMenu = (LinearLayout) mLayoutInflater.inflate(
                    R.layout.menu_file_load, null);

            layoutLeft = (LinearLayout) fileOpMenu
                    .findViewById(R.id.menu_chose_all);
            // This page is the click listener for both menu entries; onClick tells them apart by
            // view id.
            layoutLeft.setOnClickListener(this);
            layoutRight = (LinearLayout) fileOpMenu
                    .findViewById(R.id.menu_delete);
            layoutRight.setOnClickListener(this);

            mLlBottom.addView(fileOpMenu);
        }

        mLlBottom.setVisibility(View.VISIBLE);
        Animation ani = AnimationUtils.loadAnimation(mContext,
                R.anim.push_up_in);
        mLlBottom.startAnimation(ani);
    }

    /**
     * Leaves edit mode: turns off editing and select-all in the adapter, restores "Edit", removes
     * the list's bottom margin and slides the menu out before hiding it.
     */
    protected void hideFileOPMenu() {

        downloadAdapter.setEditModeAndUpdate(false);
        getRightTitleView().setVisibility(View.VISIBLE);
        getRightTitleView().setText(R.string.common_edit);
        getRightTitleView().setTextColor(
                mContext.getResources().getColor(R.color.text_white));
        downloadAdapter.setSelectAll(false);

        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(-1, -1);
        fl.setMargins(0, 0, 0, 0);
        lvDownload.setLayoutParams(fl);

        Animation ani = AnimationUtils.loadAnimation(mContext,
                R.anim.push_down_out);
        mLlBottom.startAnimation(ani);
        mLlBottom.setVisibility(View.GONE);
    }

    private void showDialogFinish() {
        mCustomDialogFinish.show(1, "", getString(R.string.delete_not_file_tip));
    }

    /**
     * Must run before showDialogFinish, because that method shows the dialog built here.
     * Confirming deletes the record bound to ts.
     */
    private void createCustomDialogFinish(final TransferInfo ts) {
        mCustomDialogFinish = new CustomDialog(mContext);
        mCustomDialogFinish
                .setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

                    @Override
                    public void onCustomClick(int id, boolean ok) {
                        if (ok) {

                            deleteTask(ts);
                        } else {
                            mCustomDialogFinish.cancel();
                        }

                    }
                });

    }

    private void showDialog() {
        mCustomDialog.show(1, "", getString(R.string.delete_choice_task));
    }

    /**
     * Builds the confirmation dialog for the delete menu entry. On OK it removes the chosen
     * records from the database and the adapter, stops their tasks, then posts code 3 to
     * innerHandler. On cancel it leaves edit mode.
     */
    private void createCustomDialog() {
        mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

            @Override
            public void onCustomClick(int id, boolean ok) {
                if (ok) {
                    LogUtil.d("全选", "ok = " + downloadAdapter.isSelectAll());
                    showDialog(getString(R.string.deleting));

                    List<Long> idList = new ArrayList<Long>();

                    // Select-all walks the list behind the current tab, but only entries with
                    // isCheck() set are deleted from the database and stopped.
                    if (downloadAdapter.isSelectAll()) {
                        List<TransferInfo> dTrans;
                        if (mRadioButtonLoading.isChecked()) {
                            LogUtil.d("全选", "isChecked == true");
                            dTrans = downloadingTranserList;
                        } else {
                            LogUtil.d("全选", "isChecked == false");
                            dTrans = downloadTranserList;
                        }

                        LogUtil.d("全选", "dTrans.size() = " + dTrans.size());
                        for (TransferInfo ts : dTrans) {
                            if (ts.isCheck()) {
                                getP2PDao().deleteById(ts.getTask().getTaskID());

                                idList.add(ts.getTask().getTaskID());
                            }

                        }

                        LogUtil.d("全选", "downloadAdapter.getTransferList()="
                                + downloadAdapter.getTransferList().size());
                        // The whole shown list is cleared at once, whatever the per-item checks
                        // were. Only the unfinished tab then shows the no-data view.
                        downloadAdapter.getTransferList().clear();
                        downloadAdapter.notifyDataSetChanged();
                        if (mRadioButtonLoading.isChecked()) {
                            showNoData();
                        } else {
                            layoutNoData.setVisibility(View.GONE);
                        }
                    }
                    else if (!downloadAdapter.isSelectAll()) {
                        // Without select-all, the adapter's choice map, keyed by Long, lists the
                        // records to delete; each one is removed from the database and from the
                        // shown list.
                        HashMap<Long, TransferInfo> dChoice = downloadAdapter
                                .getChoiceList();
                        if (dChoice != null && dChoice.size() > 0) {
                            Set<Long> keys = dChoice.keySet();
                            for (Long key : keys) {

                                getP2PDao().deleteById(
                                        dChoice.get(key).getTask().getTaskID());

                                idList.add(dChoice.get(key).getTask()
                                        .getTaskID());

                                downloadAdapter.getTransferList().remove(
                                        dChoice.get(key));

                            }
                        }

                        downloadAdapter.notifyDataSetChanged();
                    }

                    // Cleared in both paths so a later delete starts with no leftover choices.
                    downloadAdapter.getChoiceList().clear();

                    // One stop call covers every collected task ID; an empty array is passed when
                    // nothing was checked.
                    TaskExecutor.stopP2PTask(idList.toArray(new Long[0]));

                    // Code 3 after 2500 ms dismisses the progress dialog shown above and resets
                    // the menu and title.
                    innerHandler
                            .sendEmptyMessageDelayed(
                                    3,
                                    2500);
                    downloadAdapter.setEditModeAndUpdate(false);

                } else {
                    hideFileOPMenu();
                }

            }
        });
    }

    /**
     * Same deletion flow as the custom dialog, behind a plain AlertDialog, with the select-all
     * branch fixed to the unfinished list; nothing in this class calls it.
     */
    private void deleteAllTask(String msg) {

        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.prompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                showDialog(getString(R.string.deleting));

                                List<Long> idList = new ArrayList<Long>();

                                if (downloadAdapter.isSelectAll()) {
                                    List<TransferInfo> dTrans;

                                    dTrans = downloadingTranserList;

                                    for (TransferInfo ts : dTrans) {
                                        getP2PDao().deleteById(
                                                ts.getTask().getTaskID());

                                        idList.add(ts.getTask().getTaskID());

                                    }
                                    downloadAdapter.getTransferList().clear();
                                    downloadAdapter.notifyDataSetChanged();

                                } else if (!downloadAdapter.isSelectAll()) {
                                    HashMap<Long, TransferInfo> dChoice = downloadAdapter
                                            .getChoiceList();
                                    if (dChoice != null && dChoice.size() > 0) {
                                        Set<Long> keys = dChoice.keySet();
                                        for (Long key : keys) {

                                            getP2PDao().deleteById(
                                                    dChoice.get(key).getTask()
                                                            .getTaskID());

                                            idList.add(dChoice.get(key)
                                                    .getTask().getTaskID());

                                            downloadAdapter
                                                    .getTransferList()
                                                    .remove(dChoice.get(key));

                                        }
                                    }

                                    downloadAdapter.notifyDataSetChanged();
                                }

                                downloadAdapter.getChoiceList().clear();

                                TaskExecutor.stopP2PTask(idList
                                        .toArray(new Long[0]));
                                innerHandler
                                        .sendEmptyMessageDelayed(
                                                3,
                                                2500);
                                downloadAdapter.setEditModeAndUpdate(false);

                            }

                        })
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Handles the title button, the item action views, and the two menu entries; other ids go to
     * the base page.
     */
    @Override
    public void onClick(View v) {

        if (R.id.tv_right_title == v.getId()) {

            // The right title acts as a toggle: in edit mode it discards choices and hides the
            // menu, otherwise it enters edit mode like a long press.
            if (downloadAdapter.isEditMode()) {
                downloadAdapter.getChoiceList().clear();
                hide();
            } else {

                if (View.GONE == mLlBottom.getVisibility()) {

                    getRightTitleView().setVisibility(View.VISIBLE);
                    getRightTitleView().setText(R.string.common_cancel);
                    getRightTitleView().setTextColor(
                            mContext.getResources().getColor(R.color.text_white));

                    downloadAdapter.setEditModeAndUpdate(true);
                    showFileOPMenu();
                }
            }
        } else if (R.id.tv_op == v.getId() || R.id.layout_select == v.getId()) {
            // The view's tag, when it is a TransferInfo, names the row acted on; other tags are
            // ignored.
            Object tag = v.getTag();
            if (tag instanceof TransferInfo) {
                TransferInfo ts = (TransferInfo) tag;
                updateStatus(ts);
            }
        } else if (v.getId() == R.id.menu_chose_all) {
            if (downloadAdapter.isSelectAll()) {
                downloadAdapter.setSelectAll(false);

            } else {
                downloadAdapter.setSelectAll(true);

            }

        } else if (v.getId() == R.id.menu_delete) {
            // Delete needs either select-all or at least one chosen entry; otherwise only a tip is
            // shown and no dialog opens.
            if (!downloadAdapter.isSelectAll()
                    && downloadAdapter.getChoiceList().size() <= 0) {
                showMessage(R.string.tip_delete_task);
            } else {
                showDialog();
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Picks the action from the item's current state. Stopped or failed items resume, active ones
     * pause, and finished ones open in the player. The list is refreshed afterwards for download
     * items.
     */
    private void updateStatus(TransferInfo ts) {

        if (TransferInfo.TransferState.PAUSE == ts.getState()
                || TransferInfo.TransferState.FAIL == ts.getState()
                || TransferInfo.TransferState.PAUSING == ts.getState()) {

            // With no usable file channel, a tunnel channel is requested for the item's device,
            // with this phone's MAC and the saved login token, before the resume is sent.
            if (!isFileChannelEnable) {
                String token = MySharedPreference.getInstance().getStringValue(
                        "user_login_token");
                getDeviceManager().requestP2PChannel(P2PChannel.TYPE_TUNNEL,
                        ts.getTask().getP2PBean().getDev_id(),
                        WifiUtils.getInstance().getMacInString(), token);
            }

            // Shown as WAITING right away; the receiver's start and progress callbacks update it
            // once the task runs.
            ts.setState(TransferInfo.TransferState.WAITING);
            resumeTask(ts.getTask());

        } else if (TransferInfo.TransferState.RUNING == ts.getState()
                || TransferInfo.TransferState.WAITING == ts.getState()) {
            // PAUSING marks a pause in flight; the progress path skips items in that state.
            ts.setState(TransferInfo.TransferState.PAUSING);

            ts.getTask().setAction(P2PAction.ACTION_PAUSE);

            TaskExecutor.startP2PTask(P2PAction.ACTION_PAUSE, ts.getTask());

        } else if (TransferInfo.TransferState.FINISH == ts.getState()) {

            // The file name is the text after the last '/', so "/a/b/clip.mp4" gives "clip.mp4".
            // With no '/', lastIndexOf gives -1 and substring(0) keeps the whole path.
            int index = ts.getTransferFile().getPath().lastIndexOf("/");

            String filename = ts.getTransferFile().getPath()
                    .substring(index + 1);

            String path = Utils.getDeviceVideoPath()
                    + File.separator + filename;
            LogUtil.d("filepath=" + path);

            File file = new File(path);

            // A finished record whose file is gone from the device video folder offers to delete
            // the record instead of playing it.
            if (!file.exists()) {
                createCustomDialogFinish(ts);
                showDialogFinish();

            } else {

                Intent intent = new Intent(getActivity(),
                        Mp4PlayerActivity.class);
                intent.putExtra("file_path", path);
                getContext().startActivity(intent);

            }

        }

        if (TransferInfo.TransferType.Download == ts.getTransferType()) {
            downAdapterNotify();
        }

    }

    /**
     * The entry leaves the finished or unfinished list according to its state, and the database
     * row is deleted. Its task is stopped by ID whether or not it was a download.
     */
    private void deleteTask(TransferInfo ts) {
        P2PTask task = ts.getTask();
        if (task.isDownload()) {
            if (TransferInfo.TransferState.FINISH == ts.getState()) {
                downloadTranserList.remove(ts);
            } else {
                downloadingTranserList.remove(ts);

            }
            downAdapterNotify();
        }

        getP2PDao().deleteById(task.getTaskID());

        TaskExecutor.stopP2PTask(ts.getTask().getTaskID());

    }

    /**
     * The action is set on the task before it is handed to TaskExecutor, the same order the pause
     * path uses.
     */
    private void resumeTask(P2PTask task) {
        task.setAction(P2PAction.ACTION_RESUME);
        TaskExecutor.startP2PTask(P2PAction.ACTION_RESUME, task);
    }

    /**
     * Builds the page. The lists and adapter must exist before loadParse, because loadTask fills
     * the lists and calls downAdapterNotify. The status receiver is registered last.
     */
    @Override
    public void initContent() {
        super.initContent();
        ViewGroup contentView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.page_lly_transfer1, null);
        mContentLayout.addView(contentView);

        setTitle(getString(R.string.lly_file_transfer));

        layoutNoData = contentView.findViewById(R.id.layout_no_data);

        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.load_record_group);

        mRadioButtonLoading = (RadioButton) contentView.findViewById(R.id.loadingRB);
        mRadioButtonLoad = (RadioButton) contentView.findViewById(R.id.loadedRB);

        group.setOnCheckedChangeListener(this);

        lvDownload = (ListView) contentView.findViewById(R.id.lst_event);

        downloadTranserList = new ArrayList<TransferInfo>();
        downloadingTranserList = new ArrayList<TransferInfo>();
        downloadAdapter = new TransferAdapter(mContext, this);
        downloadAdapter.setOnLongClickListener(this);
        lvDownload.setAdapter(downloadAdapter);
        // If there are no records, loadTask returns before downAdapterNotify, so this page has not
        // yet given the adapter a list.
        loadParse();

        if (downloadAdapter.getTransferList() != null
                && downloadAdapter.getTransferList().size() > 0) {
            getRightTitleView().setVisibility(View.VISIBLE);
            getRightTitleView().setText(R.string.common_edit);
            getRightTitleView().setTextColor(
                    mContext.getResources().getColor(R.color.text_white));
        } else {
            getRightTitleView().setVisibility(View.GONE);

            showNoData();

        }

        createCustomDialog();

        // From here on, task callbacks reach FileTransport and update the lists.
        registerP2PFileReceiver(new FileTransport());
    }

    /**
     * Sizes the empty-state view to 60% of the screen height before showing it; a 1920-pixel
     * screen gives a height of 1152.
     */
    private void showNoData() {
        ViewGroup.LayoutParams layout = layoutNoData.getLayoutParams();
        layout.height = Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.6f);
        layoutNoData.setLayoutParams(layout);

        layoutNoData.setVisibility(View.VISIBLE);
    }

    private void disConn() {

        int value = -1;
        File file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);

                value = in.read();

                LogUtil.e("ceshi", "VALUE1 = " + value);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (value == 1) {
            P2PClientAgent.getInstance().destroy();
        }

    }

    /**
     * Reads every record of source type TYPE_P2P and converts them to TransferInfo. Passing a null
     * type to loadTask keeps every download.
     */
    private void loadParse() {

        String where = "source_type = ?";
        String whereArgs = String.valueOf(SourceType.TYPE_P2P);
        List<P2PBean> p2pList = getP2PDao().findByCondition(where, whereArgs);

        List<TransferInfo> p2ptaskList = ActivityUtil.p2pList2TransferList(p2pList);
        loadTask(null, p2ptaskList);
    }

    private boolean isLog() {
        return IPCApplication.getInstance().isDebugSignature();
    }

    /**
     * Receives P2P task status broadcasts for this page and forwards each one to the matching
     * update method. In handlerStatus it also tracks repeated failures.
     */
    class FileTransport extends P2PStatusReceiver {
        int curCode = 0;

        @Override
        protected boolean check(P2PActionStatus status, P2PTask task, Bundle data) {
            return SourceType.TYPE_P2P == task.getP2PBean().getSourceType();
        }

        @Override
        protected void onTaskStart(P2PTask task) {

            if (isLog())
                LogUtil.d(TAG, "handlerStatus updateForTaskStart, task: "
                        + task);
            updateForTaskStart(task);
        }

        @Override
        protected void onTaskFinsh(P2PTask task) {
            if (isLog())
                LogUtil.d(TAG, "handlerStatus updateForTaskFinsh, task: "
                        + task);
            updateForTaskFinsh(task);
        }

        @Override
        protected void onTaskPause(P2PTask task) {
            if (isLog())
                LogUtil.d(TAG, "handlerStatus updateForTaskPause, task: "
                        + task);
            updateForTaskPause(task);
        }

        @Override
        protected void onTaskProgress(int progress, P2PTask task, int speedByByte) {
            updateForProgress(progress, task, speedByByte);
        }

        @Override
        protected void handlerStatus(P2PActionStatus status, P2PTask task,
                                     int code, String msg, Bundle data) {
            // The base handling runs first; after it, failure statuses that carry a Bundle get
            // extra handling here.
            super.handlerStatus(status, task, code, msg, data);
            if (P2PActionStatus.STATUS_FAIL == status) {

                if (data != null) {

                    int errorCode = data
                            .getInt("error_code");
                    // curCode already holds errorCode when it is tested, so the counter rises on
                    // each -1 in a row and resets on any other code. For example, the codes -1,
                    // -1, -1 reach 3 and destroy the client, while -1, -2, -1 end at 1.
                    curCode = errorCode;

                    if (-1 == errorCode && -1 == curCode) {
                        failCount++;

                    } else {
                        failCount = 0;

                    }

                    // destroy the P2P client after three failures in a row
                    if (failCount >= 3) {
                        P2PClientAgent.getInstance().destroy();

                    }

                    // Codes -1 and -2 mark the file channel unusable, so the next resume in
                    // updateStatus requests a new channel first.
                    if (-2 == errorCode
                            || -1 == errorCode) {
                        isFileChannelEnable = false;
                    }
                }
            }
        }

        @Override
        protected void onTaskFail(P2PTask task, int errorcode, String msg) {
            if (isLog())
                LogUtil.d(TAG, "handlerStatus updateForTaskFail, task: "
                        + task + ",code : " + errorcode);
            // The state change comes first, then the receiver's message is shown to the user.
            updateForTaskFail(task);

            showMessage(msg);
        }
    }

    /**
     * Builds two empty lists wrapped in a list; nothing in this class calls it.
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
     * A start is treated as a progress update at the bean's stored offset, cast to int, with zero
     * speed. Zero speed then shows as a small random value.
     */
    private void updateForTaskStart(P2PTask task) {
        updateForProgress((int) task.getP2PBean().getOffset(), task, 0);
    }

    /**
     * Builds a fresh TransferInfo at full progress and zero speed. It moves it to the finished
     * list only if an equal entry was found in the unfinished list, and updates the database
     * status at the same point.
     */
    private void updateForTaskFinsh(P2PTask task) {

        TransferInfo ts = ActivityUtil.task2TransferInfo(task);

        ts.setProgress(ts.getMaxProgress());
        ts.setState(TransferInfo.TransferState.FINISH);
        ts.setSpeed("0KB/s");

        if (task.isDownload()) {
            // List.indexOf matches through TransferInfo.equals, so the newly converted object
            // finds the entry already in the list.
            int runningIdx = downloadingTranserList.indexOf(ts);
            if (-1 != runningIdx) {
                downloadingTranserList.remove(runningIdx);

                getP2PDao().updateStatus(ts.getTask().getTaskID(),
                        P2PStatus.STATUS_FINISH);

                downloadTranserList.add(ts);
            }
            downAdapterNotify();
        }

    }

    private void updateForTaskFail(P2PTask task) {
        TransferInfo transfer = ActivityUtil.task2TransferInfo(task);
        transfer.setState(TransferInfo.TransferState.FAIL);

        // Only downloads are looked up; for other types the target list is null and idx stays -1,
        // which only logs.
        boolean isDownload = TransferInfo.TransferType.Download == transfer.getTransferType();
        List<TransferInfo> targetList = isDownload ? downloadingTranserList
                : null;
        int idx = targetList == null ? -1 : targetList.indexOf(transfer);

        if (-1 != idx) {
            targetList.get(idx).setState(TransferInfo.TransferState.FAIL);
        } else {
            LogUtil.e(TAG, "The task is not exist, task: " + task);
        }

        if (isDownload) {
            downAdapterNotify();
        }

    }

    /**
     * Marks the matching unfinished entry as paused with speed "0KB/s"; the state is written to
     * the listed object, not just the converted copy.
     */
    private void updateForTaskPause(P2PTask task) {
        TransferInfo transfer = ActivityUtil.task2TransferInfo(task);
        transfer.setState(TransferInfo.TransferState.PAUSE);
        transfer.setSpeed("0KB/s");

        boolean isDownload = TransferInfo.TransferType.Download == transfer.getTransferType();
        List<TransferInfo> targetList = isDownload ? downloadingTranserList
                : null;
        int idx = targetList == null ? -1 : targetList.indexOf(transfer);

        if (-1 != idx) {
            targetList.get(idx).setSpeed(transfer.getSpeed());
            targetList.get(idx).setState(TransferInfo.TransferState.PAUSE);
        } else {
            LogUtil.e(TAG, "The task is not exist, task: " + task);
        }

        if (isDownload) {
            downAdapterNotify();
        }
    }

    /**
     * Converts the task, updates the matching entry, then sort4active notifies the adapter once
     * more.
     */
    public void updateForProgress(int progress, P2PTask task, int speed) {
        updateForProgress(progress, ActivityUtil.task2TransferInfo(task), speed);
        sort4active();

    }

    private void sort4active() {
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Copies progress, a formatted speed and RUNING onto the matching unfinished entry. It returns
     * early for items that are not running, no longer in the database, or already in the finished
     * list.
     */
    private void updateForProgress(int progress, TransferInfo transfer,
                                   int speed) {
        if (TransferInfo.TransferState.RUNING != transfer.getState()) {
            if (isLog())
                LogUtil.w(TAG,
                        "The task is not running, but receiver update, return.");
            return;
        }

        // Skips updates for tasks whose row no longer exists, such as ones just deleted through
        // the edit menu.
        if (!getP2PDao().isExist(transfer.getTask().getTaskID())) {
            return;
        }

        boolean isDownload = TransferInfo.TransferType.Download == transfer
                .getTransferType();

        List<TransferInfo> targetList = isDownload ? downloadingTranserList
                : null;

        if (TransferInfo.TransferState.FINISH == transfer.getState()
                || TransferInfo.TransferState.PAUSING == transfer.getState()) {
            if (isLog())
                LogUtil.w(TAG, "Task is finish, reutrn. #1");
            return;
        }

        // An entry already moved to the finished list is not updated again.
        if (isDownload && downloadTranserList.contains(transfer)) {
            if (isLog())
                LogUtil.w(TAG, "Task is finish, reutrn. #2");
            return;
        }

        int idx = targetList == null ? -1 : targetList.indexOf(transfer);

        transfer.setProgress(progress);
        transfer.setSpeed(LocalFileUtil.formateFileSize(speed) + "/s");

        // a non-positive speed is shown as a small random value
        if (speed <= 0) {
            transfer.setSpeed(LocalFileUtil.formateFileSize(new Random()
                    .nextInt(10) + 1) + "/s");
        } else {
            transfer.setSpeed(LocalFileUtil.formateFileSize(speed) + "/s");
        }
        transfer.setState(TransferInfo.TransferState.RUNING);

        // The converted transfer is a separate object, so its values are copied onto the listed
        // entry that the adapter draws.
        if (-1 != idx) {
            targetList.get(idx).setProgress(progress);
            targetList.get(idx).setState(TransferInfo.TransferState.RUNING);
            targetList.get(idx).setSpeed(transfer.getSpeed());
        } else {
            if (isLog())
                LogUtil.w(
                        TAG,
                        "The task not found in current list, 1. The db must be update somewhere or db load delay(p2p began but not insert into db). 2. The task was update status and removed from download/upload list.");
        }

        if (isDownload) {
            downAdapterNotify();
        }
    }

    /**
     * Sets the adapter back on the list view if it was removed. It gives the adapter
     * downloadingTranserList only on the first call, so later notifications keep whichever tab
     * list onCheckedChanged chose.
     */
    private void downAdapterNotify() {
        if (lvDownload.getAdapter() == null) {
            lvDownload.setAdapter(downloadAdapter);
        }

        if (!isFirst) {
            downloadAdapter.setTransferList(downloadingTranserList);
            isFirst = true;
        }

        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Back leaves edit mode if active, discarding choices; otherwise it closes the page. It always
     * reports the key as handled.
     */
    @Override
    public boolean onBackKey() {


        if (downloadAdapter.isEditMode()) {
            downloadAdapter.getChoiceList().clear();
            hide();
        } else {
            finish();

        }

        return true;
    }

    private boolean backForMenu() {
        boolean result = false;
        if ((mViewPager.getCurrentItem() == 0) && downloadAdapter.isEditMode()) {

            downloadAdapter.setEditModeAndUpdate(false);
            result = true;
        }
        return result;
    }

    /**
     * A null type accepts downloads as well as Download. Each download goes to the finished or
     * unfinished list by state, and other types are skipped. An empty or null input shows the
     * no-data view and leaves the lists as they were.
     */
    private void loadTask(TransferInfo.TransferType type, List<TransferInfo> p2ptaskList) {

        boolean isDownEnable = null == type || (TransferInfo.TransferType.Download == type);

        if (null == p2ptaskList || p2ptaskList.isEmpty()) {

            showNoData();

            return;
        }
        for (TransferInfo task : p2ptaskList) {

            if (isDownEnable && TransferInfo.TransferType.Download == task.getTransferType()) {

                if (TransferInfo.TransferState.FINISH == task.getState()) {
                    downloadTranserList.add(task);
                } else {
                    downloadingTranserList.add(task);
                }

            }
        }

        if (isDownEnable) {
            downAdapterNotify();
        }

    }

    /**
     * Hides the menu only when it is visible, so hideFileOPMenu's animation and title reset do not
     * run twice.
     */
    private void hide() {

        if (mLlBottom.getVisibility() == View.VISIBLE) {
            hideFileOPMenu();
        }

    }

    /**
     * Shared with FileTransport: responseMessage sets it, failure codes -1 and -2 clear it, and
     * updateStatus reads it before a resume.
     */
    private boolean isFileChannelEnable = false;
    /**
     * Consecutive -1 failures seen by FileTransport; it reaches 3 before the P2P client is
     * destroyed.
     */
    int failCount = 0;

    /**
     * Rebuilds both lists from the database on every tab change, so entries moved by callbacks are
     * sorted again by their stored state. Any edit mode or selection is then cleared and the tab's
     * list is shown.
     */
    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {

        downloadAdapter.getChoiceList().clear();

        // Both lists are cleared before loadParse because loadTask only appends to them.
        downloadingTranserList.clear();
        downloadTranserList.clear();

        loadParse();

        switch (arg1) {
            case R.id.loadingRB:

                hide();

                downloadAdapter.setSelectAll(false);
                downloadAdapter.setLoading(true);

                downloadAdapter.setTransferList(downloadingTranserList);

                if (downloadAdapter.getTransferList() != null
                        && downloadAdapter.getTransferList().size() > 0) {

                    layoutNoData.setVisibility(View.GONE);
                } else {

                    showNoData();

                }

                break;

            case R.id.loadedRB:

                hide();
                downloadAdapter.setSelectAll(false);
                downloadAdapter.setLoading(false);

                downloadAdapter.setTransferList(downloadTranserList);

                // The finished tab always hides the no-data view, even when its list is empty.
                layoutNoData.setVisibility(View.GONE);

                break;
        }

        // "Edit" is offered only when the chosen tab has entries; otherwise the right title is
        // hidden.
        if (downloadAdapter.getTransferList() != null
                && downloadAdapter.getTransferList().size() > 0) {
            getRightTitleView().setVisibility(View.VISIBLE);
            getRightTitleView().setText(R.string.common_edit);
            getRightTitleView().setTextColor(
                    mContext.getResources().getColor(R.color.text_white));

        } else {
            getRightTitleView().setVisibility(View.GONE);

        }

        downloadAdapter.notifyDataSetChanged();

    }
}
