/*
 * Declares a callback that delivers a Bitmap, a success flag and an error message.
 */
package com.torvadex.utils;

import android.graphics.Bitmap;

public class CallbackUtils {
	public interface ImageCallback {
		void onAction(Bitmap bitmap, boolean isSuccess, String errMsg);
	}
}
