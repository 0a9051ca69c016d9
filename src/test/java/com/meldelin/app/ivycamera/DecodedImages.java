package com.meldelin.app.ivycamera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Host part for the avatar crop: MediaStore.Images.Media.getBitmap decodes the image from the
 * URI's stream, as Android does (Robolectric's returns a blank 100x100 bitmap whatever the URI
 * holds).
 */
@Implements(MediaStore.Images.Media.class)
public class DecodedImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
