/*
 * Response result holding a list of download tasks, with a toString that reports null, empty and
 * non-empty lists differently.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.ArrayList;

public class FileListDownloadTask extends ResponseResult {

    private static final long serialVersionUID = -7250963084946671158L;

    private ArrayList<FileDownloadTask> taskList;

    /**
     * Stores the given list reference as is; null is accepted and shows as "null" in toString.
     */
    public FileListDownloadTask(ArrayList<FileDownloadTask> taskList) {
        this.taskList = taskList;
    }

    public ArrayList<FileDownloadTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<FileDownloadTask> taskList) {
        this.taskList = taskList;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (null == taskList) {
            buf.append("null");
        } else if (taskList.isEmpty()) {
            buf.append("empty");
        } else { // Not empty and not nil
            buf.append("task.size: ").append(taskList.size()).append(',');
            for (FileDownloadTask task : taskList) {
                buf.append('[').append(task.toString()).append(']').append(',');
            }
            // Removes the comma left after the last bracketed task; with two tasks the output
            // reads "task.size: 2,[...],[...]" with no trailing comma.
            buf.deleteCharAt(buf.length()-1);
        }
        return buf.toString();
    }
}
