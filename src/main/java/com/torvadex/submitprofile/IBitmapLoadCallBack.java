/*
 * The interface has a single method, so callers can pass a lambda or an anonymous class.
 */
package com.torvadex.submitprofile;

import android.graphics.Bitmap;

/**
 * Result of Utils.setUrlImage: the downloaded bitmap, or null when it failed.
 */
public interface IBitmapLoadCallBack {
	void onLoad(Bitmap bitmap);
}
