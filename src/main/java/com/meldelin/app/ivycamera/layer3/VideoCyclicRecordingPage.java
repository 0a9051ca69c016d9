/*
 * Settings page for a device's cyclic recording. On open it asks the device manager for the
 * current recording settings and the storage info. responseMessage handles the replies: 1067 sets
 * the duration choice and the switch, 1023 estimates the remaining recording time from free space
 * and may raise a low-storage dialog, and 1069 leaves the page once a save succeeds. Saving from
 * the title-bar button sends timeTag and the switch state, both kept up to date by the radio
 * handlers and the 1067 reply.
 */
package com.meldelin.app.ivycamera.layer3;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.entity.device.GetVideotapingInfoResult;
import com.meldelin.app.ivycamera.entity.device.SetVideotapingInfoResult;
import com.meldelin.creative.library.media.FileUtils;

// 循环录像设置界面
public class VideoCyclicRecordingPage extends BaseTaskPage
{
	private TextView showInfo;

	// 循环录像开关
	private CustomSwitch switchSettingEnable;

	private CustomDialog mDialog;

	/**
	 * Estimated recording seconds, overwritten by each 1023 reply; negative when free space is
	 * below the 100 MiB reserve.
	 */
	private long maxRecordSec = 10000;

	/**
	 * Set once a 1067 reply reports recording disabled; after that, saving with the switch off is
	 * refused with a message.
	 */
	private boolean isState = false;

	// 设置过时间的控件区域
	private RelativeLayout timeGroup;
	/**
	 * Duration value sent on save, parsed from the selected radio button's text; stays 5 if no
	 * 1067 reply or radio tap ever sets it.
	 */
	private int timeTag = 5;

	@Override
	public void initContent()
	{
		super.initContent();
		// 设置界面
		setContentView(R.layout.dev_cyclic_recording_page);
		tvMiddleTitle.setText(getString(R.string.videotaping_name));
		// 显示右上角按钮
		TextView section = getRightTitleView();
		section.setVisibility(View.VISIBLE);
		section.setText(getString(R.string.save));
		section.setTextColor(Color.parseColor("#ffffff"));
		getTvMiddleTitle();

		switchSettingEnable = (CustomSwitch) findViewById(R.id.list_switch);
		switchSettingEnable.setChecked(true, false);
		showInfo = (TextView) findViewById(R.id.txt_show_sdcard_info);
		// 设置循环时长
		timeGroup = (RelativeLayout) findViewById(R.id.rl_radiobutton_father);
		// These three views map to radio indices 0, 1 and 2 in onClick.
		findViewById(R.id.one_text_tag6).setOnClickListener(this);
		findViewById(R.id.one_text_tag7).setOnClickListener(this);
		findViewById(R.id.one_text_tag8).setOnClickListener(this);
		// 先判断设备是否存在，获取详细信息
		if (deviceInfo == null)
		{
			showMessage(getString(R.string.request_failed_retry));
		} else
		{
			// Both requests answer asynchronously, as messages 1067 and 1023 to responseMessage;
			// the wait dialog shown here is dismissed when the 1067 reply arrives.
			getDeviceManager().getVideotapingInfo(deviceInfo.getDev_id(),
					MySharedPreference.getInstance().getStringValue("user_login_token"));
			showDialog(getString(R.string.videotaping_name_please_wait));
			getDeviceManager().getDeviceStoreInfo(deviceInfo.getDev_id());
		}
	}

	/**
	 * Builds the low-storage warning; its confirm button is routed to onClick, which dismisses it,
	 * and the 1023 handler builds it at most once.
	 */
	private CustomDialog initWarmDialog()
	{

		ViewGroup root = (ViewGroup) mLayoutInflater.inflate(R.layout.videotaping_warn_page, null);
		CustomDialog customDialog = new CustomDialog(mContext, R.style.translucent_dialog);
		customDialog.setContentView(root);
		customDialog.setCanceledOnTouchOutside(false);
		root.findViewById(R.id.dialog_btn_confirms).setOnClickListener(this);

		return customDialog;
	}

