/*
 * Shows a camera's available firmware update and starts the upgrade. If the opening bundle already
 * holds svn_version, md5, download_url and note, the page shows them at once. Otherwise it queries
 * the camera's current firmware, asks the server for a newer one and stores the answer in the
 * local database through loadCameraVersionInfo. Pressing submit first requests the device storage
 * info, and only an OK reply sends updateFirmwareVersion. All server replies arrive on the shared
 * handler keyed by msg.what, and a successful upgrade request opens UpdateFirmwareVersionPage1
 * with the device id and role.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.p2p.support.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测最新的摄像机版本信息页面
 */
public class UpdateFirmwareVersionPage extends NavigationPage implements View.OnClickListener {

	private final String TAG = UpdateFirmwareVersionPage.class.getSimpleName();

	/**
	 * 传入设备信息的参数名
	 */
	public static final String REQUEST_PARAM_DEVICE_INFO = "device_info";

	/**
	 * Filled by updateUI from the local database or by loadVersionCheckInfo from the firmware
	 * reply. onClick and the upgrade replies read its device id, and on the fetch path submit
	 * stays disabled until updateUI has set it.
	 */
	private VersionModel mVersionModel;
	private TextView newCameraInfo;
	/**
	 * Zero means no target version is known yet, and the cache check in initContent treats zero as
	 * missing.
	 */
	private int mSvnVersion = 0;

	private LocalDBManagerImpl mDbManager;
	private CustomDialog mCustomDialog;
	private IAccountManager mAccountManager;

	private String mDevId = "";
	private Integer mRole = 1;
	private String mToken;

	/**
	 * Update parameters filled only by initUpdateParamater, from either the opening bundle or the
	 * bundle built from the server reply. downloadUrl and md5 are sent with the upgrade request.
	 */
	private String md5;
	private String downloadUrl;
	private String note;

	/**
	 * Locally stored devices. loadCameraVersionInfo saves version info only for a reply whose id
	 * matches one of them, and a null list from the database becomes empty so that loop does
	 * nothing.
	 */
	private List<DeviceInfo> info;

