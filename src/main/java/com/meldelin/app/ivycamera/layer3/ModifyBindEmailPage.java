/*
 * Verifies the currently bound email with a one-time code before the binding can be changed. The
 * user requests a code, enters it and submits; on success the page opens BindEmailPage when the
 * MODIFY_EMAIL flag is set, or otherwise BindPhonePage with the old phone and code passed on, and
 * then finishes. Code requests are limited to one per 60 seconds per email through a timestamp
 * stored under "bind_sms" plus the email. A CountDownTimer shows the seconds left on the request
 * button. Replies from the account manager arrive on handler, and a failed reply resets the
 * countdown.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

import java.util.Date;

public class ModifyBindEmailPage extends NavigationPage implements
		View.OnClickListener {
	private TextView tvBindedPhone, tvOther;
	private EditText etBindEtVerify;
	private Button btnBindMsmCode, btnBindCommit;

	private String phone, email;
	private boolean isModifyEmail;
	private IAccountManager accountManager;
	private TimeCount timeCount;

	@Override
	public void onDestroy() {
		super.onDestroy();
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				if (timeCount != null) {
					timeCount.cancel();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.bind_phone_modify_page);
		setTitle(getString(R.string.modify_bind_phone));
		// Assumes an intent bundle is present; without one this call throws.
		isModifyEmail = getIntentBundle().getBoolean("MODIFY_EMAIL");
		phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		email = GlobalConstants.getAccountInfo().getEmailAddress();
		accountManager = ManagerFactory.createAccountManager(handler);
		tvBindedPhone = (TextView) findViewById(R.id.phonenumbertv);
		tvBindedPhone.setText(getString(R.string.modify_binded_email) + "("
				+email+ ")");
		
		TextView tvTip1 = (TextView) findViewById(R.id.get_smscode_tip1);
		tvTip1.setText(getString(R.string.modify_binded2));
		TextView tvTip2 = (TextView) findViewById(R.id.get_smscode_tip2);
		tvTip2.setText(getString(R.string.modify_binded3));
		TextView tvTip = (TextView) findViewById(R.id.get_smscode_tip);
		tvTip.setText(getString(R.string.modify_binded5));
		etBindEtVerify = (EditText) findViewById(R.id.bindEtVerify);
		btnBindMsmCode = (Button) findViewById(R.id.bindBtnMsmCode);
		btnBindCommit = (Button) findViewById(R.id.bindBtnCommit);
		btnBindMsmCode.setOnClickListener(this);
		btnBindCommit.setOnClickListener(this);
		LinearLayout linearOther = (LinearLayout) findViewById(R.id.other_linearlayout);
		tvOther = (TextView) findViewById(R.id.othertv);
		// The switch-to-phone option appears only when the account has a phone number; tapping it
		// opens ModifyBindPhonePage with MODIFY_EMAIL set and closes this page.
		if (phone != null) {
			linearOther.setVisibility(View.VISIBLE);
			tvOther.setText(getString(R.string.verify_phone));
			linearOther.setOnClickListener(this);
		} else {
			linearOther.setVisibility(View.GONE);
		}
		backArrow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
	}

	

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// On a failed reply, onFinish resets the button text and the timer is cancelled.
			if (!(responseMsgAndShowError(msg, true))) {
				if (timeCount != null) {
					timeCount.onFinish();
					timeCount.cancel();
				}
				// The stored time is set 100 seconds in the past, so the 60-second check in
				// onClick passes and a new code can be requested at once.
				MySharedPreference.getInstance().setLongValue("bind_sms" + email,
						new Date().getTime() - 100000);
			} else {
				switch (msg.what) {
				case 3081:
					if(!btnBindMsmCode.isEnabled()){
						btnBindMsmCode.setEnabled(true);
					}
					dismissDialog();
					// Records the request time for throttling, then shows a 60-second countdown
					// that ticks each second.
					MySharedPreference.getInstance().setLongValue("bind_sms" + email,
							new Date().getTime());
					timeCount = new TimeCount(60 * 1000, 1000);
					timeCount.start();
					break;
				case 3083:
					dismissDialog();
					if (msg.obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult) msg.obj;
						if (result.isOK()) {
							if (isModifyEmail) {
								//跳转到绑定新邮箱的页面
								Bundle bund = new Bundle();
								// UPDATE_EMAIL tells BindEmailPage to bind a new address instead
								// of a first one.
								bund.putBoolean("UPDATE_EMAIL", true);
								pageManager
								.startLayer3Page(
										BindEmailPage.class, bund);
							} else {
								//跳转到绑定新手机号码的页面
								Bundle bund = new Bundle();
								bund.putString("OLD_PHONE", getIntentBundle()
										.getString("OLD_PHONE"));
								bund.putString("OLD_CODE", getIntentBundle()
										.getString("OLD_CODE"));
								pageManager
										.startLayer3Page(
												BindPhonePage.class, bund);
							}
							finish();
						} else {
							showMessage(getString(R.string.bind_fail));
						}
					}
					break;
				}
			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnBindMsmCode
					.setText(getString(R.string.get_sms_code));
			btnBindMsmCode.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnBindMsmCode.setClickable(false);
			// Whole seconds are shown, for example 34999 ms left displays as 34 followed by the
			// seconds label.
			btnBindMsmCode.setText(millisUntilFinished / 1000
					+ getString(R.string.second));
		}
	}

	@Override
	public void onClick(View v) {
		// The code is read up front but used only by the commit branch.
		String msmCode = etBindEtVerify.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bindBtnMsmCode:
			if (TextUtils.isEmpty(email)) {
				showMessage(getString(R.string.input_email));
			} else if (!VerifyAccountTool.isEmail(email)) {
				showMessage(getString(R.string.email_format_error));
			} else {
				// Sends a request only if more than 60 seconds have passed since the stored time.
				// For example, a click 25 seconds after the last request sends nothing and starts
				// a countdown of 60000 - 25000 = 35000 ms instead.
				if(new Date().getTime() > MySharedPreference.getInstance().getLongValue(
						"bind_sms" + email) + 60 * 1000){
					showDialog(getString(R.string.get_sms_code));
					accountManager.getEmailSmsCode(email);
					hideKeyBoard();
				}else{
					timeCount = new TimeCount(60 * 1000
							- (new Date().getTime() - MySharedPreference.getInstance()
									.getLongValue("bind_sms" + email)), 1000);
					timeCount.start();
				}
				
			}
			break;
		case R.id.bindBtnCommit:
			// checkEdit checks the email again and requires a non-empty code before the code is
			// submitted.
			if (checkEdit(email, msmCode)) {
				showDialog(getString(R.string.loading));
				accountManager.verifyOldEmail(email, msmCode);
				hideKeyBoard();
			}
			break;
		case R.id.other_linearlayout:
			Bundle bund = new Bundle();
			bund.putBoolean("MODIFY_EMAIL", true);
			pageManager
					.startLayer3Page(
							ModifyBindPhonePage.class, bund);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the first failing check's message and returns true only when the email is
	 * present, well-formed and a code was entered.
	 */
	public boolean checkEdit(String email, String verify) {
		boolean pass = false;
		if (TextUtils.isEmpty(email)) {
			showMessage(getString(R.string.input_email));
		} else if (!VerifyAccountTool.isEmail(email)) {
			showMessage(R.string.email_format_error);
		} else if (TextUtils.isEmpty(verify)) {
			showMessage(R.string.sms_code_text);
		} else {
			pass = true;
		}
		return pass;
	}
	
	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}
	@Override
	public boolean onBackKey() {
		return super.onBackKey();
	}
}