	@Override
	protected boolean responseMessage(Message msg)
	{
		// Replies are inspected only when responseMsgAndShowError returns true; this method then
		// returns false, otherwise true.
		if (responseMsgAndShowError(msg))
		{
			// 获取循环录像信息
			if (1067 == msg.what)
			{

				Object obj = msg.obj;
				if (obj instanceof GetVideotapingInfoResult)
				{
					GetVideotapingInfoResult result = (GetVideotapingInfoResult) obj;
					if (result.isOK())
					{
						// Device time 2, 5 or 10 maps to index 0, 1 or 2, and initTimePart also
						// refreshes timeTag from that button's text.
						initTimePart(isSelected(result.getTime()), timeGroup);

						if (1 == result.getEnAble())
						{
							switchSettingEnable.setChecked(true, false);
						} else
						{
							switchSettingEnable.setChecked(false, false);
							isState = true;
						}
					} else
					{
						showMessage(getString(R.string.abandon_fail));
					}
				}
				dismissDialog();
			} else if (1069 == msg.what)
			{
				// 设置循环录像信息
				Object obj = msg.obj;
				if (obj instanceof SetVideotapingInfoResult)
				{
					SetVideotapingInfoResult result = (SetVideotapingInfoResult) obj;
					if (result.isOK())
					{
						onBackKey();
					}
				}
				dismissDialog();
			} else if (1023 == msg.what)
			{
				// 获取设备存储信息
				if (msg.obj instanceof GetDeviceStoreInfoResult)
				{
					GetDeviceStoreInfoResult result = (GetDeviceStoreInfoResult) msg.obj;
					String free = FileUtils.formateFileSize(result.getFree());

					// 100 * 1024 * 1024 = 104857600 bytes is kept in reserve; free space at or
					// below it shows the warning text and dialog.
					if ((result.getFree() - (100 * 1024 * 1024L)) <= 0)
					{
						if (mDialog == null)
						{
							mDialog = initWarmDialog();
						}
						showInfo.setText(String.format(
								getString(R.string.videotaping_show_sdcard_info_two), free));
						mDialog.show();
					}

					// Example: free = 209715200 (200 MiB) gives 104857600 after the reserve, /100
					// = 1048576, /1024 = 10240 seconds, which the hour branch shows as 2 hours 50
					// minutes.
					maxRecordSec = (result.getFree() - (100 * 1024 * 1024L)) / 100 / 1024;

					// At exactly 100 MiB free the estimate is 0, so this branch still runs and
					// replaces the warning text with "0 minutes".
					if (maxRecordSec >= 0)
					{
						if (maxRecordSec < 3600)
						{
							long minute = maxRecordSec / 60;
							showInfo.setText(String.format(
									getString(R.string.videotaping_show_sdcard_info), free,
									(new StringBuilder()).append(minute)
											.append(getString(R.string.device_minute)).toString()));
						} else if (maxRecordSec < 24 * 3600)
						{
							long hour = maxRecordSec / 3600;
							long minute = maxRecordSec % 3600 / 60;
							showInfo.setText(String.format(
									getString(R.string.videotaping_show_sdcard_info), free,
									(new StringBuilder()).append(hour)
											.append(getString(R.string.device_hour)).append(minute)
											.append(getString(R.string.device_minute)).toString()));
						} else
						{
							long day = maxRecordSec / 86400;
							long hour = maxRecordSec % 86400 / 3600;
							// Taking the remainder by 3600 is enough because 86400 is a multiple
							// of 3600; e.g. 90061 s gives 1 day, 1 hour, 1 minute.
							long minute = maxRecordSec % 3600 / 60;
							showInfo.setText(String.format(
									getString(R.string.videotaping_show_sdcard_info), free,
									(new StringBuilder()).append(day)
											.append(getString(R.string.device_day)).append(hour)
											.append(getString(R.string.device_hour)).append(minute)
											.append(getString(R.string.device_minute)).toString()));
						}
					}
				}

			}
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// 保存
		case R.id.tv_right_title:
			String token = MySharedPreference.getInstance().getStringValue("user_login_token");
			// The device expects 1 for on and 0 for off.
			int enAble = switchSettingEnable.isChecked() ? 1 : 0;
			if (enAble == 0)
			{
				if (isState)
				{
					showMessage(getString(R.string.videotaping_switch_state));
					break;
				}
			}
			if (deviceInfo == null)
			{
				showMessage(getString(R.string.request_failed_retry));
				break;
			}
			// The reply arrives as message 1069; on success the page closes.
			getDeviceManager().setVideotapingInfo(deviceInfo.getDev_id(), token, timeTag, enAble);
			break;
		case R.id.one_text_tag6:
			initTimePart(0, timeGroup);
			break;
		case R.id.one_text_tag7:
			initTimePart(1, timeGroup);
			break;
		case R.id.one_text_tag8:
			initTimePart(2, timeGroup);
			break;
		// This button exists only inside mDialog, which is created by a low-storage 1023 reply, so
		// mDialog is set here.
		case R.id.dialog_btn_confirms:
			((Button) v).setTextColor(Color.parseColor("#ffffff"));
			((Button) v).setBackgroundResource(R.drawable.bg_dialog_down_circular);
			mDialog.dismiss();
			break;
		}
	}

	// 录像间隔时间对应的选项序号
	private int isSelected(int time)
	{
		int tag = 1;
		if (time == 2)
		{
			tag = 0;
		} else if (time == 5)
		{
			tag = 1;
		} else if (time == 10)
		{
			tag = 2;
		}
		return tag;
	}

	// 设置录像间隔
	private void initTimePart(int tag, RelativeLayout radio)
	{

		// Assumes the first three children of the group are the RadioButtons, in the same order as
		// the indices used by onClick.
		for (int i = 0; i < 3; i++)
		{
			if (tag == i)
			{
				RadioButton temp = (RadioButton) radio.getChildAt(i);
				temp.setChecked(true);
				// The number shown on the chosen button becomes timeTag; text that is not an
				// integer makes parseInt throw NumberFormatException.
				timeTag = Integer
						.parseInt(temp.getText().toString() != null ? temp.getText().toString()
								: "5");
				temp.setTextColor(Color.parseColor("#16a6f9"));// 选中颜色
			} else
			{
				RadioButton temp = (RadioButton) radio.getChildAt(i);
				temp.setChecked(false);
				temp.setTextColor(Color.parseColor("#9d9d9d"));// 未选中颜色
			}
		}
	}

	private final String TAG = VideoCyclicRecordingPage.class.getSimpleName();

}
