package com.meldelin.creative.library.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.tw.norvimex.util.MyThumbnailUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads thumbnails of local pictures and videos off the main thread, at the size asked, into a
 * memory cache of the given byte size; the result is handed to an ImageCallback on the main thread.
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "album-ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final LruCache<String, Bitmap> cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		/** params[0] is the path that was asked for. */
		void imageLoad(ImageView iv, Bitmap bitmap, Object... params);
	}

	public static class ImageSize {
		private final int width;
		private final int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHieght() {
			return height;
		}
	}

	private ImageLoader(int cacheBytes) {
		cache = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static ImageLoader newIntacnce(Context context, int cacheBytes) {
		return new ImageLoader(cacheBytes);
	}

	public void displayBmp(ImageView iv, String path, int placeholder, ImageSize size, ImageCallback callback) {
		displayBmp(iv, path, placeholder, size, callback, false);
	}

	/** Shows the placeholder until the thumbnail is ready; a cached one is handed over at once. */
	public void displayBmp(final ImageView iv, final String path, int placeholder, final ImageSize size,
			final ImageCallback callback, final boolean isVideo) {
		final String key = path + "#" + size.getWidth() + "x" + size.getHieght();
		Bitmap cached = cache.get(key);
		if (cached != null) {
			callback.imageLoad(iv, cached, path);
			return;
		}
		iv.setImageResource(placeholder);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = isVideo ? videoThumbnail(path, size)
						: MyThumbnailUtil.getImageThumbnail(path, size.getWidth(), size.getHieght());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							cache.put(key, bitmap);
						}
						callback.imageLoad(iv, bitmap, path);
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static Bitmap videoThumbnail(String path, ImageSize size) {
		try {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			return bitmap == null ? null
					: ThumbnailUtils.extractThumbnail(bitmap, size.getWidth(), size.getHieght(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (RuntimeException e) {
			// a format the platform's retriever cannot read (e.g. raw .h264)
			return null;
		}
	}
}
