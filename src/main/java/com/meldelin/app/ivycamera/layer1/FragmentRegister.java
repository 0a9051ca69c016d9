/*
 * Runs the sign-up page, where the user picks phone or email mode from two tabs, asks for a
 * verification code in phone mode, and submits the account and a hashed password through
 * accountManager. The account manager is built with handler, so every server reply comes back as a
 * Message there, and handler then resets or starts the countdown or moves to the next page. A
 * 60-second countdown on btnVerify is rebuilt from timestamps saved in MySharedPreference under
 * "register_sms" plus the account. "register_mobile" holds the account that last asked for a code,
 * so the text watcher resumes a countdown only for that account.
 */
package com.meldelin.app.ivycamera.layer1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.LoginResult;
import com.meldelin.app.ivycamera.entity.task.UpdateUserProfileServiceTask;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.ThreadUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.util.Date;

public class FragmentRegister extends CustomFragment {
	private Button btnVerify;
	private Button btnCommit;
	private EditText etName;
	private EditText etVerify;
	private EditText etPwd;
	private EditText etPwd2;
	private ViewGroup root;
	/**
	 * The countdown currently shown on btnVerify; each new countdown replaces this reference, and
	 * onDestroy cancels whichever one it holds.
	 */
	private TimeCount timeCount;
	/**
	 * Set through setEventListener; onStop and onDestroy check it for null, but handler calls
	 * jump2Success without a check, so it must be set before a registration reply arrives.
	 */
	private RegisterEventListener listener;
	private IAccountManager accountManager;

	/**
	 * Read once in initUI; each tab underline is drawn half this width so the two tabs split the
	 * screen.
	 */
	private int screenWidth;
	private TextView tv_reg_cellphone;
	private TextView tv_reg_email;
	/**
	 * Row holding the code input, visible in phone mode and gone in email mode.
	 */
	private ViewGroup check_code;

	/**
	 * Host callbacks: onStop forwards to onPause, onDestroy forwards to destory, and a successful
	 * registration reply calls jump2Success.
	 */
	public interface RegisterEventListener {

		void destory();

		void onPause();

		void jump2Success(boolean flag, boolean isEmail, String userAccount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.regist_page, container,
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
		// Passing handler means the account manager's results are delivered to
		// handler.handleMessage instead of being returned here.
		accountManager = ManagerFactory.createAccountManager(handler);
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
			listener.destory();
		}
		// The countdown is cancelled here so its ticks stop writing to btnVerify.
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

	public void setEventListener(RegisterEventListener l) {
		this.listener = l;
	}

	/**
	 * Only works after onCreateView, because etVerify is assigned in initUI.
	 */
	public void setMsmCode(String code) {
		etVerify.setText(code);
	}

