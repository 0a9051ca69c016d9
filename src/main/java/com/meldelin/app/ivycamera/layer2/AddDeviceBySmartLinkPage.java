/*
 * Runs the add-camera screen: a QR scan supplies the device id, the user confirms the Wi-Fi SSID
 * and password, and a tap on Connect starts ConfigDeviceManager to push those credentials while
 * mDNS discovery watches for the camera's "_ipc_http._tcp" service. Once a service named after the
 * device id appears, or ConfigDeviceManager reports errcode 3 with an address, a TCP
 * "dev_owner"/"ADD" request binds the camera to the logged-in user. A second route scans for an
 * access point whose SSID equals the device id, joins it, sends the credentials over TCP, then
 * switches back to the home network and resumes discovery. Background threads, the Timer and the
 * callbacks report through myHandler, which updates the UI and the wait dialog. The flags
 * tryTimes, isDestory, isRepeatDiscover and isExitSmartConnect, plus mBindIPAddr, are shared
 * across these threads and decide whether a discovery or callback may still start a bind.
 */
package com.meldelin.app.ivycamera.layer2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog2;
import com.meldelin.app.ivycamera.entity.Body;
import com.meldelin.app.ivycamera.entity.Header;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.layer1.CameraPage;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.JsonFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.zxing.CaptureActivity;
import com.meldelin.mdns.MdnsHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Page that also receives mDNS callbacks; onDiscoverService and onStopDiscoverService drive the
 * discovery loop that leads to the bind request.
 */
