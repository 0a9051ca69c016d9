/*
 * Shows a paged, sortable list of files on a remote device and opens files by downloading them
 * through a peer-to-peer task. loadFileList asks the device manager for a window of 15 entries.
 * The answer comes back through the handler as a message, and response4GetFileList merges it into
 * the subclass-owned list, advances startIndex and records the path in a browse-history stack plus
 * a per-path result cache. Opening a file starts an ACTION_OPEN task, and the inner receiver
 * drives the progress dialog and thumbnail updates until the file is opened locally. Subclasses
 * supply the list, adapter and views through the abstract getters.
 */
package com.meldelin.app.ivycamera.common;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.FilesAdapter;
import com.meldelin.app.ivycamera.entity.device.FileDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileEditType;
import com.meldelin.app.ivycamera.entity.device.FileModel;
import com.meldelin.app.ivycamera.entity.device.FileSortBy;
import com.meldelin.app.ivycamera.entity.device.FileSortType;
import com.meldelin.app.ivycamera.entity.device.GetFileListResult;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.app.ivycamera.util.ThumbnailUtil;
import com.meldelin.creative.library.p2p.entity.BaseFile;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.support.P2PStatusReceiver;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class FileListPage extends FileBasePage implements AdapterView.OnItemClickListener {

    private static final String TAG = FileListPage.class.getSimpleName();

    public static final int HANDLER_HAD_NOT_FILE = 900;
    public static final int GET_FILE_LIST_ERROR = 908;

    /**
     * When false, response4GetFileList neither pushes paths onto fileBrowseHistory nor caches
     * results.
     */
    protected boolean isSupportBroweHistory = true;
    /**
     * Set when the last received entry's fs_id + 1 equals the reported total. While it is true, a
     * non-reset loadFileList sends no request.
     */
    private boolean fileHadCompleted = false;
    public CustomOpenDialog openDialog;
    private CustomPopupWindow sortPopupWindow;
    protected String currentPath = "";
    /**
     * Paths of directory listings in visit order. The top is normally the path of the listing
     * currently shown.
     */
    protected Stack<String> fileBrowseHistory;
    /**
     * Last GetFileListResult per path, filled alongside fileBrowseHistory and cleared in
     * onDestroy.
     */
    protected Map<String, GetFileListResult> fileListCacheHistory;
    /**
     * Null until the user picks a sort option. Once set, each newly loaded page is sorted with its
     * type before it is appended.
     */
    protected FileSortBy currentSortBy;

    /**
     * Next fs_id to request, one past the last received entry. It is reset to 0 whenever a list is
     * reloaded from the top.
     */
    public int startIndex = 0;

    /**
     * Id of the P2P bean of the last download started for opening; it stays -1 until one starts.
     */
    protected long currentDownloadFileID = -1;

    /**
     * Popup row of the last applied sort (0 name, 1 type, 2 time, 3 size). It is -1 until one is
     * applied and is passed back to the popup as the current selection.
     */
    private int currentSortByIndex = -1;

    @Override
    public void initContent() {
        super.initContent();
        fileBrowseHistory = new Stack<String>();
        fileListCacheHistory = new HashMap<String, GetFileListResult>();
        // The receiver only reacts to tasks whose action is ACTION_OPEN, so ordinary downloads are
        // not shown in the open dialog.
        registerP2PFileReceiver(new DownLoadForOpenFile());
    }

    /**
     * Swaps visibility between the list and the empty view. In the empty case showRetryView also
     * wires the retry tap.
     */
    private void showNoFiles(boolean isHaveFile) {
        PullToRefreshListView listView = getListView();
        if (listView != null) {
            listView.setVisibility(isHaveFile ? View.VISIBLE : View.GONE);
        }
        LinearLayout noFilelayout = getNoFileView();
        if (noFilelayout != null) {
            noFilelayout.setVisibility(isHaveFile ? View.GONE : View.VISIBLE);
        }
        if (!isHaveFile) {
            showRetryView();
        }
    }

    /**
     * 
     * @return true if  show the pre-page from cache
     */
    protected boolean backFromCache() {
        // Looks up the cached result for the path on top of the history. If one exists, it drops
        // the cache entry for currentPath, pops the stack and posts the cached result under
        // message code 1007 (900 + 107). responseMessage here does not match that code, so the
        // message reaches the superclass. Returns false and posts nothing when the cache is empty
        // or has no entry for that path.
        boolean hasCache = false;
        if (!fileListCacheHistory.isEmpty()) {
            String prePath = fileBrowseHistory.peek();
            GetFileListResult cacheResult = fileListCacheHistory.get(prePath);
            if (cacheResult != null) {// show the pre-page from cache
                fileListCacheHistory.remove(currentPath);
                fileBrowseHistory.pop();
                cacheResult.setCurrentPath(prePath);
                Message msg = getHandler().obtainMessage();
                msg.what = HANDLER_HAD_NOT_FILE + 107;
                msg.obj = cacheResult;
                getHandler().sendMessage(msg);
                hasCache = true;
            }
        }
        return hasCache;
    }

    /**
     * shows the retry view when there are no files, hides it otherwise
     */
    protected void showRetryView() {
        // Tapping the empty-view image calls refreshFileList, which reloads from startIndex 0.
        // When files exist, the listener is removed again so taps on the hidden view do nothing.
        if (getFileList().isEmpty()) {// no file
            if (getNoFileView() != null) {
                if (getNoFileView().getVisibility() != View.VISIBLE) {
                    getNoFileView().setVisibility(View.VISIBLE);
                }
                getNoFileView().findViewById(R.id.iv_no_file).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshFileList();
                    }
                });
                ((TextView) findViewById(R.id.tv_no_file)).setText(R.string.lly_no_file_retry);
            }
        } else {// show file
            if (getNoFileView() != null) {
                if (getNoFileView().getVisibility() == View.VISIBLE) {
                    getNoFileView().setVisibility(View.GONE);
                }
                getNoFileView().findViewById(R.id.iv_no_file).setOnClickListener(null);
            }
        }
    }

    /**
     * fills the file list from the response
     * 
     * @param msg response message
     * @return true if the result was handled
     */
    protected boolean response4GetFileList(Message msg) {
        boolean success = false;
        LogUtil.d(TAG, "response4GetFileList");
        // The refresh animation is stopped first so it ends on the null, empty and error paths
        // alike.
        getListView().onRefreshComplete();
        if (responseMsgAndShowError(msg)) {
            GetFileListResult result = (GetFileListResult) msg.obj;
            if (result == null) {
                LogUtil.e(TAG, "Server return is null (GetFileListResult)");
                showMessage(this.mContext.getString(R.string.no_data_please_retry));
                showNoFiles(false);
                dismissDialog();
            } else {
                currentPath = result.getCurrentPath();
                boolean isNeedPush = true;
                // A result with no path is not pushed, unless it matches an empty path on top of
                // the stack.
                if (TextUtils.isEmpty(currentPath)) {
                    isNeedPush = false;
                }
                if (isSupportBroweHistory) {
                    if (!fileBrowseHistory.isEmpty()) {
                        String topPath = fileBrowseHistory.peek();
                        // Reloading the path already on top pops it so it can be pushed again. A
                        // refresh or a next page therefore leaves one stack entry for the path,
                        // and its cache entry is replaced by the newest result.
                        if (topPath.equals(currentPath)) {
                            fileBrowseHistory.pop();
                            isNeedPush = true;
                        }
                    }
                }
                if (isNeedPush && isSupportBroweHistory) {
                    fileBrowseHistory.push(currentPath);
                    fileListCacheHistory.put(currentPath, result);
                }
                List<FileModel> list = result.getList();
                if (list != null && !list.isEmpty()) {
                    // Only a load that started from index 0 replaces the list; later pages are
                    // appended.
                    if (0 == startIndex) {
                        getFileList().clear();
                    }
                    // For example, if entries 15..29 arrive with total 30, then 29 + 1 == 30 and
                    // the directory is complete. If the total is 40, it is not, and the next
                    // request starts at 30.
                    if ((list.get(list.size() - 1).getFs_id() + 1) == result.getTotal()) {
                        fileHadCompleted = true;// complete current dir
                    } else {
                        fileHadCompleted = false;
                    }
                    showNoFiles(true);
                    // Files and folders are collected apart, so files always come before folders
                    // in the list whatever the sort.
                    List<BaseFile> fileOnlyList = new ArrayList<BaseFile>(list.size());
                    List<BaseFile> folderOnlyList = new ArrayList<BaseFile>(list.size());
                    BaseFile baseFile = null;
                    for (FileModel file : list) {
                        // Hidden and negative-size entries are dropped but still advance
                        // startIndex.
                        if (!file.getFilename().startsWith(".") && file.getSize() >= 0) {// skip hidden files
                            if (1 == file.getIsdir()) {
                                baseFile = ActivityUtil.llyLile2baseFile(file);
                                folderOnlyList.add(baseFile);
                            } else {
                                baseFile = ActivityUtil.llyLile2baseFile(file);
                                fileOnlyList.add(baseFile);
                            }
                        }
                        // startIndex is set from the entry's own fs_id, not counted up. Gaps in
                        // fs_id are therefore carried into the next request.
                        startIndex = file.getFs_id() + 1;
                    }
                    if (currentSortBy != null) {
                        // Sorting each page separately orders items only within that page; items
                        // from earlier pages are not re-sorted.
                        sortResultList(currentSortBy, folderOnlyList);
                        sortResultList(currentSortBy, fileOnlyList);
                    }
                    getFileList().addAll(fileOnlyList);
                    getFileList().addAll(folderOnlyList);
                } else {
                    showMessage(this.mContext.getString(R.string.no_data_please_retry));
                    LogUtil.d(TAG, "llNoFiles == ");
                    // An empty page after earlier pages keeps what is already shown. An empty
                    // first page clears the list and shows the empty view.
                    if (0 == startIndex) {
                        getFileList().clear();
                    }
                    showNoFiles(!getFileList().isEmpty());
                }
                // The adapter's edit mode is reset on every successful load.
                getFileListAdapter().setEditType(FileEditType.TYPE_ALL_DISENABLE);
                getListView().onRefreshComplete();
                getFileListAdapter().notifyDataSetChanged();
                dismissDialog();
                success = true;
            }
        } else {
            getListView().onRefreshComplete();
            showRetryView();
        }
        return success;
    }

    private void sortResultList(FileSortBy sortBy, List<BaseFile> list) {
        // Time and size sort descending, and name and type ascending, whatever ascending flag
        // currentSortBy holds.
        switch (sortBy.getSortBy()) {
            case SORT_BY_TYPE:
                Collections.sort(list, new FileSortBy(FileSortType.SORT_BY_TYPE, true));
                break;
            case SORT_BY_TIME:
                Collections.sort(list, new FileSortBy(FileSortType.SORT_BY_TIME, false));
                break;
            case SORT_BY_SIZE:
                Collections.sort(list, new FileSortBy(FileSortType.SORT_BY_SIZE, false));
                break;
            case SORT_BY_NAME:
            default:
                Collections.sort(list, new FileSortBy(FileSortType.SORT_BY_NAME, true));
                break;
        }
    }

    protected void response4DownloadAndOpenFile(Message msg) {
        // Only a FileDownloadTask result starts the open download. Any other outcome, success
        // without a task or failure, just closes the open dialog.
        if (responseMsgAndShowError(msg)) {
            if (msg.obj instanceof FileDownloadTask) {
                FileDownloadTask task = (FileDownloadTask) msg.obj;
                // The stored id is the one this page started. The task is retagged ACTION_OPEN so
                // DownLoadForOpenFile.check accepts its status updates.
                currentDownloadFileID = task.getP2PBean().getId();
                task.setAction(P2PAction.ACTION_OPEN);
                TaskExecutor.startP2PTask(P2PAction.ACTION_OPEN, task);
                dismissDialog();
            } else {
                if (openDialog != null && openDialog.isShowing()) {
                    openDialog.dismiss();
                }
            }
        } else {
            if (openDialog != null && openDialog.isShowing()) {
                openDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only logs the clicked entry. Positions outside the list are ignored.
        if (position >= 0 && position < getFileList().size()) {
            BaseFile clickItem = getFileList().get(position);
            LogUtil.d(TAG, "onItemClick: " + clickItem.getName());
        }
    }

    // ------------------------------
    // List operator
    // ------------------------------

    protected void refreshFileList() {
        // Reloads the current path from index 0 without cache mode.
        loadFileList(currentPath, mContext.getString(R.string.refresh_data), false, true);
    }

    protected void loadFileList(String path, String title, boolean isCacheMode, boolean isDown) {
        // isDown means a reload from the top: it clears the completion flag and resets startIndex
        // before asking for entries 0..14.
        if (isDown) {
            fileHadCompleted = false;
            startIndex = 0;
            String deviceId = deviceInfo.getDev_id();
            // The window passed is startIndex to startIndex + 14, so 15 entries per request. With
            // startIndex 15 it asks for 15..29. The device is always asked for time order; local
            // sorting happens afterwards.
            getDeviceManager().getFileList(path, deviceId, startIndex, startIndex + 14, isCacheMode, FileSortType.SORT_BY_TIME);
        } else {
            if (!fileHadCompleted) {
                String deviceId = deviceInfo.getDev_id();
                getDeviceManager().getFileList(path, deviceId, startIndex, startIndex + 14, isCacheMode, FileSortType.SORT_BY_TIME);
            } else {
                // Sending HANDLER_HAD_NOT_FILE lets responseMessage stop the pull-to-refresh
                // animation even though no request is made.
                showMessage(mContext.getString(R.string.not_have_more_file));
                getHandler().sendEmptyMessage(HANDLER_HAD_NOT_FILE);
            }
        }
    }

    private boolean chkFile(String fileName) {
        boolean isOpenFileSuccess = true;
        String localPath = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + fileName;
        File file = new File(localPath);
        // A local copy counts only if it was modified within 1000 * 60 * 60 * 24 = 86,400,000 ms,
        // which is 24 hours. Returns true only when it opened a local copy.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() <= 1000L * 60 * 60 * 24) {
            LocalFileUtil.openFile(mContext, file.getAbsolutePath());
        } else {
            File cacheFile = new File(GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + fileName);
            if (cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() <= 1000L * 60 * 60 * 24) {
                LocalFileUtil.openFile(mContext, cacheFile.getAbsolutePath());
            } else {
                isOpenFileSuccess = false;
            }
        }
        return isOpenFileSuccess;
    }

    protected void onOpen(BaseFile file) {
        // Folders load with cache mode on and from index 0. For files, a fresh local copy is
        // opened by chkFile, and only then is a thumbnail refreshed. With no fresh copy this
        // method does nothing more.
        if (file.isDir()) {
            loadFileList(file.getPath(), mContext.getString(R.string.open_folder), true, true);
        } else if (chkFile(file.getName()) && getFileListAdapter().isShowRealImage()) {
            updateThumbnail(file);
        }
    }

    // ------------------------------
    // handleMessage
    // ------------------------------
    @Override
    protected boolean responseMessage(final Message msg) {
        boolean handled = true;
        // 931 (900 + 31) is the download-and-open reply. 900 only ends the refresh and redraws,
        // and 908 only ends the refresh. Every other code is left to the superclass.
        if (HANDLER_HAD_NOT_FILE + 31 == msg.what) {
            response4DownloadAndOpenFile(msg);
        } else if (HANDLER_HAD_NOT_FILE == msg.what) {
            getListView().onRefreshComplete();
            getFileListAdapter().notifyDataSetChanged();
        } else if (GET_FILE_LIST_ERROR == msg.what) {
            getListView().onRefreshComplete();
        } else {
            handled = super.responseMessage(msg);
        }
        return handled;
    }

    class DownLoadForOpenFile extends P2PStatusReceiver {

        @Override
        protected boolean check(P2PActionStatus status, P2PTask task, Bundle data) {
            // Updates from tasks with any other action are not passed to this receiver's
            // callbacks.
            return P2PAction.ACTION_OPEN == task.getAction();
        }

        @Override
        protected void onTaskStart(P2PTask task) {
        }

        @Override
        protected void onTaskFinsh(P2PTask task) {
            FileListPage.this.showMessage(mContext.getString(R.string.loading));
            // The progress is set to the full file size, cast to int, just before the dialog
            // closes.
            openDialog.setProgress((int) task.getP2PBean().getSize());
            openDialog.dismiss();
            if (getFileListAdapter().isShowRealImage()) {
                updateThumbnail(task);
            }
            LocalFileUtil.openFile(getActivity(), task.getTargetPath());
        }

        @Override
        protected void onTaskPause(P2PTask task) {
            openDialog.dismiss();
        }

        @Override
        protected void onTaskProgress(int progress, P2PTask task, int speedByByte) {
            // Progress values of zero or below are ignored.
            if (progress > 0) {
                openDialog.setProgress(progress);
            }
        }

        @Override
        protected void onTaskFail(P2PTask task, int errorcode, String msg) {
            FileListPage.this.showMessage(mContext.getString(R.string.lly_transfer_status_download_fail));
            openDialog.dismiss();
        }
    }

    private void updateThumbnail(P2PTask task) {
        // The thumbnail path is built from the task's file name. The list entry to update is found
        // by matching the task's source path against each entry's path.
        String thumnailFile = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_THUMNAIL_PATH + "/" + task.getFileName();
        String sourcePath = task.getSourcePath();
        // An existing valid thumbnail is assigned to the first matching entry without generating a
        // new one.
        if (LocalFileUtil.isFileValid(thumnailFile)) {
            for (BaseFile f : getFileList()) {
                if (sourcePath.equals(f.getPath())) {
                    f.setLocalImagePath(thumnailFile);
                    getFileListAdapter().notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (BaseFile f : getFileList()) {
                if (sourcePath.equals(f.getPath())) {
                    // An entry whose current local image file still exists is left as it is.
                    if (!TextUtils.isEmpty(f.getLocalImagePath()) && new File(f.getLocalImagePath()).exists()) {
                        break;
                    }
                    String outputFilePath = thumnailFile;
                    // Builds a 96 x 96 thumbnail from the downloaded target file. The entry is
                    // updated and the list redrawn only if writing it succeeded.
                    boolean isOK = ThumbnailUtil.saveThumbnailFile(task.getTargetPath(), 96, 96, outputFilePath);
                    if (isOK) {
                        f.setLocalImagePath(outputFilePath);
                        getFileListAdapter().notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same outcome as the task version, but for one entry, using the temporary download copy named
     * after the file as the thumbnail source.
     */
    private void updateThumbnail(BaseFile file) {
        String thumnailFile = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_THUMNAIL_PATH + "/" + file.getName();
        if (LocalFileUtil.isFileValid(thumnailFile)) {
            file.setLocalImagePath(thumnailFile);
            getFileListAdapter().notifyDataSetChanged();
        } else {
            // Keeps an existing local image that is still on disk, so a thumbnail is not made
            // again.
            if (!TextUtils.isEmpty(file.getLocalImagePath()) && new File(file.getLocalImagePath()).exists()) {
                return;
            }
            String outputFilePath = thumnailFile;
            String tmpFile = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + file.getName();
            boolean isOK = false;
            if (new File(tmpFile).exists()) {
                isOK = ThumbnailUtil.saveThumbnailFile(tmpFile, 96, 96, outputFilePath);
            } else {
                File tmpF = new File(GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + file.getName());
                if (tmpF.exists()) {
                    isOK = ThumbnailUtil.saveThumbnailFile(GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + file.getName(), 96, 96,
                            outputFilePath);
                }
            }
            // If no temporary copy exists, isOK stays false and the entry is left unchanged.
            if (isOK) {
                file.setLocalImagePath(outputFilePath);
                getFileListAdapter().notifyDataSetChanged();
            }
        }
    }

    // ------------------------------
    // sort
    // ------------------------------
    private String[] getSortType() {
        // The order of these labels must match the position switch in onSort: 0 name, 1 type, 2
        // time, 3 size.
        return new String[] { getString(R.string.lly_file_name), getString(R.string.lly_file_type),
                getString(R.string.lly_file_modify_time), getString(R.string.lly_file_size) };
    }

    protected void onSort() {
        if (getSortFilterView() == null) {
            // Throws when a subclass gives no anchor view, because the popup is shown below it.
            throw new RuntimeException("Unsupport Operation, getSortFilterView() is null. ");
        } else {
            if (sortPopupWindow == null) {
                // The popup is created once and re-initialised on each call with the current
                // selection.
                sortPopupWindow = new CustomPopupWindow();
            }
            sortPopupWindow.init(getActivity(), getSortType(), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With an empty list, a pick only closes the popup and leaves the sort state
                    // unchanged.
                    if (getFileList().isEmpty()) {
                        sortPopupWindow.dismiss();
                    } else {
                        FileSortType type = FileSortType.SORT_BY_NAME;
                        boolean isAsc = true;
                        switch (position) {
                            case 0:
                                type = FileSortType.SORT_BY_NAME;
                                isAsc = true;
                                break;
                            case 1:
                                type = FileSortType.SORT_BY_TYPE;
                                isAsc = true;
                                break;
                            case 2:
                                type = FileSortType.SORT_BY_TIME;
                                isAsc = false;
                                break;
                            case 3:
                                type = FileSortType.SORT_BY_SIZE;
                                isAsc = false;
                                break;
                        }
                        // Picking the type already active flips its direction. For example, name
                        // ascending picked again becomes name descending. A new type starts with
                        // its default direction.
                        if (currentSortBy != null && type == currentSortBy.getSortBy()) {
                            currentSortBy.setAsc(!currentSortBy.isAsc());
                        } else {
                            currentSortBy = new FileSortBy(type, isAsc);
                        }
                        try {
                            // The whole list is sorted in place, so folders and files mix here,
                            // unlike after a load. A comparator failure is logged and leaves the
                            // list in whatever order it reached.
                            Collections.sort(getFileList(), currentSortBy);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Sort error.", e);
                        }
                        currentSortByIndex = position;
                        getFileListAdapter().notifyDataSetChanged();
                        sortPopupWindow.dismiss();
                    }
                }
            }, currentSortByIndex);
            sortPopupWindow.showAsDropDown(getSortFilterView());
        }
    }

    /**
     * Deletes the path as given if it exists. Otherwise it deletes a file with that name under the
     * temporary download folder.
     */
    private void clearTmpFile(final String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();// del ori file
        } else {
            String localPath = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH + "/" + fileName;
            File file2 = new File(localPath);
            if (file2.exists()) {
                file2.delete();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the cached listings before the base page is torn down. The null check covers a
        // destroy that comes before initContent.
        if (fileListCacheHistory != null) {
            fileListCacheHistory.clear();
        }
        super.onDestroy();
    }

    protected abstract LinearLayout getNoFileView();

    protected abstract PullToRefreshListView getListView();

    protected abstract FilesAdapter getFileListAdapter();

    protected abstract List<BaseFile> getFileList();

    protected abstract View getSortFilterView();
}
