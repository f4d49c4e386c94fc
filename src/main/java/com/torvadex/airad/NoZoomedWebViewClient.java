/*
 * Both constructors finish with noZoom, so zooming is off however the view is created.
 */
package com.torvadex.airad;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that can't be zoomed, built in code or inflated from a layout.
 */
public class NoZoomedWebViewClient extends WebView {

	public NoZoomedWebViewClient(Context context) {
		super(context);
		noZoom();
	}

	public NoZoomedWebViewClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		noZoom();
	}

	private void noZoom() {
		getSettings().setSupportZoom(false);
		// The on-screen zoom controls are disabled together with zoom support, so neither route
		// can change the scale.
		getSettings().setBuiltInZoomControls(false);
	}
}