@SuppressLint("InflateParams")
public class AddDeviceBySmartLinkPage extends NavigationPage implements
        MdnsHelper.IMdnsCallback {

    /**
     * No-argument hook that ScannerTimer calls once its scan rounds are used up or once the
     * camera's access point shows up in the scan list.
     */
    public interface CallBack {
        public void callMethod();
    }

    /**
     * Message codes for myHandler. Every value differs from the others and from the private
     * HANDLER_RESET_CONNECT (3), so a new code must avoid all of them. HANDLER_BIND_SUCCESS and
     * HANDLER_BIND_FAIL are 1 and 2.
     */
    public interface HandlerWhat {
        public static final int HANDLER_EXIT_SMART_CONNECT = 961;
        public static final int HANDLER_DIALOG_DISMISS = 989;
        public static final int HANDLER_DIALOG_SHOW = 991;

        public static final int CONNECT_WIFI_FAIL = 997;
        public static final int CONNECT_WIFI_SUCCESS = 995;
        public static final int SEND_DATA_SUCCESS = 977;
        public static final int SEND_DATA_TO_SERVICE = 979;
        public static final int TRY_CONNECT_CAMERA = 983;
        public static final int CONNECT_CAMERA_SUCCESS = 985;
        public static final int CONNECT_CAMERA_FAIL = 987;
        public static final int SEARCH_CAMERA_AP_FAIL = 981;
        public static final int HANDLER_BIND_SUCCESS = 0X1;
        public static final int HANDLER_BIND_FAIL = 0X2;
        public static final int HAD_BEEN_BIND = 1010;
        public static final int HAD_LINK_NET = 1012;
        public static final int HANDLER_CANCLE_MDNS = 967;
        /**
         * No case in myHandler handles this code, so posting it from onDiscoverService reaches the
         * default branch and does nothing.
         */
        public static final int HANDLER_MDNS_HAD_DISCOVER = 965;
        public static final int HANDLER_TIMEOUT_ON_BACK = 969;
        public static final int CONNECT_WIFI_TO_BACK_SUCCESS = 975;
        public static final int CONNECT_WIFI_TO_BACK_FAIL = 993;
        /**
         * Nothing in this class posts TCP_INTERRUPT, TCP_CONNECTION_FAIL or
         * TCP_RECEIVER_NUM_TIMEOUT; TcpTools is the only other holder of myHandler shown here.
         */
        public static final int TCP_INTERRUPT = 971;
        public static final int TCP_CONNECTION_FAIL = 973;
        public static final int WIFI_IS_ENABLE = 999;
        public static final int TCP_RECEIVER_NUM_TIMEOUT = 963;// TCP请求接收超时
    }

    /**
     * Gate for the current attempt. While true, a discovery or config callback may send the bind
     * request and the reset loop keeps restarting discovery. It is cleared once a bind is sent and
     * again when the wait dialog closes.
     */
    private boolean tryTimes = true;
    /**
     * Set on bind success, on "already bound", and on "already in the list". The dialog's dismiss
     * listener reads it to skip the help prompt, and onBackKey reads it to decide whether to stop
     * discovery.
     */
    private boolean isAddSuccess = false;
    /**
     * Stops ScannerTimer and its callback when true. It is set by onDestroy, the dismiss listener
     * and the 120 s timeout, and cleared at the start of each Connect tap.
     */
    public boolean isDestory = false;
    protected static final String TAG = "AddDeviceByMDNSPage2";

    private ImageButton mClearInput;
    private WifiUtils mWifiUtils = null;
    private String mDevId;
    private EditText etSSID;
    private EditText etPWD;
    private boolean mShowPwd = false;
    private ViewGroup root;
    private TextView mTVDevId;
    private String mCurrentSSID;
    private String mSSID;
    private Button btnConnect;
    private CustomDialog mHelpDialog;
    /**
     * Number of TCP_CONNECTION_FAIL retries in this attempt, reset on each tap. Because the check
     * is "<= 10", values 0 through 10 retry, which gives 11 retries before the failure message.
     */
    private int TCPConnectNum = 0;
    /**
     * When true, the connectivity receiver refills the password field from the value saved for the
     * new SSID. It is false while an attempt runs so that network switches cannot overwrite what
     * the user typed.
     */
    private boolean mNeedChangePwd = true;

    /** Posted 5 s after a failed bind connection, and removed when the page is destroyed. */
    private final Runnable retryBind = new Runnable() {
        @Override
        public void run() {
            // A known address gets a direct rebind. Otherwise discovery is stopped and started
            // again so a fresh service resolution can supply the address through
            // onDiscoverService.
            if (!TextUtils.isEmpty(mBindIPAddr)) {
                sendTCPBind(mBindIPAddr);
            } else {
                mHelper.stopDiscover();
                mHelper.startDiscover("_ipc_http._tcp");
            }
        }
    };

    /**
     * At most one live connection. bindTCPDevice closes the previous one before replacing it, and
     * destroy closes it on a worker thread and clears the reference.
     */
    private TcpTools tcpTools;

    /**
     * Code for the periodic discovery reset. It is first posted 5 s after a Connect tap and then
     * reposts itself every 3 s while tryTimes is true.
     */
    private static final int HANDLER_RESET_CONNECT = 3;
    private MdnsHelper mHelper;
    private WaitDialog2 mWaitDialog2;
    private int mDevicePort = GlobalConstants.DeviceConstant.DEVICE_SERVER_TCP_PORT;
    /**
     * Bind retries after a reply that is neither success nor "owned by someone else".
     * responseTCPBind caps it at 10, and startConnectDevice and onClick reset it.
     */
    private int mBindCount = 0;
    @SuppressLint("HandlerLeak")
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted 2 s after initContent, so the mDNS helper is initialised after the page has
            // been laid out.
            case HandlerWhat.HANDLER_EXIT_SMART_CONNECT:
                mHelper.init();
                break;

            case HandlerWhat.CONNECT_WIFI_FAIL:
                LogUtil.d(TAG, "连接Wifi失败");
                showMessage(getString(R.string.connect_wifi_failed));
                break;

            case HandlerWhat.CONNECT_WIFI_SUCCESS:
                LogUtil.d(TAG, "发送数据成功");
                showMessage(getString(R.string.send_data_success));
                break;

            case HandlerWhat.SEND_DATA_SUCCESS:
                LogUtil.d(TAG, "发送连接数据成功");
                showMessage(getString(R.string.send_connect_data_success));
                break;

            case HandlerWhat.SEND_DATA_TO_SERVICE:
                LogUtil.d(TAG, "发送连接数据给Camera");
                showMessage(getString(R.string.send_data_to_service));
                break;

            case HandlerWhat.TRY_CONNECT_CAMERA:
                LogUtil.d(TAG, "正在尝试连接Camera");
                showMessage(getString(R.string.try_connect_camera));
                break;

            case HandlerWhat.CONNECT_CAMERA_SUCCESS:
                LogUtil.d(TAG, "连接CameraAp成功");
                showMessage(getString(R.string.connect_cameraap_success));
                break;

            // The only one of the camera-AP status cases that also closes the wait dialog, which
            // ends the attempt through the dismiss listener.
            case HandlerWhat.CONNECT_CAMERA_FAIL:
                LogUtil.d(TAG, "连接CameraAp失败");
                showMessage(getString(R.string.connect_cameraap_fail));
                cancleWaitDialog();
                break;

            case HandlerWhat.SEARCH_CAMERA_AP_FAIL:
                LogUtil.d(TAG, "没有搜索到CameraAP");
                showMessage(getString(R.string.search_cameraAp_fail));
                // A missed camera AP restarts discovery and schedules the reset loop, but only
                // while this attempt can still bind.
                if (tryTimes) {
                    resetService();
                    myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5000);
                }
                break;

            // isExitSmartConnect makes the next onStopDiscoverService uninitialise the helper
            // instead of restarting discovery, and clickBackBtn then leaves the page.
            case HandlerWhat.HANDLER_BIND_SUCCESS:
                isAddSuccess = true;
                LogUtil.d(TAG, "绑定成功");
                isExitSmartConnect = true;
                stopService();
                cancleWaitDialog();
                clickBackBtn();
                break;

            case HandlerWhat.HANDLER_BIND_FAIL:
                LogUtil.d(TAG, "绑定失败");
                cancleWaitDialog();
                stopService();
                showMessage(getString(R.string.bind_fail));
                break;
            // Posted 120 s after Connect and removed by the dismiss listener, so it only fires
            // while the wait dialog is still up. Setting isDestory stops any pending scanner
            // rounds.
            case HandlerWhat.HANDLER_TIMEOUT_ON_BACK:
                LogUtil.d(TAG, "超时绑定失败");
                isDestory = true;
                cancleWaitDialog();
                stopService();
                showMessage(getString(R.string.bind_timeout));
                break;
            case HandlerWhat.TCP_RECEIVER_NUM_TIMEOUT:
                showMessage(getString(R.string.bind_timeout));
                cancleWaitDialog();
                break;
            case HandlerWhat.HANDLER_DIALOG_DISMISS:
                cancleWaitDialog();
                break;

            case HandlerWhat.HANDLER_CANCLE_MDNS:
                mHelper.stopDiscover();
                break;
            // The owner comes from the Bundle built in responseTCPBind. The case is treated as
            // success so the dismiss listener skips the help prompt, and the page closes before
            // the formatted message is shown.
            case HandlerWhat.HAD_BEEN_BIND:
                LogUtil.d(TAG,
                        "设备已被(" + msg.getData().getString("owner")
                                + ")用户绑定");
                isAddSuccess = true;
                cancleWaitDialog();
                isExitSmartConnect = true;
                stopService();
                clickBackBtn();
                showMessage(String.format(getString(R.string.device_had_been_bind), msg.getData().getString("owner")),true);
                break;
            // Posted by onDiscoverService 2 s after it finds the device id already stored in the
            // local database. No bind is sent in that case.
            case HandlerWhat.HAD_LINK_NET:
                LogUtil.d(TAG, "Camera已经在当前列表中");
                isAddSuccess = true;
                cancleWaitDialog();
                clickBackBtn();
                showMessage(getString(R.string.camera_already_exists_in_the_list));
                break;
            case HandlerWhat.TCP_CONNECTION_FAIL:
                LogUtil.d(TAG, "HandlerWhat.TCP_CONNECTION_FAIL");
                // Each failure schedules retryBind 5 s later. For example, the 11th failure finds
                // TCPConnectNum at 10 and retries once more, and the 12th finds 11 and shows the
                // failure.
                if (TCPConnectNum <= 10) {
                    TCPConnectNum++;
                    myHandler.postDelayed(retryBind, 5000);
                } else {
                    LogUtil.d(TAG, "TCP连接失败");
                    cancleWaitDialog();
                    showMessage(getString(R.string.tcp_connect_fail));
                }
                break;

            case HandlerWhat.TCP_INTERRUPT:
                LogUtil.d(TAG, "TCP连接中断");
                cancleWaitDialog();
                showMessage(getString(R.string.tcp_connect_interrupt));
                break;

            case HandlerWhat.CONNECT_WIFI_TO_BACK_FAIL:
                LogUtil.d(TAG, "切回原来AP错误");
                cancleWaitDialog();
                showMessage(getString(R.string.connect_ap_failed));
                break;

            // Back on the home network, so discovery is restarted to find the camera there, and
            // the reset loop resumes after 5 s.
            case HandlerWhat.CONNECT_WIFI_TO_BACK_SUCCESS:
                LogUtil.d(TAG, "切回原来AP成功");
                showMessage(getString(R.string.connect_ap_success));
                mHelper.startDiscover("_ipc_http._tcp");
                myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5000);
                break;
            case HandlerWhat.WIFI_IS_ENABLE:
                LogUtil.d(TAG, "wifi没打开");
                showMessage(getString(R.string.current_wifi_unavailable));
                break;
            case HandlerWhat.HANDLER_DIALOG_SHOW:
                mWaitDialog2.show();
                break;
            // Every pass costs a 2 s background pause in resetService, and the 3 s repost keeps
            // restarting discovery until tryTimes drops or onDiscoverService removes pending
            // resets.
            case HANDLER_RESET_CONNECT:
                LogUtil.d(TAG, "Try reset service, tryTimes: " + tryTimes);
                if (tryTimes) {
                    resetService();
                    myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 3000);
                }
                break;
            default:

                break;
            }
        }

        ;
    };

    /**
     * Runs on an AsyncTask because it sleeps 2 s between stopping and restarting discovery, which
     * would otherwise freeze the UI thread.
     */
    private void resetService() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                LogUtil.d(TAG, "stop Service begin.");
                mHelper.stopDiscover();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "start Service begin.");
                mHelper.startDiscover("_ipc_http._tcp");
                return null;
            }
        }.execute();
    }

    @Override
    public void onDiscoverService(String result) {
        LogUtil.d(TAG, "onDiscoverService:"
                + new Date().getTime() / 1000);
        LogUtil.d(TAG, "onDeviceResolved: " + result);
        if (TextUtils.isEmpty(result)) {
            LogUtil.w(TAG, "Response is null, skip.");
            // Marks that discovery should be restarted. The restart happens in
            // onStopDiscoverService, so it needs a stop to follow.
            isRepeatDiscover = true;
            return;
        }

        String[] arr = result.split(":");
        if (4 != arr.length) {
            LogUtil.w(TAG, "Response is invalidate, skip.");
            isRepeatDiscover = true;
            return;
        }

        try {
            final String name = arr[0],
                    host = arr[2];
            mBindIPAddr = arr[2];

            // Services from other devices are ignored, but the loop is flagged to keep searching
            // for the scanned device.
            if (mDevId == null || !mDevId.equals(name)) {
                isRepeatDiscover = true;
                LogUtil.w(TAG, "DevId not validate, mDevId: " + mDevId);
                return;
            }

            // A device already in the local list is not bound again. Discovery is stopped with the
            // exit flag set and HAD_LINK_NET is posted after 2 s.
            LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
            List<DeviceInfo> info = mDbManager.getDeviceList();

            if (info != null) {
                for (DeviceInfo di : info) {
                    if (mDevId.equals(di.getDev_id())) {
                        LogUtil.d(TAG, "连网成功");
                        isExitSmartConnect = true;
                        stopService();
                        myHandler.sendEmptyMessageDelayed(HandlerWhat.HAD_LINK_NET, 2000);
                        return;
                    }
                }
            }

            // The camera is now reachable on the network, so the AP scanner, discovery and the
            // reset loop all stop before the single bind attempt.
            if (mScanTimer != null)
                mScanTimer.cancel();
            myHandler.sendEmptyMessage(HandlerWhat.HANDLER_MDNS_HAD_DISCOVER);
            mHelper.stopDiscover();
            myHandler.removeMessages(HANDLER_RESET_CONNECT);
            // tryTimes is checked and then cleared so that later resolutions and the
            // ConfigDeviceManager callback cannot send a second bind.
            if (tryTimes) {
                sendTCPBind(host);
            }
            tryTimes = false;
        } catch (Exception e) {
            LogUtil.e(TAG, "onDeviceResolved error.", e);
        }
    }

    /**
     * Tells onStopDiscoverService to start discovery again. The dismiss listener clears it so a
     * closed attempt does not keep searching.
     */
    private boolean isRepeatDiscover;

    @Override
    public void onStopDiscoverService() {
        // The exit flag wins: the helper is uninitialised and the repeat flag is cleared, so no
        // restart follows a finished bind.
        if (isExitSmartConnect) {
            isRepeatDiscover = false;
            mHelper.uninit();
        }
        LogUtil.d(TAG, "onStopDiscoverService: start :" + isRepeatDiscover);
        if (isRepeatDiscover) {
            LogUtil.d(TAG, "onStopDiscoverService: isDistory ");
            isRepeatDiscover = false;
            mHelper.startDiscover("_ipc_http._tcp");
        }
        LogUtil.d(TAG, "onStopDiscoverService: end " + isRepeatDiscover);
    }

    @Override
    public void onLostService(String result) {
    }

    /** 扫描AP定时器 */
    private Timer mScanTimer;

    /**
     * Schedules ScannerTimer with a 50 ms delay and a 3000 ms period. The callback therefore runs
     * on the Timer thread, where the blocking Wi-Fi switching in connectCameraAP and connectAP
     * does not stall the UI; UI work goes through myHandler.
     */
    private void startConnectDevice(String pwd) {
        mBindCount = 0;
        LogUtil.d(TAG, "startConnectAndBindDevice begin.");
        mWaitDialog2.show();

        try {
            mScanTimer = new Timer();
            mScanTimer.schedule(new ScannerTimer(3,
                    new CallBack() {

                        @Override
                        public void callMethod() {
                            if (isDestory) {
                                return;
                            } else {
                                // When the camera's AP is visible, the phone joins it, discovery
                                // stops, and if the join took hold the home SSID and password are
                                // sent to the camera over TCP.
                                if (checkCameraAP()) {
                                    LogUtil.d(TAG,
                                            "checkCameraApsuccess");
                                    myHandler
                                            .sendEmptyMessage(HandlerWhat.TRY_CONNECT_CAMERA);
                                    connectCameraAP();
                                    mHelper.stopDiscover();
                                    if (mDevId.equals(mWifiUtils
                                            .getCurrentSSID(mContext))
                                            && mWifiUtils.isWifiConnected()) {
                                        // 跳转到连接
                                        // 连接AP
                                        LogUtil.d(TAG,
                                                "connectCameraApsuccess");
                                        myHandler
                                                .sendEmptyMessage(HandlerWhat.CONNECT_CAMERA_SUCCESS);
                                        // The password is read from the field again at this point,
                                        // not taken from the pwd argument of startConnectDevice.
                                        String pwd = etPWD.getText()
                                                .toString().trim();
                                        sendTCPConnectAP(mSSID, pwd, mDevId);

                                    } else {
                                        // Joining failed, so the phone is returned to the home
                                        // network before the failure is reported.
                                        connectAP();
                                        myHandler
                                                .sendEmptyMessage(HandlerWhat.CONNECT_CAMERA_FAIL);
                                        LogUtil.d(TAG,
                                                "connectCameraApfail");
                                    }
                                    return;
                                } else {
                                    // 提示没有找到Camera AP
                                    myHandler
                                            .sendEmptyMessage(HandlerWhat.SEARCH_CAMERA_AP_FAIL);
                                    LogUtil.d(TAG, "checkCameraApfail");
                                    return;
                                }
                            }
                        }
                    }), 50,
                    3000);

        } catch (Exception e) {
            LogUtil.d(TAG, "startDiscoveryService error.", e);
        }

        LogUtil.d(TAG, "startDiscoveryService end.");
    }

    /**
     * 搜索AP的定时器
     */
    class ScannerTimer extends TimerTask {

        private int repeatCount = 0;
        private int maxRepeatCount;
        private CallBack callBack;

        public ScannerTimer(int maxRepeatCount, CallBack callBack) {
            this.maxRepeatCount = maxRepeatCount;
            this.callBack = callBack;
            this.repeatCount = 0;
        }

        public void run() {
            LogUtil.d(TAG, "ScannerTimer repeatCount" + repeatCount);
            if (isDestory) {
                cancel();
            } else {
                if (repeatCount < maxRepeatCount) {
                    mWifiUtils.startScan();
                    repeatCount++;
                } else {
                    callBack.callMethod();
                    cancel();
                }
                if (checkCameraAP()) {
                    callBack.callMethod();
                    cancel();
                }
            }
        }
    }

    @Override
    public void initContent() {
        super.initContent();
        tvMiddleTitle.setText(R.string.addDevice);
        mWifiUtils = WifiUtils.getInstance();
        String result = MySharedPreference.getInstance().getStringValue(
                "RESULTSTRQC");
        mDevId = getDeviceId(result);
        LogUtil.d(TAG, "initContent, mDevId: " + mDevId);
        mMobile = MySharedPreference.getInstance().getStringValue(
                "user_name");
        root = (ViewGroup) mLayoutInflater.inflate(R.layout.add_device_page,
                null);
        // Tapping empty space in the layout hides the soft keyboard.
        final InputMethodManager imm = (InputMethodManager) MyApplication
                .getInstance().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        });
        mContentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mHelper = new MdnsHelper(this);
        // The helper is created now but initialised 2 s later through the handler.
        myHandler.sendEmptyMessageDelayed(
                HandlerWhat.HANDLER_EXIT_SMART_CONNECT, 2000);
        mWaitDialog2 = new WaitDialog2(mContext);
        // Closing the dialog ends an attempt, whether it closed on success, on failure or because
        // the user dismissed it. It closes the config manager and TCP link, clears the attempt
        // flags, drops the pending 120 s timeout and stops discovery through the handler.
        mWaitDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (configDeviceManager != null) {
                    configDeviceManager.close();
                }
                // The help prompt appears only when no success case set isAddSuccess before the
                // dialog closed.
                if (!isAddSuccess) {
                    mHelpDialog
                            .show(0, getString(R.string.prompt),
                                    getString(R.string.add_device_help_prompt));
                }
                isRepeatDiscover = false;
                isDestory = true;
                tryTimes = false;
                mNeedChangePwd = true;
                myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);

                if (tcpTools != null) {
                    tcpTools.close();
                }
                myHandler.sendEmptyMessage(HandlerWhat.HANDLER_CANCLE_MDNS);
            }
        });

        isExitSmartConnect = false;
        isRepeatDiscover = false;
        initUI(root);
        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHelper.stopDiscover();
                clickBackBtn();
            }
        });
        // The result arrives in onActivityResult under request code 5, which replaces the device
        // id read above.
        Intent it = new Intent(mContext, CaptureActivity.class);
        getActivity().startActivityForResult(it, 5);
        // The action string equals ConnectivityManager.CONNECTIVITY_ACTION, which is the only
        // action the receiver acts on.
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkChangeReceiver, intentFilter);

    }

    /** 从二维码解析devId */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Validates a scanned code in three steps: the marker must appear somewhere in the text, a
        // device id must parse, and the type field must equal the marker exactly. Each failure
        // paints the label red and disables Connect.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String resultStrQC = bundle.getString("result");
                if (!resultStrQC.contains("00010002")) {
                    mTVDevId.setTextColor(Color.RED);
                    mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                    btnConnect.setClickable(false);
                    return;
                }
                // Saved before validation finishes, so initContent rebuilds mDevId from this value
                // next time even if the type check below fails.
                MySharedPreference.getInstance().setStringValue(
                        "RESULTSTRQC",
                        resultStrQC);
                // getDeviceId also assigns mDevId on success, which is why the label below formats
                // mDevId rather than newDevID.
                String newDevID = getDeviceId(resultStrQC);
                if (TextUtils.isEmpty(newDevID)) {
                    mTVDevId.setTextColor(Color.RED);
                    mTVDevId.setText(getString(R.string.fail_please_retry));
                    btnConnect.setClickable(false);
                    return;
                }
                // For "X:ABC,T:00010002", getDeviceType returns "00010002", so the code passes and
                // Connect is enabled.
                if (getDeviceType(resultStrQC) != null
                        && "00010002".equals(getDeviceType(resultStrQC))) {
                    mTVDevId.setTextColor(Color.WHITE);
                    mTVDevId.setText(String.format(getString(R.string.device_id),
                            mDevId));
                    btnConnect.setClickable(true);
                } else {
                    mTVDevId.setTextColor(Color.RED);
                    mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                    btnConnect.setClickable(false);
                }

            } else {
                // A cancelled scan leaves the page, because no device id is available to add.
                clickBackBtn();
                showMessage(getString(R.string.please_scan_cade_add_device));
            }
        }
    }

    /**
     * Builds the help dialog, fills the SSID from the current connection, and pre-fills the
     * password saved under that SSID. Both mCurrentSSID and mSSID start from the same current
     * SSID.
     */
    private void initUI(ViewGroup root) {

        mHelpDialog = new CustomDialog(mContext);
        mHelpDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

            @Override
            public void onCustomClick(final int postionIndex, final boolean sure) {

            }
        });
        mClearInput = (ImageButton) root.findViewById(R.id.ib_clear_pwd);

        etSSID = (EditText) root.findViewById(R.id.etSSID);
        mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
        mSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
        etSSID.setText(mCurrentSSID);

        mTVDevId = (TextView) root.findViewById(R.id.tv_dev_id);

        etPWD = (EditText) root.findViewById(R.id.etPwd);
        etPWD.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mClearInput.setImageResource(R.drawable.pwd_cover);
        mShowPwd = false;

        String pwd = MySharedPreference.getInstance().getStringValue(
                mCurrentSSID);
        if (!TextUtils.isEmpty(pwd)) {
            etPWD.setText(pwd);
        }

        if (mDevId != null) {
            if (mDevId.length() > 0) {
                mTVDevId.setText(mDevId);
            }
        }

        btnConnect = (Button) root.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(this);

        // Toggles between a visible-password input type and a masked one and swaps the icon to
        // match. mShowPwd records which state is active.
        mClearInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mShowPwd) {
                    mShowPwd = !mShowPwd ? true : false;
                    etPWD.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mClearInput.setImageResource(R.drawable.pwd_show);
                } else {
                    mShowPwd = !mShowPwd ? true : false;
                    etPWD.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mClearInput.setImageResource(R.drawable.pwd_cover);
                }

            }
        });
    }

    /**
     * Cipher keyword sent to the camera and to ConfigDeviceManager. onClick resets it to "wpa" and
     * then overrides it from the matching scan result; sendTCPConnectAP maps it to a
     * WifiCipherType.
     */
    String typeStr = "none";

    @Override
    public void onClick(View clickButton) {
        // Uses the SSID last reported by the connectivity receiver. TCPConnectNum restarts so each
        // tap gets the full retry budget.
        mSSID = mCurrentSSID;
        TCPConnectNum = 0;
        if (R.id.btnConnect == clickButton.getId()) {
            if (TextUtils.isEmpty(etPWD.getText().toString().trim())) {
                if (WifiUtils
                        .getInstance()
                        .getSecurity(mSSID) != WifiUtils.WifiCipherType.WIFICIPHER_NOPASS) {
                    showMessage(getString(R.string.input_password_frist));
                    return;
                }
            } else if (etPWD.getText().toString().trim().length() < 5) {
                showMessage(getString(R.string.pwd_length_not_enough));
                return;
            }
            if (TextUtils.isEmpty(mDevId)) {
                showMessage(getString(R.string.device_id_invalid), true);
                return;
            } else {
                if (WifiUtils.getInstance().isWifiConnected()) {
                    /*
                     * 获取wifi加密方式
                     */
                    List<ScanResult> list = mWifiUtils.getScanResult();
                    typeStr = "wpa";
                    // Every scan result with the home SSID is checked, and the last match decides.
                    // A cipher type outside the three cases keeps the earlier value.
                    for (ScanResult scanResult : list) {
                        String resultAP = scanResult.SSID;
                        if (resultAP.equals(mSSID)) {
                            WifiUtils.WifiCipherType type = mWifiUtils
                                    .getSecurity(scanResult);
                            switch (type) {
                            case WIFICIPHER_WEP:
                                typeStr = "wep";
                                break;
                            case WIFICIPHER_WPA:
                                typeStr = "wpa";
                                break;
                            case WIFICIPHER_NOPASS:
                                typeStr = "none";
                                break;
                            default:
                                break;
                            }
                        }
                    }

                    // Per-attempt flags are reset before anything starts, so a previous attempt's
                    // cleared tryTimes or set isDestory cannot block this one.
                    tryTimes = true;
                    isDestory = false;
                    mWifiUtils.startScan();
                    LogUtil.d(TAG,
                            "start:" + new Date().getTime() / 1000);
                    isAddSuccess = false;
                    String pwd = etPWD.getText().toString().trim();
                    // The password is stored under the SSID so initUI and the connectivity
                    // receiver can refill it later.
                    MySharedPreference.getInstance().setStringValue(
                            mCurrentSSID, pwd);
                    mHelper.startDiscover("_ipc_http._tcp");
                    mWaitDialog2.show();
                    // Keeps the connectivity receiver from clearing the password field while the
                    // phone may change networks during the attempt.
                    mNeedChangePwd = false;
                    mBindCount = 0;
                    String user = MySharedPreference.getInstance()
                            .getStringValue("user_name");
                    // Only errcode 3 leads to a bind, using the reported deviceIP. Any other code
                    // posts CONNECT_WIFI_FAIL. Both happen only while tryTimes is true, and this
                    // callback and onDiscoverService race on that flag: whichever binds first
                    // clears it.
                    configDeviceManager = new ConfigDeviceManager(2, mDevId,
                            mSSID, pwd, user,
                            RequestAddress.getInstance().getServerIP() + ":"
                                    + mDevicePort, typeStr,
                            new ConfigDeviceManager.ConfigListener() {

                                @Override
                                public void onConfig(int errcode, String deviceIP,
                                                     String devId) {

                                    if (tryTimes) {
                                        if (errcode == 3) {
                                            tryTimes = false;
                                            mBindIPAddr = deviceIP;
                                            sendTCPBind(deviceIP);
                                        } else {
                                            myHandler
                                                    .sendEmptyMessage(HandlerWhat.CONNECT_WIFI_FAIL);
                                        }
                                    }
                                }
                            });

                    configDeviceManager.start();
                    // The reset loop starts after 5 s, and the whole attempt times out after 120
                    // 000 ms (2 minutes) unless the dialog closes first.
                    myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5000);
                    myHandler
                            .sendEmptyMessageDelayed(
                                    HandlerWhat.HANDLER_TIMEOUT_ON_BACK,
                                    120000);
                } else {
                    showMessage(getString(R.string.please_use_wifi_connect));
                }
            }

        }
    }

    /**
     * Keeps the SSID field in step with the live connection. The password is refilled only when no
     * attempt is running, a device id is known, and the phone is not on the camera's own network,
     * whose SSID equals the device id.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context arg0, final Intent arg1) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(arg1.getAction())) {
                mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(
                        mContext);
                etSSID.setText(mCurrentSSID);
                LogUtil.d(TAG, "devid:" + mDevId + ",+mCurrentSSID:"
                        + mCurrentSSID);
                if (mNeedChangePwd && !TextUtils.isEmpty(mDevId)
                        && !mDevId.equals(mCurrentSSID)) {
                    String pwd = MySharedPreference.getInstance()
                            .getStringValue(mCurrentSSID);
                    if (!TextUtils.isEmpty(pwd)) {

                        etPWD.setText(pwd);
                    } else {
                        etPWD.setText("");
                    }
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        isDestory = true;
        if (networkChangeReceiver != null) {
            getActivity().unregisterReceiver(networkChangeReceiver);
        }
        destroy();
        super.onDestroy();
    }

    @Override
    protected void clickBackBtn() {
        stopService();
        destroy();
        Intent intent = new Intent();
        intent.setClass(getContext(), CameraPage.class);
        setResult(100);
        super.clickBackBtn();

    }

    /**
     * retryBind is removed first so a pending retry cannot open a new connection after this close.
     * The close itself runs on a worker thread.
     */
    private void destroy() {
        myHandler.removeCallbacks(retryBind);
        new AsyncTask<Integer, Object, Object>() {

            @Override
            protected Integer doInBackground(Integer... params) {
                LogUtil.d(TAG, "destroy begin.");
                try {
                    if (tcpTools != null) {
                        tcpTools.close();
                        tcpTools = null;
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "tcp close error.", e);
                }
                LogUtil.d(TAG, "destroy end.");
                return null;
            }

        }.execute();
    }

    /**
     * Runs stopDiscover on a worker thread, so it returns before discovery has actually stopped.
     */
    private void stopService() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                LogUtil.d(TAG, "stopService()");
                mHelper.stopDiscover();
                return null;
            }

        }.execute();
    }

    /**
     * Last known camera address. An empty value makes retryBind restart discovery and makes
     * responseTCPBind report failure instead of retrying.
     */
    private String mBindIPAddr = "";
    /**
     * When set, onStopDiscoverService uninitialises the helper instead of restarting discovery.
     */
    private boolean isExitSmartConnect = false;
    private ConfigDeviceManager configDeviceManager;


    /**
     * 发送TCP绑定信息
     */
    private void sendTCPBind(String deviceIP) {
        LogUtil.d(TAG, "sendTCPBind: " + deviceIP);
        Map<Object, Object> bodyMap = new HashMap<Object, Object>();
        String user = MySharedPreference.getInstance().getStringValue(
                "user_name");
        if (user.contains("@")) {
            bodyMap.put("email", user);
        } else {
            bodyMap.put("mobile", user);
        }
        Map<Object, Object> headerMap = new HashMap<Object, Object>();
        headerMap.put("msg_id", Utils.getMsgId());
        headerMap.put("module", "dev_owner");
        headerMap.put("action", "ADD");
        headerMap.put("send_to", mDevId);
        headerMap.put("body_len", "0");
        bindTCPDevice(mContext, bodyMap, headerMap, deviceIP);
    }

    /**
     * Builds a new TcpTools for deviceIP, sends the JSON built from the two maps, and passes
     * myHandler so TcpTools can report through it.
     */
    private void bindTCPDevice(Context context, Map<Object, Object> bodyMap,
                               Map<Object, Object> headerMap, String deviceIP) {
        LogUtil.d(TAG, "bindTCPBind: ");
        // 绑定设备
        if (tcpTools != null) {
            tcpTools.close();
        }
        tcpTools = new TcpTools(new TcpTools.OnReciveData() {
            @Override
            public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {
                LogUtil.d(TAG, "onReciveDate(), result: " + result + ", jsondata: "
                        + jsondata);
                // Only an OK result with data is handled. Any other callback is dropped here.
                if (jsondata == null || result != TcpTools.E_TYPE_TCP.OK) {
                    return;
                }
                // Closed before the reply is handled, because a retry in responseTCPBind opens a
                // fresh connection through sendTCPBind.
                tcpTools.close();
                responseTCPBind(jsondata);
            }
        }, myHandler);
        LogUtil.d(TAG, "bindTCPDevice, ip: " + deviceIP + ", header: "
                + headerMap + ", body: " + bodyMap);
        tcpTools.setmSocketAddr(deviceIP);
        tcpTools.setmSendData(JsonFactory.create(headerMap, bodyMap));
        tcpTools.startConnect();
    }

    @Override
    public boolean onBackKey() {
        if (!isAddSuccess) {
            stopService();
        }
        return super.onBackKey();
    }

    /**
     * 处理返回的bindTCP信息
     */
    private void responseTCPBind(final String jsonData) {
        // Missing keys or malformed JSON leave result_code empty, which falls through to the retry
        // branch. "0" means bound and "10020031" means owned by another user, whose name is taken
        // from "owner".
        LogUtil.d(TAG, "parseUDPBind: " + jsonData);
        String result_code = "";
        String owner = "";
        try {
            JSONObject rootJson = new JSONObject(jsonData);
            JSONObject body = rootJson.getJSONObject("body");
            result_code = body.optString("result_code");
            owner = body.optString("owner");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0成功，10020031被其他用户绑定
        if ("0".equalsIgnoreCase(result_code)) {
            isAddSuccess = true;
            // Broadcasts the device-list-change action so other screens can refresh before the
            // page closes.
            getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
            myHandler.sendEmptyMessage(HandlerWhat.HANDLER_BIND_SUCCESS);
            return;
        }

        if ("10020031".equalsIgnoreCase(result_code)) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("owner", owner);
            msg.setData(bundle);
            msg.what = HandlerWhat.HAD_BEEN_BIND;
            myHandler.sendMessage(msg);
            return;
        }

        // Up to 10 retries, each 5 s apart: mBindCount goes from 0 to 10, and the 11th non-success
        // reply posts HANDLER_BIND_FAIL. The sleep blocks whichever thread delivered the reply.
        if (mBindCount < 10 && !TextUtils.isEmpty(mBindIPAddr)) {
            SystemClock.sleep(5000);
            mBindCount++;
            sendTCPBind(mBindIPAddr);
        } else {
            myHandler.sendEmptyMessage(HandlerWhat.HANDLER_BIND_FAIL);
        }
    }

    /**
     * Takes the text before the first "\r", then the second ":" field, cut at the first ",". For
     * "X:ABC,T:00010002\rmore" that gives "ABC". On success it also assigns mDevId; on an empty
     * result or a missing ":" it returns "" and leaves mDevId unchanged.
     */
    public String getDeviceId(String result) {
        LogUtil.d(TAG, "getDeviceId, result: " + result);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        String[] str = result.split("\r");
        if (str[0].split(":").length < 2) {
            return "";
        }
        mDevId = str[0].split(":")[1];
        if (mDevId.contains(",")) {

            mDevId = mDevId.split(",")[0];
            return mDevId;
        } else {
            return mDevId;
        }
    }

    /**
     * Takes the second ","-separated part and returns its second ":" field. For "X:ABC,T:00010002"
     * that is "00010002". It returns "" for empty input or when either part is missing.
     */
    public String getDeviceType(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        if (result.split(",").length < 2 || result.split(",")[1].split(":").length < 2) {
            return "";
        }
        String DeviceType = result.split(",")[1].split(":")[1];
        return DeviceType;
    }

    /**
     * True when any scan result's SSID equals mDevId. A null mDevId or an empty scan list gives
     * false.
     */
    private boolean checkCameraAP() {

        List<android.net.wifi.ScanResult> wifiList = mWifiUtils
                .getScanResult();
        boolean isResultAP = false;
        for (android.net.wifi.ScanResult scanResult : wifiList) {
            String resultAP = scanResult.SSID;
            if (mDevId != null && mDevId.equals(resultAP)) {
                LogUtil.d(TAG, "result_ap == " + resultAP);
                isResultAP = true;
                break;
            } else {
                isResultAP = false;
            }

        }
        return isResultAP;
    }

    private void connectCameraAP() {
        LogUtil.d(TAG,
                "step1 connectCameraAP == " + Utils.getCurrentTime());
        mWifiUtils.openWifi();
        // Waits up to 100 × 50 ms = 5 s while Wi-Fi is still turning on. If it is not enabled
        // afterwards, it reports and gives up.
        int m = 0;
        while (m < 100 && mWifiUtils.getWifi().getWifiState() == WifiManager.WIFI_STATE_ENABLING) {// 开启wifi耗费时间。
            SystemClock.sleep(50);
            m++;
        }
        if (mWifiUtils.getWifi().getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            LogUtil.d(TAG, "WIFI 不可用");
            myHandler.sendEmptyMessage(HandlerWhat.WIFI_IS_ENABLE);
            return;
        } else {
            m = 0;
            // Up to 3 joins to the network named after the device id, using a fixed WPA password.
            // Each join polls 60 times at 100 ms (6 s) for the connection.
            while (m < 3
                    && (!mDevId
                    .equals(mWifiUtils.getCurrentSSID(mContext)) || !mWifiUtils
                    .isWifiConnected())) {
                WifiConfiguration wifiInfo = mWifiUtils.createWifiInfo(
                        mDevId, "87654321",
                        WifiUtils.WifiCipherType.WIFICIPHER_WPA);
                // A network configuration that cannot be built ends the attempt without touching
                // the current network.
                if (wifiInfo == null) {
                    myHandler.sendEmptyMessage(HandlerWhat.CONNECT_WIFI_FAIL);
                    return;
                }
                // If the camera network cannot be added, the phone goes back to the home network
                // and the loop ends.
                if (!mWifiUtils.addNetwork(wifiInfo)) {
                    LogUtil.d(TAG, "plug ap addNetwork fail !");
                    connectAP();
                    break;
                } else {
                    int i = 0;
                    while (i < 6000
                            && (!mDevId.equals(mWifiUtils
                            .getCurrentSSID(mContext)) || !mWifiUtils
                            .isWifiConnected())) {
                        SystemClock.sleep(100);
                        i += 100;
                    }
                    m++;
                }
            }
            // Success leaves the phone on the camera network for sendTCPConnectAP. Any other
            // outcome switches it back to the home network.
            if (mDevId.equals(mWifiUtils.getCurrentSSID(mContext))
                    && mWifiUtils.isWifiConnected()) {

            } else {
                LogUtil.d(TAG, "connect plug ap fail !");
                connectAP();
                return;
            }

        }
    }

    /**
     * Acts only when the phone is not already connected to mSSID. It makes one connectWifi try of
     * up to 15 s, then toggles Wi-Fi off and on and makes up to 3 more tries. It blocks the
     * calling thread throughout.
     */
    private void connectAP() {
        LogUtil.d(TAG,
                "step connectAP " + Utils.getCurrentTime());
        if (mWifiUtils.getCurrentSSID(mContext) == null
                || !mWifiUtils.getCurrentSSID(mContext).equals(mSSID)
                || !mWifiUtils.isWifiConnected()) {// 非同一AP
            boolean connectSuccess = connectWifi(15000);
            if (connectSuccess) {// 第一次切回原来AP连接
                LogUtil.d(TAG, "第一种方案 connectAP");

            } else {// 第二次切回原来AP连接
                LogUtil.d(TAG, "第二种方案 connectAP");
                // The toggle happens only when the Utils device check allows it and disabling
                // succeeds. It waits until the state leaves ENABLED, then re-enables and waits
                // until it leaves DISABLED.
                if (!Utils.isMeizu() && mWifiUtils.getWifi().setWifiEnabled(false)) {

                    while (mWifiUtils.getWifi().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                        SystemClock.sleep(100);
                    }
                    mWifiUtils.getWifi().setWifiEnabled(true);
                    while (mWifiUtils.getWifi().getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        SystemClock.sleep(100);// 开启wifi耗费时间。
                    }

                    LogUtil.d(TAG,
                            "mWifiUtils.getWifi().getWifiState() == "
                                    + mWifiUtils.getWifi().getWifiState());
                    LogUtil.d(
                            TAG,
                            " mWifiUtils.getCurrentSSID(mContext) == "
                                    + mWifiUtils.getCurrentSSID(mContext));
                }
                for (int i = 0; i < 3; i++) {
                    boolean connectSuccessAgain = connectWifi(15000);
                    if (connectSuccessAgain) {
                        LogUtil.d(TAG,
                                "while:connectWifi" + i);
                        break;
                    }
                }
                LogUtil.d(TAG,
                        "end connectAP " + Utils.getCurrentTime());
            }
        }

    }

    /**
     * 返回true,已经连上了原来的AP，返回false,需要执行 mWifiUtils.getWifi().setWifiEnabled(false);
     * mWifiUtils.getWifi().setWifiEnabled(true);
     * 再次调用该对象完成才能连接上Wifi。
     * 
     * @param overTime 等待连接的最长时间(毫秒)
     */
    private boolean connectWifi(int overTime) {
        // With a saved configuration for mSSID, it enables that network and polls every 500 ms
        // until overTime, which is 30 polls for 15000. Otherwise it adds wifiConfigSource, if one
        // exists, polls up to 6 s, and then waits a fixed 5 s. The result comes only from the
        // final SSID and connection check.
        boolean isSuccess = true;
        int time = 0;
        int timeInterval = 500;
        LogUtil.d(TAG, "connectWifi mSSID:" + mSSID);
        WifiConfiguration wifiInfo = mWifiUtils.isExsits(mSSID);
        if (wifiInfo != null) {
            LogUtil.d(TAG, "connectWifi++++null");
            mWifiUtils.getWifi().enableNetwork(wifiInfo.networkId, true);
            while (time < overTime
                    && (!mSSID.equals(mWifiUtils.getCurrentSSID(mContext)) || !mWifiUtils
                    .isWifiConnected())) {
                SystemClock.sleep(timeInterval);
                time += timeInterval;
            }
        } else {
            if (wifiConfigSource != null) {
                if (mWifiUtils.addNetwork(wifiConfigSource)) {
                    int i = 0;
                    while (i < 6000
                            && (!mSSID.equals(mWifiUtils
                            .getCurrentSSID(mContext)) || !mWifiUtils
                            .isWifiConnected())) {
                        SystemClock.sleep(100);
                        i += 100;
                    }
                }
            }
            mWifiUtils.getWifi().setWifiEnabled(true);
            LogUtil.d(TAG, "connectWifi----null");
            SystemClock.sleep(5000);
        }
        if (!mSSID.equals(mWifiUtils.getCurrentSSID(mContext))
                || !mWifiUtils.isWifiConnected()) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Home-network credentials built in sendTCPConnectAP. While it is null, connectWifi has
     * nothing to add for an unsaved network.
     */
    private WifiConfiguration wifiConfigSource = null;

    /**
     * 发送wifi连接信息到Device
     */
    public void sendTCPConnectAP(String ssid, String pwd, String dev_id) {
        // Sends a "profile"/"SET" message carrying the home SSID, cipher, password and server
        // address to the camera on port 3301. On an OK reply it closes the link, returns the phone
        // to the home network and posts whether that worked; success restarts discovery through
        // myHandler.
        LogUtil.d(TAG, "sendTCPConnectAP:ssid," + ssid);
        tcpTools = new TcpTools(new TcpTools.OnReciveData() {
            @Override
            public void onReciveData(TcpTools.E_TYPE_TCP backData, String jsondata) {
                LogUtil.d(TAG, "onReciveDate(), backData: " + backData
                        + ", jsondata: " + jsondata);
                if (jsondata == null || backData != TcpTools.E_TYPE_TCP.OK) {
                    return;
                }

                // 关闭tcp
                tcpTools.close();
                myHandler.sendEmptyMessage(HandlerWhat.SEND_DATA_SUCCESS);
                connectAP();
                if (mSSID.equals(mWifiUtils.getCurrentSSID(mContext))
                        && mWifiUtils.isWifiConnected()) {
                    LogUtil.d(TAG, "backap:"
                            + new Date().getTime() / 1000);
                    myHandler
                            .sendEmptyMessage(HandlerWhat.CONNECT_WIFI_TO_BACK_SUCCESS);
                } else {
                    myHandler
                            .sendEmptyMessage(HandlerWhat.CONNECT_WIFI_TO_BACK_FAIL);
                }

            }
        }, myHandler);
        // The mapping is "wep" to WEP, "none" to open, and anything else to WPA. connectAP can use
        // this configuration if no saved one exists.
        wifiConfigSource = mWifiUtils.createWifiInfo(mSSID, pwd,
                "wep".equals(typeStr) ? WifiUtils.WifiCipherType.WIFICIPHER_WEP
                        : "none".equals(typeStr) ? WifiUtils.WifiCipherType.WIFICIPHER_NOPASS
                                : WifiUtils.WifiCipherType.WIFICIPHER_WPA);

        Body mBody = new Body();
        mBody.setSsid(ssid);
        mBody.setType(typeStr);
        mBody.setKey(pwd);
        mBody.setServer(RequestAddress.getInstance().getServerIP()
                + ":" + mDevicePort);
        mBody.setIp_addr("192.168.1.1");
        Header mHeader = new Header();
        mHeader.setMsg_id(Utils.getMsgId());
        mHeader.setDev_id(dev_id);
        mHeader.setSend_to(dev_id);
        mHeader.setModule("profile");
        mHeader.setAction("SET");
        tcpTools.setmSocketAddr(ConfigDeviceManager.address(ConfigDeviceManager.KEY_CAMERA_AP_IP, "192.168.1.1"), 3301);
        tcpTools.setmSendData(JsonFactory.create(mHeader, mBody));
        tcpTools.startConnect();
        // Posted right after startConnect returns, so it marks the start of sending, not a
        // delivered message.
        myHandler.sendEmptyMessage(HandlerWhat.SEND_DATA_TO_SERVICE);
    }

    /**
     * 删除已保存的CameraAP
     */
    public void deleteCameraAP() {
        // Looks up a saved network whose SSID equals the device id and removes it. Nothing happens
        // when none is saved.
        WifiConfiguration tempConfig = mWifiUtils.isExsits(mDevId);
        if (tempConfig != null) {
            mWifiUtils.getWifi().removeNetwork(tempConfig.networkId);
        }
    }

    public void cancleWaitDialog() {
        // Dismisses only a showing dialog, so the dismiss listener's teardown runs at most once
        // per show, and calls made before initContent are ignored.
        if (mWaitDialog2 != null && mWaitDialog2.isShowing()) {
            mWaitDialog2.dismiss();
        }
    }

}
