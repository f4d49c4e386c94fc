/*
 * Adds device, input and image-download helpers on top of the inherited ones. Both setUrlImage
 * overloads go through loadUrlImage, which downloads on a new thread and posts the result through
 * a Handler on the main looper. The IBitmapLoadCallBack overload reduces that result to the bitmap
 * alone.
 */
package com.torvadex.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.torvadex.format.Keys;
import com.torvadex.submitprofile.IBitmapLoadCallBack;

/**
 * The library's helpers. Preferences, sounds, layout and network checks are the app's
 * (com.lorritix.iqschool.Utils holds them); this class adds what only the library calls.
 */
public class Utils extends com.lorritix.iqschool.Utils {

	/** The device id, or the text "null" when the device has none (the forms send "NoUUID" then). */
	public static String getUserDeviceId(Context ctx) {
		return String.valueOf(getAndroidId(ctx));
	}

	/** Keys.ScreenOrientation's value of the activity's current orientation. */
	public static int getScreenOrientation(Activity act) {
		// Any orientation other than landscape, including undefined or square, maps to Portrait.
		return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Keys.ScreenOrientation.Landscape.getValue() : Keys.ScreenOrientation.Portrait.getValue();
	}

	public static boolean isNumber(String text) {
		// Accepts one or more ASCII digits only; signs, decimal points and the empty string fail.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean isValidEmail(String text) {
		// Null returns false before the matcher, which would throw on it.
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/** Downloads the image off the main thread; the callback gets it (null on failure) on the main thread. */
	public static void setUrlImage(Context ctx, final String url, final IBitmapLoadCallBack callback) {
		loadUrlImage(url, new CallbackUtils.ImageCallback() {
			public void onAction(Bitmap bitmap, boolean isSuccess, String errMsg) {
				callback.onLoad(bitmap);
			}
		});
	}

	public static void setUrlImage(Context ctx, String url, CallbackUtils.ImageCallback callback) {
		loadUrlImage(url, callback);
	}

	private static void loadUrlImage(final String url, final CallbackUtils.ImageCallback callback) {
		// The Handler is created on the calling thread but bound to the main looper, so the
		// callback always runs on the main thread, whoever calls.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				String errMsg = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each have an 8000 ms limit; when either is exceeded, an
					// exception is thrown and caught below.
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// decodeStream returns null for data it cannot decode. That case counts as a
					// failure even though nothing was thrown.
					if (bitmap == null) {
						errMsg = "not an image: " + url;
					}
				} catch (Exception e) {
					// Any failure, including HTTP errors raised by getInputStream, becomes the
					// exception's text, and the bitmap stays null.
					errMsg = String.valueOf(e);
				}
				// The values are copied into finals so the posted Runnable can capture them.
				final Bitmap result = bitmap;
				final String message = errMsg;
				main.post(new Runnable() {
					public void run() {
						// Success depends on the bitmap alone: a null bitmap always arrives with
						// isSuccess false and a message.
						callback.onAction(result, result != null, message);
					}
				});
			}
		}.start();
	}
}
