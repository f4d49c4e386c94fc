/*
 * Each request gets its own thread, which fetches the icon or reuses the cached file and decodes
 * it. The bitmap is then posted back to the main looper.
 */
package com.lorritix.iqschool.recommends;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads list icons off the main thread through RecommendsUpdateUtils.downloadAdsImages' file
 * cache and sets them on the main thread. A recycled row keeps only the URL it asked for last.
 */
public class ImageLoader {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let views that are no longer referenced drop out of the map.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView view) {
		wanted.put(view, url);
		// The view is cleared at once, so a recycled row never shows its old icon while the new
		// one loads.
		view.setImageDrawable(null);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = RecommendsUpdateUtils.downloadAdsImages(context, url);
					if (file != null && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getPath());
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					public void run() {
						// A failed download or decode leaves the view blank; when a view was asked
						// for another URL meanwhile, only that later request can set its image.
						if (result != null && url.equals(wanted.get(view))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}
}
