/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which cannot be had here. It serves no
 * ads: it only carries the callbacks that the app's interstitial helper overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
