/*
 * Lets the user pick an alarm time window with start and end hour/minute pickers, storing each end
 * as minutes after midnight. initContent reads startTime, endTime and devId from the intent bundle
 * and splits each value into hour = value / 60 and minute = value % 60. Tapping the right title
 * view rebuilds both values from the pickers, rejects equal start and end, and sends them through
 * the device manager. The reply arrives in responseMessage as code 1043; on success the page
 * returns RESULT_OK with startTime and endTime extras and closes.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceAlarmResult;
import com.meldelin.creative.library.numberpicker.NumberPicker;

// 设置分段报警时间段页面
public class VideoAlarmSettingPage extends BaseTaskPage implements
        NumberPicker.OnValueChangeListener {
    private final String TAG = VideoAlarmSettingPage.class.getSimpleName();
    /**
     * Minutes after midnight, 0 to 1439 when built from the pickers; 510 means 08:30.
     */
    private int endTime;
    private int startTime;

    @Override
    protected boolean responseMessage(Message msg) {
        // When responseMsgAndShowError rejects the message, the method returns true at once and
        // skips the 1043 handling.
        boolean result = responseMsgAndShowError(msg);
        if (!result) {
            return true;
        }

        switch (msg.what) {
            case 1043:

                Object obj = msg.obj;
                if (obj instanceof UpdateDeviceAlarmResult) {
                    UpdateDeviceAlarmResult updateDeviceAlarmResult = (UpdateDeviceAlarmResult) obj;
                    // This branch only runs when isOK is false, so the message always reads save
                    // followed by fail.
                    if (!updateDeviceAlarmResult.isOK()){
                        showMessage(getString(R.string.save)
                                + (updateDeviceAlarmResult.isOK() ? getString(R.string.success) : getString(R.string.fail)));
                    }
                    if (updateDeviceAlarmResult.isOK()) {
                        Intent mIntent = new Intent();
                        // These extras carry the values stored in onClick at submit time.
                        mIntent.putExtra("startTime", startTime);
                        mIntent.putExtra("endTime", endTime);
                        setResult(Activity.RESULT_OK, mIntent);
                        onBackKey();
                    }
                }
                dismissDialog();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void initContent() {
        super.initContent();
        getActivity().setTheme(R.style.video_alarm_number_picker_style);
        setContentView(R.layout.page_video_alarm_setting);
        setTitle(getString(R.string.device_alarm_time));
        // Each variable is reused: first for the begin pickers, then for the end pickers.
        NumberPicker mHourPicker, mMinPicker;
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            startTime = bundle.getInt("startTime");
            endTime = bundle.getInt("endTime");
            mDeviceId = bundle.getString("devId");
        }
        TextView mRightView = getRightTitleView();
        mRightView.setTextColor(Color.parseColor("#ffffff"));
        mRightView.setTextSize(16);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText(R.string.device_video_record_save);
        mRightView.setOnClickListener(this);

        mHourPicker = (NumberPicker) findViewById(R.id.num_hour_begin);
        mHourPicker.setOnValueChangedListener(this);
        mHourPicker
                .setFormatter(NumberPicker.getTwoDigitFormatter());
        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        // With startTime 510 this sets hour 8, and the minute picker below gets 510 % 60 = 30.
        mHourPicker.setValue(startTime / 60);

        mMinPicker = (NumberPicker) findViewById(R.id.num_min_begin);
        mMinPicker.setOnValueChangedListener(this);
        mMinPicker
                .setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinPicker.setMaxValue(59);
        mMinPicker.setMinValue(0);
        mMinPicker.setValue(startTime % 60);

        mHourPicker = (NumberPicker) findViewById(R.id.num_hour_end);
        mHourPicker.setOnValueChangedListener(this);
        mHourPicker
                .setFormatter(NumberPicker.getTwoDigitFormatter());
        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        mHourPicker.setValue(endTime / 60);

        mMinPicker = (NumberPicker) findViewById(R.id.num_min_end);
        mMinPicker.setOnValueChangedListener(this);
        mMinPicker
                .setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinPicker.setMaxValue(59);
        mMinPicker.setMinValue(0);
        mMinPicker.setValue(endTime % 60);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_right_title == id) {// 提交修改
            // Read straight from the pickers, for example 8 * 60 + 30 = 510 for 08:30.
            int startTimeTmp = ((NumberPicker) findViewById(R.id.num_hour_begin)).getValue()
                    * 60
                    + ((NumberPicker) findViewById(R.id.num_min_begin)).getValue();
            int endTimeTmp = ((NumberPicker) findViewById(R.id.num_hour_end)).getValue()
                    * 60
                    + ((NumberPicker) findViewById(R.id.num_min_end)).getValue();
            // Only identical times are rejected; a window such as 22:00 to 06:00 (1320 and 360) is
            // accepted as is.
            if (startTimeTmp == endTimeTmp) {
                showMessage(getString(R.string.set_time_error));
            } else {
                showDialog(getString(R.string.saving_data));
                // The fields are updated before the request so that the result extras match the
                // values sent.
                startTime = startTimeTmp;
                endTime = endTimeTmp;
                getDeviceManager().updateDeviceAlarmInfo(mDeviceId, true,
                        startTimeTmp, endTimeTmp);
            }

        } else {
            // Any other click is passed to BaseTaskPage.
            super.onClick(v);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Stores the new value as the picker's tag; onClick reads getValue instead of this tag.
        picker.setTag(newVal);
    }
}
