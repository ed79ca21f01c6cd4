package com.CYNEREN.SABAH;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is neither an asset nor a live stream from its address
 * (params[0]) and hands the TrackInfo to the listener; a failure gives TrackInfo.empty().
 */
public final class StreamInfoTask extends AsyncTask implements InfoTask {
    private TrackInfoListener listener;

    public StreamInfoTask(TrackInfoListener callback) {
        listener = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            return MetadataTask.readTags(retriever);
        } catch (RuntimeException error) {
            error.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object ti) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo((TrackInfo) ti);
        }
    }
}
