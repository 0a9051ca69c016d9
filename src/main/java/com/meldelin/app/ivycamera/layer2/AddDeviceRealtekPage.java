/*
 * Adds a camera to the user's account in three stages: read a device id from a scanned QR code,
 * send the current Wi-Fi SSID and password to the device through SCLibrary while listening for it
 * over mDNS, then bind it over TCP. The scanner is started from initContent and its result is
 * checked in onActivityResult, which enables the connect button. connect() starts both the
 * SCLibrary send and mDNS discovery. onDiscoverService matches the resolved name against mDevId
 * and hands the host to sendTCPBind, whose reply is parsed in responseTCPBind. Every UI change and
 * cleanup step is funnelled through myHandler, and mDevId, tryTimes and the wait dialog are shared
 * across these steps.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.exception.uncaughthandler.ExceptionHandler;
import com.realtek.simpleconfiglib.SCLibrary;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog2;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.util.JsonFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.zxing.CaptureActivity;
import com.meldelin.mdns.MdnsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with MdnsHelper as its callback, so discovered "_ipc_http._tcp" services arrive in
 * onDiscoverService.
 */
public class AddDeviceRealtekPage extends NavigationPage implements MdnsHelper.IMdnsCallback {
    protected static final String TAG = AddDeviceRealtekPage.class.getSimpleName();

    /**
     * Message codes handled by myHandler alongside the private codes below, so their values must
     * stay distinct from 1, 2, 3, 1010 and 1012.
     */
    public interface HandlerWhat {
        public static final int TCP_RECEIVER_NUM_TIMEOUT = 963;// tcp接收数据超时
        public static final int TCP_INTERRUPT = 971;//TCP连接异常中断
        public static final int SHOW_DIALOG = 967;//显示等待对话框
        public static final int CANCLE_DIALOG = 965;//关闭等待对话框
        public static final int DESTORY_DATE = 969;// 销毁数据
        public static final int TCP_CONNECTION_FAIL = 973;// 创建TCP连接失败
    }

    private static final int HAD_BEEN_BIND = 1010;// 该设备已被他人绑定
    private static final int HAD_LINK_NET = 1012;// 该设备已添加
    private static final int HANDLER_BIND_SUCCESS = 1; // 绑定设备成功
    private static final int HANDLER_BIND_FAIL = 2; // 绑定设备失败
    private static final int HANDLER_RESET_CONNECT = 3;// 如果收不到mdns的回复,尝试重启连接设备
    /**
     * Delay in ms before the first HANDLER_RESET_CONNECT fires after a send starts.
     */
    private static final int CONNECT_TIME_OUT = 10000;// 10s超时


    private ViewGroup root;
    private EditText etSSID;
    private EditText etPWD;
    private TextView mTVDevId;
    private ImageButton mClearInput;
    private Button btnConnect;

    private MdnsHelper mHelper;//监听mdns会阻塞,所以连接配网的时候可以开启services，然后绑定的时候再关闭。
    private TcpTools tcpTools;
    private WaitDialog2 mWaitDialog2;

    private String mCurrentSSID;

    /**
     * Gates the HANDLER_RESET_CONNECT loop: while true, each reset message restarts discovery and
     * schedules the next one.
     */
    private boolean tryTimes = true;//当收到响应的时候就为false。每次发起时就定位true
    /**
     * Set only in responseTCPBind on result "0"; onBackKey then skips stopService.
     */
    private boolean isAddSuccess = false;//绑定成功后就为true, 这时返回时不再停止服务
    private String mDevId;// 设备的id
    /**
     * Computed in initUI and, in this class, only written to the log.
     */
    private byte autoMode;// 加密方式

    /**
     * Incremented by each bindTCPDevice call and never reset here. TCP_CONNECTION_FAIL retries
     * while it is at most 15, so the 16th failed attempt is the one that gives up.
     */
    private int TCPConnectNum = 0;// 创建TCP连接的次数

    /** Posted 5 s after a failed bind connection, and removed when the page is destroyed. */
    private final Runnable restartDiscover = new Runnable() {
        @Override
        public void run() {
            // Runs on myHandler's thread; discovering the device again leads back through
            // onDiscoverService to a new bind attempt.
            mHelper.startDiscover("_ipc_http._tcp");
        }
    };

