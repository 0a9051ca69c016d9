package com.meldelin.creative.library.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldelin.app.ivycamera.R;
import com.meldelin.creative.library.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner of a camera's label. There is no camera preview here: the picture to decode is the
 * one last handed to setPicture, or the file named by the extra EXTRA_IMAGE_PATH. A decoded text
 * ends the activity with RESULT_OK and the extra "result"; Back ends it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	private static final String TAG = "CaptureActivity";
	public static final String EXTRA_IMAGE_PATH = "image_path";
	public static final String EXTRA_RESULT = "result";

	private static Bitmap pendingPicture;

	/** Gives the scanner a picture, as the camera preview would give it a frame. */
	public static synchronized void setPicture(Bitmap picture) {
		pendingPicture = picture;
	}

	private static synchronized Bitmap takePicture() {
		Bitmap picture = pendingPicture;
		pendingPicture = null;
		return picture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setGravity(Gravity.CENTER);
		hint.setText(R.string.please_scan_cade_add_device);
		setContentView(hint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bitmap picture = takePicture();
		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (picture == null && path != null) {
			getIntent().removeExtra(EXTRA_IMAGE_PATH);
			picture = BitmapFactory.decodeFile(path);
		}
		if (picture == null) {
			return;
		}
		String text = decode(picture);
		if (text == null) {
			LogUtil.w(TAG, "no QR code found in the picture");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
		finish();
	}

	private static String decode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
