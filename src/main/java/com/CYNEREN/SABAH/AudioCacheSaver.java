/*
 * Writes a parceled cache map into private app storage with AudioCacheMap.writeTo on the service's
 * worker thread, then broadcasts the outcome, repeating FILENAME in the reply.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app file named by FILENAME and broadcasts SAVED, or ERROR
 * when the file can't be written.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
        final AudioCacheMap map = intent.getParcelableExtra("com.CYNEREN.SABAH.extra.AUDIO_CACHE");
        final Intent reply = new Intent();
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.CYNEREN.SABAH.extra.FILENAME", filename);
        try {
            // MODE_PRIVATE truncates any existing file, so the new map replaces the old contents
            // instead of being appended to them.
            final DataOutputStream out = new DataOutputStream(this.openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                map.writeTo(out);
            } finally {
                out.close();
            }
            // SAVED is set only after close returns, so a failure while closing also ends in
            // ERROR.
            reply.setAction("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.SAVED");
        } catch(IOException e) {
            reply.setAction("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.ERROR");
        }
        this.sendBroadcast(reply);
    }
}
