/*
 * Creates or edits a scheduled video recording task from a start time, ticked weekdays, a duration
 * with a unit and a label. initContent reads the edit flag, the device's existing tasks and the
 * task being edited from the intent bundle, fills the controls, then asks the device for storage
 * info. The storage reply (what 1023) in responseMessage replaces maxRecordSec, which
 * clickCustomBtn uses as the duration limit. On save, clickCustomBtn validates the inputs and
 * builds a RecordTaskContent and an AppTaskModel. It checks the model against the other tasks with
 * CheckTaskUtil.checkTask, then sends an add or update request, whose reply (2001 or 2005) closes
 * the page with RESULT_OK.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.AddTaskResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;
import com.meldelin.app.ivycamera.entity.device.RecordTaskType;
import com.meldelin.app.ivycamera.entity.device.UpdateTaskResult;
import com.meldelin.app.ivycamera.entity.device.VideoRecordTask;
import com.meldelin.app.ivycamera.entity.device.WeekDaySwitch;
import com.meldelin.creative.library.numberpicker.NumberPicker;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import task.model.AppTaskModel;
import task.util.CheckTaskUtil;

/**
 * Acts as its own listener for picker changes and the switch callback, and the three unit labels
 * route their clicks through onClick.
 */
public class VideoRecordSettingPage extends BaseTaskPage implements NumberPicker.OnValueChangeListener,
        CustomSwitch.OnChangedListener {

    private final String TAG = VideoRecordSettingPage.class.getSimpleName();
    /**
     * Enable flag written into the saved task; it starts true and is replaced only by the loaded
     * task's isEnable() in edit mode.
     */
    private Boolean switchSettingEnable = true; // 记录左侧切换按钮的状态
    /**
     * Upper limit in seconds for durations under 24 hours; it holds 10000 until the storage reply
     * replaces it, and it can become negative, in which case every such duration is refused.
     */
    private long maxRecordSec = 10000L;  // 最大值，这个需要在接取SD卡可用容量后加以修改

    /**
     * Seconds per unit of the number typed in the duration field; the saved length is that number
     * times this value.
     */
    private int currentLengthUnit = UNIT_MINUTE;
    /**
     * The unit constants serve both as switch labels and as multipliers to seconds.
     */
    private static final int UNIT_HOUR = 3600;
    private static final int UNIT_MINUTE = 60;
    private static final int UNIT_SECOND = 1;

    public static final String REQUEST_PARAM_IS_EDIT_MODEL = "is_edit_model";
    public static final String REQUEST_PARAM_TASK_INFO = "TASK_INFO";
    /**
     * Key for the list of all existing tasks; initContent reads the same literal directly rather
     * than this constant.
     */
    public static final String REQUEST_PARAM_TASK_LIST_DATA = "TASK_ALL_LIST_DATA";

    protected boolean isEditModel; // 编辑模式
    /**
     * Task being edited; it stays null in create mode or when the bundle holds no VideoRecordTask.
     */
    private VideoRecordTask currentTask; // 当前编辑的model
    /**
     * Existing tasks, used for the clash check on save and to turn a clashing task id into its
     * label.
     */
    private ArrayList<VideoRecordTask> list;

    @Override
    protected boolean responseMessage(Message msg) {
        // Messages are handled only when responseMsgAndShowError returns true, yet every message
        // is reported as consumed.
        if (responseMsgAndShowError(msg)) {
            switch (msg.what) {
                case 2001:
                    // 添加任务请求返回
                    if (msg.obj instanceof AddTaskResult) {
                        AddTaskResult result = (AddTaskResult) msg.obj;
                        showMessage(result.isOK() ? getString(R.string.save_success)
                                : getString(R.string.save_fail));
                    }
                    // The dialog closes and the page leaves with RESULT_OK even when the reply
                    // object is missing or is not an AddTaskResult.
                    dismissDialog();
                    setResult(Activity.RESULT_OK);
                    onBackKey();
                    break;
                case 2005:
                    // 更新任务请求返回
                    if (msg.obj instanceof UpdateTaskResult) {
                        UpdateTaskResult result = (UpdateTaskResult) msg.obj;
                        showMessage(result.isOK() ? getString(R.string.save_success)
                                : getString(R.string.save_fail));
                    }
                    dismissDialog();
                    setResult(Activity.RESULT_OK);
                    onBackKey();
                    break;
                case 1023:
                    if (msg.obj instanceof GetDeviceStoreInfoResult) {
                        GetDeviceStoreInfoResult storeResult = (GetDeviceStoreInfoResult) msg.obj;
                        // 计算sdcard能存多少秒的数据
                        maxRecordSec = (storeResult.getFree() - (1024 * 1024 * 100)) / 100 / 1024;
                        // Free space below the reserve makes the result negative; it is stored as
                        // is, so no duration under 24 hours passes the later limit check.
                        if (maxRecordSec < 0) {
                            showMessage(getString(R.string.sdcard_capability_low));
                        } else if (maxRecordSec < 5 * 60) {
                            showMessage(getString(R.string.device_can_record_time) + maxRecordSec + getString(R.string.second), true);
                        } else if (maxRecordSec < 60 * 60) {
                            long minuteLong = maxRecordSec / 60;
                            showMessage(getString(R.string.device_can_record_time) + minuteLong + getString(R.string.device_minute), true);
                        } else if (maxRecordSec < 24 * 60 * 60) {
                            long hourLong = maxRecordSec / 3600;
                            long minuteLong = maxRecordSec % 3600 / 60;
                            showMessage(getString(R.string.device_can_record_time) + hourLong + getString(R.string.device_hour) + minuteLong + getString(R.string.device_minute), true);
                        } else {
                            long dayLong = maxRecordSec / (3600 * 24);
                            long hourLong = maxRecordSec % (3600 * 24) / 3600;
                            // Minutes come from the remainder within the current hour, so 90061 s
                            // reads as 1 day 1 hour 1 minute.
                            long minuteLong = maxRecordSec % 3600 / 60;
                            showMessage(getString(R.string.device_can_record_time) + dayLong + getString(R.string.device_day) + hourLong + getString(R.string.device_hour) + minuteLong + getString(R.string.device_minute), true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void initContent() {
        super.initContent();
        // The theme must be set before setContentView so that the inflated pickers pick it up.
        getActivity().setTheme(R.style.video_alarm_number_picker_style);
        setContentView(R.layout.page_video_record_settinga);

        final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the empty background hides the soft keyboard opened by the duration or label
        // field.
        final RelativeLayout llroot = (RelativeLayout) findViewById(R.id.rl_root);
        llroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(llroot.getWindowToken(), 0);
            }
        });

        // Both pickers default to the current hour and minute; in edit mode updateUIWithModel
        // overwrites them with the task's time.
        Calendar now = Calendar.getInstance();

        NumberPicker hourPicker = (NumberPicker) findViewById(R.id.num_hour_begin_tag);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));

        NumberPicker hourMin = (NumberPicker) findViewById(R.id.num_min_begin_tag);
        hourMin.setOnValueChangedListener(this);
        hourMin.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourMin.setMaxValue(59);
        hourMin.setMinValue(0);
        hourMin.setValue(now.get(Calendar.MINUTE));

        TextView rightTitle = getRightTitleView();
        rightTitle.setTextColor(Color.parseColor("#ffffff"));
        rightTitle.setTextSize(14);
        rightTitle.setText(R.string.save);
        rightTitle.setVisibility(View.VISIBLE);

        /* 设置时间单位切换点击监听 **/
        findViewById(R.id.tv_video_record_time_unit_sec_tag).setOnClickListener(this);
        findViewById(R.id.tv_video_record_time_unit_min_tag).setOnClickListener(this);
        findViewById(R.id.tv_video_record_time_unit_hour_tag).setOnClickListener(this);

        // Without deviceInfo, list stays null, so clickCustomBtn later refuses to save with the
        // same no-data message.
        if (deviceInfo == null) {
            showMessage(getString(R.string.no_data_please_retry));
        } else {
            // Starts as an empty list so that saving still works when the bundle carries no task
            // list.
            list = new ArrayList<VideoRecordTask>();
            Bundle data = getIntentBundle();
            if (null != data) {
                isEditModel = data.getBoolean(REQUEST_PARAM_IS_EDIT_MODEL, false);
            }
            Serializable listSerial = null != data ? data.getSerializable("TASK_ALL_LIST_DATA") : null;
            if (listSerial instanceof ArrayList<?>) {
                // The cast is unchecked; element types are not verified here.
                list = (ArrayList<VideoRecordTask>) listSerial;
            }
            if (isEditModel) {
                Serializable taskSerial = data.getSerializable(REQUEST_PARAM_TASK_INFO);
                // If the bundle holds no VideoRecordTask, currentTask stays null and the title is
                // not set, and clickCustomBtn then refuses to save in edit mode.
                if (taskSerial instanceof VideoRecordTask) {
                    currentTask = (VideoRecordTask) taskSerial;
                    updateUIWithModel(currentTask);
                    setTitle(currentTask.getTag());
                }
            } else {
                setTitle(getString(R.string.update_record_setting));
            }
            // The reply arrives as what 1023 and sets maxRecordSec; until then, save checks
            // against the default of 10000.
            getDeviceManager().getDeviceStoreInfo(deviceInfo.getDev_id());

            getRightTitleView().setText(getString(R.string.save));
        }
    }

    /**
     * Copies a loaded task into the controls; nothing changes when the task has no content.
     */
    private void updateUIWithModel(VideoRecordTask task) {
        RecordTaskContent taskContent = task.getTaskContent();
        if (taskContent != null) {
            // 更新开关状态
            switchSettingEnable = taskContent.isEnable();
            Calendar time = Calendar.getInstance();
            time.setTime(taskContent.getTime());

            // 更新日期
            ((NumberPicker) findViewById(R.id.num_hour_begin_tag)).setValue(time
                    .get(Calendar.HOUR_OF_DAY));

            ((NumberPicker) findViewById(R.id.num_min_begin_tag)).setValue(time
                    .get(Calendar.MINUTE));

            // 更新重复周期
            boolean isRepeat = taskContent.isRepeat();
            if (isRepeat) {
                WeekDaySwitch weeky = taskContent.getWeekday();
                // Only a seven-character weekday string is applied, mapping character k to the
                // checkbox tagged (7-k)%7; index 0 goes to tag "0", index 6 to tag "1" and index 1
                // to tag "6", mirroring the order in which clickCustomBtn builds the string.
                if (null != weeky && weeky.toString().length() == 7) {
                    char[] binaryStr = weeky.toString().toCharArray();
                    LinearLayout layoutWeek = ((LinearLayout) findViewById(R.id.ll_week_tag9));
                    int j = 1;
                    for (int i = binaryStr.length - 1; i >= 0; i--) {
                        if (j > binaryStr.length - 1) {
                            j = 0;
                        }
                        CheckBox chk = (CheckBox) layoutWeek.findViewWithTag(String.valueOf(j));
                        chk.setChecked('1' == binaryStr[i]);
                        ++j;
                    }
                }
            }

            // 更新时常与单位
            int length = taskContent.getLen();
            int disPlayLength;
            // Picks the largest unit that divides the length exactly: 7200 shows 2 hours, 120
            // shows 2 minutes and 90 shows 90 seconds, while 0 shows 0 hours.
            if (length %  UNIT_HOUR == 0) {
                currentLengthUnit = UNIT_HOUR;
                disPlayLength = length / UNIT_HOUR;
            } else if (length % UNIT_MINUTE == 0) {
                currentLengthUnit = UNIT_MINUTE;
                disPlayLength = length / UNIT_MINUTE;
            } else {
                currentLengthUnit = UNIT_SECOND;
                disPlayLength = length;
            }
            ((EditText) findViewById(R.id.edt_duration_tag10)).setText(String
                    .valueOf(disPlayLength));
            // Highlights the label of the unit just chosen so that the display matches
            // currentLengthUnit.
            updateUnit(currentLengthUnit);
            ((EditText) findViewById(R.id.tv_tag2)).setText(task.getTag());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three unit labels are recognised here; any other view leaves the unit
        // unchanged.
        boolean isTarget = false;
        int newValue = currentLengthUnit;
        switch (v.getId()) {
            case R.id.tv_video_record_time_unit_hour_tag :
                isTarget = true;
                newValue = UNIT_HOUR;
                break;
            case R.id.tv_video_record_time_unit_min_tag :
                isTarget = true;
                newValue = UNIT_MINUTE;
                break;
            case R.id.tv_video_record_time_unit_sec_tag :
                isTarget = true;
                newValue = UNIT_SECOND;
                break;
        }
        // The typed number is not rescaled, so "5" meaning 300 s under minutes means 18000 s after
        // switching to hours.
        if (isTarget && newValue != currentLengthUnit) {
            currentLengthUnit = newValue;
            updateUnit(currentLengthUnit);
        }
        // Every click, including unit clicks, is passed on to the base page.
        super.onClick(v);
    }

    /**
     * Resets all three labels to the unselected style with no background, then styles the chosen
     * one with its left, center or right background.
     */
    private void updateUnit(int currentUnit) {
        ((TextView) findViewById(R.id.tv_video_record_time_unit_hour_tag)).setTextAppearance(
                getActivity(), R.style.video_recod_setting_time_unselected);
        findViewById(R.id.tv_video_record_time_unit_hour_tag).setBackground(null);
        ((TextView) findViewById(R.id.tv_video_record_time_unit_min_tag)).setTextAppearance(
                getActivity(), R.style.video_recod_setting_time_unselected);
        findViewById(R.id.tv_video_record_time_unit_min_tag).setBackground(null);
        ((TextView) findViewById(R.id.tv_video_record_time_unit_sec_tag)).setTextAppearance(
                getActivity(), R.style.video_recod_setting_time_unselected);
        findViewById(R.id.tv_video_record_time_unit_sec_tag).setBackground(null);
        TextView target = null;
        switch (currentUnit) {
            case UNIT_HOUR :
                target = (TextView) findViewById(R.id.tv_video_record_time_unit_hour_tag);
                break;
            case UNIT_MINUTE :
                target = (TextView) findViewById(R.id.tv_video_record_time_unit_min_tag);
                break;
            case UNIT_SECOND :
                target = (TextView) findViewById(R.id.tv_video_record_time_unit_sec_tag);
                break;
        }
        // A value that matches no unit leaves all three labels unselected.
        if (null != target) {
            if (currentUnit ==  UNIT_HOUR) {
                target.setTextAppearance(getActivity(), R.style.video_recod_setting_time_selected);
                target.setBackgroundResource(R.drawable.bg_left_video_record_time);
            } else if (currentUnit == UNIT_MINUTE) {
                target.setTextAppearance(getActivity(), R.style.video_recod_setting_time_selected);
                target.setBackgroundResource(R.drawable.bg_center_video_record_time);
            } else if (currentUnit == UNIT_SECOND) {
                target.setTextAppearance(getActivity(), R.style.video_recod_setting_time_selected);
                target.setBackgroundResource(R.drawable.bg_right_video_record_time);
            }
        }
    }

    @Override
    public void OnChanged(CustomSwitch customSwitch, boolean checkState, boolean upload) {
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Stores the new value as the picker's tag; clickCustomBtn reads getValue() directly.
        picker.setTag(newVal);
    }

    @Override
    protected void clickCustomBtn() {
        super.clickCustomBtn();
        // list is null only when deviceInfo was missing in initContent.
        if (list == null) {
            showMessage(getString(R.string.no_data_please_retry));
            return;
        }
        if (isEditModel && currentTask == null) {
            showMessage(getString(R.string.invalid_data_reload));
            return;
        }
        // With repeat fixed to true, the weekday pattern is always read and at least one day must
        // be ticked.
        boolean isRepeat = true;

        Calendar beginTime = Calendar.getInstance();
        int beginHour = ((NumberPicker) findViewById(R.id.num_hour_begin_tag)).getValue();
        int beginMin = ((NumberPicker) findViewById(R.id.num_min_begin_tag)).getValue();

        beginTime.set(Calendar.HOUR_OF_DAY, beginHour);
        beginTime.set(Calendar.MINUTE, beginMin);
        // The start time keeps today's date with the chosen hour and minute, and seconds are
        // zeroed.
        beginTime.set(Calendar.SECOND, 0);

        // 切换开关与周期的关联状态
        WeekDaySwitch weekday;
        if (isRepeat) {
            // 获取设置周期
            RelativeLayout relatWeek = (RelativeLayout) findViewById(R.id.rl_cycle_tag8);
            StringBuffer sb = new StringBuffer();
            boolean temTag = true;
            // The first pass reads tag "0" and sets i to 7, so after the decrement the loop reads
            // tags 6 down to 1; the string order is 0,6,5,4,3,2,1, e.g. ticking only tag "1" gives
            // "0000001".
            for (int i = 6; i > 0; i--) {
                if (i == 6 && temTag) {
                    CheckBox chk = (CheckBox) relatWeek.findViewWithTag(String.valueOf(0));
                    sb.append(chk.isChecked() ? '1' : '0');
                    temTag = false;
                    i = 7;
                } else {
                    CheckBox chk = (CheckBox) relatWeek.findViewWithTag(String.valueOf(i));
                    sb.append(chk.isChecked() ? '1' : '0');
                }
            }
            String binaryString = sb.toString();
            // A string with no '1' means no day is ticked, so saving is refused.
            if (-1 == binaryString.indexOf('1')) {
                showMessage(getString(R.string.one_period_atleast));
                return;
            }
            // 解析周期
            weekday = WeekDaySwitch.parse(binaryString);
        } else {
            weekday = new WeekDaySwitch();
        }
        // 获取并校验录像时长
        String inputLen = ((EditText) findViewById(R.id.edt_duration_tag10)).getText().toString()
                .trim();
        if (TextUtils.isEmpty(inputLen)) {
            showMessage(getString(R.string.input_record_duration));
            return;
        } else {
            // The typed number is turned into seconds, e.g. "3" under minutes gives 180.
            int len = Integer.parseInt(inputLen);
            len *= currentLengthUnit;
            // Durations under 10 s are refused, e.g. "5" seconds, while "1" minute (60 s) passes.
            if (len < 10) {
                showMessage(getString(R.string.input_less_ten));
                return;
            }
            // The limit is strictly below 86400 s, so "24" hours is refused at the else branch.
            if (len < 24 * 60 * 60) {
                // Durations longer than the recording time the card can hold are refused.
                if (len > maxRecordSec) {
                    showMessage(getString(R.string.input_more_max));
                    return;
                }
                // 获取并校验coment
                String taskTag = ((EditText) findViewById(R.id.tv_tag2)).getText().toString().trim();
                if (TextUtils.isEmpty(taskTag)) {
                    showMessage(getString(R.string.input_task_label));
                    return;
                }
                if (StringUtil.isEmojiString(taskTag)) {
                    showMessage(getString(R.string.input_illegal));
                    return;
                }

                // 校验通过
                // 创建任务
                showDialog(getString(R.string.saving_data));
                RecordTaskContent taskContent = new RecordTaskContent();
                taskContent.setLen(len);
                taskContent.setEnable(switchSettingEnable);
                taskContent.setRepeat(isRepeat);
                taskContent.setTag(taskTag);
                taskContent.setTaskType(RecordTaskType.TYPE_VIDEO);
                taskContent.setTime(beginTime.getTime());
                taskContent.setWeekday(weekday);
                // Integer form of the new task for the clash check: enable and repeat become 1 or
                // 0, and the weekday becomes toDecimalismValue().
                AppTaskModel addAppTask = new AppTaskModel();
                if (switchSettingEnable){
                    addAppTask.setEnable(1);
                }else {
                    addAppTask.setEnable(0);
                }
                if (isRepeat){
                    addAppTask.setRepeat(1);
                }else {
                    addAppTask.setRepeat(0);
                }
                addAppTask.setLen(len);
                // getAPITime() is cast to int for the check model.
                addAppTask.setTime((int)taskContent.getAPITime());
                addAppTask.setWeekday(weekday.toDecimalismValue());
                // A new task has an empty id, since it has none yet.
                if (isEditModel) {
                    addAppTask.setTaskId(currentTask.getTaskId());
                }else {
                    addAppTask.setTaskId("");
                }
                List<AppTaskModel> appTaskList = new ArrayList<AppTaskModel>();
                AppTaskModel appTask;
                // In edit mode, the edited task is skipped so that it cannot clash with itself.
                for (int i = 0; i < list.size(); i++) {
                    if (!isEditModel || !currentTask.getTaskId().equals(list.get(i).getTaskId())){
                        appTask = new AppTaskModel();
                        // Every other task is marked enabled for the check, whatever its own
                        // enable flag is.
                        appTask.setEnable(1);
                        appTask.setLen(list.get(i).getTaskContent().getLen());
                        if (list.get(i).getTaskContent().isRepeat()){
                            appTask.setRepeat(1);
                        }else {
                            appTask.setRepeat(0);
                        }
                        appTask.setTaskId(list.get(i).getTaskId());
                        appTask.setTime((int) list.get(i).getTaskContent().getAPITime());
                        appTask.setWeekday(list.get(i).getTaskContent().getWeekday().toDecimalismValue());
                        appTaskList.add(appTask);
                    }
                }
                // 发送创建任务请求
                try {
                    // The clash check runs only when there is at least one other task.
                    if (appTaskList.size() != 0){
                        // A non-null result is the id of a clashing task, which blocks the save.
                        String isEditTaskID = CheckTaskUtil.checkTask(appTaskList, addAppTask);
                        if (isEditTaskID != null){
                            dismissDialog();
                            for (VideoRecordTask item : list) {
                                if (isEditTaskID.equals(item.getTaskId())){
                                    // The id is swapped for that task's label for the message; the
                                    // raw id is shown if no task in list matches.
                                    isEditTaskID = item.getTag();
                                }
                            }
                            showMessage(getString(R.string.event_at_list, isEditTaskID), true);
                            return;
                        }
                    }
                    // Sends an update keyed by the edited task's id, or an add; the reply is
                    // handled in responseMessage.
                    if (isEditModel) {
                        String taskID = currentTask.getTaskId();
                        getTaskManager().updateTask(deviceInfo.getDev_id(), taskID, taskContent);
                    } else {
                        getTaskManager().addTask(deviceInfo.getDev_id(), taskContent);
                    }
                } catch (Exception e) {
                    // Any exception from the check or the request is only printed.
                    e.printStackTrace();
                }
            } else {
                // Durations of 24 hours or more are refused.
                showMessage(getString(R.string.input_more_twenty_four));
                return;
            }

        }
    }
}
