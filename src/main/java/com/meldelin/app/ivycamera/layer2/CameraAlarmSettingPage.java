/*
 * Shows and edits a camera's alarm settings, using the device id taken from the intent bundle.
 * Requests go out through a device manager created with this page's handler, and every reply comes
 * back as a message to that one handler. The handler updates the alarm switch, time window,
 * sensitivity label and push switch, and copies the push state into shared preferences under
 * "is_notify_alarm". The time and sensitivity rows open layer-3 pages for result, and
 * onActivityResult writes the returned values back into the fields and labels.
 */
package com.meldelin.app.ivycamera.layer2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceAlarmInfoResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceSensibilityResponseResult;
import com.meldelin.app.ivycamera.entity.device.GetPushStatusResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceAlarmResult;
import com.meldelin.app.ivycamera.layer3.VideoAlarmSettingPage;
import com.meldelin.app.ivycamera.layer3.VideoSensibilitySettingPage;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.creative.library.util.LogUtil;

import java.util.HashMap;

public class CameraAlarmSettingPage extends NavigationPage implements View.OnClickListener,CustomSwitch.OnChangedListener{

	
	private ViewGroup llDetailSet;
	private CustomSwitch mAlarmSwitch;
	private CustomSwitch notificationSwitch;
	private TextView mTvAlarmTime;
	private TextView mTvAlarmSensibility;
	/**
	 * Start and end of the alarm window in minutes, as formartTime splits them by 60. Both are
	 * passed to the time page and to updateDeviceAlarmInfo.
	 */
	private int alarmStartTime = 0;
	private int alarmEndtTime = 0;
	/**
	 * Key into SensibilityMap, 1 to 4. The default of 1 matches the low label shown before any
	 * reply arrives.
	 */
	private int sensibility = 1;
	/**
	 * These codes let onActivityResult tell the time page's result from the sensitivity page's
	 * result.
	 */
	private static int REQUESTCODE_ALARM_SETTTING = 434;
	private static int REQUESTCODE_SENSIBILITY_SETTTING = 435;
	private IDeviceManager deviceManager;
	/**
	 * Static and rebuilt on every initContent, with labels read from resources.
	 */
	public static HashMap<Integer, String> SensibilityMap = null;
	@Override
	public void initContent() {
		super.initContent();

		// Filled before any request is sent, because the 1073 branch and onActivityResult look
		// labels up here.
		SensibilityMap = new HashMap<Integer, String>();
		SensibilityMap.put(1, mContext.getResources().getString(R.string.sensibility_low));
		SensibilityMap.put(2, mContext.getResources().getString(R.string.sensibility_mid));
		SensibilityMap.put(3, mContext.getResources().getString(R.string.sensibility_hight));
		SensibilityMap.put(4, mContext.getResources().getString(R.string.sensibility_hightest));
		
		this.setTitle(mContext.getResources().getString(R.string.device_alarm_title));
		this.setContentView(R.layout.camera_alarm_setting_page);

		
		// 获取选择摄像头的ID
		Bundle bunlde = this.getIntentBundle();
		// If the bundle or its "dev_id" entry is missing, mDeviceId keeps its previous value.
		if (bunlde != null) {
			String devId = bunlde.getString("dev_id");
			if (devId != null) {
				mDeviceId = devId;
			}
		}
		ViewGroup rlAlarm = (ViewGroup) this.findViewById(R.id.rl_alarm_switch);
		rlAlarm.setBackgroundResource(R.drawable.frame_bottom_line_style);
		
		ViewGroup rlNotify = (ViewGroup) this.findViewById(R.id.rl_notify_switch);
		rlNotify.setBackgroundResource(R.drawable.frame_double_line_style);
		
		llDetailSet = (ViewGroup) this.findViewById(R.id.ll_detail_set);
		
		mAlarmSwitch = (CustomSwitch) this.findViewById(R.id.list_alarm_switch);
		mAlarmSwitch.setOnChangedListener(this);
		
		notificationSwitch = (CustomSwitch) this.findViewById(R.id.list_notify_switch);
		// Set before the switch's listener is attached below, so restoring the stored state cannot
		// send a push request. The stored value defaults to true.
		if(MySharedPreference.getInstance().getBooleanValue("is_notify_alarm", true)){
			notificationSwitch.setChecked(true,false);
		}else{
			notificationSwitch.setChecked(false,false);
		}
		ViewGroup alartTime = (ViewGroup)this.findViewById(R.id.list_item_alarm_time_set);
		mTvAlarmTime = (TextView) alartTime.findViewById(R.id.list_content);
		alartTime.setBackgroundResource(R.drawable.frame_double_line_style);
		initIncludeItem(alartTime,R.string.device_alarm_time,"00:00-00:00");
		alartTime.setOnClickListener(this);
		
		ViewGroup alartSensibility = (ViewGroup)this.findViewById(R.id.list_item_sensibility_set);
		mTvAlarmSensibility = (TextView) alartSensibility.findViewById(R.id.list_content);
		alartSensibility.setBackgroundResource(R.drawable.frame_bottom_line_style);
		initIncludeItem(alartSensibility,R.string.device_alarm_sensibility,"低");
		alartSensibility.setOnClickListener(this);
		
		// 从服务器上获取设备的报警信息
		deviceManager = ManagerFactory.createDeviceManager(handler);
		// The sensitivity row is shown and its value fetched only when this feature is enabled.
		if(FunctionConfigManager.getInstance().isAlarmSensitivity()){
			alartSensibility.setVisibility(View.VISIBLE);
			deviceManager.getDeviceSensibility(mDeviceId);
		}
		// The loading dialog is closed by the 1041 reply, or by any reply that fails the handler's
		// first check.
		this.showDialog(this.getString(R.string.loading));
		deviceManager.getDeviceAlarmInfo(mDeviceId);
		
		// push开关
		mToken = MySharedPreference.getInstance().getStringValue("user_login_token");
		// Sends a request only when the change reports upload as true. The handler's 1079 branch
		// then confirms or reverts the switch.
		notificationSwitch.setOnChangedListener(new CustomSwitch.OnChangedListener() {
			
			@Override
			public void OnChanged(CustomSwitch customSwitch, boolean checkState,
					boolean upload) {
				LogUtil.d("onchanged+=", "onchanged+" + upload);
				if(upload){
					showDialog(getString(R.string.submitting));
					deviceManager.setPushSwitchStatus(mToken, mDeviceId, checkState);
				}
			}
		});
		// The reply to this call is handled in the 1081 branch, which may override the state
		// restored from preferences.
		deviceManager.getPushSwitchStatus(mToken, mDeviceId);

		

	}
	
