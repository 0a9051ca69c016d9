/*
 * Broadcast receiver that turns JPush intents into calls on the IPushMessageReceiver callbacks.
 * onReceive logs every extra and ensures MyApplication has an instance. It then branches on the
 * intent action: registration stores the id and calls onBind, custom messages reach both
 * onReceiverMessage overloads, and received or opened notifications are copied into a NotifyModel.
 * Unregister calls onUnBind, while connection changes and rich push callbacks are only logged.
 */
package com.meldelin.app.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.meldelin.app.lib.common.service.CommonSharedPreference;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.app.lib.common.util.MyApplication;
import com.meldelin.app.lib.push.model.NotifyModel;
import com.meldelin.app.lib.push.model.PushProvider;

/**
 *
 * Push message receiver broadcast for JPush.
 */
public class PushMessageReceiver4JPush extends BroadcastReceiver implements IPushMessageReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        LogUtil.d(TAG, "[PushMessageReceiver4JPush] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // This runs before any branch so that code reached from the callbacks can use
        // MyApplication.getInstance, which throws while no instance is set.
        MyApplication.init(context);

        // The constant sits on the left of each comparison, so a null action falls through to the
        // final else and is logged as unhandled.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 接收Registration Id : " + regId);
            onRegister(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 接收到推送下来的自定义消息: " + msgContent);
            onReceiverMessage(msgContent);
            onReceiverMessage(context, msgContent);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 接收到推送下来的通知");
            // getInt returns -1 when the extra is missing, so the model then carries the string
            // "-1".
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 接收到推送下来的通知的ID: " + notifactionId);
            NotifyModel notifyModel = new NotifyModel();
            notifyModel.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            notifyModel.setDescription(bundle.getString(JPushInterface.EXTRA_ALERT));
            // On receipt the body comes from the extra field; the opened branch below fills it
            // from the extra field too.
            notifyModel.setBody(bundle.getString(JPushInterface.EXTRA_EXTRA));
            notifyModel.setNotificationId(String.valueOf(notifactionId));
            onReceiverNotify(notifyModel);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 用户点击打开了通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 通知ID: " + notifactionId);
            // The model is built exactly like the received one. Only the callback differs, and
            // this one also gets the context.
            NotifyModel notifyModel = new NotifyModel();
            notifyModel.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            notifyModel.setDescription(bundle.getString(JPushInterface.EXTRA_ALERT));
            notifyModel.setBody(bundle.getString(JPushInterface.EXTRA_EXTRA));
            notifyModel.setNotificationId(String.valueOf(notifactionId));
            onUserClickNotify(context, notifyModel);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.d(TAG, "[PushMessageReceiver4JPush] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The flag is read from the intent itself and is false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.w(TAG, "[PushMessageReceiver4JPush]" + intent.getAction() +" connected state change to "+connected);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            // The error code is always 0, because the unregister intent's extras are not read.
            onUnBind(0);
        } else {
			LogUtil.d(TAG, "[PushMessageReceiver4JPush] Unhandled intent - " + intent.getAction());
        }
    }

    private void onRegister(String pushRegisterId) {
        // The bound flag and the registration id are saved under fixed preference keys before
        // onBind is told. The id is null if the extra was missing.
        CommonSharedPreference.getInstance().setBooleanValue("has_push_bind", true);
        CommonSharedPreference.getInstance().setStringValue("push_userid", pushRegisterId);
        onBind(pushRegisterId);
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id and the connection flag use their typed getters. Every other key
        // goes through getString, which gives null for a value of another type.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        // Each entry starts with a newline, so an empty bundle yields an empty string.
        return sb.toString();
    }

    @Override
    public void onBind(String pushRegisterID) {
        LogUtil.d(TAG, "onBind, pushRegisterID: " + pushRegisterID);
    }

    @Override
    public void onUnBind(int errorCode) {
        LogUtil.d(TAG, "onUnBind, errorCode: " + errorCode);
    }

    @Override
    public void onReceiverNotify(NotifyModel notifyModel) {
        LogUtil.d(TAG, "onReceiverNotify: " + notifyModel);
    }

    @Override
    public void onReceiverMessage(String message) {
        LogUtil.d(TAG, "onReceiverMessage: " + message);
    }

    @Override
    public void onReceiverMessage(Context context, String message) {
        LogUtil.d(TAG, "onReceiverMessage context: " + context + ", msg: " + message);
    }

    @Override
    public void onUserClickNotify(Context context, NotifyModel notifyModel) {
        LogUtil.d(TAG, "onUserClickNotify, NotifyModel: " + notifyModel);
    }

    @Override
    public PushProvider getProvider() {
        return PushProvider.PROVIDER_JPUSH;
    }

}
