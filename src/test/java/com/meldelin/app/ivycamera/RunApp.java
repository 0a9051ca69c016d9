package com.meldelin.app.ivycamera;

import android.app.Activity;

import com.tw.norvimex.NorviMexAgentV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.CameraFiles;
import standin.CameraLan;
import standin.CameraP2P;

/**
 * The run command (README): starts the stand-ins (the cloud through TestApp, and a camera's LAN,
 * P2P and file-server sides on 127.0.0.1), then the app as Android would under Robolectric; prints
 * the page that shows and its texts, and writes target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		String devId = "run0001devid0000000000000000001";
		CameraLan lan = CameraLan.start(TestApp.cloud(), devId);
		CameraP2P.start(TestApp.cloud());
		NorviMexAgentV2.devicePort = CameraFiles.start(TestApp.cloud(), devId).port();
		System.out.println("Cloud stand-in: " + TestApp.cloud().url() + ", camera " + devId
				+ " on UDP/TCP " + lan.udpPort() + ", P2P " + System.getProperty("iotc.standin")
				+ ", files " + NorviMexAgentV2.devicePort);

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
