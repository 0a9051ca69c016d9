/*
 * Lets the user change the account password. onClick reads the three fields and validates the new
 * password pair with check. If the pair passes, it sends three things to the account manager: the
 * stored login token, the old password hashed by DigestUtils.encryptPassword with the fixed
 * "cloud" argument, and the new password as typed. The manager answers through handler, which on a
 * successful 3005 reply saves the hashed new password under "userPwd" and finishes the page.
 * updateNetData handles the same outcome for the "updatepwd" path and goes back through
 * clickBackBtn instead.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.creative.library.util.RegularExpressionUtil;

/**
 * 修改密码的UI业务页面
 */
public class UpdatePasswordPage extends NavigationPage implements
		View.OnClickListener {
	/**
	 * New password, entered twice: firstPwd is the entry and secondPwd is the confirmation that
	 * check compares against it.
	 */
	private EditText firstPwd;
	private EditText secondPwd;
	private EditText oldPwd;
	private Button btOk;
	/**
	 * Created in initUI and bound to handler, so it stays null until initContent has run, and its
	 * replies arrive as Messages on handler.
	 */
	private IAccountManager accountManager;

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	// 初始化主体内容
	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(getString(R.string.forget_password));
		ViewGroup registGroup = (ViewGroup) mLayoutInflater.inflate(
				R.layout.update_password_page, mContentLayout);
		initUI(registGroup);
	}

	// 初始化UI控件
	private void initUI(ViewGroup registgroup) {
		firstPwd = (EditText) registgroup.findViewById(R.id.first_pwd);
		secondPwd = (EditText) registgroup.findViewById(R.id.second_pwd);
		oldPwd = (EditText) registgroup.findViewById(R.id.old_pwd);

		firstPwd.setTypeface(Typeface.DEFAULT);// 修改文本框字体类型
		secondPwd.setTypeface(Typeface.DEFAULT);
		oldPwd.setTypeface(Typeface.DEFAULT);

		btOk = (Button) registgroup.findViewById(R.id.bt_ok);
		btOk.setOnClickListener(this);
		accountManager = ManagerFactory.createAccountManager(handler);
		// The back arrow gets its own listener because onClick below only reacts to bt_ok.
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// The dialog is shown before validation, so a failed check has to dismiss it again in
			// the else branch.
			showDialog(getString(R.string.submitting));// 显示提交状态框
			String oldpwd = oldPwd.getText().toString();
			String pwd = firstPwd.getText().toString();
			String secPwd = secondPwd.getText().toString();
			String tokenString = MySharedPreference.getInstance()
					.getStringValue("user_login_token");

			if(oldpwd == null){
				oldpwd = "000000";
			}
			// Only the old password is hashed here; the new one is passed to updatePassword as
			// typed.
			if (check(pwd, secPwd)) {
				accountManager.updatePassword(tokenString,
						DigestUtils.encryptPassword(oldpwd,
								"cloud"), pwd);
			} else {
				dismissDialog();
			}
			break;
		default:
			break;
		}
	}

	// 检测界面显示内容是否合法
	public boolean check(String pwd, String secPwd) {
		// Rules are tested in order, and only the first failing one shows its message: empty
		// entry, empty confirmation, mismatch, then format. The format rule needs both strings to
		// pass RegularExpressionUtil.checkStringContainDigitAndLetter and to be 6 to 16 characters
		// long, so "ab12c" (5 characters) fails on length.
		boolean flag = true;
		if (TextUtils.isEmpty(pwd)) {
			showMessage(getString(R.string.input_password));
			flag = false;

		} else if (TextUtils.isEmpty(secPwd)) {
			showMessage(getString(R.string.sure_password));
			flag = false;

		} else if (!pwd.equals(secPwd)) {
			showMessage(getString(R.string.input_not_same));
			flag = false;
		} else if (!RegularExpressionUtil
				.checkStringContainDigitAndLetter(secPwd)
				|| !RegularExpressionUtil
						.checkStringContainDigitAndLetter(pwd)
				|| secPwd.length() < 6 || secPwd.length() > 16
				|| pwd.length() < 6 || pwd.length() > 16) {
			showMessage(R.string.pwd_format_error);
			flag = false;
		}
		return flag;
	}

	// 检测旧的密码是否正确
	private boolean checkUserPwd(String pwd, String userPwd) {
		// Returns true only when pwd is non-empty and its "cloud" hash equals userPwd; each other
		// outcome shows a message and returns false.
		boolean result = false;
		if (TextUtils.isEmpty(pwd)) {
			showMessage(getString(R.string.old_pwd_hit));
		} else if (!DigestUtils.encryptPassword(pwd, "cloud")
				.equals(userPwd)) {
			showMessage(getString(R.string.pwd_wrong));
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void updateNetData(NetData obj) {
		// A reply that does not belong to the "updatepwd" request is reported to the user as a
		// failed change.
		if (isUpdateNetData("updatepwd")) {
			if (obj.getResult()) {
				MySharedPreference.getInstance().setStringValue(
						"userPwd", DigestUtils.encryptPassword(firstPwd.getText().toString()
								.trim(), "cloud"));// 保存输入的修改后的新密码
				dismissDialog();
				Toast.makeText(mContext, getString(R.string.revise_success),
						Toast.LENGTH_SHORT).show();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Returns only after the hashed new password has been stored and the success toast
				// shown.
				clickBackBtn();
			} else {
				dismissDialog();
				showMessage(getString(R.string.revise_fail));

			}
		} else {
			dismissDialog();
			showMessage(getString(R.string.revise_fail));
		}
	}

	// 修改密码的接口回调
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When responseMsgAndShowError rejects the message, the only action is dismissing the
			// dialog.
			if (responseMsgAndShowError(msg)) {
				boolean isOK = false;
				// Only code 3005 is processed. For any other code isOK stays false and the page
				// stays open.
				if (3005 == msg.what) {

					Object obj = msg.obj;

					if (obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult) obj;
						if (result.isOK()) {
							MySharedPreference.getInstance().setStringValue(
									"userPwd",
									DigestUtils.encryptPassword(firstPwd
											.getText().toString().trim(),
											"cloud"));
							isOK = true;
						} else {
							showMessage(getString(R.string.revise_fail));
						}
					}
					dismissDialog();

				}
				if (isOK) {
					finish();
				}
			} else {
				dismissDialog();
			}

		}
	};
}
