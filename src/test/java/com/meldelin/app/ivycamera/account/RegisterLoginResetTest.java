package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.util.DebugConfigPage;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountApi;

/** Jobs 1 to 3: register, log in, reset a forgotten password; the forms' checks and the login's error answers. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginResetTest {

	private static Activity openRegister() {
		Activity a = AppHost.start();
		assertEquals(Ui.string(R.string.register), Ui.text(a, R.id.login_register));
		Ui.click(a, R.id.login_register);
		AppHost.until(() -> a.findViewById(R.id.tv_reg_cellphone) != null, "register form");
		return a;
	}

	private static void fillPasswords(Activity a, String pwd, String pwd2) {
		Ui.type(a, R.id.registerEtPwd, pwd);
		Ui.type(a, R.id.registerEtPwd2, pwd2);
	}

	@Test
	public void registerByPhoneWithSmsCodeThenLogIn() {
		Activity a = openRegister();
		Ui.type(a, R.id.registerEtName, "13900000001");
		Ui.click(a, R.id.registerBtnMsmCode);
		AppHost.until(() -> Ui.code("registration:13900000001") != null, "SMS code");
		AppHost.until(() -> Ui.text(a, R.id.registerBtnMsmCode).endsWith("Second"), "countdown");
		assertTrue(Ui.text(a, R.id.registerBtnMsmCode).matches("\\d+ Second"));
		Ui.type(a, R.id.registerEtVerify, Ui.code("registration:13900000001"));
		fillPasswords(a, "abc123", "abc123");
		Ui.click(a, R.id.registerBtnCommit);
		AppHost.until(() -> a.findViewById(R.id.btn_start_app) != null, "success page");
		assertEquals(View.GONE, a.findViewById(R.id.tv_hint_active).getVisibility());

		Ui.click(a, R.id.btn_start_app);
		AppHost.until(() -> a.findViewById(R.id.login_login) != null, "login form");
		assertEquals("13900000001", Ui.text(a, R.id.login_name));
		Activity home = AppHost.login(a, "13900000001", "abc123");
		assertNotNull(home);
	}

	@Test
	public void registerByEmailNeedsTheActivationLinkBeforeLogin() {
		Activity a = openRegister();
		Ui.click(a, R.id.tv_reg_email);
		assertEquals(View.GONE, a.findViewById(R.id.ll_check_code).getVisibility());
		Ui.type(a, R.id.registerEtName, "new@mail.example");
		fillPasswords(a, "pass99", "pass99");
		Ui.click(a, R.id.registerBtnCommit);
		AppHost.until(() -> a.findViewById(R.id.tv_hint_active) != null, "success page");
		assertEquals(Ui.string(R.string.email_success_register, "new@mail.example"), Ui.text(a, R.id.tv_hint_active));

		Ui.click(a, R.id.btn_start_app);
		AppHost.until(() -> a.findViewById(R.id.login_login) != null, "login form");
		Ui.type(a, R.id.login_pwd, "pass99");
		Ui.click(a, R.id.login_login);
		AppHost.until(() -> Ui.dialog() != null && Ui.dialog().isShowing()
				&& Ui.shows(Ui.dialog(), Ui.string(R.string.promot_email_active)), "activation dialog");

		assertTrue(AccountApi.followEmailLink(TestApp.cloud(), "registration", "new@mail.example"));
		AppHost.login(a, "new@mail.example", "pass99");
	}

	@Test
	public void registerFormChecksAnswerAsTheCodeDoes() {
		AppHost.account("13900000009", null, null, "abc123");
		Activity a = openRegister();
		Ui.type(a, R.id.registerEtName, "12345");
		Ui.click(a, R.id.registerBtnMsmCode);
		Ui.awaitToast(Ui.string(R.string.phone_format_error));
		Ui.type(a, R.id.registerEtName, "13900000009");
		Ui.click(a, R.id.registerBtnMsmCode);
		Ui.awaitToast("already registered");

		Ui.type(a, R.id.registerEtName, "13900000008");
		fillPasswords(a, "abc123", "abc123");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.sms_code_text));
		Ui.type(a, R.id.registerEtVerify, "000000");
		fillPasswords(a, "abc123", "abc124");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.et_pwd));
		fillPasswords(a, "abcdef", "abcdef");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.pwd_format_error));
		fillPasswords(a, "ab12", "ab12");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.pwd_format_error));
		fillPasswords(a, "abc123", "abc123");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast("verification code wrong");

		Ui.click(a, R.id.tv_reg_email);
		Ui.type(a, R.id.registerEtName, "not-an-email@");
		fillPasswords(a, "abc123", "abc123");
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.email_format_error));
	}

	@Test
	public void logInByPhoneEmailAndUserNameStoresTheToken() {
		AppHost.account("13900000011", "both@mail.example", "alice", "abc123");
		for (String name : new String[]{"13900000011", "both@mail.example", "alice"}) {
			Activity home = AppHost.login(AppHost.start(), name, "abc123");
			assertEquals(home.getClass(), com.meldelin.app.ivycamera.MainActivity.class);
			String token = MySharedPreference.getInstance().getStringValue("user_login_token");
			assertNotNull(Ui.state().byToken(token));
			assertEquals(name, MySharedPreference.getInstance().getStringValue("account"));
		}
		assertEquals(com.meldelin.app.ivycamera.entity.AccountInfo.LOGIN_WAY_USERNAME,
				MySharedPreference.getInstance().getIntValue("login_way"));
	}

	@Test
	public void logInByAnEmailWithAPlusSign() {
		AppHost.account(null, "a+b@mail.example", null, "abc123");
		AppHost.login(AppHost.start(), "a+b@mail.example", "abc123");
	}

	@Test
	public void loginAnswersEmptyFieldsAndAWrongPassword() {
		AppHost.account("13900000012", null, null, "abc123");
		Activity a = AppHost.start();
		Ui.type(a, R.id.login_name, "");
		Ui.click(a, R.id.login_login);
		Ui.awaitToast(Ui.string(R.string.input_account));
		Ui.type(a, R.id.login_name, "13900000012");
		Ui.click(a, R.id.login_login);
		Ui.awaitToast(Ui.string(R.string.input_password_frist));
		Ui.type(a, R.id.login_pwd, "abc999");
		Ui.click(a, R.id.login_login);
		// Only 0 and 10320102 reach the handler's own branch; other codes show the cloud's message.
		Ui.awaitToast("account or password is incorrect");
		AppHost.settle(a);
		assertEquals(null, com.meldelin.app.ivycamera.AppHost.follow(a));
		assertEquals(LoginPage.class, AppHost.page(a).getClass());
		assertEquals("", MySharedPreference.getInstance().getStringValue("user_login_token"));
	}

	@Test
	public void theShownPasswordStaysATextInputForTheKeyboard() {
		Activity a = AppHost.start();
		Ui.type(a, R.id.login_pwd, "abc123");
		Ui.click(a, R.id.ib_clear_pwd);
		EditorInfo keyboard = new EditorInfo();
		((EditText) a.findViewById(R.id.login_pwd)).onCreateInputConnection(keyboard);
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
	}

	private static Activity openReset() {
		Activity a = AppHost.start();
		assertEquals(Ui.string(R.string.forget_password), Ui.text(a, R.id.login_forget));
		Ui.click(a, R.id.login_forget);
		AppHost.until(() -> a.findViewById(R.id.registerEtVerify) != null, "reset form");
		return a;
	}

	private static void reset(Activity a, String name, String codeKey, String pwd) {
		Ui.type(a, R.id.registerEtName, name);
		Ui.click(a, R.id.registerBtnMsmCode);
		AppHost.until(() -> Ui.code(codeKey) != null, "code");
		Ui.type(a, R.id.registerEtVerify, Ui.code(codeKey));
		fillPasswords(a, pwd, pwd);
		Ui.click(a, R.id.registerBtnCommit);
		Ui.awaitToast(Ui.string(R.string.revise_success));
		AppHost.until(() -> a.findViewById(R.id.login_login) != null, "login form");
	}

	@Test
	public void resetByPhoneAndByEmailThenLogInWithTheNewPassword() {
		AppHost.account("13900000021", null, null, "abc123");
		AppHost.account(null, "forgot@mail.example", null, "abc123");
		Activity a = openReset();
		reset(a, "13900000021", "forgetpwd:13900000021", "new456");
		AppHost.login(a, "13900000021", "new456");

		a = openReset();
		reset(a, "forgot@mail.example", "forgetpwd:forgot@mail.example", "new789");
		AppHost.login(a, "forgot@mail.example", "new789");
	}

	@Test
	public void aResetReplyArrivingAfterBackWasPressedIsIgnored() {
		AppHost.account("13900000032", null, null, "abc123");
		Activity a = openReset();
		Ui.type(a, R.id.registerEtName, "13900000032");
		Ui.click(a, R.id.registerBtnMsmCode);
		AppHost.until(() -> Ui.text(a, R.id.registerBtnMsmCode).endsWith("Second"), "countdown");
		AppHost.idle(61000);
		Ui.type(a, R.id.registerEtVerify, Ui.code("forgetpwd:13900000032"));
		fillPasswords(a, "new456", "new456");
		Fragment page = a.getFragmentManager().findFragmentById(R.id.contentLayout);
		// After the countdown the user submits and presses Back at once: the page is gone before the reply is handled.
		a.findViewById(R.id.registerBtnCommit).performClick();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.getFragmentManager().executePendingTransactions();
		assertNull(page.getActivity());
		AppHost.settle(a);
		AppHost.login(a, "13900000032", "new456");
	}

	@Test
	public void aResetPageRestoredAfterRecreationStopsItsCountdownWhenLeft() {
		AppHost.account("13900000031", null, null, "abc123");
		Activity a = openReset();
		Ui.type(a, R.id.registerEtName, "13900000031");
		Ui.click(a, R.id.registerBtnMsmCode);
		AppHost.until(() -> Ui.text(a, R.id.registerBtnMsmCode).endsWith("Second"), "countdown");
		// Recreated as on a rotation: the restored page resumes the countdown, and LoginPage gives it no listener.
		a.recreate();
		AppHost.idle(0);
		// Leaving the app destroys it; its countdown must not tick on, detached, to the end.
		AppHost.start();
		AppHost.sleep(200);
		AppHost.idle(61000);
	}

	@Test
	public void debugConfigPageReloadsTheServerAndSavesLogSettings() {
		Activity a = AppHost.start();
		Ui.type(a, R.id.login_name, "");
		Ui.type(a, R.id.login_pwd, "ifconfig");
		Ui.click(a, R.id.login_login);
		Activity debug = AppHost.next(a);
		assertEquals(DebugConfigPage.class, AppHost.page(debug).getClass());
		assertEquals(TestApp.cloud().url(), Ui.text(debug, R.id.debug_et_server_info));
		try {
			// The user's pick of "Hongkong_server" (calling the listener: Robolectric's layout passes
			// would report a setSelection again later, after the address was set back).
			Spinner server = (Spinner) debug.findViewById(R.id.debug_spin_server);
			server.getOnItemSelectedListener().onItemSelected(server, null, 4, 4);
			assertEquals("https://203.0.113.12:4443", Ui.text(debug, R.id.debug_et_server_info));
			assertEquals("Hongkong_server", MySharedPreference.getInstance().getStringValue("server_type"));
			assertEquals("203.0.113.12", MySharedPreference.getInstance().getStringValue("server_ip"));
		} finally {
			// Back to the stand-in, as TestApp set it, before anything is sent.
			MySharedPreference.getInstance().setStringValue("server_protocol", "http");
			MySharedPreference.getInstance().setStringValue("server_ip", "127.0.0.1");
			MySharedPreference.getInstance().setIntValue("server_port", TestApp.cloud().port());
			RequestAddress.getInstance().reloadServeconfig("define");
		}
		((CheckBox) debug.findViewById(R.id.debug_check_log_write)).setChecked(true);
		assertEquals("1", MySharedPreference.getInstance().getStringValue("log_enable_write"));
		((CheckBox) debug.findViewById(R.id.debug_check_log_write)).setChecked(false);
		Ui.type(debug, R.id.debug_et_log_file_size, "5");
		Ui.click(debug, R.id.debug_btn_ok);
		Ui.awaitToast("Save success.");
		assertEquals(5, MySharedPreference.getInstance().getIntValue("max_log_file_size"));
		assertEquals(5 * 1024 * 1024, LogUtil.MAX_LOG_FILE_SIZE);
		assertEquals("0", MySharedPreference.getInstance().getStringValue("log_enable_write"));
	}
}