    private SCLibrary mSClibrary = new SCLibrary();

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the page;
     * callbacks from other threads post here to touch the UI.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {

                case HANDLER_BIND_SUCCESS:// 绑定设备成功
                    if (mWaitDialog2 != null && mWaitDialog2.isShowing()) {
                        mWaitDialog2.dismiss();
                    }
                    // The page closes only for a 32-character id; with any other length the dialog
                    // is dismissed but the page stays open.
                    if (mDevId != null && mDevId.length() == 32) {
                        clickBackBtn();
                    }
                    stopService();
                    break;

                case HAD_LINK_NET:// 该设备已添加
                    showMessage(Utils.getString(R.string.device_add_exist_already), true);
                    break;

                case HAD_BEEN_BIND:// 该设备已被他人绑定
                    clickBackBtn();
                    showMessage(Utils.getString(R.string.device_add_bind_already
                            , msg.getData().getString("owner")), true);
                    break;

                case HANDLER_BIND_FAIL:// 绑定设备失败
                    showMessage(Utils.getString(R.string.device_add_bind_fail), true);
                    // Dismissing the dialog also fires its dismiss listener, which queues
                    // DESTORY_DATE and so stops discovery and the SCLibrary send.
                    mWaitDialog2.dismiss();
                    break;

                case HANDLER_RESET_CONNECT:// 如果收不到mdns的回复,尝试重启连接设备
                    // Once tryTimes is false, the message is dropped and the loop ends, because
                    // nothing schedules the next reset.
                    if (tryTimes) {
                        mHelper.stopDiscover();
                        showMessage("发现MDNS");
                        LogUtil.d(TAG, "Try reset service, tryTimes: " + tryTimes);
                        mHelper.startDiscover("_ipc_http._tcp");

                        // 3 is HANDLER_RESET_CONNECT, so discovery restarts every 5 s until
                        // tryTimes is cleared or the message is removed.
                        myHandler.sendEmptyMessageDelayed(3, 5000);

                    }
                    break;

                case HandlerWhat.TCP_RECEIVER_NUM_TIMEOUT:// tcp接收数据超时
                    showMessage("tcp接受数据超时");
                    mWaitDialog2.dismiss();
                    break;
                case HandlerWhat.TCP_INTERRUPT:// tcp连接异常中断
                    showMessage("tcp连接异常中断");
                    mWaitDialog2.dismiss();
                    break;

                case HandlerWhat.SHOW_DIALOG:// 显示等待对话框
                    mWaitDialog2.show();
                    break;

                case HandlerWhat.CANCLE_DIALOG:// 关闭等待对话框
                    if (mWaitDialog2.isShowing()) {
                        mWaitDialog2.dismiss();
                    }
                    break;

                case HandlerWhat.DESTORY_DATE:// 销毁数据
                    // Clearing tryTimes and removing the pending reset together stop the loop,
                    // whether or not a reset is already queued.
                    tryTimes = false;
                    myHandler.removeMessages(HANDLER_RESET_CONNECT);
                    stopService();

                    if (null != mSClibrary) {
                        mSClibrary.rtk_sc_reset();
                        mSClibrary.rtk_sc_stop();
                    }
                    LogUtil.d("test");
                    LogUtil.d("test");
                    LogUtil.d("test");
                    LogUtil.d("test");
                    break;
                case HandlerWhat.TCP_CONNECTION_FAIL:// 创建绑定设备的tcp连接失败
                    // Each retry goes back through discovery, so a fresh host address is used.
                    // After 16 calls to bindTCPDevice the else branch reports the failure.
                    if(TCPConnectNum<=15){
                        Toast.makeText(mContext,"TCPConnectNum:"+TCPConnectNum,Toast.LENGTH_SHORT).show();

                        myHandler.postDelayed(restartDiscover, 5000);
                    }else{
                        showMessage("创建绑定设备的tcp连接失败");
                        // This dismiss also queues DESTORY_DATE through the dialog's dismiss
                        // listener.
                        mWaitDialog2.dismiss();
                    }
                    break;

            }
        }
    };

    private boolean mShowPwd = false;//隐藏密码

    @Override
    public void onDiscoverService(String value) {
        LogUtil.d(TAG, "onDeviceResolved: " + value);
        // Empty or malformed announcements are ignored, and the reset loop keeps rediscovering.
        if (TextUtils.isEmpty(value)) {
            LogUtil.w(TAG, "Response is null, skip.");
            return;
        }

        String[] arr = value.split(":");
        if (4 != arr.length) {
            LogUtil.w(TAG, "Response is invalidate, skip.");
            return;
        }
        try {
            String name = arr[0];
            String host = arr[2];
            // Announcements from other devices are logged and ignored, so only the scanned device
            // gets bound.
            if (null != mDevId && mDevId.equals(name)) {
                LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
                List<DeviceInfo> info = mDbManager.getDeviceList();
                // A device already in the local database is reported as already added, and no TCP
                // bind is attempted.
                if (info != null && info.size() != 0) {
                    for (DeviceInfo di : info) {
                        if (mDevId.equals(di.getDev_id())) {
                            LogUtil.w(TAG, "连网成功");
                            myHandler.removeMessages(HANDLER_RESET_CONNECT);

                            stopService();
                            myHandler.sendEmptyMessage(HAD_LINK_NET);
                            clickBackBtn();
                            return;
                        }
                    }
                }

                // Discovery and the reset loop are stopped before binding, and tryTimes is
                // cleared, so a reset already in flight cannot restart discovery during the bind.
                myHandler.removeMessages(HANDLER_RESET_CONNECT);
                stopService();
                tryTimes = false;
                myHandler.sendEmptyMessage(HandlerWhat.DESTORY_DATE);

                if (null != mSClibrary) {
                    mSClibrary.rtk_sc_reset();
                    mSClibrary.rtk_sc_stop();
                }
                // The announced host becomes the TCP target for the bind request.
                sendTCPBind(host);// 通过tcp绑定该设备
            } else {
                LogUtil.w(TAG, "DevId not validate, mDevId: " + mDevId);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onDeviceResolved error.", e);
        }
    }

    @Override
    public void onLostService(String value) {
    }

    @Override
    public void onStopDiscoverService() {
    }

    /**
     * 开始发现设备服务,先发送信息,再获取服务器地址
     */
    private void startDiscoveryService() {
        LogUtil.d(TAG, "startDiscoveryService begin.");
        // Saving happens before the SSID check, so the password is stored even when the SSID is
        // rejected.
        String password = etPWD.getText().toString().trim();
        // 保存密码
        MySharedPreference.getInstance().setStringValue(mCurrentSSID, password);

        try {
            // The SSID's byte length uses the platform default charset. A 32-character ASCII SSID
            // is rejected, and so is a shorter one whose multi-byte characters reach 32 bytes.
            if (mCurrentSSID.getBytes().length >= 32) {
                mWaitDialog2.dismiss();
                showMessage(getString(R.string.only_32_ssid));
                return;
            }


            mSClibrary.rtk_sc_init();
            // These are static fields on SCLibrary and must be set before rtk_sc_start; the send
            // runs for up to 120000 ms, that is 120 s.
            SCLibrary.TotalConfigTimeMs = 120000;
            SCLibrary.OldModeConfigTimeMs = 10000;
            SCLibrary.ProfileSendRounds = 1;
            SCLibrary.ProfileSendTimeIntervalMs = 1000;
            SCLibrary.PacketSendTimeIntervalMs = 0;
            // A single manufacturer/model pair gets a 10 ms gap between packets instead of 0.
            if(Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.MODEL.equalsIgnoreCase("G9008")) SCLibrary.PacketSendTimeIntervalMs = 10;
            SCLibrary.EachPacketSendCounts = 1;
            // The device id doubles as the PIN, so mDevId must already be set; connect() checks
            // that it is not empty.
            mSClibrary.rtk_sc_set_pin(mDevId);
            mSClibrary.rtk_sc_set_ssid(mCurrentSSID);
            mSClibrary.rtk_sc_set_password(password);
            mSClibrary.rtk_sc_start();
            // Discovery starts after the send, so the device's announcement once it joins the
            // network reaches onDiscoverService.
            mHelper.startDiscover("_ipc_http._tcp");// 打开mdns监听
            LogUtil.d(TAG, "发送广播：mCurrentSSID: " + mCurrentSSID
                    + ", mDevId: " + mDevId + ",autoMode:" + autoMode);
            showMessage(getString(R.string.connecting_intelligence));
            // 超时未收到回复时尝试重启连接
            myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, CONNECT_TIME_OUT);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDiscoveryService error.", e);
        }
        LogUtil.d(TAG, "startDiscoveryService end.");
    }

    @Override
    public void initContent() {
        // This replaces the default handler for every thread in the process, not only for this
        // page.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getContext()));
        super.initContent();
        tvMiddleTitle.setText(R.string.addDevice);

        // The id from the last stored scan fills in mDevId before the new scan returns in
        // onActivityResult.
        String qrResult = MySharedPreference.getInstance().getStringValue("RESULTSTRQC");
        mDevId = getDeviceId(qrResult);
        LogUtil.d(TAG, "initContent, mDevId: " + mDevId);
        // 获取账户
        mMobile = MySharedPreference.getInstance().getStringValue("user_name");
        // 将布局添加到container中
        root = (ViewGroup) mLayoutInflater.inflate(R.layout.add_device_page, null);
        mContentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // mHelper must exist before any connect, reset or cleanup path calls it.
        mHelper = new MdnsHelper(AddDeviceRealtekPage.this);

        mWaitDialog2 = new WaitDialog2(mContext);
        initUI(root);

        // 给返回按钮添加监听
        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBackBtn();
            }
        });

        // 对话框关闭时销毁数据
        mWaitDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                myHandler.sendEmptyMessage(HandlerWhat.DESTORY_DATE);
            }
        });

        //开启扫描
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // Request code 5 is matched in onActivityResult.
        getActivity().startActivityForResult(intent, 5);

        // 系统wifi连接监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy; until then it keeps the SSID field in step with the active
        // network.
        getActivity().registerReceiver(networkChangeReceiver, filter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the result Intent is assumed to carry a "result" extra.
                String resultStrQC = data.getExtras().getString("result");


                //判断设备是否合法
                if (!resultStrQC.contains("00010002")) {
                    mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                    btnConnect.setClickable(false);
                    return;
                } else {
                    // Stored so that initContent can restore the id the next time the page opens.
                    MySharedPreference.getInstance().setStringValue("RESULTSTRQC", resultStrQC);
                    // getDeviceId also assigns mDevId, which the success branch below displays.
                    String newDevID = getDeviceId(resultStrQC);
                    if (TextUtils.isEmpty(newDevID)) {
                        mTVDevId.setText(getString(R.string.fail_please_retry));
                        btnConnect.setClickable(false);
                        return;
                    } else if (null != getDeviceType(resultStrQC) && "00010002".equals(getDeviceType(resultStrQC))) {
                        mTVDevId.setText(String.format(getString(R.string.device_id), mDevId));
                        btnConnect.setClickable(true);
                    } else {
                        mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                        btnConnect.setClickable(false);
                        return;
                    }
                }
            } else {
                // A cancelled scan closes the page, because there is no id to add.
                clickBackBtn();
                showMessage(getString(R.string.please_scan_cade_add_device));
            }
        }
    }

    /**
     * 初始化用户界面
     *
     * @param root
     */
    private void initUI(ViewGroup root) {
        mClearInput = (ImageButton) root.findViewById(R.id.ib_clear_pwd);
        // ----------------------------------------------------
        etSSID = (EditText) root.findViewById(R.id.etSSID);
        // Read once here and refreshed by networkChangeReceiver whenever connectivity changes.
        mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
        autoMode = WifiUtils.getInstance().getAutoMode(mContext, mCurrentSSID);
        etSSID.setText(mCurrentSSID);
        // -----------------------------------------------------
        mTVDevId = (TextView) root.findViewById(R.id.tv_dev_id);
        etPWD = (EditText) root.findViewById(R.id.etPwd);

        // Pre-fills the password that startDiscoveryService last saved under this SSID.
        String setPwd = MySharedPreference.getInstance().getStringValue(mCurrentSSID);
        if (null != setPwd && setPwd.length() > 0) {
            etPWD.setText(setPwd);
        }
        if (null != mDevId && mDevId.length() > 0) {
            mTVDevId.setText(mDevId);
        }
        // The eye button is shown only while the trimmed password is non-empty; the same check
        // runs on focus change and on each edit.
        etPWD.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPWD.getText().toString().trim().length() > 0) {
                    mClearInput.setVisibility(View.VISIBLE);
                } else {
                    mClearInput.setVisibility(View.GONE);
                }
            }
        });
        etPWD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etPWD.getText().toString().trim().length() > 0) {
                    mClearInput.setVisibility(View.VISIBLE);
                } else {
                    mClearInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnConnect = (Button) root.findViewById(R.id.btnConnect);
        // Clicks are routed to onClick, which reacts only to R.id.btnConnect.
        btnConnect.setOnClickListener(this);
        // 密码显示与隐藏
        mClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips mShowPwd and swaps the input type and icon, so the field moves
                // between visible and masked text.
                if (!mShowPwd) {
                    mShowPwd = !mShowPwd;
                    etPWD.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mClearInput.setImageResource(R.drawable.pwd_show);
                } else {
                    mShowPwd = !mShowPwd;
                    etPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mClearInput.setImageResource(R.drawable.pwd_cover);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (R.id.btnConnect == v.getId()) {
            connect();
        }
    }

    /**
     * 按下按钮后开始连接
     */
    private void connect() {
        if (TextUtils.isEmpty(mDevId)) {
            showMessage(getString(R.string.code_is_erroe_please_retry), true);// 设备ID不可用
        } else {
            boolean isWifi = WifiUtils.getInstance().isWifiConnected();
            if (isWifi) {
                // Re-arms the reset loop, which the previous DESTORY_DATE left disabled.
                tryTimes = true;
                // SHOW_DIALOG is only queued, so startDiscoveryService runs before the dialog
                // appears.
                myHandler.sendEmptyMessage(HandlerWhat.SHOW_DIALOG);
                startDiscoveryService();
            } else {
                showMessage(getString(R.string.please_use_wifi_connect));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (networkChangeReceiver != null) {
            getActivity().unregisterReceiver(networkChangeReceiver);
        }
        // Removes pending handler work before the page is torn down, so no delayed reset or
        // restart touches a destroyed page.
        destroy();
        super.onDestroy();
    }

    @Override
    protected void clickBackBtn() {
        // When the dialog is open, dismissing it triggers full DESTORY_DATE cleanup; otherwise
        // only discovery is stopped.
        if (mWaitDialog2.isShowing()) {
            myHandler.sendEmptyMessage(HandlerWhat.CANCLE_DIALOG);
        } else {
            stopService();
        }
        super.clickBackBtn();
    }

    /**
     * 1.移除重连消息
     * 2.停止mdns发现服务
     * 3.关闭tcp连接
     */
    private void destroy() {
        // Both pending retries are removed first, so neither restarts discovery after the
        // background stop below.
        myHandler.removeMessages(HANDLER_RESET_CONNECT);
        myHandler.removeCallbacks(restartDiscover);
        // Stopping mDNS and closing the socket run off the UI thread, because stopping discovery
        // can block.
        new AsyncTask<Integer, Object, Object>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    mHelper.stopDiscover();
                    if (tcpTools != null) {
                        tcpTools.close();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "tcp close error.", e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 完全停止发现设备服务
     */
    private void stopService() {
        // mdns会阻塞ui,使用异步操作
        myHandler.removeMessages(HANDLER_RESET_CONNECT);
        // mHelper.stopDiscover runs in the background for the same blocking reason. The reset
        // message is removed first, so a queued reset cannot restart discovery.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mHelper.stopDiscover();
                return null;
            }
        }.execute();
    }


    /**
     * 发送tcp绑定设备命令
     */
    private void sendTCPBind(String ip) {
        LogUtil.d(TAG, "sendTCPBind: " + ip);
        // 请求主体
        Map<Object, Object> body = new HashMap<>();
        // The account stored at login and the current server address tell the device whom to bind
        // to.
        body.put("mobile", MySharedPreference.getInstance().getStringValue("user_name"));
        body.put("server_ip", RequestAddress.getInstance().getServerIP());
        // 请求头部
        Map<Object, Object> header = new HashMap<>();
        header.put("msg_id", Utils.getMsgId());
        header.put("module", "dev_owner");
        header.put("action", "ADD");
        header.put("send_to", mDevId);
        // "msg_id" comes from Utils.getMsgId; "send_to" targets the scanned device id.
        header.put("bodyLen", "0");

        bindTCPDevice(mContext, body, header, ip);
    }

    private void bindTCPDevice(Context mContext, Map<Object, Object> body, Map<Object, Object> header, String ip) {
        // Counted before connecting, so failures reported for this attempt see the updated value
        // in TCP_CONNECTION_FAIL.
        TCPConnectNum++;
        LogUtil.d(TAG, "bindTCPBind: ");
        // 创建tcp连接
        tcpTools = new TcpTools(new TcpTools.OnReciveData() {

            @Override
            public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {
                LogUtil.d(TAG, "onReciveDate(), result: " + result + ", jsondata: " + jsondata);

                if (jsondata != null && result == TcpTools.E_TYPE_TCP.OK) {
                    tcpTools.close();
                    responseTCPBind(jsondata);
                }

            }
        }, myHandler);

        LogUtil.d(TAG, "bindTCPDevice, ip: " + ip + ", header: " + header + ", body: " + body);
        // Address and payload must be set before startConnect; the payload is the header and body
        // maps serialised by JsonFactory.
        tcpTools.setmSocketAddr(ip);
        tcpTools.setmSendData(JsonFactory.create(header, body));
        tcpTools.startConnect();
    }

    @Override
    public boolean onBackKey() {
        // Mirrors clickBackBtn, but after a successful bind isAddSuccess leaves discovery alone.
        if (mWaitDialog2.isShowing()) {
            myHandler.sendEmptyMessage(HandlerWhat.CANCLE_DIALOG);
        } else if (!isAddSuccess) {
            stopService();
        }
        return super.onBackKey();
    }

    // 系统wifi连接监听
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTIVITY_ACTION updates the SSID shown and the value startDiscoveryService
            // will send.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
                etSSID.setText(mCurrentSSID);
            }
        }
    };

    /**
     * 解析tcp绑定设备时的返回结果
     *
     * @param jsonData
     */
    private void responseTCPBind(String jsonData) {

        LogUtil.d(TAG, "parseUDPBind: " + jsonData);
        // Both start empty, so unparsable JSON or a missing "body" falls through to
        // HANDLER_BIND_FAIL.
        String result = "";
        String owner = "";
        try {
            JSONObject args = new JSONObject(jsonData);
            JSONObject json = args.getJSONObject("body");
            // Expected reply shape: {"body":{"result_code":"...","owner":"..."}}; optString gives
            // "" for missing keys.
            result = json.optString("result_code");


            owner = json.optString("owner");// 如果该智能设备已被其他用户绑定的情况

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On result "0" the device-list broadcast goes out before HANDLER_BIND_SUCCESS closes the
        // page.
        if ("0".equalsIgnoreCase(result)) {
            isAddSuccess = true;
            Intent intent = new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver");
            getActivity().sendBroadcast(intent);
            myHandler.sendEmptyMessage(HANDLER_BIND_SUCCESS);
        } else if ("10020031".equalsIgnoreCase(result)) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("owner", owner);
            msg.setData(bundle);
            msg.what = HAD_BEEN_BIND;
            myHandler.sendMessage(msg);// 该设备已被他人绑定
        } else {
            myHandler.sendEmptyMessage(HANDLER_BIND_FAIL);// 绑定设备失败
        }
    }

    // 解析二维码
    public String getDeviceId(String qrResult) {
        LogUtil.d(TAG, "getDeviceId, result: " + qrResult);
        if (TextUtils.isEmpty(qrResult))
            return "";
        if (qrResult.split("\r")[0].split(":").length < 2)
            return "";
        // This also overwrites mDevId. The early empty returns above leave mDevId unchanged.
        mDevId = qrResult.split("\r")[0].split(":")[1];
        if (mDevId.contains(",")) {
            mDevId = mDevId.split(",")[0];
        }
        return mDevId;
    }

    /**
     * This takes the second ','-separated field and returns the text after its first ':'. Given
     * "x:ABC,y:00010002" it returns "00010002". Without a second field that has text after a ':',
     * it returns "".
     */
    public String getDeviceType(String qrResult) {
        if (TextUtils.isEmpty(qrResult))
            return "";
        if (qrResult.split(",").length < 2 || qrResult.split(",")[1].split(":").length < 2)
            return "";
        // onActivityResult compares this value with "00010002" exactly, so any extra characters
        // after the type make it fail.
        return qrResult.split(",")[1].split(":")[1];

    }
}
