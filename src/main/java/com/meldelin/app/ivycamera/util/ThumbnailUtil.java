package com.meldelin.app.ivycamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds thumbnails of downloaded camera files.
 */
public class ThumbnailUtil {
	private static final String TAG = ThumbnailUtil.class.getSimpleName();

	/**
	 * Writes a width x height JPEG thumbnail of the image or video at srcPath to outPath. Returns
	 * false when the source cannot be decoded or the file cannot be written.
	 */
	public static boolean saveThumbnailFile(String srcPath, int width, int height, String outPath) {
		Bitmap source;
		if (LocalFileUtil.isVideoFile(srcPath)) {
			source = ThumbnailUtils.createVideoThumbnail(srcPath, MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
			options.inJustDecodeBounds = false;
			source = BitmapFactory.decodeFile(srcPath, options);
		}
		if (source == null) {
			return false;
		}
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		File file = new File(outPath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveThumbnailFile error.", e);
			return false;
		} finally {
			thumbnail.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogUtil.e(TAG, "close error.", e);
				}
			}
		}
	}
}
