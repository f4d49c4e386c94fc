/*
 * Exposes the inherited icon loader in this package; the constructor only forwards its Context.
 */
package com.torvadex.airad;

import android.content.Context;

/**
 * The ad list's icon loader: com.lorritix.iqschool.recommends.ImageLoader holds the code.
 */
public class ImageLoader extends com.lorritix.iqschool.recommends.ImageLoader {

	public ImageLoader(Context context) {
		super(context);
	}
}
