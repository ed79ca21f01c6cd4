package com.CYNEREN.SABAH;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds at most one interstitial ad. A new one is requested when none is held or loading; a
 * failed request is tried again after RETRY_DELAY.
 */
final class AdHelper {
	private static final long RETRY_DELAY = 60000;

	private final Context context;
	private final Handler handler = new Handler();
	InterstitialAd interstitialAd;
	boolean loading;

	AdHelper(final Context context) {
		this.context = context.getApplicationContext();
	}

	void loadNext() {
		if (interstitialAd != null || loading) {
			return;
		}
		loading = true;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdListener(new AdLoadListener(this));
		interstitialAd.loadAd();
	}

	void onLoadFinished() {
		loading = false;
	}

	void scheduleRetry() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNext();
			}
		}, RETRY_DELAY);
	}

	boolean isReady() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}
}
