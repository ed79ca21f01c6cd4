/*
 * Handles the cache saver's result broadcasts for the file named in the service's savingFileName,
 * then starts any load queued behind that save. requestCache in the service records the wanted
 * file in pendingFileName and saves the current cache first, and the chain continues here. On
 * SAVED, CANCELLED or ERROR, the service re-announces the outcome, saving and savingFileName are
 * cleared, and a non-empty pendingFileName is handed to loadCache before the slot is emptied.
 * Broadcasts whose FILENAME differs from savingFileName are ignored.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra != null) {
                if(stringExtra.equals(this.service.savingFileName)) {
                    this.service.broadcastSaved(stringExtra);
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    // A null or empty pending name means no load is queued, so handling of this
                    // save ends here.
                    if(this.service.pendingFileName == null || this.service.pendingFileName.length() <= 0) {
                        return;
                    }
                    // loadCache reads pendingFileName itself, so the field is cleared only
                    // afterwards. loadCache does nothing when the name already equals
                    // loadingFileName, and the reset on the next line also covers that case.
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                    return;
                }
            }
        }
        else if("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra2 != null && stringExtra2.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(stringExtra2);
                this.service.saving = false;
                this.service.savingFileName = "";
                // A cancelled save still lets the queued load go ahead, so the switch to another
                // cache file does not depend on the save succeeding.
                if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                    return;
                }
            }
        }
        else if("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
            if(stringExtra3 != null && stringExtra3.equals(this.service.savingFileName)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFileName = "";
                if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
    }

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
}
