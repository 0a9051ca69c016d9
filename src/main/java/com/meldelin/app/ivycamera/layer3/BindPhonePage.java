/*
 * Lets the user bind a new phone number to the account, or replace the current one, using an SMS
 * verification code. onClick checks the input and either asks accountManager for a code or submits
 * the bind. The manager, created in initContent with this page's handler, reports back through
 * handler messages. The handler starts a 60-second resend cooldown, which is persisted in
 * MySharedPreference under "bind_sms" plus the phone number. On success it saves the number into
 * GlobalConstants account info and opens BindEmailSuccessPage. initContent must run before any
 * click, since it creates the views, the manager and the dialog.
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

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

import java.util.Date;

public class BindPhonePage extends NavigationPage implements
		View.OnClickListener {

	private Button bindMsmCodeBtn;

	private Button bindCommitBtn;

	private EditText phoneNumberEt;
	private EditText bindEtVerifyEt;
	private IAccountManager accountManager;
	private CustomDialog mCustomDialog;
	private TimeCount timeCount;
	/**
	 * Filled only from the OLD_PHONE and OLD_CODE intent extras; a non-null oldPhone switches the
	 * commit from bindPhone to updatePhone.
	 */
	private String oldPhone, oldCode;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running countdown so its callbacks stop writing to bindMsmCodeBtn once the
		// page is destroyed.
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

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 10320601 is passed to responseMsgAndShowError and is handled again in each case
			// below. When the call returns false, the cooldown is reset instead.
			if (!responseMsgAndShowError(msg, true,
					new String[] { "10320601" })) {
				// onFinish is called directly to restore the button label and clickability before
				// the timer is cancelled. Stepping back 100000 ms, which is more than the 60000 ms
				// window, makes the check in onClick pass on the next click.
				if (timeCount != null) {
					timeCount.onFinish();
					timeCount.cancel();
				}
				// Back-date the last send time so a new code can be requested right away
				MySharedPreference.getInstance().setLongValue(
						"bind_sms" + phoneNumberEt.getText().toString().trim(),
						new Date().getTime() - 100000L);
				return;
			}
			ResponseResult result;
			switch (msg.what) {
			// Cases 3071 and 3075 do the same thing. Success stores the trimmed number and hands
			// off to the success page with KEY "phone". Failure clears both fields and shows
			// either the rebind dialog or bind_fail.
			case 3071:
				dismissDialog();
				if (msg.obj instanceof ResponseResult) {
					result = (ResponseResult) msg.obj;
					if (result.isOK()) {
						GlobalConstants.getAccountInfo().setPhoneNumber(
								phoneNumberEt.getText().toString().trim());
						Bundle bund = new Bundle();
						bund.putString("KEY", "phone");
						pageManager.startLayer3Page(BindEmailSuccessPage.class,
								bund);
						finish();
					} else {
						if (("10320601").equals(result.getResultCode())) {
							phoneNumberEt.setText("");
							bindEtVerifyEt.setText("");
							mCustomDialog.show4(2,
									getString(R.string.rebind_email),
									getString(R.string.rebind_phone));
						} else {
							phoneNumberEt.setText("");
							bindEtVerifyEt.setText("");
							showMessage(getString(R.string.bind_fail));
						}
					}
				}
				break;
			// Reply to the SMS code request. Only success records the send time and starts the
			// countdown; a failure other than 10320601 leaves the fields and the button as they
			// are.
			case 3067:
				dismissDialog();
				if (msg.obj instanceof ResponseResult) {
					result = (ResponseResult) msg.obj;
					if (result.isOK()) {
						if (!bindMsmCodeBtn.isEnabled()) {
							bindMsmCodeBtn.setEnabled(true);
						}
						// Uses the same key that onClick reads, so the cooldown applies to each
						// phone number separately.
						MySharedPreference.getInstance().setLongValue(
								"bind_sms"
										+ phoneNumberEt.getText().toString()
												.trim(), new Date().getTime());
						// 60 seconds ticking once per second, matching the 60000 ms window checked
						// in onClick.
						timeCount = new TimeCount(
								60000L, 1000);
						timeCount.start();
					} else {
						if (("10320601").equals(result.getResultCode())) {
							phoneNumberEt.setText("");
							bindEtVerifyEt.setText("");
							mCustomDialog.show4(2,
									getString(R.string.rebind_email),
									getString(R.string.rebind_phone));
						}
					}
				}
				break;

			case 3075:
				dismissDialog();
				if (msg.obj instanceof ResponseResult) {
					result = (ResponseResult) msg.obj;
					if (result.isOK()) {
						GlobalConstants.getAccountInfo().setPhoneNumber(
								phoneNumberEt.getText().toString().trim());
						Bundle bund = new Bundle();
						bund.putString("KEY", "phone");
						pageManager.startLayer3Page(BindEmailSuccessPage.class,
								bund);
						finish();
					} else {
						if (("10320601").equals(result.getResultCode())) {
							phoneNumberEt.setText("");
							bindEtVerifyEt.setText("");
							mCustomDialog.show4(2,
									getString(R.string.rebind_email),
									getString(R.string.rebind_phone));
						} else {
							phoneNumberEt.setText("");
							bindEtVerifyEt.setText("");
							showMessage(getString(R.string.bind_fail));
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
	public void initContent() {
		super.initContent();
		setContentView(R.layout.bind_phone_page);
		setTitle(getString(R.string.bind_phone));
		accountManager = ManagerFactory.createAccountManager(handler);

		Bundle bund = getIntentBundle();
		if (bund != null) {
			oldPhone = bund.getString("OLD_PHONE");
			oldCode = bund.getString("OLD_CODE");
		}

		phoneNumberEt = (EditText) findViewById(R.id.phonenumber);
		phoneNumberEt.setHint(getString(R.string.input_phone));
		bindEtVerifyEt = (EditText) findViewById(R.id.bindEtVerify);
		bindMsmCodeBtn = (Button) findViewById(R.id.bindBtnMsmCode);
		bindCommitBtn = (Button) findViewById(R.id.bindBtnCommit);

		bindMsmCodeBtn.setOnClickListener(this);
		bindCommitBtn.setOnClickListener(this);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}

		});

		// show4 in this file always uses id 2, and this listener only dismisses the dialog for
		// that id.
		mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int id, boolean ok) {
				switch (id) {
				case 2:
					mCustomDialog.dismiss();
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, even when only the phone is needed.
		String phone = phoneNumberEt.getText().toString().trim();
		String msmCode = bindEtVerifyEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bindBtnMsmCode:
			if (TextUtils.isEmpty(phone)) {
				showMessage(getString(R.string.input_phone));
			} else if (!ManagerFactory.createVerifyManager().isCellphone(phone)) {
				showMessage(getString(R.string.phone_format_errors));
			} else if (phone.equals(GlobalConstants.getAccountInfo()
					.getPhoneNumber())) {
				showMessage(getString(R.string.rebind_phone));
			} else {
				// Example: a code sent at time T and a click at T+45000 gives 45000 < 60000, so
				// the else branch runs and resumes the countdown with 60000 - 45000 = 15000 ms.
				// With no stored value, the sum is compared against the read default.
				if (new Date().getTime() > (MySharedPreference.getInstance()
						.getLongValue("bind_sms" + phone) + 60000L)) {
					showDialog(getString(R.string.get_sms_code));
					accountManager.getNewBindPhoneSmsCode(phone);
					hideKeyBoard();
				} else {
					// Resume the countdown for the remaining wait time
					timeCount = new TimeCount(
							60000L
									- (new Date().getTime() - MySharedPreference
											.getInstance().getLongValue(
													"bind_sms" + phone)), 1000);
					timeCount.start();
				}
			}
			break;
		case R.id.bindBtnCommit:
			if (checkEdit(phone, msmCode)) {
				showDialog(getString(R.string.loading));
				// oldPhone and oldCode come from the intent bundle read in initContent.
				if (oldPhone == null) {
					accountManager.bindPhone(phone, msmCode);
				} else {
					accountManager.updatePhone(phone, msmCode, oldPhone, oldCode);
				}
			}
			break;
		}
	}

	/**
	 * Returns true only if the phone is non-empty, passes VerifyAccountTool.isCellphone and the
	 * code is non-empty. Otherwise it shows a message for the first check that fails.
	 */
	public boolean checkEdit(String phone, String verify) {
		boolean ok = false;
		if (TextUtils.isEmpty(phone)) {
			showMessage(getString(R.string.input_phone));
		} else if (!VerifyAccountTool.isCellphone(phone)) {
			showMessage(R.string.phone_format_errors);
		} else if (TextUtils.isEmpty(verify)) {
			showMessage(R.string.sms_code_text);
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * Drives the resend button's label and clickability while the cooldown runs.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bindMsmCodeBtn.setText(getString(R.string.get_sms_code));
			bindMsmCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bindMsmCodeBtn.setClickable(false);
			// Integer division drops the fraction, so 59500 ms remaining shows as 59.
			bindMsmCodeBtn.setText(millisUntilFinished / 1000
					+ getString(R.string.second));
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public boolean onBackKey() {
		return super.onBackKey();
	}
}
