package com.CYNEREN.SABAH;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Follows the screens' lifecycle for the interstitial ads. Each screen start and each back press
 * counts as a navigation; on every ADS_EVERY-th one a loaded interstitial is shown before the
 * start runs, and the start runs when it is closed. The ad is kept while any screen exists.
 */
final class LifecycleHelper {
	private static final int ADS_EVERY = 3;

	static AdHelper ad;
	private static int navigations;
	private static int screens;

	static void prepare() {
		navigations++;
	}

	static void perform(final Activity activity, final Runnable action) {
		if (ad != null && ad.isReady() && navigations >= ADS_EVERY) {
			navigations = 0;
			InterstitialHelperBase.show(ad, activity, AudioService.playingItem, action);
		} else {
			action.run();
		}
	}

	static void onCreate(final Activity activity, final LinearLayout contentLayout) {
		screens++;
		if (ad == null) {
			ad = new AdHelper(activity);
		}
		ad.loadNext();
	}

	// The ad stand-in has no banner to start, resume, pause or stop with the screen.
	static void onStart(final Activity activity) {
	}

	static void onResume(final Activity activity) {
	}

	static void onPause(final Activity activity) {
	}

	static void onStop(final Activity activity) {
	}

	static void onRestart() {
	}

	static void onBackPressed(final Activity activity) {
		prepare();
	}

	static void onDestroy(final Activity activity) {
		if (--screens <= 0) {
			screens = 0;
			ad = null;
		}
	}
}
