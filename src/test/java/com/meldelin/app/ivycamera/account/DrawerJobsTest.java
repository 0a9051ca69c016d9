package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.layer2.UserAboutPage;
import com.meldelin.app.ivycamera.layer2.UserAgreeLicensePage;
import com.meldelin.app.ivycamera.layer3.AboutUsPage;
import com.meldelin.app.ivycamera.layer3.FeedbackPage;
import com.meldelin.app.ivycamera.layer3.VersionPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 7, 8 and 9, reached from the drawer: log out, feedback, version, about. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

	private static String token() {
		return MySharedPreference.getInstance().getStringValue("user_login_token");
	}

	private static boolean pushRegistered(String token) {
		synchronized (Ui.state()) {
			return Ui.state().push.containsKey(token);
		}
	}

	private static Activity home(String mobile) {
		AppHost.account(mobile, null, null, "abc123");
		return AppHost.login(AppHost.start(), mobile, "abc123");
	}

	private static Activity open(Activity home, int row, Class<?> page) {
		Ui.click(home, row);
		Activity a = AppHost.next(home);
		assertEquals(page, AppHost.page(a).getClass());
		return a;
	}

	@Test
	public void logoutUnregistersPushDeletesTheTokenAndReturnsToLogin() {
		Activity home = home("13600000001");
		String token = token();
		AppHost.runStartedServices();
		AppHost.until(() -> pushRegistered(token), "push registered");

		Activity login = open(home, R.id.drawer_exit, LoginPage.class);
		assertEquals("", token());
		AppHost.runStartedServices();
		AppHost.until(() -> Ui.state().byToken(token) == null, "token deleted");
		assertFalse(pushRegistered(token));
		assertTrue(login.findViewById(R.id.login_login).isShown());
	}

	@Test
	public void feedbackIsSentAndTheBoxCleared() {
		Activity page = open(home("13600000002"), R.id.drawer_feedback, FeedbackPage.class);
		View commit = page.findViewById(R.id.tv_right_title);
		assertFalse(commit.isEnabled());
		Ui.type(page, R.id.et_content, "The list is slow");
		assertTrue(commit.isEnabled());
		assertEquals(Ui.string(R.string.problem_feedback_max_char, 16), Ui.text(page, R.id.tv_max_char));
		commit.performClick();
		Ui.awaitToast(Ui.string(R.string.send_success));
		assertEquals("", Ui.text(page, R.id.et_content));
		assertTrue(Ui.state().feedback.contains("The list is slow"));
	}

	@Test
	public void feedbackRulesAndFailure() {
		Activity page = open(home("13600000003"), R.id.drawer_feedback, FeedbackPage.class);
		View commit = page.findViewById(R.id.tv_right_title);
		Ui.type(page, R.id.et_content, "   ");
		commit.performClick();
		Ui.awaitToast(Ui.string(R.string.no_content));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 31; i++) {
			longText.append("0123456789");
		}
		Ui.type(page, R.id.et_content, longText.toString());
		assertEquals(300, ((EditText) page.findViewById(R.id.et_content)).length());
		assertEquals(Ui.string(R.string.problem_feedback_max_char, 300), Ui.text(page, R.id.tv_max_char));
		synchronized (Ui.state()) {
			Ui.state().tokens.remove(token());
		}
		commit.performClick();
		Ui.awaitToast(Ui.string(R.string.send_fail));
		assertEquals(300, ((EditText) page.findViewById(R.id.et_content)).length());
	}

	@Test
	public void startupCheckFlagsTheNewVersionAndVersionPageShowsItsNote() {
		Ui.state().appVersion = 19;
		AppHost.account("13600000004", null, null, "abc123");
		Activity login = AppHost.start();
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().getBooleanValue("flag_app_have_new_version"), "new-version flag");
		Activity home = AppHost.login(login, "13600000004", "abc123");
		assertEquals(View.VISIBLE, home.findViewById(R.id.list_dot).getVisibility());
		assertEquals("V4.4.4", Ui.text(home, R.id.list_version));

		Activity page = open(home, R.id.drawer_version, VersionPage.class);
		AppHost.until(() -> "Version 19".equals(Ui.text(page, R.id.tv_version_prompt)), "note");
		Ui.click(page, R.id.btn_update_software);
		assertEquals(1, shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void versionRowWithoutANewerVersionSaysItIsTheLatest() {
		Ui.state().appVersion = 0;
		Activity login = AppHost.start();
		AppHost.runStartedServices();
		AppHost.settle(login);
		Activity home = home("13600000005");
		assertEquals(View.GONE, home.findViewById(R.id.list_dot).getVisibility());
		Ui.click(home, R.id.drawer_version);
		Ui.awaitToast(Ui.string(R.string.is_last_new_version));
		assertEquals(null, AppHost.follow(home));
	}

	@Test
	public void aboutOpensTheContactAndLicencePages() {
		Activity about = open(home("13600000006"), R.id.drawer_about, UserAboutPage.class);
		Activity contact = open(about, R.id.rl_connect_us, AboutUsPage.class);
		assertEquals(Ui.string(R.string.app_version) + " 4.4.4", Ui.text(contact, R.id.tv_app_version));
		Activity licence = open(about, R.id.rl_use_agreement, UserAgreeLicensePage.class);
		WebView web = (WebView) licence.findViewById(R.id.wv_content);
		assertEquals(Ui.string(R.string.agreement_url), shadowOf(web).getLastLoadedUrl());
	}
}
