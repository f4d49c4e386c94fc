/*
 * Stand-in for the Facebook SDK 3.x ImageResponse (a sign-in service, not rebuilt here).
 */
package com.facebook.internal;

import android.graphics.Bitmap;

/**
 * Holds only the bitmap, with no error or request as the SDK's has.
 */
public class ImageResponse {

	private final Bitmap bitmap;

	ImageResponse(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
