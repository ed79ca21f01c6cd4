package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map from the app file named by FILENAME and broadcasts it as LOADED, or ERROR
 * when the file can't be read. A file that doesn't exist yet loads as an empty map whose copies
 * go to the app's cache dir.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
        final Intent reply = new Intent();
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.CYNEREN.SABAH.extra.FILENAME", filename);
        try {
            AudioCacheMap map;
            if(new File(this.getFilesDir(), filename).exists()) {
                final DataInputStream in = new DataInputStream(this.openFileInput(filename));
                try {
                    map = AudioCacheMap.readFrom(in);
                } finally {
                    in.close();
                }
            } else {
                map = new AudioCacheMap();
                map.directory = new File(this.getCacheDir(), "audio").getPath();
            }
            reply.setAction("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.LOADED");
            reply.putExtra("com.CYNEREN.SABAH.extra.AUDIO_CACHE", map);
        } catch(IOException | IllegalArgumentException e) {
            reply.setAction("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.ERROR");
        }
        this.sendBroadcast(reply);
    }
}
