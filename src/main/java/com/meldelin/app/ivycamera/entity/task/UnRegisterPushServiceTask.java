/*
 * Sends the un-register push action for a user token through PushServiceTask and, after the parent
 * has handled each reply, logs the outcome carried by messages whose what is 3045.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Message;

import com.meldelin.app.ivycamera.entity.PushAction;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.creative.library.util.LogUtil;

public class UnRegisterPushServiceTask extends PushServiceTask {

    private static final long serialVersionUID = -3067636469176643939L;

    public UnRegisterPushServiceTask(String userToken) {
        super(PushAction.ACTION_UN_REGISTER, userToken);

        taskID = UnRegisterPushServiceTask.class.getName();
    }

    @Override
    protected void responseHandler(Message msg) {
        // The parent handler runs first, so this override only adds logging on top of it.
        super.responseHandler(msg);

        //根据消息类型做不同的处理
        if (3045 == msg.what) {
            if (msg.obj instanceof ResponseResult) {
                LogUtil.d(TAG, "unRegisterPush result: " + ((ResponseResult) msg.obj).isOK() + ", msg: "
                        + ((ResponseResult) msg.obj).getResultMsg());
            }
        }
    }
}
