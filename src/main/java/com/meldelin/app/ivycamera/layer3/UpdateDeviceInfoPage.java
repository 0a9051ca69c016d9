/*
 * Lets the user rename a device's alias. initContent fills the field from the alias, or from a
 * name derived from the device id. The Done key and the OK button share one validation path in
 * onClick, and a valid name goes to updateDeviceAlias. responseMessage handles the reply: on
 * success it returns the new name to the caller, broadcasts a device-list change and leaves the
 * page.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceResult;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.StringUtil;

public class UpdateDeviceInfoPage extends BaseDevicePage implements TextView.OnEditorActionListener {

	private EditText txtAlias;
	private ImageView clearName;

	@Override
	protected boolean responseMessage(Message msg) {
		// Only replies with what 1005 that pass responseMsgAndShowError are handled here. Every
		// message returns true.
		if (responseMsgAndShowError(msg) && 1005 == msg.what) {
			Object obj = msg.obj;
			if (obj instanceof UpdateDeviceResult) {
				UpdateDeviceResult result = (UpdateDeviceResult) obj;
				// Inside this branch msgText is always revise_fail. Success shows no message; it
				// returns the trimmed alias under "data" with RESULT_OK, then calls onBackKey.
				if (!result.isOK()) {
					final String msgText = result.isOK() ? getString(R.string.revise_success) : getString(R.string.revise_fail);
					showMessage(msgText);
				}
				if (result.isOK()) {
					Intent data = new Intent();
					String newTitle = txtAlias.getText().toString().trim();
					data.putExtra("data", newTitle);
					setResult(Activity.RESULT_OK, data);
					getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
					onBackKey();
				}
			}
			// The dialog from onClick is dismissed for every handled 1005 reply, even when obj is
			// not an UpdateDeviceResult.
			dismissDialog();
		}
		return true;
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_update_device_info);

		final View root = findViewById(R.id.layout_update_device);
		final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
			}
		});

		setTitle(getString(R.string.update_device_label));

		// With no deviceInfo, only a message is shown, and txtAlias, clearName and the click
		// listeners stay unset.
		if (deviceInfo == null) {
			showMessage(getString(R.string.no_data_please_retry));
		} else {
			txtAlias = (EditText) findViewById(R.id.et_device_alias);
			// The text is set before the watcher is added, so the clear icon keeps its layout
			// visibility until the first edit.
			txtAlias.setText(TextUtils.isEmpty(deviceInfo.getAlias()) ? ActivityUtil.getDeviceName(deviceInfo.getDev_id()) : deviceInfo.getAlias());
			txtAlias.setOnEditorActionListener(this);

			txtAlias.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() <= 0) {
						clearName.setVisibility(View.GONE);
					} else {
						clearName.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			findViewById(R.id.btn_ok).setOnClickListener(this);
			clearName = (ImageView) findViewById(R.id.img_clear);
			clearName.setOnClickListener(this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is consumed, and it clicks the OK button so the same checks apply.
		final boolean consumed = EditorInfo.IME_ACTION_DONE == actionId;
		if (consumed) {
			findViewById(R.id.btn_ok).performClick();
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_ok == v.getId()) {
			final String newTitle = txtAlias.getText().toString().trim();
			// Checks run in order: empty, same as the current alias, emoji. The first failing
			// check shows its message and nothing is sent.
			if (TextUtils.isEmpty(newTitle)) {
				showMessage(getString(R.string.nickname_empty));
			}
			else if (newTitle.equals(deviceInfo.getAlias())) {
				showMessage(getString(R.string.input_nickname_repeat));
			} else if (StringUtil.isEmojiString(newTitle)) {
				/***
				 * 过滤掉特殊字符,禁止输入表情等
				 * **/
				showMessage(getString(R.string.input_illegal));
			}
			else {
				showDialog(getString(R.string.submitting));
				getDeviceManager().updateDeviceAlias(deviceInfo.getDev_id(), newTitle);
			}
		} else if(R.id.img_clear == v.getId()){
			// Clearing the editable fires the watcher, which hides the clear icon.
			txtAlias.getEditableText().clear();
		}else {
			super.onClick(v);
		}
	}

}
