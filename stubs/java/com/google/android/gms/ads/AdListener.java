/*
 * Stand-in for the Google Mobile Ads AdListener (an ad service, not rebuilt here):
 * no ad loads, so no event is ever sent.
 */
package com.google.android.gms.ads;

/**
 * Declares only onAdClosed of the SDK's callbacks.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
