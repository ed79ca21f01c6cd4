/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService. A result counts
 * only when its FILENAME extra matches the service's loadingFileName, so replies for any other
 * name are ignored. On LOADED, the map parcelled into the broadcast replaces the service's cache
 * and its name becomes cacheFileName. On LOADED, CANCELLED or ERROR, the service re-announces the
 * outcome and then clears loading and loadingFileName, so a later loadCache call for the same name
 * can start again.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The receiver reads and writes the service's package-private cache, file-name and loading
     * fields directly.
     */
    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra != null) {
                if(stringExtra.equals(this.service.loadingFileName)) {
                    this.service.cacheFileName = stringExtra;
                    this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CYNEREN.SABAH.extra.AUDIO_CACHE");
                    // This name may also have been queued as the pending request; the finished
                    // load serves it, so the pending slot is emptied.
                    if(stringExtra.equals(this.service.pendingFileName)) {
                        this.service.pendingFileName = "";
                    }
                    // Set on the newly received map, because the listener set in onCreate belongs
                    // to the map that was just replaced.
                    this.service.cache.setListener(new CacheLoadListener(this));
                    this.service.broadcastLoaded(stringExtra);
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                    return;
                }
            }
        }
        else if("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra2 != null && stringExtra2.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(stringExtra2);
                this.service.loading = false;
                this.service.loadingFileName = "";
                return;
            }
        }
        else if("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra3 != null && stringExtra3.equals(this.service.loadingFileName)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
    }

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
