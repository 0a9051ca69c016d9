package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile download that a login starts, when the cloud fails (HTTP 500): the app stays up,
 * shows the network error, and the login still reaches HomePage. Its own class (JVM): the cloud's
 * profile endpoint is replaced for good.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileErrorTest {

	@Test
	public void aFailedProfileRequestAfterLoginIsNoCrash() {
		TestApp.cloud().on("GET", "/olivia/profile.json", r -> {
			throw new IllegalStateException("profile store down");
		});
		AppHost.account("13400000001", null, null, "abc123");
		Activity home = AppHost.login(AppHost.start(), "13400000001", "abc123");
		AppHost.settle(home);
		assertEquals(null, MySharedPreference.getInstance().getStringValue("nickname"));
		Ui.click(home, R.id.user_portrait);
		AppHost.next(home);
		Ui.awaitToast(Ui.string(R.string.volley_return_code_server_error));
	}
}
