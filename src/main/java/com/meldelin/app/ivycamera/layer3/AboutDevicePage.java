package com.meldelin.app.ivycamera.layer3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.qrcode.GenerateQRCodeActivity;

/**
 * Information about one camera (extras "dev_id" and "level"): its name, id and firmware version,
 * the version from the local DB or else from the cloud (3015, then stored), and rows that open the
 * camera's QR code and its Wi-Fi state.
 */
public class AboutDevicePage extends NavigationPage {

	private LocalDBManagerImpl mDbManager;
	private TextView mVersionView;
	private String mDevId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3015 && responseMsgAndShowError(msg)) {
				CheckCameraFirmwareResult result = (CheckCameraFirmwareResult) msg.obj;
				VersionModel model = new VersionModel();
				model.setDev_id(mDevId);
				model.setVersion(result.getVersion());
				model.setPlatform(result.getPlatform());
				model.setSoftware_id(result.getSoftware_id());
				model.setSvn_version(result.getSvn_version());
				mDbManager.insertOrUpdateVersionInfo(model);
				showVersion(model);
			}
		}
	};

	@Override
	public void initContent() {
		super.initContent();
		setTitle(getString(R.string.information));
		ViewGroup group = setContentView(R.layout.about_device_page);
		Bundle bundle = getIntentBundle();
		mDevId = bundle.getString("dev_id");
		mDbManager = new LocalDBManagerImpl();

		String name = null;
		for (DeviceInfo device : mDbManager.getDeviceList()) {
			if (device.getDev_id().equals(mDevId)) {
				name = device.getAlias();
			}
		}
		((TextView) group.findViewById(R.id.tv_device_name))
				.setText(TextUtils.isEmpty(name) ? ActivityUtil.getDeviceName(mDevId) : name);
		((TextView) group.findViewById(R.id.tv_device_id)).setText(getString(R.string.device_id, mDevId));

		mVersionView = (TextView) group.findViewById(R.id.tv_device_version);
		VersionModel model = mDbManager.getVersionModel(mDevId);
		if (model != null) {
			showVersion(model);
		} else {
			String token = MySharedPreference.getInstance().getStringValue("user_login_token");
			ManagerFactory.createAccountManager(handler).getCameraVersion(mDevId, token, "", bundle.getInt("level"));
		}

		group.findViewById(R.id.camera_two_dimen_code).setOnClickListener(this);
		group.findViewById(R.id.wireless_state).setOnClickListener(this);
	}

	/**
	 * Shows the version, or the display version when the version is empty.
	 */
	private void showVersion(VersionModel model) {
		String version = model.getVersion();
		if (TextUtils.isEmpty(version)) {
			version = model.getDisplay_version();
		}
		mVersionView.setText(TextUtils.isEmpty(version) ? "" : version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_two_dimen_code:
			// The payload a phone scans to add this camera: "devid:<id>,type:00010002".
			Intent intent = new Intent(mContext, GenerateQRCodeActivity.class);
			intent.putExtra(GenerateQRCodeActivity.REQUEST_TARGET_DATA, "devid:" + mDevId + ",type:00010002");
			intent.putExtra(GenerateQRCodeActivity.REQUEST_NEED_OUTPUT_FILE, true);
			intent.putExtra(GenerateQRCodeActivity.MIDDLE_TITLE_SHOW_TEXT, getString(R.string.two_dimen_code));
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.wireless_state:
			Bundle bundle = new Bundle();
			bundle.putString("dev_id", mDevId);
			pageManager.startLayer3Page(WirelessStatePage.class, bundle);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