	/**
	 * 设置导航容器子页面的内容
	 * @param includeItem 子页面的ViewGroup对象
	 * @param nameId 子页面要显示的名称的字符串id
	 * @param content 子布局的内容
	 */
	private void initIncludeItem(ViewGroup includeItem, int nameId, String content){
		TextView mName = (TextView) includeItem.findViewById(R.id.list_name);
		mName.setText(nameId);
		// For the information string, only the name is set and the content view is left untouched.
		if(nameId == R.string.information){
			return ;
		}
		
		TextView mContent = (TextView)includeItem.findViewById(R.id.list_content);
		mContent.setText(content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_alarm_time_set:
			clickAlertItem();
			break;
		case R.id.list_item_sensibility_set:
			clickSensibilityItem();
			break;
		default:
			break;
		}
		// Called after the switch for every click, including clicks on views this page does not
		// handle.
		super.onClick(v);
	}

	/**
	 * 进入报警时间设置页面
	 */
	private void clickAlertItem() {
		Bundle data = new Bundle();
		data.putInt("startTime", this.alarmStartTime);
		data.putInt("endTime", this.alarmEndtTime);
		data.putString("devId", mDeviceId);
		// Passes the current window so the time page starts from it. The new values return through
		// onActivityResult.
		this.pageManager.startLayer3PageForResult(VideoAlarmSettingPage.class, data, REQUESTCODE_ALARM_SETTTING);
	}
	
	/**
	 * 进入灵敏度设置页面
	 */
	private void clickSensibilityItem() {
		Bundle data = new Bundle();
		data.putString("devId", mDeviceId);
		data.putInt("sensibility", sensibility);
		
		this.pageManager.startLayer3PageForResult(VideoSensibilitySettingPage.class, data, REQUESTCODE_SENSIBILITY_SETTTING);
	}

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Every message passes this check first. A failed reply closes any dialog and is
			// dropped, so none of the branches below run.
			if (!responseMsgAndShowError(msg)) {
				dismissDialog();
				return;
			}
			
