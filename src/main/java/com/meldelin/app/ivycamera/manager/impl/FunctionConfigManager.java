package com.meldelin.app.ivycamera.manager.impl;

import android.text.TextUtils;

import com.meldelin.app.ipcamera.storage.FunctionConfig;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;

/**
 * Feature flags for the current device, loaded from its stored FunctionConfig, with defaults when
 * none is stored.
 */
public class FunctionConfigManager {
    private static final String TAG = FunctionConfigManager.class.getSimpleName();

    private static FunctionConfigManager mInstance;

    private static final int ENABLE_FUNCTION = 1;
    private static final int DISABLE_FUNCTION = 0;

    private int frameRate;

    private boolean alarmSensitivity;

    private boolean hardAcceleration;

    private boolean duplexTalkback;

    private boolean simplexTalkback;

    private boolean deviceWith1080p;

    public static FunctionConfigManager getInstance() {
        if (null == mInstance) {
            mInstance = new FunctionConfigManager();
        }
        return mInstance;
    }

    private FunctionConfigManager() {
        setDefaultConfig();
    }

    /**
     * A null or empty id leaves the current flags as they are and does not reset them to defaults.
     */
    public void updateFunctionConfig(String devid) {
        if (!TextUtils.isEmpty(devid)) {
            loadFunctionConfig(devid);
        }
    }

    public boolean isSimplexTalkback() {
        return simplexTalkback;
    }

    public boolean isDuplexTalkback() {
        return duplexTalkback;
    }

    public boolean isHardAcceleration() {
        return hardAcceleration;
    }

    public boolean isAlarmSensitivity() {
        return alarmSensitivity;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean is1080PDevice() {
        return deviceWith1080p;
    }

    private void loadFunctionConfig(final String devid) {
        FunctionConfig mFunctionConfig = DaoFactory.createFunConfigDao().load(devid);
        if (null != mFunctionConfig) {
            setConfig(mFunctionConfig);
        } else {
            setDefaultConfig();
        }
    }

    private void setConfig(FunctionConfig config) {
        if (null != config) {
            // A frame rate of 0 is treated as an unfilled config, so every flag goes back to its
            // default.
            if (config.getFrame_rate() == 0) {
                setDefaultConfig();
            } else {
                frameRate = config.getFrame_rate();
                // Any value other than 0 or 1 leaves the flag at its previous value. The same
                // holds for the next two flags.
                if (ENABLE_FUNCTION == config.getAlarm_sensitivity()) {
                    alarmSensitivity = true;
                } else if (DISABLE_FUNCTION == config.getAlarm_sensitivity()) {
                    alarmSensitivity = false;
                }

                if (ENABLE_FUNCTION == config.getHardware_acceleration()) {
                    hardAcceleration = true;
                } else if (DISABLE_FUNCTION == config.getHardware_acceleration()) {
                    hardAcceleration = false;
                }

                // Duplex and simplex are always set as opposites.
                if (ENABLE_FUNCTION == config.getDuplex_speak()) {
                    duplexTalkback = true;
                    simplexTalkback = false;
                } else if (DISABLE_FUNCTION == config.getDuplex_speak()) {
                    duplexTalkback = false;
                    simplexTalkback = true;
                }

                // Only a height of exactly 1080 counts as a 1080p device.
                if (1080 == config.getResolution_height()) {
                    deviceWith1080p = true;
                } else {
                    deviceWith1080p = false;
                }
            }
        }
    }

    /**
     * Defaults are 20 frames with simplex talkback only, and every other feature off.
     */
    private void setDefaultConfig() {
        frameRate = 20;
        alarmSensitivity = false;
        hardAcceleration = false;
        duplexTalkback = false;
        simplexTalkback = true;
        deviceWith1080p = false;
    }
}
