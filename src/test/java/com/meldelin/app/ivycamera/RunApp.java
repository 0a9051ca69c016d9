package com.meldelin.app.ivycamera;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The run command (README): starts the app as Android would under Robolectric, prints the page
 * that shows and its texts, and writes target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Activity main = AppHost.launch();
		System.out.println("Page shown: " + AppHost.page(main).getClass().getName());
		for (String text : AppHost.texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File("target/screen.png");
		AppHost.screenshot(main, png);
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