	private void initUI(ViewGroup root) {
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		this.tv_reg_cellphone = (TextView) root.findViewById(R.id.tv_reg_cellphone);
		this.tv_reg_email = (TextView) root.findViewById(R.id.tv_reg_email);
		this.tv_reg_cellphone.setOnClickListener(this);
		this.tv_reg_email.setOnClickListener(this);

		this.check_code = (ViewGroup) root.findViewById(R.id.ll_check_code);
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

		// A stored value of 10 or less is replaced by now minus 100 s, which is outside the 60 s
		// window, so it reads as no countdown running.
		if (MySharedPreference.getInstance().getLongValue("register_sms") <= 10) {
			MySharedPreference.getInstance().setLongValue("register_sms",
					new Date().getTime() - 100 * 1000);
		}

		// Runs onClick for the phone tab, so the page opens in phone mode with every field
		// cleared.
		tv_reg_cellphone.performClick();//设置默认选择


		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String account = etName.getText().toString().trim();
				// For an account containing "@", the countdown resumes only if it was the last
				// account to ask and its code is under 60 s old.
				if (account.contains("@")) {
					if (account.equals(MySharedPreference.getInstance()
							.getStringValue("register_mobile"))
							&& new Date().getTime() < MySharedPreference
									.getInstance().getLongValue(
											"register_sms" + account)
									+ (60 * 1000)) {
						// Remaining time is 60000 minus the elapsed ms, so a code asked for 25 s
						// ago gives a 35000 ms countdown.
						timeCount = new TimeCount(
								60 * 1000
										- (new Date().getTime() - MySharedPreference
												.getInstance().getLongValue(
														"register_sms"
																+ account)),
								1000);
						timeCount.start();
					}
				} else if (account.length() == 11) {
					if (timeCount != null) {
						timeCount.cancel();
						timeCount.onFinish();
					}
					if (account.length() == 11
							&& etName
									.getText()
									.toString()
									.trim()
									.equals(MySharedPreference
											.getInstance()
											.getStringValue("register_mobile"))) {// 上次获取验证码的号码一致，根据时间设置倒计时
						if (new Date().getTime() < MySharedPreference
								.getInstance().getLongValue(
										"register_sms" + account)
								+ (60 * 1000)) {
							timeCount = new TimeCount(
									60 * 1000
											- (new Date().getTime() - MySharedPreference
													.getInstance()
													.getLongValue(
															"register_sms"
																	+ account)),
									1000);
							timeCount.start();
						}
					} else {
						// A number other than the last one asked for gets its timestamp set 100 s
						// back, so its code button is usable at once.
						MySharedPreference.getInstance().setLongValue(
								"register_sms" + account,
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

	@Override
	public void onClick(View v) {

		// All four fields are read on every click, including tab clicks, where the values go
		// unused.
		final String name = etName.getText().toString().trim();
		final String msmCode = etVerify.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		final String pwd2 = etPwd2.getText().toString().trim();

		switch (v.getId()) {
			case R.id.tv_reg_cellphone://手机号


				// Selected tab gets a 6-px high underline and the other a 1-px line, both half the
				// screen wide.
				check_code.setVisibility(View.VISIBLE);//显示验证码

				Drawable drawable = getResources().getDrawable(R.drawable.bg_reg_choose);
				drawable.setBounds(0, 0, screenWidth/2, 6);
				Drawable selectDdrawable = getResources().getDrawable(R.drawable.bg_reg_choose_pre);
				selectDdrawable.setBounds(0, 0, screenWidth/2, 1);

				tv_reg_cellphone.setCompoundDrawables(null, null, null, drawable);
				tv_reg_cellphone.setTextColor(Color.parseColor("#16a6f9"));
				tv_reg_email.setCompoundDrawables(null, null, null, selectDdrawable);
				tv_reg_email.setTextColor(Color.parseColor("#9d9d9d"));

				// Clearing the name fires the text watcher with empty text, which matches neither
				// of its branches.
				etName.setText("");
				etName.setHint(R.string.input_phone);
				etVerify.setText("");
				etPwd.setText("");
				etPwd2.setText("");
				// Commit reads this flag to pick which checks to run and passes it to
				// registerUser.
				isEmailRegister = false;

				break;
			case R.id.tv_reg_email://邮箱

				check_code.setVisibility(View.GONE);
				Drawable drawable2 = getResources().getDrawable(R.drawable.bg_reg_choose);
				drawable2.setBounds(0, 0, screenWidth/2, 6);
				Drawable selectDdrawable2 = getResources().getDrawable(R.drawable.bg_reg_choose_pre);
				selectDdrawable2.setBounds(0, 0, screenWidth/2, 1);
				tv_reg_cellphone.setCompoundDrawables(null, null, null, selectDdrawable2);
				tv_reg_cellphone.setTextColor(Color.parseColor("#9d9d9d"));
				tv_reg_email.setCompoundDrawables(null, null, null, drawable2);
				tv_reg_email.setTextColor(Color.parseColor("#16a6f9"));

				etName.setText("");
				etName.setHint(R.string.input_email);
				etVerify.setText("");
				etPwd.setText("");
				etPwd2.setText("");
				isEmailRegister = true;
				break;
			case R.id.registerBtnMsmCode:
				// The account is saved as "register_mobile" before any check, so even rejected
				// input becomes the last account that asked.
				MySharedPreference.getInstance().setStringValue(
						"register_mobile", name);
				if (TextUtils.isEmpty(name)) {
					showMessage(getString(R.string.input_effective_account));
				} else if (!ManagerFactory.createVerifyManager().isCellphone(name)) {
					showMessage(getString(R.string.phone_format_error));
					return;
				} else if (new Date().getTime() > MySharedPreference
						.getInstance().getLongValue("register_sms" + name)
						+ (60 * 1000)) {
					showDialog(getString(R.string.get_sms_code));

					if (name.contains("@")) {
						accountManager.getEmailRegisterSms(name);
					} else {
						accountManager.getRegisterSmsCode(name);
					}

					hideKeyBoard();
				} else {
					timeCount = new TimeCount(60 * 1000
							- (new Date().getTime() - MySharedPreference
									.getInstance().getLongValue(
											"register_sms" + name)), 1000);
					timeCount.start();
				}
				break;
			case R.id.registerBtnCommit:
			{

				// Email mode checks only the name and both passwords, while phone mode also
				// requires the code; both send the password through DigestUtils.encryptPassword
				// with "cloud".
				if (isEmailRegister) {
					if(checkEdit(name, pwd, pwd2)){
						showDialog(getString(R.string.registering));
						accountManager.registerUser(
								name,
								DigestUtils.encryptPassword(pwd, "cloud"),
								msmCode,isEmailRegister);//注册
						hideKeyBoard();
					}
				}else {
					if(checkEdit(name, msmCode, pwd, pwd2)){
						showDialog(getString(R.string.registering));
						accountManager.registerUser(
								name,
								DigestUtils.encryptPassword(pwd, "cloud"),
								msmCode,isEmailRegister);//注册
						hideKeyBoard();
					}
				}
			}
			break;
		}

	}

	/**
	 * Set to true on a successful registration and passed to jump2Success.
	 */
	boolean flag = false;
	boolean isEmailRegister = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A reply that arrives after the page was left only closes the wait dialog.
			if (!isAdded()) {
				dismissDialog();
				return;
			}
			// A reply that responseMsgAndShowError does not accept sets this account's timestamp
			// 100 s back and resets the button, so the user can ask for a new code at once.
			if (!responseMsgAndShowError(msg, true)) {
				MySharedPreference.getInstance().setLongValue(
						"register_sms" + etName.getText().toString().trim(),
						new Date().getTime() - 100 * 1000);
				if (timeCount != null) {
					timeCount.onFinish();
					timeCount.cancel();
				}
				return;
			}
			int cmd = msg.what;
			// Saves the current time as this account's timestamp and starts a full 60 s countdown;
			// later watcher and click checks measure against this time.
			if (3039 == cmd) {
				if (!btnVerify.isEnabled()) {
					btnVerify.setEnabled(true);
				}
				dismissDialog();
				MySharedPreference.getInstance().setLongValue(
						"register_sms" + etName.getText().toString().trim(),
						new Date().getTime());

				timeCount = new TimeCount(60 * 1000, 1000);
				timeCount.start();
			} else if (3041 == cmd) {
				if (msg.obj instanceof ResponseResult) {
					ResponseResult rs = (ResponseResult) msg.obj;
					if (rs.isOK()) {
						// In email mode the account goes to jump2Success; in phone mode an empty
						// string is passed.
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStack();
						}
						flag = true;
						MySharedPreference.getInstance().setStringValue("account", etName.getText().toString().trim());
						if (isEmailRegister){
							listener.jump2Success(flag, isEmailRegister, etName.getText().toString().trim());
						}else {
							listener.jump2Success(flag, isEmailRegister, "");
						}


					}
				}
				dismissDialog();
			} else if (3033 == cmd) {
				// An OK LoginResult starts the profile update on ThreadUtil, stores the account,
				// updates the login status and opens the home page; a failed one pops the back
				// stack.
				if (msg.obj instanceof LoginResult) {
					LoginResult lr = (LoginResult) msg.obj;
					if (lr.isOK()) {
						showMessage(getString(R.string.login_success));
						ThreadUtil.getInstance().execute(new UpdateUserProfileServiceTask(lr.getToken(), null));
						   MySharedPreference.getInstance().setStringValue("account", etName.getText().toString().trim());
						String phone = etName.getText().toString().trim();
						updateLoginStatus(lr, phone);
						gotoHomePage();
					} else {
						showMessage(getString(R.string.login_failed));
						if (getFragmentManager().getBackStackEntryCount() > 0) {
							getFragmentManager().popBackStack();
						}

					}
				}
			}

		}
	};

	/**
	 * CountDownTimer that makes btnVerify unclickable and shows the remaining seconds; onFinish
	 * restores the label, and other code also calls it directly to reset the button at once.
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
			// Integer division drops the fraction, so 34999 ms shows as 34.
			btnVerify.setText(millisUntilFinished / 1000
					+ getString(R.string.second));

		}
	}

}
