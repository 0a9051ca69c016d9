/*
 * Shows an incoming call from a camera device: it reads alias, dev_id, time and bellNo from the
 * launching intent, plays the ring, animates the caller image, wakes the screen, disables the
 * keyguard and schedules a 30-second timeout as message 1. The call ends in one of four ways:
 * hang-up, answer, a matching call-result broadcast, or the timeout. Each path reports the outcome
 * through responseCallLogs. Answering asks the device manager for the camera list, and its reply,
 * handled as message 1001, opens the video screen for the device whose ID matches. The isOperation
 * flag records that the user or a broadcast already ended the call, so the timeout and onDestroy
 * skip work already done.
 */
package com.meldelin.app.ivycamera;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.DeviceType;
import com.meldelin.app.ivycamera.entity.device.GetDeviceListResult;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.layer3.CameraRingSetting;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.net.NetTools;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.BaseActivity;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCallActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceCallActivity.class.getSimpleName();
    private ImageView callOnBtn;     // 接听
    private ImageView callOffBtn;// 挂断
    private CameraRingSetting mCameraRingSetting;
    private CallResultReceiver mCallResultReceiver;

    private TextView deviceNameTv;
    private String deviceName;

    /**
     * Holds the time extra, read with a default of 0. The receiver compares it with the
     * broadcast's call_time, so results for other calls are ignored.
     */
    private long callTime;
    private String deviceID;
    private String accountId;      //用户id
    private IDeviceManager deviceMananger;   //设备管理器
    private List<DeviceInfo> cameraList = new ArrayList<DeviceInfo>();      //设备列表,用于服务器拉取设备
    private ImageView callImage;   //呼叫时的图片
    AnimationDrawable animationDrawable;
    /**
     * Set by a button press or a matching broadcast. While it is false, the timeout may still end
     * the call and onDestroy must stop the ring itself.
     */
    private boolean isOperation = false;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock kl;
    private KeyguardManager km;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_device_call);

        //获取设备管理器实例
        deviceMananger = ManagerFactory.createDeviceManager(handler);

        //得到intent中的内容
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        deviceName = data.getString("alias");
        deviceID = data.getString("dev_id");
        callTime = data.getLong("time");
        LogUtil.d(TAG, "deviceName = " + deviceName);
        int ringType = data.getInt("bellNo");
        //获取用户accountID
        accountId = MySharedPreference.getInstance().getStringValue("account_id");
        //实例化一个对象用于播放铃声
        mCameraRingSetting = new CameraRingSetting();
        mCameraRingSetting.ringPlayer(ringType, false);
        initView();
        //延迟发送超时消息
        Message msg = handler.obtainMessage();
        msg.what = 1;
        // 30000 ms means the call ends itself after 30 seconds unless removeMessages(1) cancels
        // this first.
        handler.sendMessageDelayed(msg, 30000L);
        //注册广播
        mCallResultReceiver = new CallResultReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.meldelin.app.ivycamera.callresult");
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // screen exists.
        registerReceiver(mCallResultReceiver, mIntentFilter);
        //开屏
        weakLock();
    }

    /**
     * A bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and disabling the
     * keyguard lets the call show over the lock screen. onDestroy releases both, and it must run
     * after this method has set mWakeLock.
     */
    private void weakLock() {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "bright");
        //点亮屏幕
        mWakeLock.acquire();
        //创建LocKey
        km= (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
    }

    private void initView() {
        callOnBtn = (ImageView) findViewById(R.id.ib_call_on);
        callOffBtn = (ImageView) findViewById(R.id.ib_call_off);
        callOnBtn.setOnClickListener(this);
        callOffBtn.setOnClickListener(this);
        deviceNameTv = (TextView) findViewById(R.id.tv_device_name);
        // TextUtils.isEmpty treats null and "" alike, so a missing alias falls back to the name
        // looked up by device ID.
        deviceName = TextUtils.isEmpty(deviceName) ? ActivityUtil.getDeviceName(deviceID) : deviceName;
        deviceNameTv.setText(deviceName + getString(R.string.device_calling));
        callImage = (ImageView)findViewById(R.id.iv_head);
        callImage.setImageResource(R.anim.anim_device_hujiao);
        animationDrawable = (AnimationDrawable)callImage.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy--");
        MySharedPreference.getInstance().setBooleanValue("CALL_ACTIVITY", false);
        if(mCallResultReceiver != null)
            unregisterReceiver(mCallResultReceiver);
        // Cancels a pending timeout so it cannot fire after the screen is gone.
        handler.removeMessages(1);
        // Every path that sets isOperation has already stopped the ring, so it is stopped here
        // only when the screen closes without one.
        if (!isOperation) {
            mCameraRingSetting.stopRingPlay();
        }
        if (kl != null)
            kl.reenableKeyguard();
        mWakeLock.release();
    }

    @Override
    public void onClick(View v) {
        // These steps run before either button branch, so the timeout is cancelled and the ring
        // stopped whichever choice is made.
        MySharedPreference.getInstance().setBooleanValue("CALL_ACTIVITY", false);
        isOperation = true;
        handler.removeMessages(1);
        //停止播放铃声
        mCameraRingSetting.stopRingPlay();
        switch (v.getId()) {
            case R.id.ib_call_off:   // 挂断
                responseCallLogs(false);
                animationDrawable.stop();
                finish();
                break;
            // Answering keeps the screen open with a loading dialog; it closes only when the
            // device-list reply arrives as message 1001.
            case R.id.ib_call_on:            //接听电话
                responseCallLogs(true);
                deviceNameTv.setText("");
                showLoadingDialog(getString(R.string.device_call_receiving));
                getDeviceList();
                break;
            default:
                break;
        }
        MySharedPreference.getInstance().setBooleanValue("CALL_RESPONSE_FLAG", true);
    }

    //响应呼叫
    private void responseCallLogs(boolean result) {
        deviceMananger.setDeviceCallResult(deviceID, result);
        deviceMananger.setCallLogs(null, 7, deviceID, callTime, result, accountId);
    }

    //获取设备列表
    private void getDeviceList() {
        // 查询网络
        if (NetTools.isNetConnect(this)) {  //网络已连接
            // 从网络查询
            deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA, false);
        } else {//网络未连接
            // 查询缓存
            deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA);
        }
    }

    //进入视频监控页面
    private void enterCameraVideo(DeviceInfo dev) {
        // The device travels as a Serializable under "device" inside the "data" bundle, and the
        // login token is read from preferences at launch time.
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("device", dev);
        mIntent.putExtra("data", mBundle);
        mIntent.putExtra("token", MySharedPreference.getInstance().getStringValue("user_login_token"));
        mIntent.setClass(this, CameraVideoActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void parseCallResult(Intent intent) {
        LogUtil.d(TAG, "CallResultReceiver---parseCallResult");
        isOperation = true;
        handler.removeMessages(1);
        boolean result = intent.getBooleanExtra("call_result", false);
        //停止播放铃声
        mCameraRingSetting.stopRingPlay();
        // The device manager is always told false here; the call_result extra only chooses which
        // message the user sees.
        responseCallLogs(false);
        if (result == true)
            showMessage(getString(R.string.device_call_result_receiver));
        else
            showMessage(getString(R.string.device_call_result_hangup));
        animationDrawable.stop();
        finish();
    }

    //处理超时、设备列表及呼叫响应结果的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler, so the UI changes and finish calls
            // below stay on that thread.
            switch (msg.what) {
                case 1://超时的消息
                    // Skips everything if a button or broadcast already ended the call.
                    if (!isOperation) {
                        showMessage(getString(R.string.device_call_timeout));
                        responseCallLogs(false);
                        //停止播放铃声
                        mCameraRingSetting.stopRingPlay();
                        animationDrawable.stop();
                        finish();
                    }
                    break;
                case 1001:
                    dismissLoadingDialog();
                    animationDrawable.stop();
                    // finish only schedules the close, so the rest of this case still runs and can
                    // start the video screen.
                    finish();
                    // A failed reply shows the timeout message and stops before the list is read.
                    if (!responseMsgAndShowError(msg,true)) {
                        showMessage(getString(R.string.device_call_timeout));
                        return;
                    }

                    Object obj = msg.obj;
                    if (obj instanceof GetDeviceListResult) {
                        GetDeviceListResult dr = (GetDeviceListResult) obj;

                        // The list is cleared first so that devices from an earlier reply are not
                        // matched again.
                        if (!cameraList.isEmpty()) {
                            cameraList.clear();
                        }

                        if (dr.getDevice() != null) {
                            cameraList.addAll(dr.getDevice());
                        }

                        // 进入视频
                        for (DeviceInfo dev : cameraList) {
                            // Each entry whose ID matches starts a video screen; with no match,
                            // the screen simply closes.
                            if (deviceID.equals(dev.getDev_id())) {
                                dismissLoadingDialog();
                                enterCameraVideo(dev);
                            }
                        }
                    }
                    break;
                case 1060:
                    // This reply and the one for 1077 only write log lines; their log text ties
                    // 1060 to the call-result reply and 1077 to the call-log reply.
                    if (!responseMsgAndShowError(msg, false)) {
                        LogUtil.d(TAG, "respond device call result error!");
                        return;
                    }
                    if (msg.obj instanceof ResponseResult) {
                        ResponseResult rs = (ResponseResult) msg.obj;
                        if (rs.isOK()) {
                            LogUtil.d(TAG, "respond device call result sucess!");
                        } else {
                            LogUtil.d(TAG, "respond device call result failed!");
                        }
                    }
                    break;
                case 1077:
                    if (!responseMsgAndShowError(msg, false)) {
                        LogUtil.d(TAG, "respond device call result error!");
                        return;
                    }
                    if (msg.obj instanceof ResponseResult) {
                        ResponseResult rs = (ResponseResult) msg.obj;
                        if (rs.isOK()) {
                            LogUtil.d(TAG, "respond device call logs sucess!");
                        } else {
                            LogUtil.d(TAG, "respond device call logs failed!");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    class CallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DeviceCallActivity", "CallResultReceiver");
            // Both conditions must hold. A broadcast without call_time reads as 0, so it matches
            // only when the launching intent also had no time.
            if ((intent.getAction().equals("com.meldelin.app.ivycamera.callresult")) && (callTime == intent.getLongExtra("call_time", 0L))) {
                Log.d("DeviceCallActivity", "parseCallResult");
                MySharedPreference.getInstance().setBooleanValue("CALL_ACTIVITY", false);

                parseCallResult(intent);
            }
        }
    }
}
