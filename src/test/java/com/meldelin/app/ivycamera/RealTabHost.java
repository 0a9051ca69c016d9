package com.meldelin.app.ivycamera;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default TabHost shadow keeps tabs in a list of its own and builds no tab views;
 * these replace it and its TabSpec shadow with nothing, so the framework's own TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for the default shadow of TabSpec, which keeps the indicator to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
