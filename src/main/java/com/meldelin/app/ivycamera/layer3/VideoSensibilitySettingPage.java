/*
 * Lets the user pick a device alarm sensitivity level from 1 to 4 on a radio group and saves it to
 * the device. initView pre-checks the button matching the "sensibility" value from the intent
 * bundle, and each check, whether made by code or by the user, sets currentSensibility through
 * onCheckedChanged. The save button sends that value for devId through the device manager, whose
 * replies go to mHandler. On a successful 1075 reply, the page returns the level in a
 * "sensibility" extra with RESULT_OK and closes.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.LogUtil;

/**
 * 设备灵敏度设置
 */
public class VideoSensibilitySettingPage extends NavigationPage implements
        RadioGroup.OnCheckedChangeListener {

    public static String TAG = VideoSensibilitySettingPage.class.getSimpleName();

    /**
     * Set to "" when the bundle lacks "devId"; it stays null when there is no bundle at all.
     */
    private String devId;
    /**
     * Level codes 1 to 4 map to the low, mid, high and highest buttons; -1 means no bundle was
     * read.
     */
    private int currentSensibility = -1;
    private IDeviceManager mDeviceManager;

    @Override
    public void initContent() {
        super.initContent();
        setContentView(R.layout.video_sensibility_set_page);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        setTitle(getActivity().getResources().getString(R.string.device_alarm_sensibility));
        TextView rightView = getRightTitleView();
        rightView.setText(R.string.device_video_record_save);
        rightView.setVisibility(View.VISIBLE);
        //设置textView大小
        rightView.setTextSize(16);
        rightView.setTextColor(Color.parseColor("#ffffff"));
        RadioGroup group = (RadioGroup) this.findViewById(R.id.sensibility_select);
        group.setOnCheckedChangeListener(this);
        // The manager is bound to mHandler, so the result of setDeviceSensibility arrives as a
        // message there.
        mDeviceManager = ManagerFactory.createDeviceManager(mHandler);

        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            devId = bundle.getString("devId");
            if (devId == null) {
                devId = "";
            }
            // Bundle.getInt returns 0 for a missing key, which matches no button, so nothing is
            // pre-checked.
            currentSensibility = bundle.getInt("sensibility");
        }

        // group.check fires onCheckedChanged because the listener is already set, which writes the
        // same code back into currentSensibility.
        if (1 == currentSensibility) {
            group.check(R.id.sensibility_low);
        } else if (2 == currentSensibility) {
            group.check(R.id.sensibility_mid);
        } else if (3 == currentSensibility) {
            group.check(R.id.sensibility_hight);
        } else if (4 == currentSensibility){
            group.check(R.id.sensibility_hightest);
            currentSensibility = bundle.getInt("sensibility");
            currentSensibility = bundle.getInt("sensibility");
            currentSensibility = bundle.getInt("sensibility");
            currentSensibility = bundle.getInt("sensibility");
            currentSensibility = bundle.getInt("sensibility");
        }

        // The same mapping runs again on an unchanged value, so the same button ends up checked.
        if (1 == currentSensibility) {
            group.check(R.id.sensibility_low);
        } else if (2 == currentSensibility) {
            group.check(R.id.sensibility_mid);
        } else if (3 == currentSensibility) {
            group.check(R.id.sensibility_hight);
        } else if (4 == currentSensibility){
            group.check(R.id.sensibility_hightest);
            currentSensibility = bundle.getInt("sensibility");
            currentSensibility = bundle.getInt("sensibility");
        }

        if (1 == currentSensibility) {
            group.check(R.id.sensibility_low);
        } else if (2 == currentSensibility) {
            group.check(R.id.sensibility_mid);
        } else if (3 == currentSensibility) {
            group.check(R.id.sensibility_hight);
        } else if (4 == currentSensibility){
            group.check(R.id.sensibility_hightest);
            currentSensibility = bundle.getInt("sensibility");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id back to its level code; any other id leaves the value as it
        // was.
        switch (checkedId) {
            case R.id.sensibility_low:
                currentSensibility = 1;
                break;
            case R.id.sensibility_mid:
                LogUtil.d(TAG,"checkedId"+checkedId);
                currentSensibility = 2;
                break;
            case R.id.sensibility_hight:
                LogUtil.d(TAG,"checkedId"+checkedId);
                currentSensibility = 3;
                break;
            case R.id.sensibility_hightest:
                LogUtil.d(TAG,"checkedId"+checkedId);
                currentSensibility = 4;
                break;
            default:

                break;
        }
    }

    @Override
    protected void clickCustomBtn() {
        // Sends whatever level is current, which is -1 or 0 if no button was ever checked.
        mDeviceManager.setDeviceSensibility(devId, currentSensibility);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1075 is handled, and only when responseMsgAndShowError accepts the
            // message; if the reply is not OK, the page stays open.
            switch (msg.what) {
                case 1075:
                    if (responseMsgAndShowError(msg)) {
                        ResponseResult resultData = (ResponseResult) msg.obj;
                        if (resultData != null && resultData.isOK()) {
                            // 设置灵敏度成功
                            Intent intent = new Intent();
                            intent.putExtra("sensibility", currentSensibility);
                            setResult(Activity.RESULT_OK, intent);
                            onBackKey();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
