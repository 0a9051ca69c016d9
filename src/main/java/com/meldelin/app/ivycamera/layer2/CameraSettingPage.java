/*
 * Shows and drives the settings screen for one camera: initContent builds the rows from an
 * inflated layout and wires each row to onClick, which opens a deeper page or sends a request.
 * Replies come back on two paths. The account-manager replies (message codes 3015, 3023 and 3027,
 * all about firmware versions) go to the page's own handler. The device-manager replies (unbind,
 * authority delete, alarm info and update, P2P channel, storage info) go to responseMessage.
 * mVersionModel, mSvnVersion, mDevId, mToken and mRole are filled in initContent and read by later
 * handlers. Preference keys suffixed with the device id keep the upgrade flags between visits.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityDeleteResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.GetDeviceAlarmInfoResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RequestP2PChannelResult;
import com.meldelin.app.ivycamera.entity.device.UnBindDeviceResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceAlarmResult;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;
import com.meldelin.app.ivycamera.layer3.AboutDevicePage;
import com.meldelin.app.ivycamera.layer3.AuthUserListPage;
import com.meldelin.app.ivycamera.layer3.CameraRingSetting;
import com.meldelin.app.ivycamera.layer3.DeviceSDCardMgmtPage;
import com.meldelin.app.ivycamera.layer3.UpdateDeviceInfoPage;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage;
import com.meldelin.app.ivycamera.layer3.VideoCyclicRecordingPage;
import com.meldelin.app.ivycamera.layer3.VideoRecordListPage;
import com.meldelin.app.ivycamera.layer3.VideoSensibilitySettingPage;
import com.meldelin.app.ivycamera.layer3.WirelessStatePage;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.app.ivycamera.util.qrcode.GenerateQRCodeActivity;
import com.meldelin.creative.library.p2p.entity.task.InitP2PServiceTask;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.util.List;

/**
 * Implements the switch listener so that toggles on the alarm and auto-clear switches arrive in
 * OnChanged.
 */
public class CameraSettingPage extends BaseDevicePage implements CustomSwitch.OnChangedListener {
	private static final String TAG = CameraSettingPage.class.getSimpleName();
	/**
	 * Request code passed by clickLabelItem and matched in onActivityResult to pick up the new
	 * device name.
	 */
	private static final int REQUESTCODE_UPDATE_TITlE = 1;   //修改设备名
	private static final int REQUESTCODE_ALARM_SETTTING = 2;  //修改告警设置
	/**
	 * Device list read from the local database at the end of initContent; the 3027 branch scans it
	 * for an entry whose id matches the reply.
	 */
	private List<DeviceInfo> info;
	private LocalDBManagerImpl mDbManager;
	private IAccountManager mAccountManager;
	private Dialog mDialog;
	/**
	 * Day count sent with the auto-clear request; OnChanged raises it from 0 to 1 before sending.
	 */
	private int autoClearDay = 0;
	/**
	 * 1 when the auto-clear switch is checked, 0 otherwise, as set in OnChanged.
	 */
	private int autoClearState = 0;
	
	private ViewGroup mLabelItem; //标签
	
	//camera固件版本
	private ViewGroup cameraFirmwareVersion;
	private TextView mCameraVersion;
	private ImageView imgDot;
	private VersionModel mVersionModel;
	/**
	 * Starts as the installed version taken from the cached model, and is updated by the 3015
	 * reply. The 3027 branch sets it to the offered version, and confirmPromote sends it.
	 */
	private int mSvnVersion = 0;
	private ViewGroup videotapingItem;
	/**
	 * These stay at their defaults (empty strings and role 1) until initContent reads them from
	 * deviceInfo and preferences.
	 */
	private String mToken = "";  
	private String mDevId = ""; 
	private Integer mRole = 1; 
	
