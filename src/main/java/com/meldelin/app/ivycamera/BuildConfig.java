package com.meldelin.app.ivycamera;

public final class BuildConfig {

	public final static boolean DEBUG = true;

}
