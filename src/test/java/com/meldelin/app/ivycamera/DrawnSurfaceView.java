package com.meldelin.app.ivycamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part for the players, live view and playback: a SurfaceView whose holder hands out a Canvas
 * over a bitmap, the "screen" (Robolectric's gives none), keeping a copy of the last picture drawn
 * on it and counting the pictures drawn and posted.
 */
@Implements(SurfaceView.class)
public class DrawnSurfaceView extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public Holder getFakeSurfaceHolder() {
		return holder;
	}

	/** Tells the callbacks that the surface exists, as Android does once the view is laid out. */
	public void create() {
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
	}

	public static class Holder extends FakeSurfaceHolder {
		public final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		public volatile Bitmap shown;
		public volatile int drawn;
		/** Pictures posted to the screen. */
		public volatile int posted;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen) {
				@Override
				public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
					shown = b.copy(Bitmap.Config.ARGB_8888, false);
					drawn++;
					super.drawBitmap(b, src, dst, paint);
				}
			};
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}
	}
}
