/*
 * Copies the file downloader's broadcasts into the service's cache map and re-announces most of
 * them under the cache service's own actions. Each broadcast is keyed by its FROM_URI extra. It
 * acts only when that URI is non-empty and already an item in the map, so downloads of other URIs
 * leave the map alone. DOWNLOADING and DOWNLOADED update the item's status, DOWNLOADED also marks
 * it cached, and both are rebroadcast with the TO_PATH target. CANCELLED sets the status without a
 * rebroadcast, and ERROR sets the status and sends one of two error broadcasts.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.CYNEREN.SABAH.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
            // cache is set to null only in the service's onDestroy, which unregisters this
            // receiver before doing so.
            if(stringExtra != null && stringExtra.length() > 0 && this.service.cache.hasItem(stringExtra)) {
                final String stringExtra2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.TO_PATH");
                this.service.cache.setStatus(stringExtra, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(stringExtra, stringExtra2);
            }
        }
        // This starts a fresh if instead of continuing the chain, so a DOWNLOADING broadcast is
        // also tested against the later actions. Since the action strings all differ, only one
        // branch acts on any broadcast.
        if("com.CYNEREN.SABAH.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
            if(stringExtra3 != null && stringExtra3.length() > 0 && this.service.cache.hasItem(stringExtra3)) {
                final String stringExtra4 = intent.getStringExtra("com.CYNEREN.SABAH.extra.TO_PATH");
                this.service.cache.setCached(stringExtra3, true);
                this.service.cache.setStatus(stringExtra3, CacheState.DOWNLOADED);
                // AUTOPLAY is false when the downloader left it out, and it is forwarded unchanged
                // in the DOWNLOADED rebroadcast.
                final boolean booleanExtra = intent.getBooleanExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(stringExtra3, stringExtra4, booleanExtra);
            }
        }
        else if("com.CYNEREN.SABAH.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra5 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
            if(stringExtra5 != null && stringExtra5.length() > 0 && this.service.cache.hasItem(stringExtra5)) {
                this.service.cache.setStatus(stringExtra5, CacheState.CANCELLED);
            }
        }
        else if("com.CYNEREN.SABAH.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra6 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
            if(stringExtra6 != null && stringExtra6.length() > 0 && this.service.cache.hasItem(stringExtra6)) {
                this.service.cache.setStatus(stringExtra6, CacheState.ERROR);
                final String stringExtra7 = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes out through broadcastFileError, which puts the
                // text in the FILE extra. A null or empty message falls back to broadcastError,
                // which sends an empty FILE extra.
                if(stringExtra7 != null && stringExtra7.length() > 0) {
                    this.service.broadcastFileError(stringExtra7);
                    return;
                }
                this.service.broadcastError();
            }
        }
    }

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