	/**
	 * Passed to ManagerFactory.createAccountManager in initContent, so account-manager replies
	 * land here; the progress dialog is dismissed before any branch runs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			int what=msg.what;
			// Each reply branch runs only when the base-class check returns true.
			if(responseMsgAndShowError(msg)) {									
				if(what==3023) {
					ResponseResult result = (ResponseResult) msg.obj;
					if(result!=null &&  result.isOK()){						
						// Stores the sent version as the last one and marks the device as
						// upgrading. While that flag is true, tapping the firmware row shows a
						// message instead of checking again.
						MySharedPreference.getInstance().setIntValue("flag_last_version"+mVersionModel.getDev_id(), mVersionModel.getSvn_version());
						MySharedPreference.getInstance().setBooleanValue("flag_device_upgrade_now"+mVersionModel.getDev_id(), true);
						// Starts a background task with the version model and token before the
						// page closes.
						TaskExecutor.startTask(new CheckCameraIsUpgradTask(mVersionModel, mToken));													
						showMessage(getString(R.string.version_update_pus));
						// Leaves the page once the update request is accepted.
						clickBackBtn();
					}else{
						// On a failed send the upgrade flag is cleared, so the firmware row can
						// check for updates again.
						MySharedPreference.getInstance().setBooleanValue("flag_device_upgrade_now"+mVersionModel.getDev_id(), false);
						showMessage(getString(R.string.send_fail));
					}
				}else if(what==3027){
					CheckUpdateResult result = (CheckUpdateResult)msg.obj;
					// A null reply is treated as meaning the camera already runs the newest
					// version, so the new-version flag is cleared.
					if(result==null){
						 // result have null means already the newest version
						MySharedPreference.getInstance().setBooleanValue("flag_device_have_new_version"+mDevId,false);
						showMessage(getString(R.string.software_version_new));
					}else{
						if((result != null) && (result.isOK()) && (result.getData() != null)){
							for(DeviceModel deviceInfo:info){
								if(deviceInfo.getDev_id().equals(result.getDevId())){
									 VersionModel model = new VersionModel();
				            		 model.setDev_id(result.getDevId());
				            		 model.setPlatform(result.getPlatform());
				            		 model.setAlias(result.getiAlias());
				            		 model.setRole_level(result.getiRoleLevel());
				            		 model.setSoftware_id(result.getiSoftwareId());
				            		 model.setSvn_version(result.getiSvnVersion());
				            		 model.setVersion(result.getVersion());
				            		 if(result.getData()!=null){
				            			 LogUtil.d(TAG, "device new version:true");
				            			 model.setVersion_name(result.getData().getVersionName());
				            			 model.setDownload_url(result.getData().getDownloadUrl());
				            			 model.setFlag(result.getData().getFlag());
				            			 model.setBug_repair(result.getData().getBugRepair());
				            			 model.setNote(result.getData().getNote());
				            			 model.setMd5(result.getData().getMd5());
				            			 model.setPromulgrator(result.getData().getPromulgrator());
				            			 model.setRelease_time(result.getData().getReleaseTime());
				            			 model.setModify_time(result.getData().getModifyTime());
				            			 model.setDisabled(result.getData().getDisabled());
				            			 model.setDisplay_version(result.getData().getDisplayVersion()); 
				            			 LogUtil.d(TAG, "device new version:model"+model.toString());
				            		 }
								}
							}
							
							
							// From here mSvnVersion holds the offered version number rather than
							// the installed one.
							mSvnVersion = result.getData().getSvnVersion(); 
							//camera有新版本
							MySharedPreference.getInstance().setBooleanValue("flag_device_have_new_version"+mDevId,true);
							// Hands the new version's note, download address, number and checksum
							// to the firmware update page along with the device id and role.
							Bundle bundleabout = new Bundle();
							bundleabout.putString("dev_id", mDevId);
							bundleabout.putInt("level", mRole);
                            bundleabout.putString("note", result.getData().getNote()); // 新版本更新信息
                            bundleabout.putString("download_url", result.getData().getDownloadUrl()); // 新版本下载地址
                            bundleabout.putInt("svn_version", mSvnVersion); // sn
                            bundleabout.putString("md5", result.getData().getMd5()); 
							pageManager.startLayer3Page(UpdateFirmwareVersionPage.class, bundleabout); 
							
							// Redraws the firmware row; with the flag just set to true, the dot
							// becomes visible.
							initCameraFirmwareItemPlus();
						}else{
							MySharedPreference.getInstance().setBooleanValue("flag_device_have_new_version"+mDevId,false);
							showMessage(getString(R.string.software_version_new));
							 // error code is about camera already is newest version
							 // display current version
							initCameraFirmwareItemPlus();
						}
						dismissDialog();
					}
				}else if(what==3015){
					// Only a result code of the string "0" is accepted. The model built from it is
					// saved to the database, so later visits find it in initContent and skip the
					// version request.
					CheckCameraFirmwareResult resutl = (CheckCameraFirmwareResult)msg.obj;
					if((resutl!=null) && "0".equals(resutl.getResultCode())){
						mVersionModel = new VersionModel();
						mVersionModel.setDev_id(mDevId);
						mVersionModel.setVersion(resutl.getVersion());
						mVersionModel.setPlatform(resutl.getPlatform());
						mVersionModel.setSoftware_id(resutl.getSoftware_id());
						mSvnVersion = resutl.getSvn_version();
						mVersionModel.setSvn_version(resutl.getSvn_version());
						LogUtil.d(TAG, "----获取camera版本信息--"+mVersionModel.getSvn_version()+";"+mVersionModel.getPlatform()+";"+mVersionModel.getDev_id());
						mDbManager.insertOrUpdateVersionInfo(mVersionModel);
						initCameraFirmwareItemPlus();
					}		 
				}
			}
		}
	};
	
	/**
	 * Set to -1 until the first dialog. showCustomDialog sets it to 2 for id 2 and to 1 for any
	 * other id, and the confirm button dispatches on it.
	 */
	private int dialogId = -1;
	
