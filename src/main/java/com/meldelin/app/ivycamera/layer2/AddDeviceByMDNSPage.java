/*
 * Adds a camera to the user's account: a QR scan supplies the device id, then a native
 * smart-connection broadcast sends the Wi-Fi SSID, password and id while an mDNS discovery waits
 * for the device to show up on the network. myHandler drives a retry loop that restarts discovery
 * every 5 s while tryTimes is true, and it turns every outcome into UI feedback. When discovery
 * reports a service named after the device id, the page either finds the id already in the local
 * database and leaves, or stops broadcasting and sends a JSON bind request over TCP to the
 * reported host. The reply's result_code becomes a success, already-bound or failure message. The
 * fields mDevId, tryTimes, isExitSmartConnect and tcpTools are shared by the UI callbacks, the
 * handler and the background tasks.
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

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog2;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.layer1.CameraPage;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.util.JsonFactory;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.zxing.CaptureActivity;
import com.meldelin.mdns.MdnsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mediatek.android.IoTManager.IoTManagerNative;

import org.json.JSONObject;

public class AddDeviceByMDNSPage extends NavigationPage implements MdnsHelper.IMdnsCallback {
    protected static final String TAG = AddDeviceByMDNSPage.class.getSimpleName();

    /**
     * Delay in milliseconds before the first retry message after smart connection starts; each
     * later retry is scheduled 5000 ms after the previous one.
     */
    private final static int CONNECT_TIME_OUT = 10000;

    private ViewGroup root;
    private EditText etPWD;
    private EditText etSSID;
    private Button btnConnect;

    private String mDevId;
    private TextView mTVDevId;
    private MdnsHelper mHelper; // mDNS服务发现组件

    private String mCurrentSSID;
    /**
     * Gates the retry loop, since HANDLER_RESET_CONNECT only reschedules itself while this is
     * true. connect() sets it true, and every final outcome sets it false.
     */
    private boolean tryTimes = true; // 是否继续重试
    private WaitDialog2 mWaitDialog2;
    private IoTManagerNative mIoTManagerNative;
    /**
     * Set only when the bind reply's result_code is "0"; onBackKey then skips stopService.
     */
    private boolean isAddSuccess = false;
    /**
     * Computed once in initUI for the SSID at that moment and passed to StartSmartConnection; the
     * network receiver refreshes the SSID but not this value.
     */
    private byte autoMode;

    /**
     * Message codes handled by myHandler alongside the private constants below; all values must
     * stay distinct because they share one switch.
     */
    public static interface HandlerWhat {
        // 初始化mDNS组件
        int HANDLER_EXIT_SMART_CONNECT = 961;
        // tcp接受数据超时
        int TCP_RECEIVER_NUM_TIMEOUT = 963;
        // tcp连接异常断开
        int TCP_INTERRUPT = 971;
        // 停止智能连接
        int DESTORY_DATE = 969;
        // tcp连接失败
        int TCP_CONNECTION_FAIL = 973;
    }

    private static final int HANDLER_BIND_SUCCESS = 1;
    private static final int HANDLER_BIND_FAIL = 2;
    private static final int HANDLER_RESET_CONNECT = 3;
    private static final int HAD_BEEN_BIND = 1010;
    private static final int HAD_LINK_NET = 1012;

    /**
     * Incremented once per bindTCPDevice call. A TCP_CONNECTION_FAIL message compares it with 15:
     * at 3 a toast shows "TCPConnectNum:3" and discovery restarts in 5 s, while at 16 the page
     * gives up and closes the dialog.
     */
    private int TCPConnectNum = 0;

    /** Posted 5 s after a failed bind connection, and removed when the page is destroyed. */
    private final Runnable restartDiscover = new Runnable() {
        @Override
        public void run() {
            // Restarts only discovery; a matching service then comes back through
            // onDiscoverService, which sends a fresh bind.
            mHelper.startDiscover("_ipc_http._tcp");
        }
    };

    /**
     * Every UI reaction and the retry timer run through this handler, and background and network
     * code reports by posting messages to it.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case HandlerWhat.TCP_INTERRUPT:
                    showMessage("tcp连接异常中断");
                    mWaitDialog2.dismiss();
                    break;
                case HandlerWhat.TCP_RECEIVER_NUM_TIMEOUT:
                    showMessage("tcp接受数据超时");
                    mWaitDialog2.dismiss();
                    break;
                // Sent when the wait dialog is dismissed and just before a bind. It ends the retry
                // loop and stops the native broadcast.
                case HandlerWhat.DESTORY_DATE:
                    tryTimes = false;
                    myHandler.removeMessages(HANDLER_RESET_CONNECT);
                    mIoTManagerNative.StopSmartConnection();
                    break;
                // Posted 2 s after initContent; this is where the mDNS helper gets initialized.
                case HandlerWhat.HANDLER_EXIT_SMART_CONNECT:
                    mHelper.init();
                    break;
                case HandlerWhat.TCP_CONNECTION_FAIL:
                    if (TCPConnectNum <= 15) {
                        Toast.makeText(mContext, "TCPConnectNum:" + TCPConnectNum, Toast.LENGTH_SHORT).show();
                        myHandler.postDelayed(restartDiscover, 5000);
                    } else {
                        showMessage("创建绑定设备的tcp连接失败");
                        mWaitDialog2.dismiss();
                    }
                    break;
                case HANDLER_BIND_SUCCESS:

                    if (null != mWaitDialog2 && mWaitDialog2.isShowing()) {
                        mWaitDialog2.dismiss();
                    }

                    // Only a 32-character id closes the page. With any other length the dialog
                    // closes, which also fires DESTORY_DATE, but the page stays open.
                    if (mDevId != null && mDevId.length() == 32) {
                        isExitSmartConnect = true;
                        tryTimes = false;
                        stopService();
                        clickBackBtn();
                    }

                    break;
                case HANDLER_BIND_FAIL:
                    showMessage(Utils.getString(R.string.device_add_bind_fail), true);
                    mWaitDialog2.dismiss();
                    break;
                // responseTCPBind puts the current owner under "owner" in the message bundle; it
                // is shown in the text before the page closes.
                case HAD_BEEN_BIND:
                    isExitSmartConnect = true;
                    tryTimes = false;
                    stopService();
                    showMessage(Utils.getString(R.string.device_add_bind_already, msg.getData().getString("owner")), true);
                    clickBackBtn();
                    break;
                // Sent 2 s late from onDiscoverService when the device id is already in the local
                // device list.
                case HAD_LINK_NET:
                    showMessage(Utils.getString(R.string.device_add_exist_already), true);
                    clickBackBtn();
                    break;
                // The retry loop: stop and restart discovery, then schedule the next pass in 5 s.
                // The first pass comes from startDiscoveryService after CONNECT_TIME_OUT, and
                // removeMessages calls elsewhere break the chain.
                case HANDLER_RESET_CONNECT:
                    if (tryTimes) {
                        mHelper.stopDiscover();
                        LogUtil.d(TAG, "Try reset service, tryTimes: " + tryTimes);
                        mHelper.startDiscover("_ipc_http._tcp");
                        myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5000);
                    }
                    break;

            }
        }

    };

    /**
     * When true, onStopDiscoverService also uninitializes the helper, so only stops after a final
     * outcome release it; retry-loop stops keep it ready to restart.
     */
    private boolean isExitSmartConnect = false;

    @Override
    public void onDiscoverService(String value) {
        LogUtil.d(TAG, "onDeviceResolved: " + value);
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
            if (mDevId == null || !mDevId.equals(name)) {
                LogUtil.w(TAG, "DevId not validate, mDevId: " + mDevId);
                return;
            }

            DeviceInfo di;
            // A device already in the local database counts as successfully networked. The page
            // then stops everything and reports that instead of binding again.
            LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
            List<DeviceInfo> info = mDbManager.getDeviceList();
            if (info != null) {
                boolean isDinding = false;
                for (Iterator iterator = info.iterator(); iterator.hasNext();) {
                    di = (DeviceInfo) iterator.next();
                    if (mDevId.equals(di.getDev_id())) {
                        isDinding = true;
                        break;
                    }
                }
                if (isDinding) {
                    LogUtil.w(TAG, "连网成功");
                    isExitSmartConnect = true;
                    tryTimes = false;
                    myHandler.removeMessages(HANDLER_RESET_CONNECT);
                    stopService();
                    myHandler.sendEmptyMessageDelayed(HAD_LINK_NET, 2000);
                    return;
                }
            }

            // Retries and broadcasting stop before the bind request is sent, so the loop cannot
            // restart discovery while the TCP exchange is in progress.
            myHandler.removeMessages(HANDLER_RESET_CONNECT);
            stopService();
            tryTimes = false;
            myHandler.sendEmptyMessage(HandlerWhat.DESTORY_DATE);
            sendTCPBind(host);

        } catch (Exception e) {
            // Any failure is only logged, and the callback returns without telling the user.
            LogUtil.e(TAG, "onDeviceResolved error.", e);
        }

    }

    @Override
    public void onLostService(String value) {
    }

    @Override
    public void onStopDiscoverService() {
        // Reached after discovery stops; the helper is released only after a final outcome.
        if (isExitSmartConnect) {
            mHelper.uninit();
        }
    }

    /**
     * 重置服务
     */
    private void resetService() {
        // Stops discovery and the native broadcast, then runs startDiscoveryService again, all
        // inside doInBackground.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LogUtil.d(TAG, "resetDiscoveryService begin.");
                LogUtil.d(TAG, "stop Service begin.");
                mHelper.stopDiscover();
                mIoTManagerNative.StopSmartConnection();
                LogUtil.d(TAG, "stop Service end.");
                startDiscoveryService();
                LogUtil.d(TAG, "resetDiscoveryService end.");
                return null;
            }
        }.execute();
    }

    /**
     * 初始化智能连接服务
     */
    private void startDiscoveryService() {
        LogUtil.d(TAG, "startDiscoveryService begin.");

        // The password is saved under the SSID before the length check, and initUI reads it back
        // to prefill the field next time.
        String password = etPWD.getText().toString().trim();
        MySharedPreference.getInstance().setStringValue(mCurrentSSID, password);

        try {
            // The SSID's byte length in the platform charset must be under 32: a 32-letter ASCII
            // SSID has 32 bytes and is rejected. Dismissing the dialog here also fires
            // DESTORY_DATE through the dismiss listener.
            if (mCurrentSSID.getBytes().length >= 32) {
                mWaitDialog2.dismiss();
                showMessage(getString(R.string.only_32_ssid));
                return;
            }

            mIoTManagerNative.InitSmartConnection();
            // The fourth argument is the literal text "null", not a Java null; the device id goes
            // in as a char array.
            mIoTManagerNative.StartSmartConnection(
                    mCurrentSSID,
                    password,
                    mDevId.toCharArray(),
                    "null",
                    autoMode
            );
            mHelper.startDiscover("_ipc_http._tcp");

            LogUtil.d(TAG, "发送广播：mCurrentSSID: " + mCurrentSSID
                    + ", mDevId: " + mDevId + ",autoMode:" + autoMode);

            // The first retry message is queued right after this, CONNECT_TIME_OUT later.
            showMessage(getString(R.string.connecting_intelligence));

            // 启动定时
            myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, CONNECT_TIME_OUT);
        } catch (Exception e) {
            // If anything in the sequence throws, the steps after it are skipped, including the
            // retry timer.
            LogUtil.e(TAG, "startDiscoveryService error.", e);
        }

        LogUtil.d(TAG, "startDiscoveryService end.");
    }

    private boolean mShowPwd = false;

    @Override
    public void initContent() {
        super.initContent();

        mIoTManagerNative = new IoTManagerNative();

        tvMiddleTitle.setText(R.string.addDevice);
        // mDevId starts from the last saved scan result, so an id is known even before the new
        // scan returns.
        String qrResult = MySharedPreference.getInstance().getStringValue("RESULTSTRQC");
        mDevId = getDeviceId(qrResult);
        LogUtil.d(TAG, "initContent, mDevId: " + mDevId);
        mMobile = MySharedPreference.getInstance().getStringValue("user_name");

        root = (ViewGroup) mLayoutInflater.inflate(R.layout.add_device_page, null);
        mContentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mHelper = new MdnsHelper(this);

        // The helper is initialized 2 s later through the handler, not here.
        myHandler.sendEmptyMessageDelayed(HandlerWhat.HANDLER_EXIT_SMART_CONNECT, 2 * 1000);

        //连接进度条
        mWaitDialog2 = new WaitDialog2(mContext);

        initUI(root);

        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBackBtn();
            }
        });

        // Every dismissal, including the one on bind success, sends DESTORY_DATE, which stops
        // retries and the native broadcast.
        mWaitDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                myHandler.sendEmptyMessage(HandlerWhat.DESTORY_DATE);
            }
        });

        // Request code 5 is the only code onActivityResult accepts.
        Intent intent = new Intent(mContext, CaptureActivity.class);
        getActivity().startActivityForResult(intent, 5);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results from any request other than the QR scan started in initContent.
        if (requestCode != 5) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String resultStrQC = data.getExtras().getString("result");

            // The scan text must contain the same code that getDeviceType must later return
            // exactly. Otherwise the connect button stops responding to clicks.
            if (!resultStrQC.contains("00010002")) {
                mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                btnConnect.setClickable(false);
            } else {
                //扫描成功
                MySharedPreference.getInstance().setStringValue("RESULTSTRQC", resultStrQC);
                // getDeviceId also assigns mDevId, so the id displayed below is the newly scanned
                // one.
                String newDevID = getDeviceId(resultStrQC);
                if (!TextUtils.isEmpty(newDevID)) {
                    //成功
                    String type = getDeviceType(resultStrQC);
                    if (type != null && "00010002".equals(getDeviceType(resultStrQC))) {
                        mTVDevId.setText(String.format(getString(R.string.device_id), mDevId));
                        btnConnect.setClickable(true);

                    } else {
                        mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
                        btnConnect.setClickable(false);
                    }

                } else {
                    mTVDevId.setText(getString(R.string.fail_please_retry));
                    btnConnect.setClickable(false);
                }
            }
        } else {
            //扫描返回
            clickBackBtn();
            // Cancelling the scan leaves the page.
            showMessage(getString(R.string.please_scan_cade_add_device));
        }

    }

    private ImageButton mClearInput;

    private void initUI(ViewGroup root) {
        mClearInput = (ImageButton) root.findViewById(R.id.ib_clear_pwd);

        etSSID = (EditText) root.findViewById(R.id.etSSID);
        // The SSID is read when the view is built and refreshed later by networkChangeReceiver.
        mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);

        autoMode = WifiUtils.getInstance().getAutoMode(mContext, mCurrentSSID);

        etSSID.setText(mCurrentSSID);
        mTVDevId = (TextView) root.findViewById(R.id.tv_dev_id);

        etPWD = (EditText) root.findViewById(R.id.etPwd);
        // Prefills the password last used for this SSID, which startDiscoveryService saves.
        String setPwd = MySharedPreference.getInstance().getStringValue(mCurrentSSID);
        if (setPwd != null && setPwd.length() > 0) {
            etPWD.setText(setPwd);
        }
        if (mDevId != null && mDevId.length() > 0) {
            mTVDevId.setText(mDevId);
        }
        // The visibility toggle appears only while the password has non-blank text, checked both
        // on focus change and on each edit.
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnConnect = (Button) root.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(this);
        // Switches the password between visible and hidden by swapping input type and icon;
        // mShowPwd records the current state.
        mClearInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mShowPwd) {
                    mShowPwd = !mShowPwd;
                    etPWD.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //显示密码的关键代码
                    mClearInput.setImageResource(R.drawable.pwd_show);
                } else {
                    mShowPwd = !mShowPwd;
                    etPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //隐藏密码的关键代码
                    mClearInput.setImageResource(R.drawable.pwd_cover);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the connect button is routed here, through the listener set in initUI.
        int id = v.getId();
        switch (id) {
            case R.id.btnConnect:
                connect();
                break;
            default:
                break;
        }
    }

    private void connect() {
        //检验设备ID
        if (TextUtils.isEmpty(mDevId)) {
            showMessage(getString(R.string.code_is_erroe_please_retry), true);
            return;
        }
        boolean isWifi = WifiUtils.getInstance().isWifiConnected();
        if (isWifi) {
            tryTimes = true;
            mWaitDialog2.show();
            startDiscoveryService();
        } else {
            showMessage(getString(R.string.please_use_wifi_connect));
        }
    }

    /**
     * On each connectivity change the SSID field is refreshed; the password and autoMode keep
     * their old values.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
                etSSID.setText(mCurrentSSID);
            }
        }
    };


    @Override
    public void onDestroy() {
        // Unregisters the receiver, then cancels timers and closes connections through destroy.
        if (networkChangeReceiver != null) {
            getActivity().unregisterReceiver(networkChangeReceiver);
        }
        destroy();
        super.onDestroy();
    }

    @Override
    protected void clickBackBtn() {
        // Broadcasting and discovery are stopped before leaving, and the page reports result code
        // 100.
        stopService();
        Intent intent = new Intent();
        intent.setClass(getContext(), CameraPage.class);
        setResult(100);

        super.clickBackBtn();
    }

    /**
     * 退出界面调用
     */
    private void destroy() {
        // Pending retries and restartDiscover are removed first, so nothing restarts discovery
        // after teardown. The native stop, discovery stop and socket close then run off the
        // caller's thread, and a socket exists only if a bind was started.
        myHandler.removeMessages(HANDLER_RESET_CONNECT);
        myHandler.removeCallbacks(restartDiscover);
        AsyncTask<Integer, Object, Object> task = new AsyncTask<Integer, Object, Object>() {

            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    mIoTManagerNative.StopSmartConnection();
                    mHelper.stopDiscover();
                    if (null != tcpTools) {
                        tcpTools.close();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "tcp close error.", e);
                }
                return null;
            }


        };
        task.execute();
    }

    private void stopService() {
        // The retry message is cancelled on the caller's thread, and the slower native and
        // discovery stops run in the background.
        myHandler.removeMessages(HANDLER_RESET_CONNECT);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                mIoTManagerNative.StopSmartConnection();
                mHelper.stopDiscover();
                return null;
            }
        }.execute();
    }

    /**
     * TCP直连绑定
     */
    private void sendTCPBind(String ip) {
        LogUtil.d(TAG, "sendTCPBind: " + ip);
        // body
        Map<Object, Object> body = new HashMap<Object, Object>();
        String account = MySharedPreference.getInstance().getStringValue("user_name");
        if (account.contains("@")) {
            body.put("email", account);
        } else {
            body.put("mobile", account);
        }

        // head
        Map<Object, Object> header = new HashMap<Object, Object>();
        // The header addresses the request to the device id. bodyLen is sent as the string "0".
        header.put("msg_id", Utils.getMsgId());
        header.put("module", "dev_owner");
        header.put("action", "ADD");
        header.put("send_to", mDevId);
        header.put("bodyLen", "0");

        bindTCPDevice(mContext, body, header, ip);
    }

    private void bindTCPDevice(Context mContext, final Map<Object, Object> body,
                               final Map<Object, Object> header, String ip) {
        // Each call makes a new TcpTools and replaces tcpTools. Only a non-null reply with result
        // OK closes the socket and is parsed. myHandler is passed in, and its TCP_* cases react to
        // messages with those codes.
        TCPConnectNum++;
        LogUtil.d(TAG, "bindTCPBind: ");
        tcpTools = new TcpTools(new TcpTools.OnReciveData() {
            @Override
            public void onReciveData(TcpTools.E_TYPE_TCP result,
                                     String jsondata) {
                LogUtil.d(TAG, "onReciveDate(), result: " + result + ", jsondata: " + jsondata);
                if (null != jsondata && result == TcpTools.E_TYPE_TCP.OK) {
                    tcpTools.close();
                    responseTCPBind(jsondata);
                }
            }
        }, myHandler);
        LogUtil.d(TAG, "bindTCPDevice, ip: " + ip + ", header: " + header + ", body: " + body);
        tcpTools.setmSocketAddr(ip);
        tcpTools.setmSendData(JsonFactory.create(header, body));
        tcpTools.startConnect();
    }

    private TcpTools tcpTools;

    @Override
    public boolean onBackKey() {
        // After a successful bind the services are left alone on back.
        if (!isAddSuccess) {
            stopService();
        }
        return super.onBackKey();
    }

    private void responseTCPBind(String jsonData) {
        LogUtil.d(TAG, "parseUDPBind: " + jsonData);
        // Both values default to empty, so a reply that fails to parse falls through to the
        // failure branch.
        String result = "";
        String owner = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject body = jsonObject.getJSONObject("body");
            result = body.optString("result_code");
            owner = body.optString("owner");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Result "0" broadcasts a device-list change before reporting success; "10020031" reports
        // the device as already bound together with its owner.
        if ("0".equalsIgnoreCase(result)) {
            isAddSuccess = true;
            getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
            // 绑定成功
            myHandler.sendEmptyMessage(HANDLER_BIND_SUCCESS);
        } else if ("10020031".equalsIgnoreCase(result)) {
            // 设备已经被绑定
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("owner", owner);
            msg.setData(bundle);
            msg.what = HAD_BEEN_BIND;
            myHandler.sendMessage(msg);
        } else {
            // 绑定失败
            myHandler.sendEmptyMessage(HANDLER_BIND_FAIL);
        }
    }

    /**
     * This takes the text after the first ':' on the first line and cuts it at the first ','. For
     * example, "id:ABC,type:T\r..." gives "ABC". It also assigns mDevId. Input with nothing after
     * a ':' on its first line gives "", and mDevId is left as it was.
     */
    public String getDeviceId(String result) {
        LogUtil.d(TAG, "getDeviceId, result: " + result);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        if (result.split("\r")[0].split(":").length < 2) {
            return "";
        }
        // Only field 1 of the first line is used, so "id:ABC:X" gives "ABC".
        mDevId = result.split("\r")[0].split(":")[1];
        if (mDevId.contains(",")) {
            mDevId = mDevId.split(",")[0];
        }
        return mDevId;
    }

    /**
     * This takes the second comma-separated field and returns what follows its first ':'. For
     * example, "id:ABC,type:T" gives "T". Empty input, or no such field, returns "".
     */
    public String getDeviceType(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        if (result.split(",").length < 2 || result.split(",")[1].split(":").length < 2) {
            return "";
        }
        // Returns only the text between the first and second ':' of the second field;
        // "id:A,type:T:U" gives "T".
        return result.split(",")[1].split(":")[1];

    }
}
