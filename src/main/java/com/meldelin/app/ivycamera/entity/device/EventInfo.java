/*
 * Turns a push alarm record into a display item: the constructor copies the push fields, looks up
 * the device alias through the device DAO and falls back to ActivityUtil when no name results.
 * Display time is derived lazily from create_time and kept in sync when set, and getAlarmTypeShow
 * maps the alarm type code to a localized label.
 */
package com.meldelin.app.ivycamera.entity.device;

import android.text.TextUtils;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.PushModel;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.util.LogUtil;

import java.io.Serializable;
import java.util.Date;

public class EventInfo extends PushModel implements Serializable {
    private static final long serialVersionUID = 7014095813362898165L;
    private final static String TAG = EventInfo.class.getSimpleName();
    // 用来展示时间的对象
    private Date displayTime;
    // 设备名字，用于展示
    private String devName;

    public EventInfo() {
        super();
    }

    public EventInfo(PushModel push) {
        // 用push对应属性填充info
        setDev_id(push.getDev_id());
        setCreate_time(push.getCreate_time());
        setTitle(push.getTitle());
        setVideo_url(push.getVideo_url());
        setImage_url(push.getImage_url());
        setAlarm_id(push.getAlarm_id());
        setAlarm_type(push.getAlarm_type());
        setRead(push.getRead());
        setUpload_status(push.getUpload_status());
        setRecord_id(push.getRecord_id());
        // The DAO lookup runs first; only if it leaves the name empty does ActivityUtil supply
        // one, so a stored alias takes priority.
        fillDevice(push);
        if (TextUtils.isEmpty(getDevName())) {
            setDevName(ActivityUtil.getDeviceName(getDev_id()));// 获取设备名字
        }
    }

    /**
     * Leaves devName untouched when the push has no device ID or no stored device matches it, and
     * only logs a warning in either case.
     */
    private void fillDevice(PushModel push) {
        // 查找dev_id对应的设备，将找到的设备名填充
        if (TextUtils.isEmpty(push.getDev_id())) {
            LogUtil.w(TAG, "fillDevice warning, InviteModel dev id is null.");
            return;
        }

        DeviceModel device = DaoFactory.createDeviceInfoDao().load(push.getDev_id());
        if (null == device) {
            LogUtil.w(TAG, "fillDevice warning, Not found local DeviceModel is null.");
            return;
        }
        setDevName(device.getAlias());// 设备名字给info准备
    }

    public Date getDisplayTime() {
        // 如果displayTime为空，则用创建时间填充
        if (null == displayTime) {
            // Built once from create_time and cached, so a later setCreate_time call does not
            // change the returned Date unless setDisplayTime resets it.
            displayTime = new Date(getCreate_time());
        }
        return displayTime;
    }

    public void setDisplayTime(Date displayTime) {
        // 若displayTime不为空，则时间为对应时间
        if (null != displayTime) {
            // Keeps create_time equal to the new Date's milliseconds; passing null skips this and
            // clears the cache, so the next getDisplayTime rebuilds from the existing create_time.
            setCreate_time(displayTime.getTime());
        }
        this.displayTime = displayTime;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    /**
     * 获取报警类型的展示文字
     */
    public String getAlarmTypeShow() {
        String alarmTypeShow = "";
        // 读取报警类型，根据type渲染字符串
        int type = getAlarm_type();// 获取报警类型
        // Codes without a case here, such as 5, 6 or anything above 7, leave the empty string.
        switch (type) {
            case 1:
                alarmTypeShow = Utils.getString(R.string.move);
                break;
            case 2:// 遮挡报警
                alarmTypeShow = Utils.getString(R.string.cover);
                break;
            case 3:// sd卡容量不足
                alarmTypeShow = Utils.getString(R.string.sdcard_capability_insufficient);
                break;
            case 4:
                alarmTypeShow = Utils.getString(R.string.RIP_check);
                break;
            case 7:// 有新来电
                alarmTypeShow = Utils.getString(R.string.call_message);
                break;
        }
        return alarmTypeShow;
    }
}
