package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldelin.app.ivycamera.layer3.AboutDevicePage;
import com.meldelin.app.ivycamera.layer3.WirelessStatePage;
import com.meldelin.app.ivycamera.util.qrcode.GenerateQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import standin.CloudState;
import standin.DeviceState;

/** Jobs 2 and 6: the camera's information page, its Wi-Fi state and its QR code. */
@RunWith(RobolectricTestRunner.class)
public class AboutDeviceTest {

	private static Activity about() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		DeviceState.Camera cam = CameraFlow.addCamera(owner, "Door", true);
		cam.ssid = "home-net";
		cam.rssi = 80;
		return open(CameraFlow.openSettings(), R.id.camera_version);
	}

	private static String decode(int w, int h, int[] argb) throws Exception {
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)))).getText();
	}

	@Test
	public void informationRowShowsTheCameraAndOpensItsWifiState() {
		Activity about = about();
		assertEquals(AboutDevicePage.class, AppHost.page(about).getClass());
		assertEquals(CameraFlow.dev, about.getIntent().getStringExtra("dev_id"));
		assertEquals(1, about.getIntent().getIntExtra("level", 0));
		List<String> texts = AppHost.texts(about.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Door") && texts.contains("1.0.0")
				&& texts.contains(AppHost.app().getString(R.string.device_id, CameraFlow.dev)));

		Activity wifi = open(about, R.id.wireless_state);
		assertEquals(WirelessStatePage.class, AppHost.page(wifi).getClass());
		texts = AppHost.texts(wifi.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("home-net") && texts.contains(CameraFlow.camera().mac) && texts.contains("72Mbps"));
	}

	@Test
	public void qrCodeRowDrawsTheCamerasCodeAndWritesItToAFile() throws Exception {
		Activity qr = open(about(), R.id.camera_two_dimen_code);
		assertEquals(GenerateQRCodeActivity.class, qr.getClass());
		String payload = "devid:" + CameraFlow.dev + ",type:00010002";

		Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
		int[] px = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(px, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		assertEquals(payload, decode(shown.getWidth(), shown.getHeight(), px));

		File[] written = new File(qr.getCacheDir(), "need_clear").listFiles();
		assertEquals(1, written.length);
		BufferedImage jpeg = ImageIO.read(written[0]);
		assertEquals(payload, decode(jpeg.getWidth(), jpeg.getHeight(),
				jpeg.getRGB(0, 0, jpeg.getWidth(), jpeg.getHeight(), null, 0, jpeg.getWidth())));
	}
}
