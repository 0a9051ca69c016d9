/*
 * Settings page with three switches kept in MySharedPreference: alarm_push_switch (default true),
 * hardware_quicken_switch (default false) and audio_codec_type (default 2, treated as unset). Each
 * switch is set from its stored value with setChecked(value, false). Its listener writes only when
 * the upload argument is true and the switch id matches. The updatePwd row opens
 * UpdatePasswordPage.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.layer3.UpdatePasswordPage;
import com.meldelin.creative.library.util.LogUtil;

/**
 * 用户设置界面
 * 
 */
public class UserSetPage extends NavigationPage implements View.OnClickListener {
	private static final String TAG = UserSetPage.class.getSimpleName();
	protected RelativeLayout updatePwd;

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.setting);
		ViewGroup registGroup = (ViewGroup) mLayoutInflater.inflate(
				R.layout.user_set_page, mContentLayout);
		initUI(registGroup);
	}

	private void initUI(ViewGroup registgroup) {
		// 操作提醒
		((TextView) registgroup.findViewById(R.id.list_name))
				.setText(R.string.hardware_quicken);

		final CustomSwitch listSwitch2 = (CustomSwitch) registgroup
				.findViewById(R.id.list_switch2);
		// Alarm push counts as on until the user turns it off.
		final boolean alarmswitch = MySharedPreference.getInstance()
				.getBooleanValue("alarm_push_switch", true);
		listSwitch2.setChecked(alarmswitch, false);
		listSwitch2.setOnChangedListener(new CustomSwitch.OnChangedListener() {

			@Override
			public void OnChanged(CustomSwitch customSwitch, boolean checkState,
					boolean upload) {

				// Both branches store checkState; only the message shown differs.
				if (R.id.list_switch2 == customSwitch.getId() && upload) {
					if (checkState) {
						MySharedPreference.getInstance().setBooleanValue(
								"alarm_push_switch", checkState);
						showMessage(getString(R.string.open_alarm_push));
					} else {
						MySharedPreference.getInstance().setBooleanValue(
								"alarm_push_switch", checkState);
						showMessage(getString(R.string.close_alarm_push));
					}
				}

			}
		});

		// 硬件加速
		final CustomSwitch listSwitch = (CustomSwitch) registgroup
				.findViewById(R.id.list_switch);
		listSwitch.setOnChangedListener(new CustomSwitch.OnChangedListener() {

			@Override
			public void OnChanged(CustomSwitch customSwitch, boolean checkState,
					boolean upload) {
				if (R.id.list_switch == customSwitch.getId() && upload) {
					if (checkState) {
						// 硬件加速仅在 Android 4.2 及以上开启
						if (Utils.getSystemVersionInINT() > 16) {
							MySharedPreference.getInstance().setBooleanValue(
									"hardware_quicken_switch", checkState);
							showMessage(getString(R.string.open_hardware_speed));
						} else {
							LogUtil.i(TAG, "android version is less than 4.2");
							showMessage(getString(R.string.unsupport_hardware_quicken));
							// On older systems the switch is turned back off without writing the
							// preference, so the stored value stays as it was.
							customSwitch.setChecked(false, false);
						}
					} else {
						LogUtil.i(TAG, "customSwitch set to unChecked");
						MySharedPreference.getInstance().setBooleanValue(
								"hardware_quicken_switch", checkState);
						showMessage(getString(R.string.close_hardware_speed));
					}
				}
			}
		});
		// 从配置中读取硬件加速初始状态，默认关闭
		boolean isHardQuicken = MySharedPreference.getInstance()
				.getBooleanValue("hardware_quicken_switch", false);
		if (isHardQuicken) {
			listSwitch.setChecked(true, false);
		} else {
			listSwitch.setChecked(false, false);
		}

		updatePwd = (RelativeLayout) registgroup.findViewById(R.id.updatePwd);
		updatePwd.setOnClickListener(this);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
		// This row's switch shares the id list_switch with the hardware row; the two are kept
		// apart only by being looked up from different parents.
		RelativeLayout g726Layout = (RelativeLayout) registgroup
				.findViewById(R.id.tb_g726_enable);
		((TextView) g726Layout.findViewById(R.id.list_name)).setText("G726");
		CustomSwitch g726Switch = (CustomSwitch) g726Layout
				.findViewById(R.id.list_switch);
		g726Switch.setOnChangedListener(new CustomSwitch.OnChangedListener() {

			@Override
			public void OnChanged(CustomSwitch customSwitch, boolean checkState,
					boolean upload) {
				// The id check passes here for the same shared list_switch id.
				if (R.id.list_switch == customSwitch.getId() && upload) {
					if (checkState) {
						// The codec preference is stored as 1 when G726 is on and 0 when it is
						// off.
						MySharedPreference.getInstance().setIntValue(
								"audio_codec_type", 1);
					} else {
						MySharedPreference.getInstance().setIntValue(
								"audio_codec_type", 0);
					}

				}

			}
		});
		// Default 2 marks a value never set: neither branch runs, and the switch keeps its layout
		// state.
		int audioType = MySharedPreference.getInstance().getIntValue(
				"audio_codec_type", 2);
		if (1 == audioType) {
			g726Switch.setChecked(true, false);
		} else if (0 == audioType) {
			g726Switch.setChecked(false, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatePwd:
			pageManager.startLayer3Page(UpdatePasswordPage.class, null);
			break;

		}
	}
}
