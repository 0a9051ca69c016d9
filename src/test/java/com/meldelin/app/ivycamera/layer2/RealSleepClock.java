package com.meldelin.app.ivycamera.layer2;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * SystemClock.sleep as on a device: the thread sleeps. Robolectric's own only moves its clock on,
 * so the app's polling threads (30 ms sleeps while no frame is ready) would race the main looper's
 * clock ahead and fire every delayed message at once. On the main thread the clock also moves on.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		}
		LiveHost.sleep(ms);
	}
}
