package com.meldelin.app.ivycamera.manager;

import android.os.Handler;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.manager.impl.AccountManagerImpl;
import com.meldelin.app.ivycamera.manager.impl.DeviceManagerImpl;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.manager.impl.LocalModeManager;
import com.meldelin.app.ivycamera.manager.impl.TaskManagerImpl;
import com.meldelin.app.ivycamera.manager.impl.VerifyManagerHKImpl;
import com.meldelin.app.ivycamera.manager.impl.VerifyManagerInlandImpl;
import com.meldelin.app.ivycamera.manager.impl.VerifyManagerIrelandImpl;
import com.meldelin.app.ivycamera.socket.TCPClient;

/**
 * Each call builds a new manager, so every caller gets its own instance bound to the handler it
 * passes.
 */
public final class ManagerFactory {

    private ManagerFactory() { }

    public static IDeviceManager createDeviceManager(Handler handler) {
        return new DeviceManagerImpl(handler);
    }

    public static ITaskManager createTaskManager(Handler handler) {
        return new TaskManagerImpl(handler);
    }

    public static IAccountManager createAccountManager(Handler handler) {
        return new AccountManagerImpl(handler);
    }

    public static ILocalDBManager createLocalDBManager() {
        return new LocalDBManagerImpl();
    }

    public static IVerifyManager createVerifyManager() {
        IVerifyManager verifyManager;
        // A "LOCATION_VERIFY" value other than "HongKong" or "Ireland", including null, falls back
        // to the inland rules. The literal-first equals calls keep a null value from throwing.
        String localString = MySharedPreference.getInstance().getStringValue("LOCATION_VERIFY");
        if ("HongKong".equals(localString)) {
            verifyManager = new VerifyManagerHKImpl();
        } else if ("Ireland".equals(localString)) {
            verifyManager = new VerifyManagerIrelandImpl();
        } else {
            verifyManager = new VerifyManagerInlandImpl();
        }
        return verifyManager;
    }

    /**
     * Every local-mode command from the returned manager is written to this client.
     */
    public static ILocalModeManager createLocalModeManager(TCPClient tcpClient) {
        return new LocalModeManager(tcpClient);
    }
}