			switch (msg.what) {
			// Sensitivity reply. A value outside 1 to 4 has no map entry, so the label reads
			// "null" through the string concatenation.
			case 1073:
				GetDeviceSensibilityResponseResult result = (GetDeviceSensibilityResponseResult) msg.obj;
				if(result!=null && result.isOK()){
					sensibility = result.getValue();
					mTvAlarmSensibility.setText("" + SensibilityMap.get(sensibility));
				}
				break;
			case 1041:
				dismissDialog();
				Object obj = msg.obj;
				if (obj instanceof GetDeviceAlarmInfoResult) {
					GetDeviceAlarmInfoResult deviceAlarmInfo = (GetDeviceAlarmInfoResult) obj;
					int isEnable = deviceAlarmInfo.getEnable();
					// An enable value other than 0 or 1 leaves the switch and detail panel
					// unchanged, but the times below are still stored.
					if(isEnable==0){//关闭
						llDetailSet.setVisibility(View.GONE);
						mAlarmSwitch.setChecked(false,false);
					}else if(1 == isEnable){//打开
						llDetailSet.setVisibility(View.VISIBLE);
						mAlarmSwitch.setChecked(true,false);
					}
					alarmStartTime = deviceAlarmInfo.getStart();
					alarmEndtTime = deviceAlarmInfo.getEnd();
					mTvAlarmTime.setText(formartTime(deviceAlarmInfo.getStart(),deviceAlarmInfo.getEnd()));
				
				}
				break;
			case 1079:
				// Reply to setting the push switch. On failure the switch is flipped to the
				// opposite of its current state and the preference is stored to match, undoing the
				// user's toggle.
				boolean b;
				dismissDialog();
				if(!responseMsgAndShowError(msg,false)){
					showMessage(getString(R.string.set_fail));
					if(notificationSwitch.isChecked()){
						b = false;
					}else{
						b = true;
					}
					notificationSwitch.setChecked(b, false);
					MySharedPreference.getInstance().setBooleanValue("is_notify_alarm", b);
				}
				Object statu = msg.obj;
				if(statu instanceof ResponseResult){
					ResponseResult rst = (ResponseResult)statu;
					if(rst.isOK()){
						showMessage(getString(R.string.set_success));
						boolean is = notificationSwitch.isChecked();
						MySharedPreference.getInstance().setBooleanValue("is_notify_alarm", is);
					}else{
						showMessage(getString(R.string.set_fail));
						if(notificationSwitch.isChecked()){
							b = false;
						}else{
							b = true;
						}
						MySharedPreference.getInstance().setBooleanValue("is_notify_alarm", b);
						notificationSwitch.setChecked(b, false);
					}
				}
				break;
			// Reply with the current push state. The check's result is ignored; only an OK
			// GetPushStatusResult updates the switch and the preference.
			case 1081:
				responseMsgAndShowError(msg,false);
				Object obj1 = msg.obj;
				if(obj1 instanceof GetPushStatusResult){
					GetPushStatusResult rst = (GetPushStatusResult)obj1;
					if(rst.isOK()){
						boolean in = rst.isState();
						notificationSwitch.setChecked(in, false);
						MySharedPreference.getInstance().setBooleanValue("is_notify_alarm", in);
					}
				}
				break;
			case 1043:
				dismissDialog();
				Object obj2 = msg.obj;
				if(obj2 instanceof UpdateDeviceAlarmResult){
					UpdateDeviceAlarmResult alarmResult = (UpdateDeviceAlarmResult)obj2;
					// A message appears only on failure. On success, the switch and detail panel
					// follow the enable flag in the reply, not the state the user asked for.
					if(!alarmResult.isOK()){
						showMessage(getString(R.string.save) + (alarmResult.isOK() ? getString(R.string.success) : getString(R.string.fail)));
					}
					if(alarmResult.isOK()){
						if(alarmResult.isEnable()){
							//设置成功
							llDetailSet.setVisibility(View.VISIBLE);
							mAlarmSwitch.setChecked(true, false);
						}else{
							llDetailSet.setVisibility(View.GONE);
							mAlarmSwitch.setChecked(false, false);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data leaves the current values unchanged. Missing extras default to 0 for the times
		// and 1 for sensitivity.
		if(REQUESTCODE_ALARM_SETTTING == requestCode){
			if(data != null){
				this.alarmStartTime = data.getIntExtra("startTime", 0);
				this.alarmEndtTime = data.getIntExtra("endTime", 0);
				mTvAlarmTime.setText(formartTime(this.alarmStartTime,this.alarmEndtTime));
			}
		}else if(REQUESTCODE_SENSIBILITY_SETTTING == requestCode){
			if(data != null){
				sensibility = data.getIntExtra("sensibility", 1);
				mTvAlarmSensibility.setText(SensibilityMap.get(sensibility));
			}
		}
	}
	/**
	 * Example: start 90 and end 1050 give 1 h 30 min and 17 h 30 min, so the result is "
	 * 1:30-17:30". Hours are padded with a space to width 2 and minutes with a zero.
	 */
	private String formartTime(int startTime, int endTime){
		int startHour = startTime / 60;
		int startMin = startTime % 60;
		int endHour = endTime / 60;
		int endMin = endTime % 60;
		
		return String.format("%1$2d:%2$02d-%3$2d:%4$02d", startHour, startMin ,endHour ,endMin);
	}

	@Override
	public void OnChanged(CustomSwitch customSwitch, boolean checkState, boolean upload) {
		// Only the alarm switch is handled here; the push switch has its own listener set in
		// initContent.
		switch (customSwitch.getId()) {
		case R.id.list_alarm_switch:
			if(upload){
				// Puts the switch back to its old state until the 1043 reply sets it. The request
				// carries the new state with the current time window.
				customSwitch.setChecked(!checkState, false);
				deviceManager.updateDeviceAlarmInfo(mDeviceId,checkState,alarmStartTime,alarmEndtTime);
				this.showDialog(this.getString(R.string.loading));
			}
			break;

		default:
			break;
		}
	}
	
}