	@Override
	public void initContent() {
		super.initContent();
		setTitle(getString(R.string.title_camera_upgrade));
		setContentView(R.layout.camera_update_firmware_page);
		mDbManager = new LocalDBManagerImpl();
		mAccountManager = ManagerFactory.createAccountManager(handler);
		mCustomDialog = new CustomDialog(mContext);
		newCameraInfo = (TextView) findViewById(R.id.firmware_info_tv);
		info = mDbManager.getDeviceList();
		if (info == null)
			info = new ArrayList<DeviceInfo>(0);

		mToken = MySharedPreference.getInstance().getStringValue("user_login_token");

		Bundle bundle = getIntentBundle();
		// Values from the bundle. On the fetch path they are replaced by the serialized
		// DeviceInfo.
		mDevId = bundle.getString("dev_id");
		mRole = bundle.getInt("level");

		// 初始化升级版本的参数
		initUpdateParamater(bundle);

		// 从DB中读取缓存的数据
		if (mSvnVersion != 0 && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(downloadUrl)
				&& !TextUtils.isEmpty(note)) {
			// With all four parameters present, for example svn_version 12 and non-empty md5, url
			// and note, the page skips the network and enables submit right away.
			updateUI();
		} else {
			// Without cached parameters the device must come as a serialized DeviceInfo. Without
			// it nothing can be queried, so the page closes.
			DeviceInfo deviceInfo2 = (DeviceInfo) getIntentBundle().getSerializable(REQUEST_PARAM_DEVICE_INFO);
			if (deviceInfo2 == null) {
				showMessage(R.string.request_failed_retry);
				finish();
				return;
			}
			mDevId = deviceInfo2.getDev_id();
			mRole = deviceInfo2.getRole_level();

			// 网络请求时禁用确认按钮
			findViewById(R.id.submit_button).setEnabled(false);
			showDialog(getString(R.string.loading));
			// The reply comes back to handler as what 3015 carrying a CheckCameraFirmwareResult.
			mAccountManager.getCameraVersion(mDevId, mToken, "", mRole);
		}

		// Tag 2 matches the show2(2, …) call in the upgrade-failure branch, and confirming that
		// dialog only calls dismissDialog.
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int tag, boolean check) {
				switch (tag) {
				case 2:
					// 确认
					dismissDialog();
					break;
				default:
					break;
				}
			}
		});

		initView();
	}

	private void initUpdateParamater(Bundle bundle) {
		mSvnVersion = bundle.getInt("svn_version");
		md5 = bundle.getString("md5");
		downloadUrl = bundle.getString("download_url");
		note = bundle.getString("note");
	}

	private void updateUI()
	{
		// Reloads the saved version model so onClick can read its device id. The note falls back
		// to a default list string when null.
		mVersionModel = mDbManager.getVersionModel(mDevId);
		newCameraInfo.setText(String.format(getString(R.string.downloaded_camera_info),
				note == null?getString(R.string.downloaded_camera_info_list):note));
		findViewById(R.id.submit_button).setEnabled(true);
	}
	
	private void initView() {
		Button updateBut = (Button) findViewById(R.id.submit_button);
		updateBut.setOnClickListener(this);

		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_button:
			// 提交按钮
			LogUtil.d(TAG, "mVersionModel.getSvn_version()" + mSvnVersion);
			LogUtil.d(TAG, "mVersionModel" + mVersionModel);

			// The per-device flag is set once an upgrade request succeeds, so a second submit for
			// the same device only shows a message. The storage reply comes back as what 1023.
			if (!MySharedPreference.getInstance().getBooleanValue(
					"flag_device_upgrade_now" + mVersionModel.getDev_id(), false)) {
				ManagerFactory.createDeviceManager(handler).getDeviceStoreInfo(mVersionModel.getDev_id());
			} else {
				showMessage(getString(R.string.downloaded_camera_firmware));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取指定设备 当前固件的版本信息
	 */
	private void loadVersionCheckInfo(CheckCameraFirmwareResult result) {
		// 解析 并向服务端请求最新版本信息
		mVersionModel = new VersionModel();
		mVersionModel.setDev_id(mDevId);
		mVersionModel.setVersion(result.getVersion());
		mVersionModel.setPlatform(result.getPlatform());
		mVersionModel.setSoftware_id(result.getSoftware_id());
		// mSvnVersion holds the camera's current svn version here, and loadCameraVersionInfo later
		// overwrites it with the server's target one.
		mSvnVersion = result.getSvn_version();
		mVersionModel.setSvn_version(result.getSvn_version());

		LogUtil.d(TAG, "----获取camera版本信息--" + mVersionModel.getSvn_version() + ";" + mVersionModel.getPlatform() + ";"
				+ mVersionModel.getDev_id());

		showDialog(getString(R.string.loading));
		// The reply arrives as what 3027 with a CheckUpdateResult.
		mAccountManager.checkCameraIsNew(mVersionModel.getSvn_version(), mVersionModel.getSoftware_id(),
				mVersionModel.getPlatform(), mDevId, mVersionModel.getAlias(), mVersionModel.getRole_level(),
				mVersionModel.getDisplay_version());
	}

	/**
	 * 加载并显示 摄像机版本信息
	 */
	private void loadCameraVersionInfo(CheckUpdateResult camearresult) {
		// Saves one VersionModel for each stored device whose id equals the reply's. The
		// newer-version fields are copied only when the reply has data.
		for (DeviceModel deviceInfo2 : info) {
			if (deviceInfo2.getDev_id().equals(camearresult.getDevId())) {
				VersionModel verModel = new VersionModel();
				verModel.setDev_id(camearresult.getDevId());
				verModel.setPlatform(camearresult.getPlatform());
				verModel.setAlias(camearresult.getiAlias());
				verModel.setRole_level(camearresult.getiRoleLevel());
				verModel.setSoftware_id(camearresult.getiSoftwareId());
				verModel.setSvn_version(camearresult.getiSvnVersion());
				verModel.setVersion(camearresult.getVersion());
				if (camearresult.getData() != null) {
					LogUtil.d(TAG, "device new version:true");
					verModel.setVersion_name(camearresult.getData().getVersionName());
					verModel.setDownload_url(camearresult.getData().getDownloadUrl());
					verModel.setFlag(camearresult.getData().getFlag());
					verModel.setBug_repair(camearresult.getData().getBugRepair());
					verModel.setNote(camearresult.getData().getNote());
					verModel.setMd5(camearresult.getData().getMd5());
					verModel.setPromulgrator(camearresult.getData().getPromulgrator());
					verModel.setRelease_time(camearresult.getData().getReleaseTime());
					verModel.setModify_time(camearresult.getData().getModifyTime());
					verModel.setDisabled(camearresult.getData().getDisabled());
					verModel.setDisplay_version(camearresult.getData().getDisplayVersion());

					// When the reply carries no current version, the new display version is stored
					// in its place.
					if(TextUtils.isEmpty(verModel.getVersion())) {
						verModel.setVersion(camearresult.getData().getDisplayVersion());
					}
					LogUtil.d(TAG, "device new version:model" + verModel.toString());
				}
				mDbManager.insertOrUpdateVersionInfo(verModel);
			}
		}

		// svn 依赖服务端的返回
		mSvnVersion = camearresult.getData().getSvnVersion();
		
		// Uses the same keys initContent reads, so initUpdateParamater fills md5, downloadUrl and
		// note the same way on both paths.
		Bundle bundle = new Bundle();
		bundle.putString("dev_id", mDevId);
		bundle.putInt("level", mRole);
		bundle.putString("note", camearresult.getData().getNote());
		bundle.putString("download_url", camearresult.getData().getDownloadUrl());
		bundle.putInt("svn_version", mSvnVersion);
		bundle.putString("md5", camearresult.getData().getMd5());
		
		// 初始化升级版本的参数
		initUpdateParamater(bundle);
		updateUI();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For 3015 and 3027 the page goes on only when responseMsgAndShowError(msg, true,
			// false) returns true, and otherwise it dismisses the dialog and closes. Other codes
			// skip that check here.
			int what = msg.what;
			// 版本查询的回复出错时关闭页面
			if ((what != 3027 && what != 3015) || responseMsgAndShowError(msg, true, false)) {
				if (what == 1023) {
					dismissDialog();
					// Only an OK storage reply sends the upgrade request, with the target svn
					// version plus the md5 and download url from initUpdateParamater. The reply
					// comes back as what 3023.
					if (responseMsgAndShowError(msg, true)) {
						if (msg.obj instanceof GetDeviceStoreInfoResult) {
							GetDeviceStoreInfoResult mGetDeviceStoreInfoResult = (GetDeviceStoreInfoResult) msg.obj;
							if (mGetDeviceStoreInfoResult.isOK()) {
								showDialog(getString(R.string.device_version_request_update));
								mAccountManager.updateFirmwareVersion(mToken, mVersionModel.getDev_id(), downloadUrl,
										mSvnVersion, md5);
							}
						}
					}

				} else if (what == 3015) {
					CheckCameraFirmwareResult camearresult = (CheckCameraFirmwareResult) msg.obj;
					if (camearresult != null && "0".equals(camearresult.getResultCode())) {
						loadVersionCheckInfo(camearresult);
					}
				} else if (what == 3027) {
					CheckUpdateResult camearresult = (CheckUpdateResult) msg.obj;
					// A failed or empty update check is treated as the camera being current. The
					// device's new-version flag is cleared and the page closes.
					if (camearresult != null && camearresult.isOK() && camearresult.getData() != null) {
						loadCameraVersionInfo(camearresult);
						dismissDialog();

					} else {
						MySharedPreference.getInstance().setBooleanValue(
								"flag_device_have_new_version" + mDevId, false);
						showMessage(getString(R.string.software_version_new));
						finish();
					}
				} else if (what == 3023) {
					ResponseResult responseResult = (ResponseResult) msg.obj;
					if (responseResult != null && responseResult.isOK()) {
						// On success the model's svn version is remembered per device and the
						// upgrade flag is set, which blocks a repeated submit in onClick. A
						// background CheckCameraIsUpgradTask then follows the upgrade while the
						// progress page opens and this activity finishes.
						MySharedPreference.getInstance().setIntValue(
								"flag_last_version" + mVersionModel.getDev_id(),
								mVersionModel.getSvn_version());
						MySharedPreference.getInstance().setBooleanValue(
								"flag_device_upgrade_now" + mVersionModel.getDev_id(), true);
						mToken = MySharedPreference.getInstance().getStringValue("user_login_token");
						TaskExecutor.startTask(new CheckCameraIsUpgradTask(mVersionModel, mToken));

						// 再跳转到另一个界面
						Bundle bundler = new Bundle();
						bundler.putString("dev_id", mDevId);
						bundler.putInt("level", mRole);
						pageManager.startLayer3Page(UpdateFirmwareVersionPage1.class, bundler);
						getActivity().finish();

					} else {
						// 设置为没升级
						MySharedPreference.getInstance().setBooleanValue(
								"flag_device_upgrade_now" + mVersionModel.getDev_id(), false);
						// Clearing the flag first lets the user press submit again after this
						// failure dialog.
						mCustomDialog.show2(2, getString(R.string.upgrade_fail));
					}
					dismissDialog();
				}
			} else {
				dismissDialog();
				finish();
			}
		}
	};

}
