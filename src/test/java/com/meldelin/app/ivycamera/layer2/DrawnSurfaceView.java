package com.meldelin.app.ivycamera.layer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's SurfaceView for the video tests: as on a device, lockCanvas gives a canvas (over a
 * bitmap, the "screen") and the pictures posted are counted; Robolectric's own holder gives no
 * canvas. The test raises the surface callbacks (see LiveHost).
 */
@Implements(SurfaceView.class)
public class DrawnSurfaceView extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static final class Holder extends FakeSurfaceHolder {
		public final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		/** Pictures posted to the screen. */
		public volatile int posted;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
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