    /**
     * Builds a new Dialog on every call. Its cancel and confirm labels are routed to this page's
     * onClick, which closes the dialog.
     */
    private void showCustomDialog(String content,int id) {
    	mDialog = new Dialog(mContext, R.style.translucent_dialog);
	  	ViewGroup temView = (ViewGroup)mLayoutInflater.inflate(R.layout.camera_delete_dialog, null);
	  	mDialog.setContentView(temView);
	  	if(id == 2)
	  	  dialogId = 2;
	  	else
	  	  dialogId = 1;
	  	TextView textView = (TextView)temView.findViewById(R.id.dialog_msg_tv);
	  	textView.setText(content);
	  	((TextView)temView.findViewById(R.id.cancle_tv)).setOnClickListener(this);
	  	((TextView)temView.findViewById(R.id.confirm_tv)).setOnClickListener(this);
	  	mDialog.show();
	}
    
    /**
     * Dispatches device-manager replies by message code and returns true for every message,
     * including codes not listed here.
     */
    @Override
    protected boolean responseMessage(Message msg) {
    	int what = msg.what;
    	if(1003 == what) {
			if(responseMsgAndShowError(msg, true)) {
				boolean isOK = false;
				Object obj = msg.obj;
				// Only an UnBindDeviceResult is acted on; any other object leaves isOK false, so
				// the page stays open.
				if(obj instanceof UnBindDeviceResult) {
					UnBindDeviceResult result = (UnBindDeviceResult) obj;
					if(result.isOK()) {
						// Broadcasts the device-list-change action before finishing, so receivers
						// of that action learn the device is gone.
						getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));						
						showMessage(getString(R.string.unbind_success));
						isOK = true;
					}else {
						showMessage(getString(R.string.unbind_fail));
					}
				}
				dismissDialog();
				// The page closes only after the dialog is dismissed and only on success.
				if(isOK) {
					finish();
				}
			}
		}else if(1013 == what) {
			if(responseMsgAndShowError(msg, true)) {
				boolean isOK = false;
				Object obj = msg.obj;
				if(obj instanceof DeviceAuthorityDeleteResult) {
					DeviceAuthorityDeleteResult result = (DeviceAuthorityDeleteResult) obj;
					if(result.isOK()) {
						getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));						
						showMessage(getString(R.string.abandon_success));
						isOK = true;
					}else {
						showMessage(getString(R.string.abandon_fail));
					}
				}
				dismissDialog();
				if(isOK) {
					finish();
				}
			}
		}else if(1041 == what) {
			// Stores the alarm result as the switch's tag, so OnChanged can later reuse its start
			// and end values, and sets the switch from enable == 1.
			if(responseMsgAndShowError(msg, false)) {
				Object obj = msg.obj;
				if(obj instanceof GetDeviceAlarmInfoResult) {
					GetDeviceAlarmInfoResult result = (GetDeviceAlarmInfoResult) obj;
					CustomSwitch switchAlarm = (CustomSwitch)findViewById(R.id.list_switch);
					switchAlarm.setTag(result);
					switchAlarm.setChecked(1 == result.getEnable(), false);
				}
				dismissDialog();
			}
		}else if(1043 == what) {
			if(responseMsgAndShowError(msg, true)) {
				Object obj = msg.obj;
				if(obj instanceof UpdateDeviceAlarmResult) {
					UpdateDeviceAlarmResult result = (UpdateDeviceAlarmResult) obj;
					if(result.isOK()) {
						showMessage(result.isEnable()?getString(R.string.open_alarm):getString(R.string.close_alarm));
					}else {
						CustomSwitch switchAlarm = (CustomSwitch)findViewById(R.id.list_switch);
						// On a failed update the switch is flipped back, undoing the user's
						// toggle.
						switchAlarm.setChecked(!switchAlarm.isChecked(), false);
						showMessage(getString(R.string.update_fail));
					}
				}
				dismissDialog();
			}
		} else if (1049 == what) {
            if(responseMsgAndShowError(msg,false)){
            	Object obj = msg.obj;
				LogUtil.d(TAG, "requestP2PChannel"+" status: "+msg.obj);
            	if(obj instanceof RequestP2PChannelResult) {
					RequestP2PChannelResult p2pResult = (RequestP2PChannelResult) obj;
                    if(p2pResult.isOK()){
						checkP2PStatus();
                    }
                }
            }
        } else if (1023 == what) {
			// The dialog is dismissed before the check, so it closes even when the reply is
			// rejected.
			dismissDialog();
			if(responseMsgAndShowError(msg, true)) {
				Object obj = msg.obj;
				if(obj instanceof GetDeviceStoreInfoResult) {
					GetDeviceStoreInfoResult result = (GetDeviceStoreInfoResult) obj;
					if(result.isOK()) {
						// Opens the SD card page with the device and the total and free values
						// from the reply.
						Bundle data = new Bundle();
                        data.putSerializable("device_info",deviceInfo);
                        data.putLong("total", result.getTotal());
                        data.putLong("free", result.getFree());
                        pageManager.startLayer3Page(DeviceSDCardMgmtPage.class, data);
					}
				}
			}
		}
		return true;
    }
    
	/**
	 * Builds the page from deviceInfo supplied by the base class. If deviceInfo is null, only a
	 * retry message is shown and no rows, managers or requests are created.
	 */
	@Override
	public void initContent() {
		super.initContent();
		
		if(deviceInfo==null) {
			showMessage(getString(R.string.no_data_please_retry));
		}else {
			mToken = MySharedPreference.getInstance().getStringValue("user_login_token");
			mDevId = deviceInfo.getDev_id();
			mRole = deviceInfo.getRole_level();
			FunctionConfigManager.getInstance().updateFunctionConfig(mDevId);
			setTitle(getString(R.string.setting));
			ViewGroup mLayout = (ViewGroup)mLayoutInflater.inflate(R.layout.camera_setting_page, null);
			// The account manager is bound to this page's handler; its firmware replies are
			// handled above.
			mAccountManager = ManagerFactory.createAccountManager(handler);
			mDbManager = new LocalDBManagerImpl();
			// Uses the cached version model if one exists. Otherwise it requests the version from
			// the server, and the reply arrives as code 3015 in the handler.
			mVersionModel = mDbManager.getVersionModel(deviceInfo.getDev_id());

			if(mVersionModel == null) {
				mAccountManager.getCameraVersion(mDevId, mToken, "",mRole);
			} 
			// The firmware row is set up before the layout is attached, because
			// initCameraFirmwareItemPlus reads the views cached here.
			initCameraFirmwareItem(mLayout);

			mContentLayout.addView(mLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			
			mLabelItem = (ViewGroup)mLayout.findViewById(R.id.camera_label);
			mLabelItem.setBackgroundResource(R.drawable.frame_double_line_style);
			String deviceName = deviceInfo.getAlias();
    		mLabelItem.findViewById(R.id.list_content).setVisibility(View.GONE);
    		// Shows the alias, or the name built by ActivityUtil from the device id when the alias
    		// is empty.
    		initIncludeItem(mLabelItem, R.string.label, TextUtils.isEmpty(deviceName)?ActivityUtil.getDeviceName(deviceInfo.getDev_id()):deviceName);
			mLabelItem.setOnClickListener(this);
			
			ViewGroup mAuthListItem = (ViewGroup)mLayout.findViewById(R.id.camera_auth_list);
			mAuthListItem.setBackgroundResource(R.drawable.frame_bottom_line_style);
			initIncludeItem(mAuthListItem, R.string.auth_list, "");
			mAuthListItem.setOnClickListener(this);
			
			videotapingItem = (ViewGroup)mLayout.findViewById(R.id.videotaping_page);
			videotapingItem.setBackgroundResource(R.drawable.frame_double_line_style);
			initIncludeItem(videotapingItem, R.string.videotaping_name, ""); 
			videotapingItem.setOnClickListener(this);
			
			ViewGroup mTimingItem = (ViewGroup)mLayout.findViewById(R.id.timing_video_page);
			initIncludeItem(mTimingItem, R.string.timing_record_list, "");
			mTimingItem.setOnClickListener(this);
			
			ViewGroup mCameraRingSetItem = (ViewGroup)mLayout.findViewById(R.id.camera_ring_set);
			mCameraRingSetItem.setBackgroundResource(R.drawable.frame_bottom_line_style);
			initIncludeItem(mCameraRingSetItem, R.string.ring_set, "");
			mCameraRingSetItem.setOnClickListener(this);
			
			ViewGroup mAlertPeriodItem = (ViewGroup)mLayout.findViewById(R.id.camera_alert_period);
			mAlertPeriodItem.setBackgroundResource(R.drawable.frame_bottom_line_style);
			mAlertPeriodItem.findViewById(R.id.list_switch).setVisibility(View.GONE);
			// The two-argument initIncludeItem registers this page as the listener on the row's
			// switch, even though the switch is hidden here.
			initIncludeItem(mAlertPeriodItem, R.string.device_alarm_title);
			mAlertPeriodItem.setOnClickListener(this);
			
			ViewGroup mSdcardMgrItem = (ViewGroup)mLayout.findViewById(R.id.camera_sdcard_manage);
			mSdcardMgrItem.setBackgroundResource(R.drawable.frame_double_line_style);
			initIncludeItem(mSdcardMgrItem, R.string.sdcard_manage, "");
			mSdcardMgrItem.setOnClickListener(this);
			
			ViewGroup mCameraVersion = (ViewGroup)mLayout.findViewById(R.id.camera_version);
			mCameraVersion.setBackgroundResource(R.drawable.frame_bottom_line_style);
			initIncludeItem(mCameraVersion, R.string.information, "");
			mCameraVersion.setOnClickListener(this);
			
			// Falls back to "0" when there is no model or its version text is empty. For example,
			// a stored version 1203 becomes "1203" and parses to 1203.
			mSvnVersion = Integer.parseInt(mVersionModel!=null && !TextUtils.isEmpty(mVersionModel.getSvn_version().toString())?mVersionModel.getSvn_version().toString():"0");
			
			Button mDeleteDevBtn = (Button)mLayout.findViewById(R.id.camera_delete_device);
			mDeleteDevBtn.setOnClickListener(this);
			
			// Requests alarm info; the reply arrives as code 1041 and sets the alarm switch and
			// its tag.
			getDeviceManager().getDeviceAlarmInfo(deviceInfo.getDev_id());
			getDeviceManager().getDeviceAlarmInfo(deviceInfo.getDev_id());
			
			// Fades the switch from 0.1 to full opacity over 1000 ms at a linear rate; fillAfter
			// keeps the final opacity after the animation ends.
			Animation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			animation.setInterpolator(new LinearInterpolator());
			findViewById(R.id.list_switch).startAnimation(animation);
			
			// The text "NULL" in the application's P2P uid marks that no service has been set up
			// yet. A tunnel channel is requested with the Wi-Fi MAC and token, and the reply
			// arrives as code 1049.
			if("NULL".equals(MyApplication.getInstance().getP2pUid())) { //判断是否需要更新P2P服务
                LogUtil.d(TAG,"P2PChannel prepard.");
				String macAddr = WifiUtils.getInstance().getMacInString();
				String token = MySharedPreference.getInstance().getStringValue("user_login_token");
				getDeviceManager().requestP2PChannel(P2PChannel.TYPE_TUNNEL, deviceInfo.getDev_id(),macAddr,token);
			}
			//判断camera是否开启列循录像
			setVisibility(MySharedPreference.getInstance().getBooleanValue("config_open_timing_video_enable"));
			// Loaded last, so the 3027 branch can only match devices once this page has been fully
			// built.
			info = mDbManager.getDeviceList();
		}
	}
	
	/**
	 * Caches the version text view and dot of the firmware row; it must run before any call to
	 * initCameraFirmwareItemPlus, which uses them.
	 */
	private void initCameraFirmwareItem(ViewGroup mLayout) {
		cameraFirmwareVersion = (ViewGroup)mLayout.findViewById(R.id.camera_firmware_version);
		cameraFirmwareVersion.setBackgroundResource(R.drawable.frame_bottom_line_style);
		mCameraVersion = (TextView)cameraFirmwareVersion.findViewById(R.id.list_content);
		TextView name = (TextView) cameraFirmwareVersion.findViewById(R.id.list_name);
		name.setText(getString(R.string.upgrade_message));
		imgDot = (ImageView) cameraFirmwareVersion.findViewById(R.id.list_dot);
		initCameraFirmwareItemPlus();
	}
	
	/**
	 * Picks the version text, falling back to the display version when it is empty, and shows an
	 * empty string when there is no model. The dot is visible only when a model exists and this
	 * device's new-version flag is true.
	 */
	private void initCameraFirmwareItemPlus() {
		cameraFirmwareVersion.setOnClickListener(this);
		String disPlayVersion = null;
		if(mVersionModel!=null){
			disPlayVersion = mVersionModel.getVersion();
			if(TextUtils.isEmpty(disPlayVersion)){
				disPlayVersion = mVersionModel.getDisplay_version();
			}
		}
		mCameraVersion.setText(TextUtils.isEmpty(disPlayVersion)?"":disPlayVersion);
		if(mVersionModel == null){
			imgDot.setVisibility(View.GONE);
		}else{
			if(MySharedPreference.getInstance().getBooleanValue("flag_device_have_new_version"+mDevId,false))
				imgDot.setVisibility(View.VISIBLE);
			else
				imgDot.setVisibility(View.GONE);
		}
		
	}
	private void setVisibility(boolean bool){
		if(bool)
			videotapingItem.setVisibility(View.VISIBLE);
		else
			videotapingItem.setVisibility(View.VISIBLE);
	}
    /**
     * Together with disableView, this walks the whole subtree recursively, turning off click,
     * focus, activation and enabled state on the group and each descendant.
     */
    private void disEnableViewGroup(ViewGroup view){
    	view.setClickable(false);
    	view.setActivated(false);
    	view.setOnClickListener(null);
    	view.setFocusable(false);
    	view.setEnabled(false);
    	int count = view.getChildCount();
    	for(int i=0;i<count;i++)
    	{
    		View v = view.getChildAt(i);
    		disableView(v);
    	}
    }
	private void disableView(View chil){
		chil.setClickable(false);
		chil.setActivated(false);
		chil.setOnClickListener(null);
		chil.setFocusable(false);
		chil.setEnabled(false);
		// Button is a subclass of TextView, so buttons take this first branch and are greyed here.
		if(chil instanceof TextView){ 
			((TextView) chil).setTextColor(Color.GRAY);
		}else if(chil instanceof Button){
			((Button) chil).setTextColor(Color.GRAY);
		}else if(chil instanceof CustomSwitch){
			((CustomSwitch)chil).setOnTouchListener(null);
		}else if(chil instanceof ViewGroup){
			 disEnableViewGroup((ViewGroup)chil);
		}
	}
	/**
	 * Acts only when isOK is true. Non-owners get the switch flipped back, so only owners can send
	 * a change.
	 */
	@Override
	public void OnChanged(CustomSwitch customSwitch, boolean checkState,
			boolean isOK) {
		if(R.id.list_switch1 == customSwitch.getId()) {
			if(isOK) {
				if(!deviceInfo.isOwner()) {
					customSwitch.setChecked(checkState?false:true, false);
				}else {
					// A day count of 0 is raised to 1, so the first request sends at least one
					// day.
					if(autoClearDay == 0){
						autoClearDay = 1;
					}
					if(checkState){
						// Each branch stores 1 for checked and 0 for unchecked, then sends the
						// request behind a progress dialog.
						autoClearState = checkState?1:0;
						showDialog(getString(R.string.submitting));
						getDeviceManager().setAutoClearRecord(mToken, deviceInfo.getDev_id(), autoClearState, autoClearDay);
					}else{
						autoClearState = checkState?1:0;
						showDialog(getString(R.string.submitting));
						getDeviceManager().setAutoClearRecord(mToken, deviceInfo.getDev_id(), autoClearState, autoClearDay);
					}
				}
			}
		}else if(R.id.list_switch == customSwitch.getId()) {
			if(isOK) {
				if(!deviceInfo.isOwner()) {
					customSwitch.setChecked(checkState?false:true, false);
				}else {
					// Needs the alarm result stored as the tag by the 1041 reply. Without it, the
					// alarm info is requested again, a retry message is shown and the toggle is
					// undone.
					Object tag = customSwitch.getTag();
					if(tag instanceof GetDeviceAlarmInfoResult) {
						GetDeviceAlarmInfoResult result = (GetDeviceAlarmInfoResult) tag;
						showDialog(getString(R.string.submitting));
						// Sends the new checked state together with the start and end times kept
						// from the last alarm info; the reply arrives as code 1043.
						getDeviceManager().updateDeviceAlarmInfo(deviceInfo.getDev_id(), customSwitch.isChecked(), result.getStart(), result.getEnd());
					}else {
						getDeviceManager().getDeviceAlarmInfo(deviceInfo.getDev_id());
						showMessage(R.string.not_connect_device_retry);
						customSwitch.setChecked(checkState?false:true, false);
					}
				}
			}
		}
	}

    @Override
    public void onClick(View v) {
        // Ids that no case claims set isTarget to false and are passed on to the base class's
        // onClick.
        boolean isTarget = true;
        switch (v.getId()) {
            case R.id.camera_two_dimen_code:
                clickCodeItem();
                break;
            case R.id.wireless_state:
    			Bundle bundledate = new Bundle();
    			bundledate.putString("dev_id", mDevId);
    			pageManager.startLayer3Page(WirelessStatePage.class, bundledate); 
                break;
            case R.id.camera_version:
    			Bundle bundleabout = new Bundle();
    			bundleabout.putString("dev_id", mDevId);
    			bundleabout.putInt("level", mRole);
    			pageManager.startLayer3Page(AboutDevicePage.class, bundleabout);
                break;
            case R.id.cancle_tv:
          	    ((TextView)v).setTextColor(Color.parseColor("#ffffff"));
    			((TextView)v).setBackgroundResource(R.drawable.bg_dialog_left);
    			mDialog.dismiss();
              break;
            // Closes the dialog first, then runs the action chosen by dialogId: 1 deletes the
            // device, 2 sends the firmware update.
            case R.id.confirm_tv:
    			((TextView)v).setTextColor(Color.parseColor("#ffffff"));
    			((TextView)v).setBackgroundResource(R.drawable.bg_dialog_right);
    			mDialog.dismiss();
    			switch(dialogId){
    			case 1:
    			  confirmDeleteDev();
    			  break;
    			case 2:
      			  confirmPromote();
      			  break;
    			}
                break;
            case R.id.camera_label:
			   clickLabelItem();
             break;
            case R.id.camera_auth_list:
               clickAuthListItem();
             break;
            case R.id.videotaping_page:
            	clickCyclicVideotapingItem();
            	break;
            case R.id.timing_video_page:
                Bundle timing = new Bundle();
                timing.putSerializable("device_info", deviceInfo);
                pageManager.startLayer3Page(VideoRecordListPage.class, timing);
                break;
            case R.id.camera_ring_set:
    			Bundle bundler = new Bundle();
    			bundler.putString("dev_id", mDevId);
    			pageManager.startLayer3Page(CameraRingSetting.class, bundler);
                break;
            case R.id.camera_alert_period:
                clickAlertItem();
                break;
            case R.id.camera_sdcard_manage:
            	// The SD card page opens only when the storage reply (code 1023) succeeds; until
            	// then a loading dialog is shown.
            	getDeviceManager().getDeviceStoreInfo(deviceInfo.getDev_id());
            	showDialog(getString(R.string.loading));
                break;
            case R.id.camera_firmware_version:
				// Checks in order: the device is online, a version model exists, no upgrade is in
				// progress, and a platform is known. Only then is checkCameraIsNew sent, and its
				// reply arrives as code 3027.
				if (!deviceInfo.getIs_online()) {
					showMessage(getString(R.string.downloaded_upgrated_offline));
					break;
				}
				if (mVersionModel == null) {
					showMessage(getString(R.string.get_version_fail));
					break;
				}
				if (MySharedPreference.getInstance().getBooleanValue("flag_device_upgrade_now" + mVersionModel.getDev_id(), false)) {
						showMessage(getString(R.string.downloaded_camera_firmware));
					break;
				}
				if (!TextUtils.isEmpty(mVersionModel.getPlatform())) {
					showDialog(getString(R.string.get_latest_version));
					mAccountManager.checkCameraIsNew(mVersionModel.getSvn_version(),mVersionModel.getSoftware_id(), mVersionModel.getPlatform(),mDevId,mVersionModel.getAlias(),mVersionModel.getRole_level(),mVersionModel.getDisplay_version());
				} else {
					showMessage(getString(R.string.software_version_new));
				}
				// Redraws the row on every path that reaches here.
				initCameraFirmwareItemPlus();
				break;
            case R.id.camera_delete_device:
                clickDeleteBtn();
                break;
           default:
                isTarget = false;
                break;
        }
        if(!isTarget) {
            super.onClick(v);
        }
    }

    /**
     * Opens the rename page for a result; onActivityResult applies the returned name.
     */
    private void clickLabelItem() {
		Bundle data = new Bundle();
		data.putSerializable("device_info", deviceInfo);
		pageManager.startLayer3PageForResult(UpdateDeviceInfoPage.class, data, REQUESTCODE_UPDATE_TITlE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new name is applied to deviceInfo and the label only when it is non-empty.
        if((REQUESTCODE_UPDATE_TITlE == requestCode) && (Activity.RESULT_OK == resultCode)) {
            String name = data.getStringExtra("data");
            if(!TextUtils.isEmpty(name)){
                deviceInfo.setAlias(name);
                initIncludeItem(mLabelItem, R.string.label, name);
            }
        }else if((REQUESTCODE_ALARM_SETTTING == requestCode) && (Activity.RESULT_OK == resultCode)) {
        	boolean isEnable = data.getBooleanExtra("data", false);
			CustomSwitch switchAlarm = (CustomSwitch)findViewById(R.id.list_switch);
			switchAlarm.setChecked(isEnable, false);
			// Clearing the tag means OnChanged re-requests alarm info until the 1041 reply stores
			// a fresh result.
			switchAlarm.setTag(null);
			getDeviceManager().getDeviceAlarmInfo(deviceInfo.getDev_id());
        }else if((66 == resultCode) || (66 == requestCode) ) {
        	getDeviceManager().getAutoClearRecord(MySharedPreference.getInstance().getStringValue("user_login_token"), deviceInfo.getDev_id()); 
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void clickAuthListItem() {
		Bundle data = new Bundle();
		data.putSerializable("device_info", deviceInfo);
		pageManager.startLayer3Page(AuthUserListPage.class, data);	
	}
    
    public void clickCodeItem(){
    	Intent intent = new Intent(mContext, GenerateQRCodeActivity.class);
    	// Builds the QR payload as key:value pairs joined by a comma; for device id "A1" it reads
    	// "devid:A1,type:00010002".
    	String value="devid"+":"+deviceInfo.getDev_id()+","+
    			"type"+":"+"00010002";
    	intent.putExtra("request_target_data", value);
    	intent.putExtra("request_need_output_file", true);
    	intent.putExtra("middle_title_show_text", getString(R.string.two_dimen_code));
    	mContext.startActivity(intent);
    	mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Opens the SD card page with only the device info and no storage totals.
     */
    private void clickSdcardItem() {
        Bundle data = new Bundle();
        data.putSerializable("device_info",deviceInfo);
        pageManager.startLayer3Page(DeviceSDCardMgmtPage.class, data);
    }

    private void clickCyclicVideotapingItem() {
        Bundle data = new Bundle();
        data.putSerializable("device_info",deviceInfo);
        pageManager.startLayer3Page(VideoCyclicRecordingPage.class, data);
    }

    private void clickAlertItem() {
		Bundle bundler = new Bundle();
		bundler.putString("dev_id", mDevId);
		pageManager.startLayer3Page(CameraAlarmSettingPage.class, bundler);
    }
    private void clickSensibilityItem() {
		Bundle bundler = new Bundle();
		bundler.putString("dev_id", mDevId);
		pageManager.startLayer3Page(VideoSensibilitySettingPage.class, bundler);
    }

    /**
     * The dialog text depends on ownership, with the same name fallback as the label. Passing 0
     * sets dialogId to 1, so confirming calls confirmDeleteDev.
     */
    private void clickDeleteBtn() {
    	String name = deviceInfo.getAlias();
	    if(deviceInfo.isOwner()) {
			showCustomDialog(getString(R.string.whether_delete_device,TextUtils.isEmpty(name)?ActivityUtil.getDeviceName(deviceInfo.getDev_id()):name),0); 
	    }else {
	    	showCustomDialog(getString(R.string.whether_delete_device_user,TextUtils.isEmpty(name)?ActivityUtil.getDeviceName(deviceInfo.getDev_id()):name),0);   
	    }
    }
    
    /**
     * Sends the update with the model's download address and checksum and with mSvnVersion, which
     * after a 3027 reply is the offered version.
     */
    private void confirmPromote(){
        mAccountManager.updateFirmwareVersion(mToken,mVersionModel.getDev_id(),mVersionModel.getDownload_url(),mSvnVersion, mVersionModel.getMd5());
        showDialog(getString(R.string.device_auto_update));
    }
    
    /**
     * Owners unbind the device, and the reply arrives as code 1003. Other users remove their own
     * authority, and the reply arrives as code 1013.
     */
    private void confirmDeleteDev(){
		String deviceID = deviceInfo.getDev_id();
		if(deviceInfo.isOwner()) {
			getDeviceManager().unBindDevice(deviceID);
		}else {
			getDeviceManager().deviceAuthorityMgmt(deviceID, AuthAction.ACTION_DELETE, "");
		}
		showDialog(getString(R.string.submitting));
    }

    /**
     * Always sets the row title. The content text is left unchanged for the information row.
     */
    private void initIncludeItem(ViewGroup includeItem,int nameId,String content) {
        TextView mName = (TextView)includeItem.findViewById(R.id.list_name);
        mName.setText(nameId);
        if(nameId!=R.string.information){
        	TextView mContent = (TextView)includeItem.findViewById(R.id.list_content);
        	mContent.setText(content);
        }
    }
    /**
     * Only the delete-record row wires list_switch1; every other row wires list_switch. Both
     * switches report to OnChanged.
     */
    private void initIncludeItem(ViewGroup includeItem,int nameId) {
        TextView mName = (TextView)includeItem.findViewById(R.id.list_name);
        mName.setText(nameId);
        if(nameId == R.string.delete_record) {
        	CustomSwitch mSwitch = (CustomSwitch)includeItem.findViewById(R.id.list_switch1);
        	mSwitch.setOnChangedListener(this);
        }else {
        	CustomSwitch mSwitch = (CustomSwitch)includeItem.findViewById(R.id.list_switch);
        	mSwitch.setOnChangedListener(this);
        }
    }

    /**
     * Runs only while the uid is still "NULL". It stores the device uid first, so later calls skip
     * the setup, and then starts the P2P init task.
     */
    private void checkP2PStatus() {
        if ("NULL".equals(MyApplication.getInstance().getP2pUid())){
            MyApplication.getInstance().setP2PUid(deviceInfo.getUid());

            TaskExecutor.startTask(new InitP2PServiceTask(deviceInfo.getUid()));
        }
    }

    /**
     * Check P2P connection status.
     */
    class CheckP2PStatusTask extends AsyncTask<Void,Void,Void>{

        /**
         * Runs off the main thread and starts the P2P init task only when the agent reports the
         * device uid as not OK.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if(!P2PClientAgent.getInstance().isOK(deviceInfo.getUid())){
                TaskExecutor.startTask(new InitP2PServiceTask(deviceInfo.getUid()));
            }
            return null;
        }
    }

}
