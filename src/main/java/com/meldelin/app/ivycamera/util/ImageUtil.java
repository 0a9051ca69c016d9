package com.meldelin.app.ivycamera.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers for snapshots.
 */
public class ImageUtil {

	/**
	 * Turns a mutable bitmap into grey levels in place (luma 0.299 R + 0.587 G + 0.114 B, alpha
	 * kept), which makes the JPEG written from it smaller.
	 */
	public static void compressGrayBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
			pixels[i] = Color.argb(Color.alpha(p), gray, gray, gray);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
