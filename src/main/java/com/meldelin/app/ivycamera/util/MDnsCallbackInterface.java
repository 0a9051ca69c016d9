/*
 * One-method callback that receives a device's details as a JSONObject.
 */
package com.meldelin.app.ivycamera.util;

import org.json.JSONObject;

public interface MDnsCallbackInterface {
    /**
     * 设备解析完成回调
     * @param deviceInfo 设备信息
     */
    void onDeviceResolved(JSONObject deviceInfo);
}
