/*
 * Wraps a stored P2P transfer record as an upload task, built the same way as the download task:
 * paths and ID from the bean, action from its status, progress from its offset and a display name
 * from the source path. Equality and hashing use only the task ID.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PStatus;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PTask;

public class FileUploadTask extends ResponseResult implements P2PTask {
    private static final long serialVersionUID = 6607652807197871205L;
    private long taskID;
    private P2PBean p2pbean;
    private P2PAction action = P2PAction.ACTION_START;
    private String sourcePath;
    private String targetPath;
    private String fileName;
    private int progress;

    public FileUploadTask(P2PBean bean) {
        p2pbean = bean;
        sourcePath = bean.getSource();
        targetPath = bean.getTarget();
        taskID = bean.getId();

        // Paused or pausing records map to ACTION_RESUME and running or waiting ones to
        // ACTION_PAUSE; any other status keeps ACTION_START.
        if (P2PStatus.STATUS_PAUSE == bean.getStatus()) {
            action = P2PAction.ACTION_RESUME;
        } else if (P2PStatus.STATUS_PAUSING == bean.getStatus()) {
            action = P2PAction.ACTION_RESUME;
        } else if (P2PStatus.STATUS_RUNNING == bean.getStatus()) {
            action = P2PAction.ACTION_PAUSE;
        } else if (P2PStatus.STATUS_WAITING == bean.getStatus()) {
            action = P2PAction.ACTION_PAUSE;
        }

        // Narrowing the long offset to int keeps its value only up to 2147483647.
        progress = (int) bean.getOffset();
        // Requires a non-null source path; "/sd/a.jpg" gives "a.jpg", a trailing "/" gives an
        // empty name, and no slash at all gives the fixed placeholder.
        int index = sourcePath.lastIndexOf('/');
        if (-1 != index) {
            fileName = sourcePath.substring(index + 1);
        } else {
            fileName = "Untitle";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any P2PTask with a matching ID is equal, including a download task, so only the ID
        // separates tasks in sets and maps.
        if (!(o instanceof P2PTask)) {
            return false;
        }
        return this.taskID == ((P2PTask) o).getTaskID();
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, using only taskID so it agrees with equals.
        return (int) (taskID ^ (taskID >>> 32));
    }

    @Override
    public P2PAction getAction() {
        return action;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public P2PBean getP2PBean() {
        return p2pbean;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public long getTaskID() {
        return taskID;
    }

    @Override
    public boolean isDownload() {
        // Returning false is what marks this task as an upload wherever P2PTask values are handled
        // together.
        return false;
    }

    @Override
    public void setAction(P2PAction action) {
        this.action = action;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @param sourcePath the sourcePath to set
     */
    public void setSourcePath(String sourcePath) {
        // Does not recompute fileName, which keeps the name derived in the constructor.
        this.sourcePath = sourcePath;
    }

    /**
     * @param targetPath the targetPath to set
     */
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("LLYFileUploadTask: ");
        buf.append("taskUUID: ").append(taskID).append(',');
        // Appending the enum directly prints "null" instead of throwing when action has been set
        // to null.
        buf.append("action: ").append(action).append(',');
        buf.append("fileName: ").append(fileName).append(',');
        buf.append("sourcePath: ").append(sourcePath).append(',');
        buf.append("targetPath: ").append(targetPath);
        return buf.toString();
    }
}
