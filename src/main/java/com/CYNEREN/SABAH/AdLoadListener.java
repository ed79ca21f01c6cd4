/*
 * Handles interstitial ad events for an AdHelper. Closing an ad clears it, may resume audio
 * through AudioService, and starts loading the next ad. A failed load clears the ad and schedules
 * a retry. It shares static state with InterstitialHelperBase: adContext, resumeAfterAd,
 * pendingItem and adShowing.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdLoadListener extends AdListener {
    final AdHelper ad;

    AdLoadListener(final AdHelper ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClosed() {
        this.ad.interstitialAd = null;
        final Context f = InterstitialHelperBase.adContext;
        // Resuming happens only when a context was recorded and resumeAfterAd is set. Otherwise
        // the close only clears the context and loads the next ad.
        if (f != null && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.onAdDismissed(f);
            if (InterstitialHelperBase.pendingItem != null) {
                // A pending item goes to AudioService with the PLAY_IF_PAUSED action and is then
                // cleared, so a later close does not send it again. adShowing is cleared only when
                // there is no pending item.
                final Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.PLAY_IF_PAUSED", null, f, AudioService.class);
                intent.putExtra("com.CYNEREN.SABAH.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                f.startService(intent);
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.adShowing = false;
            }
        }
        // This is cleared on every close, so the next ad does not see an old context.
        InterstitialHelperBase.adContext = null;
        this.ad.loadNext();
    }

    @Override
    public void onAdFailedToLoad(final int error) {
        final String msg = "onAdFailedToLoad " + error;
        this.ad.onLoadFinished();
        this.ad.interstitialAd = null;
        this.ad.scheduleRetry();
    }

    @Override
    public void onAdLoaded() {
        this.ad.onLoadFinished();
    }
}
