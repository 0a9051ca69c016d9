package com.meldelin.app.ivycamera;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host part for code that waits on its own threads: SystemClock.sleep sleeps for real, as on a
 * device (Robolectric only moves its clock on, so a retry loop with a timeout runs out at once and
 * polling threads race the main looper's clock ahead). On the main thread the clock also moves on.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
		}
		AppHost.sleep(millis);
	}
}
