package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.meldelin.app.ivycamera.layer1.GuidePage;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer1.LoginPage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.AccountApi;
import standin.CloudState;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** What the system's default handler got: it is in place before the app's first activity saves it. */
	private static final List<Throwable> systemHandlerGot = new ArrayList<Throwable>();
	private static Thread.UncaughtExceptionHandler before;

	@BeforeClass
	public static void setSystemHandler() {
		before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> systemHandlerGot.add(e));
	}

	@AfterClass
	public static void restoreSystemHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseStartButtonLeadsToLogin() {
		Activity main = AppHost.launch();
		assertTrue(main instanceof MainActivity);
		assertEquals(GuidePage.class, AppHost.page(main).getClass());

		((android.support.v4.view.ViewPager) main.findViewById(R.id.vPager)).setCurrentItem(2, false);
		AppHost.idle(400);
		main.findViewById(R.id.startBtn).performClick();
		Activity login = AppHost.follow(main);
		assertEquals(LoginPage.class, AppHost.page(login).getClass());
		assertEquals(false, MySharedPreference.getInstance().getIsFirst());
	}

	@Test
	public void laterLaunchShowsLoginWithoutTokenAndHomeWithOne() {
		MySharedPreference.getInstance().setIsFirst(false);
		assertEquals(LoginPage.class, AppHost.page(AppHost.launch()).getClass());

		CloudState.Account a = AccountApi.addAccount(TestApp.cloud(), "13800000001", null, null, "h");
		MySharedPreference.getInstance().setStringValue("user_login_token", AccountApi.issueToken(TestApp.cloud(), a));
		assertEquals(HomePage.class, AppHost.page(AppHost.launch()).getClass());
	}

	@Test
	public void anUncaughtExceptionOnTheMainThreadReachesTheSystemHandler() {
		AppHost.launch();
		Thread main = Looper.getMainLooper().getThread();
		RuntimeException boom = new RuntimeException("boom");
		main.getUncaughtExceptionHandler().uncaughtException(main, boom);
		assertTrue(systemHandlerGot.contains(boom));
	}
}
