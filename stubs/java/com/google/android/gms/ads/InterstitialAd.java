/*
 * Stand-in for the Google Mobile Ads InterstitialAd (an ad service, not rebuilt here):
 * nothing loads and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Drops the listener, so onAdClosed never fires as it would after a shown ad.
	 */
	public void setAdListener(AdListener listener) {
	}
}
