/*
 * Runs the password-reset page: the user enters a phone or email account, asks for a code, then
 * submits the code with a new hashed password through accountManager. The account manager is built
 * with handler, so replies arrive there, and handler stamps the code time, starts the countdown or
 * leaves the page. The 60-second code countdown uses the same scheme as registration, with
 * timestamps in MySharedPreference under "reset_sms" plus the account. "reset_mobile" marks the
 * last account that asked, so the watcher resumes a countdown only for that account.
 */
package com.meldelin.app.ivycamera.layer1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.MyApplication;

import java.util.Date;

public class FragmentReset extends CustomFragment {
	private Button btnVerify;
	private Button btnCommit;
	private EditText etName;
	private EditText etVerify;
	private EditText etPwd;
	private EditText etPwd2;
	private ViewGroup root;
	private TimeCount timeCount;
	/**
	 * Optional; it is only called after a null check, from onStop and onDestroy.
	 */
	private ResetEventListener listener;
	private IAccountManager accountManager;

	public interface ResetEventListener {

		void destroy();

		void onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Made before the layout is inflated; handler is the only channel for its replies.
		accountManager = ManagerFactory.createAccountManager(handler);
		root = (ViewGroup) inflater.inflate(R.layout.reset_page, container,
				false);
		final InputMethodManager imm = (InputMethodManager) MyApplication
				.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

			}
		});
		initUI(root);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		if (listener != null) {
			listener.onPause();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listener != null) {
			listener.destroy();
		}

		// The countdown is cancelled, so its ticks stop writing to btnVerify.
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

	public void setEventListener(ResetEventListener l) {
		this.listener = l;
	}

	private void initUI(ViewGroup root) {
		etName = (EditText) root.findViewById(R.id.registerEtName);
		etVerify = (EditText) root.findViewById(R.id.registerEtVerify);
		etPwd = (EditText) root.findViewById(R.id.registerEtPwd);
		etPwd2 = (EditText) root.findViewById(R.id.registerEtPwd2);
		btnVerify = (Button) root.findViewById(R.id.registerBtnMsmCode);
		btnCommit = (Button) root.findViewById(R.id.registerBtnCommit);
		etPwd.setTypeface(Typeface.DEFAULT);
		etPwd2.setTypeface(Typeface.DEFAULT);
		btnVerify.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		// A stored value of 10 or less becomes now minus 100 s, outside the 60 s window, so no
		// countdown shows.
		if (MySharedPreference.getInstance().getLongValue("reset_sms") <= 10) {
			MySharedPreference.getInstance().setLongValue("reset_sms",
					new Date().getTime() - 100 * 1000);
		}

		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String account = etName.getText().toString().trim();
				// For an account containing "@", the countdown resumes only when it matches
				// "reset_mobile" and its code is less than 60 s old.
				if (account.contains("@")) {
					if (account.equals(MySharedPreference.getInstance()
							.getStringValue("reset_mobile"))
							&& new Date().getTime() < MySharedPreference
									.getInstance().getLongValue(
											"reset_sms" + account)
									+ (60 * 1000)) {
						// E.g. a code asked for 10 s ago leaves 60000 - 10000 = 50000 ms.
						timeCount = new TimeCount(
								60 * 1000
										- (new Date().getTime() - MySharedPreference
												.getInstance().getLongValue(
														"reset_sms" + account)),
								1000);
						timeCount.start();
					}
				} else if (account.length() == 11) {
					if (timeCount != null) {
						timeCount.cancel();
						timeCount.onFinish();
					}
					if (account.length() == 11
							&& account.equals(MySharedPreference.getInstance()
									.getStringValue("reset_mobile"))) {// 上次获取验证码的号码一致，根据时间设置倒计时
						if (new Date().getTime() < MySharedPreference
								.getInstance().getLongValue(
										"reset_sms" + account)
								+ (60 * 1000)) {
							timeCount = new TimeCount(
									60 * 1000
											- (new Date().getTime() - MySharedPreference
													.getInstance()
													.getLongValue(
															"reset_sms"
																	+ account)),
									1000);
							timeCount.start();
						}
					} else {
						// A number that was not the last to ask gets its timestamp moved 100 s
						// back, so its button is free at once.
						MySharedPreference.getInstance().setLongValue(
								"reset_sms" + account,
								new Date().getTime() - 100 * 1000);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Must not be called before onCreateView, which assigns etVerify.
	 */
	public void setMsmCode(String code) {
		etVerify.setText(code);
	}

	@Override
	public void onClick(View v) {

		final String name = etName.getText().toString().trim();
		String msmCode = etVerify.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		final String pwd2 = etPwd2.getText().toString().trim();
		switch (v.getId()) {
		case R.id.registerBtnMsmCode:
			// Saved before validation, so rejected input also becomes the last account that asked.
			MySharedPreference.getInstance().setStringValue("reset_mobile",
					name);
			if (TextUtils.isEmpty(name)) {
				showMessage(getString(R.string.input_effective_account));
				return;
			} else if (name.contains("@")) {
				if (!VerifyAccountTool.isEmail(name)) {
					showMessage(getString(R.string.phone_format_error));
					return;
				}
			}

			else if (!ManagerFactory.createVerifyManager().isCellphone(name)) {
				showMessage(getString(R.string.phone_format_error));
				return;
			}

			// Over 60 s since the stored time sends a new request for either kind of account;
			// otherwise the remaining time is shown, e.g. 45 s elapsed gives a 15 s countdown.
			if (new Date().getTime() > MySharedPreference.getInstance()
					.getLongValue("reset_sms" + name) + (60 * 1000)) {
				showDialog(getString(R.string.get_sms_code));

				accountManager.getFindPwdSmsCode(name);

				hideKeyBoard();
			} else {
				timeCount = new TimeCount(60 * 1000
						- (new Date().getTime() - MySharedPreference
								.getInstance().getLongValue(
										"reset_sms" + name)), 1000);
				timeCount.start();
			}
			break;
		case R.id.registerBtnCommit:
			// All four values must pass checkAccout; the password is sent through
			// DigestUtils.encryptPassword with "cloud".
			if (checkAccout(name, msmCode, pwd, pwd2)) {
				showDialog(getString(R.string.submitting));
				accountManager.resetUserPwd(
						name,
						DigestUtils.encryptPassword(pwd, "cloud"),
						msmCode);
				hideKeyBoard();

			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the page was left only closes the wait dialog.
			if (!isAdded()) {
				dismissDialog();
				return;
			}
			// A reply that responseMsgAndShowError does not accept resets the button and moves
			// this account's timestamp 100 s back, so a new code can be asked for at once.
			if (!responseMsgAndShowError(msg, true)) {
				if (timeCount != null) {
					timeCount.onFinish();
					timeCount.cancel();
				}
				MySharedPreference.getInstance().setLongValue(
						"reset_sms" + etName.getText().toString().trim(),
						new Date().getTime() - 100 * 1000);
				return;
			}
			int cmd = msg.what;
			// Saves now as the account's timestamp and starts a full 60 s countdown that later
			// checks measure from.
			if (3037 == cmd) {
				if (!btnVerify.isEnabled()) {
					btnVerify.setEnabled(true);
				}
				dismissDialog();

				MySharedPreference.getInstance().setLongValue(
						"reset_sms" + etName.getText().toString().trim(),
						new Date().getTime());
				timeCount = new TimeCount(60 * 1000, 1000);
				timeCount.start();
			} else if (3043 == cmd) {
				dismissDialog();
				if (msg.obj != null && msg.obj instanceof ResponseResult) {
					ResponseResult rs = (ResponseResult) msg.obj;
					if (rs.isOK()) {
						showMessage(getString(R.string.revise_success));
					}
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						try {
							getFragmentManager().popBackStack();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	};

	/**
	 * Same countdown as registration: each tick makes btnVerify unclickable and shows the seconds
	 * left, and onFinish restores the label; it is also called directly to reset the button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVerify.setText(getString(R.string.get_sms_code));
			btnVerify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnVerify.setClickable(false);
			// Integer division, so 9999 ms shows as 9.
			btnVerify.setText(millisUntilFinished / 1000
					+ getString(R.string.second));

		}
	}

}
