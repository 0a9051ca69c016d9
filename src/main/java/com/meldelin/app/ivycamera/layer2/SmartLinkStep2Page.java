/*
 * Runs step two of camera setup, where the user confirms the Wi-Fi network and types its password.
 * initContent builds the form, prefills the SSID from WifiUtils and registers a receiver that
 * refreshes it on connectivity changes; onDestroy unregisters it. Next looks up the stored bind
 * way for the device id received from step one. It then either passes SSID, password, cipher type,
 * id and bind way to SmartLinkStep3Page, or shows a dialog that sends the user back.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.MyApplication;

import java.util.List;

public class SmartLinkStep2Page extends NavigationPage {

	private EditText mEditTextSsid;
	private EditText mEditTextPwd;
	private ImageButton mClearInput;
	private boolean mShowPwd = false;
	/**
	 * Refills the SSID field with the current network and clears the password whenever
	 * connectivity changes. It is registered at the end of initContent and unregistered in
	 * onDestroy, so the two must stay paired.
	 */
	private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				String mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
				mEditTextSsid.setText(mCurrentSSID);
				mEditTextPwd.setText("");
			}
		}
	};
	private ViewGroup root;
	public String mDevId;

	@Override
	public void onDestroy() {
		if (networkChangeReceiver != null) {
			getActivity().unregisterReceiver(networkChangeReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void initContent() {
		super.initContent();
		// Inflated without a parent and then added at full size to mContentLayout; tapping any
		// empty area of it hides the soft keyboard.
		root = (ViewGroup) mLayoutInflater.inflate(R.layout.page_smartlink2, null);
		final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
			}
		});
		mContentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mDevId = getIntentBundle().getString("devid");
		tvMiddleTitle.setText(R.string.config_wifi);
		mEditTextSsid = (EditText) root.findViewById(R.id.et_ssid);
		String ssid = WifiUtils.getInstance().getCurrentSSID(mContext);
		mEditTextSsid.setText(ssid);
		mEditTextPwd = (EditText) root.findViewById(R.id.et_pwd);

		SpannableString ss = new SpannableString(getActivity().getResources().getString(R.string.input_password_login));
		// The initial hint is 11sp, converted to pixels by Utils.sp2px. afterTextChanged later
		// rebuilds it at 15dip whenever the password becomes empty.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(Utils.sp2px(getActivity(), 11));
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEditTextPwd.setHint(new SpannableString(ss));
		mEditTextPwd.setTypeface(Typeface.DEFAULT);

		root.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = mEditTextPwd.getText().toString().trim();
				// The SSID sent on is read again from WifiUtils rather than taken from the text
				// field, and the password is trimmed. With no current SSID, only a message is
				// shown.
				String ssid = WifiUtils.getInstance().getCurrentSSID(mContext);
				if (TextUtils.isEmpty(ssid)) {
					showMessage(getString(R.string.wifi_not_connect));
				} else {
					// The bind way is stored per device under "flag_bind_way" plus the id. A value
					// of 0 shows a dialog whose OK closes it and goes back; any other value goes
					// to step three with ssid, pwd, type, devid and bind_way.
					int bindWay = MySharedPreference.getInstance().getIntValue("flag_bind_way"+mDevId);
					if (bindWay != 0) {
						String type = getWifiType(ssid);
						Bundle bundle = new Bundle();
						bundle.putString("ssid", ssid);
						bundle.putString("pwd", pwd);
						bundle.putString("type", type);
						bundle.putString("devid", mDevId);
						bundle.putInt("bind_way", bindWay);
						pageManager.startLayer2Page(SmartLinkStep3Page.class, bundle);
					}else {
						final Dialog dialog = new Dialog(getActivity(), R.style.theme_dialog);
						LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.smart_link_dialog_view, null);
						dialog.setContentView(view);
						Button ok = (Button) view.findViewById(R.id.btn_ok);
						ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.cancel();
								clickBackBtn();
							}
						});
						dialog.show();
					}
				}
			}
		});

		mClearInput = (ImageButton) root.findViewById(R.id.ib_clear_pwd);
		mClearInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles password visibility. The ternaries set mShowPwd to true in the first
				// branch and false in the second, switching between visible-password input with
				// one icon and masked text input with the other.
				if (!mShowPwd) {
					mShowPwd = !mShowPwd ? true : false;
		            mEditTextPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
		            mClearInput.setImageResource(R.drawable.wifi_power_pre);
				} else {
					mShowPwd = !mShowPwd ? true : false;
					mEditTextPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		            mClearInput.setImageResource(R.drawable.pwd_cover);
				}
			}
		});
		mEditTextPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The toggle button is shown only while the trimmed password is non-empty.
				if (mEditTextPwd.getText().toString().trim().length() > 0) {
					mClearInput.setVisibility(View.VISIBLE);
				} else {
					mClearInput.setVisibility(View.GONE);
					SpannableString ss = new SpannableString(getString(R.string.input_password_login)); //定义hint的值
					AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true); //设置字体大小
					ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEditTextPwd.setHint(new SpannedString(ss));
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(networkChangeReceiver, intentFilter);
	}

	/**
	 * Maps the security of the first scan result whose SSID equals mSSID to "wep", "wpa" or
	 * "none". A WEP network yields "wep"; an SSID missing from the scan list, or any other cipher
	 * type, keeps the "wpa" default.
	 */
	public String getWifiType(String mSSID) {
		String typeStr = "wpa";
		List<ScanResult> wifiList = WifiUtils.getInstance().getScanResult();
		for (ScanResult scanResult : wifiList) {
			String resultAP = scanResult.SSID;
			if (resultAP.equals(mSSID)) {
				WifiUtils.WifiCipherType type = WifiUtils.getInstance().getSecurity(scanResult);
				switch (type) {
				case WIFICIPHER_WEP:
					typeStr = "wep";
					break;
				case WIFICIPHER_WPA:
					typeStr = "wpa";
					break;
				case WIFICIPHER_NOPASS:
					typeStr = "none";
					break;
				default:
					typeStr = "wpa";
					break;
				}
				break;
			}
		}
		return typeStr;
	}
}
