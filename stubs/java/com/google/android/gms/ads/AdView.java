/*
 * Stand-in for the Google Mobile Ads AdView banner (an ad service, not rebuilt here):
 * a plain empty view; nothing loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Has no layout-inflation constructor, and its ad methods do nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
