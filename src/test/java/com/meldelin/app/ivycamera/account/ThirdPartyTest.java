package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.AccountInfo;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer2.UserInfoPage;
import com.meldelin.app.ivycamera.layer3.BindThirdAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.framework.ShareSDK;
import standin.CloudState;

/** Job 4: third-party login and registration (ShareSDK stand-in), binding and unbinding a third account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

	private static String token() {
		return MySharedPreference.getInstance().getStringValue("user_login_token");
	}

	/** From HomePage through the drawer portrait and UserInfoPage's row to BindThirdAccount. */
	private static Activity openBindPage(Activity home) {
		Ui.click(home, R.id.user_portrait);
		Activity info = AppHost.next(home);
		assertEquals(UserInfoPage.class, AppHost.page(info).getClass());
		AppHost.settle(info);
		Ui.click(info, R.id.Bind_others);
		Activity bind = AppHost.next(info);
		assertEquals(BindThirdAccount.class, AppHost.page(bind).getClass());
		return bind;
	}

	private static void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(AppHost.app().getPackageManager()).installPackage(wx);
	}

	@Test
	public void qqLoginRegistersTheNewUserThenLogsIn() {
		ShareSDK.setUser("QQ", "qq-open-1", "Qin", null);
		Activity a = AppHost.start();
		Ui.click(a, R.id.btn_login_qq);
		Activity home = AppHost.next(a);
		assertEquals(HomePage.class, AppHost.page(home).getClass());
		CloudState.Account acc = Ui.state().byToken(token());
		assertEquals("qq-open-1", acc.third.get("QQ"));
		assertEquals(acc.id, MySharedPreference.getInstance().getStringValue("account_id"));
		assertEquals(AccountInfo.LOGIN_WAY_THIRD, MySharedPreference.getInstance().getIntValue("login_way"));
		// The cloud has no profile for the new account, so the platform's nick name is used.
		AppHost.until(() -> "Qin".equals(MySharedPreference.getInstance().getStringValue("nickname")), "nickname");
	}

	@Test
	public void weChatWithoutItsAppInstalledAsksToInstallIt() {
		ShareSDK.setUser("Wechat", "wx-open-0", "Wei", null);
		Activity a = AppHost.start();
		Ui.click(a, R.id.btn_login_Wechat);
		Ui.awaitToast(Ui.string(R.string.install_weixin));
	}

	@Test
	public void bindThenUnbindWeChat() {
		CloudState.Account acc = AppHost.account("13700000001", null, null, "abc123");
		installWeChat();
		ShareSDK.setUser("Wechat", "wx-open-1", "Wei", null);
		Activity bind = openBindPage(AppHost.login(AppHost.start(), "13700000001", "abc123"));
		assertEquals(Ui.string(R.string.add_link_account), Ui.text(bind, R.id.btn_bind_wechat));

		Ui.click(bind, R.id.btn_bind_wechat);
		AppHost.until(() -> Ui.string(R.string.ubind_link_account).equals(Ui.text(bind, R.id.btn_bind_wechat)), "linked");
		assertEquals("wx-open-1", acc.third.get("WeChat"));

		Ui.click(bind, R.id.btn_bind_wechat);
		Ui.dialog().findViewById(R.id.ok).performClick();
		AppHost.until(() -> Ui.string(R.string.add_link_account).equals(Ui.text(bind, R.id.btn_bind_wechat)), "unlinked");
		assertEquals(null, acc.third.get("WeChat"));
	}

	@Test
	public void unbindingTheOnlyWayToLogInIsRefused() {
		ShareSDK.setUser("QQ", "qq-open-2", "Qiu", null);
		Activity a = AppHost.start();
		Ui.click(a, R.id.btn_login_qq);
		Activity bind = openBindPage(AppHost.next(a));
		AppHost.until(() -> Ui.string(R.string.ubind_link_account).equals(Ui.text(bind, R.id.btn_bind_qq)), "QQ shown linked");
		Ui.click(bind, R.id.btn_bind_qq);
		Ui.dialog().findViewById(R.id.ok).performClick();
		Ui.awaitToast(Ui.string(R.string.third_unbind_tip));
		assertEquals(Ui.string(R.string.ubind_link_account), Ui.text(bind, R.id.btn_bind_qq));
		assertEquals("qq-open-2", Ui.state().byToken(token()).third.get("QQ"));
	}
}
