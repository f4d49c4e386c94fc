/*
 * Stand-in for the Facebook SDK 3.x ImageDownloader (a sign-in service, not rebuilt here).
 * Nothing is fetched: the stand-in user's profile picture is a plain blue square of the asked
 * size, handed to the request's callback on the main thread.
 */
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ImageDownloader {

	public static void downloadAsync(final ImageRequest request) {
		Uri uri = Uri.parse(request.imageUri.toString());
		// The size comes from the width and height query that getProfilePictureUrl writes; a URI
		// lacking them makes parseInt throw here.
		int width = Integer.parseInt(uri.getQueryParameter("width"));
		int height = Integer.parseInt(uri.getQueryParameter("height"));
		final Bitmap picture = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(59, 89, 152));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (request.callback != null) {
					request.callback.onCompleted(new ImageResponse(picture));
				}
			}
		});
	}
}
