/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which cannot be had here. It loads no
 * real ad: loadAd only starts a request that nothing fills. fill() delivers an ad the way the
 * SDK would once a request is filled; only a caller such as a test does that.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loading;
	private boolean loaded;
	private boolean showing;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		loading = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			showing = true;
		}
	}

	/** Delivers an ad for a pending request; the listener hears onAdLoaded. */
	public void fill() {
		if (loading) {
			loading = false;
			loaded = true;
			adListener.onAdLoaded();
		}
	}

	/** Closes the ad on show, as a person would; the listener hears onAdClosed. */
	public void close() {
		if (showing) {
			showing = false;
			adListener.onAdClosed();
		}
	}
}
