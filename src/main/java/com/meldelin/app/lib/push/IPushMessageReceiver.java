package com.meldelin.app.lib.push;

import android.content.Context;

import com.meldelin.app.lib.push.model.NotifyModel;
import com.meldelin.app.lib.push.model.PushProvider;

/**
 * Callbacks of a push provider's receiver.
 */
public interface IPushMessageReceiver {

    void onBind(String pushRegisterID);

    void onUnBind(int errorCode);

    void onReceiverNotify(NotifyModel notifyModel);

    void onReceiverMessage(String message);

    void onReceiverMessage(Context context, String message);

    void onUserClickNotify(Context context, NotifyModel notifyModel);

    PushProvider getProvider();
}
