package com.meldelin.app.ivycamera.manager;

import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;

/**
 * Task operations keyed by the session token.
 */
public interface ITaskManager {
    /**
     * Handler codes for task results. Only the odd values from 2001 to 2007 are declared here.
     */
    int HANDLER_ADD_TASK = 2001;

    int HANDLER_QUERY_TASK = 2003;

    int HANDLER_UPDATE_TASK = 2005;

    int HANDLER_DELETE_TASK = 2007;

    void addTask(String token, RecordTaskContent param);

    void queryTask(String token);

    void deleteTask(String token, String taskId);

    void updateTask(String token, String taskKey, RecordTaskContent param);
}
