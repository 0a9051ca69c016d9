/*
 * Debug settings page. initContent fills its fields from the current server, log and port
 * settings, and wires three spinners that save a server type, a region name and a bind method as
 * soon as an entry is chosen. The log-to-file checkbox also takes effect immediately. The port and
 * log file size fields are applied only when the OK button is pressed, after which the page goes
 * back. Depending on the setting, values go to MySharedPreference, to static fields of
 * GlobalConstants and LogUtil, or to RequestAddress.
 */
package com.meldelin.app.ivycamera.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class DebugConfigPage extends NavigationPage {

    protected static final String TAG = DebugConfigPage.class.getSimpleName();

    @Override
    public void initContent() {
        super.initContent();
        setContentView(R.layout.debug_page_config);

        this.debugServerInfo();

        this.debugLogInfo();

        this.debugVerifyInfo();

        this.debugBindInfo();

        findViewById(R.id.debug_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The port and size fields are read only here, so edits to them take effect only through
        // this button.
        if (R.id.debug_btn_ok == v.getId()) {

            // 服务端端口
            String port = ((EditText) this.findViewById(R.id.debug_port)).getText().toString().trim();
            // An empty or non-numeric port keeps the previous value.
            // The port only goes to the static field, not to MySharedPreference.
            try {
                GlobalConstants.DeviceConstant.DEVICE_SERVER_TCP_PORT = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid port: " + port);
            }

            // 日志文件大小
            String number = ((EditText) this.findViewById(R.id.debug_et_log_file_size)).getText().toString();
            // The size is entered in megabytes. It is stored as typed under max_log_file_size and
            // converted to bytes for LogUtil, so 8 becomes 8 * 1024 * 1024 = 8388608.
            if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
                MySharedPreference.getInstance().setIntValue("max_log_file_size", Integer.valueOf(number));
                LogUtil.MAX_LOG_FILE_SIZE = Integer.parseInt(number) * 1024 * 1024;
            }
            // Logged even when the entry was rejected, showing the size still in force.
            Log.d(TAG, "Log file size: " + (LogUtil.MAX_LOG_FILE_SIZE / 1024 / 1024) + "MB");

            showMessage("Save success.");
            this.onBackKey();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 调试绑定的模块
     */
    public void debugBindInfo() {
        // Entry 0 is a prompt. The stored WAY_BIND value is the chosen index, 1 to 4, not its
        // name, so the order of this array defines the saved values.
        final String[] from = { "选择绑定方式", "MTK", "softAP", "Realtek", "SmartLink" };
        SpinnerAdapter adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, from);
        Spinner view = (Spinner) this.findViewById(R.id.debug_spin_log_bind);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                if (position > 0) {
                    String verify = from[position];
                    MySharedPreference.getInstance().setIntValue("WAY_BIND", position);
                    DebugConfigPage.this.showMessage("绑定方式: " + verify + position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.setSelection(0);
        view.setAdapter(adapter);

    }

    /**
     * Unlike the bind spinner, this one stores the chosen entry's text under LOCATION_VERIFY. The
     * first entry is a prompt and is never saved.
     */
    private void debugVerifyInfo() {
        final String[] from = { "select", "HongKong", "Ireland", "Inland" };

        SpinnerAdapter adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, from);
        Spinner view = (Spinner) this.findViewById(R.id.debug_spin_log_verify);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                if (position > 0) {
                    String verify = from[position];
                    MySharedPreference.getInstance().setStringValue("LOCATION_VERIFY", verify);
                    DebugConfigPage.this.showMessage("地域环境: " + verify);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.setSelection(0);
        view.setAdapter(adapter);
    }

    /**
     * The checkbox is set from LogUtil before its listener is attached, so restoring the state
     * neither saves it nor shows a toast. Toggling it later saves "1" or "0" and switches file
     * logging at once. The size field shows whole megabytes, because integer division drops any
     * remainder.
     */
    private void debugLogInfo() {
        // 是否写入log日志文件
        ((CheckBox) this.findViewById(R.id.debug_check_log_write)).setChecked(LogUtil.isWriteEnable()); // 读取上次选择结果
        ((CheckBox) this.findViewById(R.id.debug_check_log_write)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfigPage.this.showMessage("Log-file eanble: " + isChecked);
                MySharedPreference.getInstance().setStringValue("log_enable_write", isChecked ? "1" : "0");
                // 写入文件
                LogUtil.setWriteFile(isChecked, IPCApplication.LOG_FILE_PATH);
            }
        });
        ((EditText) this.findViewById(R.id.debug_et_log_file_size)).setText(String.valueOf(LogUtil.MAX_LOG_FILE_SIZE / 1024 / 1024));// 日志文件大小
        ((EditText) this.findViewById(R.id.debug_port)).setText(GlobalConstants.DeviceConstant.DEVICE_SERVER_TCP_PORT + ""); // 服务端端口号
        this.findViewById(R.id.debug_btn_ok).setOnClickListener(this);
    }

    private void debugServerInfo() {
        // 显示当前服务器地址
        ((EditText) this.findViewById(R.id.debug_et_server_info)).setText(RequestAddress.getInstance().getServerPrefix());
        // 添加列表选择框
        Spinner view = (Spinner) this.findViewById(R.id.debug_spin_server);
        final String[] from = { "选择服务地址", "Local_server", "Alipay_test", "Alipay_server", "Hongkong_server", "Local_server_https",
                "USA_test", "Ireland_server", "Local_test", "Local_inner" };
        // The spinner starts on the entry whose name equals the current server type, or on the
        // prompt at index 0 when none matches.
        int defIdx = 0;
        String defVal = RequestAddress.getInstance().getServerType();
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(defVal)) {
                defIdx = i;
                break;
            }
        }
        List<String> data = Arrays.asList(from);
        SpinnerAdapter adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, data);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Choosing an entry reloads the server config for that type, then refreshes the
                // address field and shows a long toast with the reloaded prefix. The prompt at
                // index 0 changes nothing.
                if (position != 0) {
                    String serverType = from[position];
                    RequestAddress.getInstance().reloadServeconfig(serverType);
                    ((EditText) DebugConfigPage.this.findViewById(R.id.debug_et_server_info)).setText(RequestAddress.getInstance()
                            .getServerPrefix());
                    DebugConfigPage.this.showMessage("Server Info: \n" + RequestAddress.getInstance().getServerPrefix(), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.setAdapter(adapter);
        // Selection is set after the adapter so that defIdx refers to an entry already present.
        view.setSelection(defIdx);
    }
}
