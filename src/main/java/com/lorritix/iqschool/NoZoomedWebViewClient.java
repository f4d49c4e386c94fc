/*
 * Adds only a constructor that passes the Context to the com.torvadex.airad parent; all behaviour
 * is inherited.
 */
package com.lorritix.iqschool;

import android.content.Context;

/**
 * The game's name for the zoom-less WebView: com.torvadex.airad.NoZoomedWebViewClient holds the
 * code.
 */
public class NoZoomedWebViewClient extends com.torvadex.airad.NoZoomedWebViewClient {

	public NoZoomedWebViewClient(Context context) {
		super(context);
	}
}
