package com.CYNEREN.SABAH;

import android.content.Context;

/**
 * State of the interstitial on show. The action it delayed (a screen start) runs when it is
 * dismissed; the item that was playing is resumed then (see AdLoadListener).
 */
class InterstitialHelperBase {
	static Context adContext;
	static boolean resumeAfterAd;
	static boolean adShowing;
	static AudioItem pendingItem;
	static Runnable pendingAction;

	static void show(final AdHelper ad, final Context context, final AudioItem playingItem,
			final Runnable action) {
		adContext = context.getApplicationContext();
		resumeAfterAd = true;
		adShowing = true;
		pendingItem = playingItem;
		pendingAction = action;
		ad.interstitialAd.show();
	}

	static void onAdDismissed(final Context context) {
		final Runnable action = pendingAction;
		pendingAction = null;
		if (action != null) {
			action.run();
		}
	}
}
