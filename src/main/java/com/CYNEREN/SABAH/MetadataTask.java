/*
 * AsyncTask that reads the tags of an AssetFileDescriptor in the background and hands the
 * TrackInfo to a TrackInfoListener on the main thread. Cancelling drops the listener, so a
 * cancelled task delivers nothing.
 */
package com.CYNEREN.SABAH;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements InfoTask {
    /**
     * Only the first descriptor is read; a null one yields TrackInfo.empty() without touching the
     * retriever.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... photos) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (photos[0] != null) {
            // Failures from setDataSource or tag reading are printed and fall through to
            // TrackInfo.empty().
            try {
                // Offset and length limit reading to the asset's slice of a possibly shared file.
                retriever.setDataSource(photos[0].getFileDescriptor(), photos[0].getStartOffset(), photos[0].getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException error) {
                error.printStackTrace();
            } catch (RuntimeException error) {
                error.printStackTrace();
            } finally {
                try {
                    // Runs on every path, including after the return above, so the retriever is
                    // always released.
                    retriever.release();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    /** The retriever's tags as a TrackInfo; StreamInfoTask reads a URI's tags through it too. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
                // Artist falls back to album artist when the artist tag is null; any missing tag
                // reaches the builder as null.
                return new TrackInfoBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).
                        artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).
                        album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).
                        year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).
                        duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).
                        genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).
                        build();
    }

    private TrackInfoListener listener;

    public MetadataTask(TrackInfoListener callback) {
        listener = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor, otherwise the cast throws.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener lets the activity behind it be collected even if the background
        // read is still running.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object ti) {
        TrackInfo tip = (TrackInfo) ti;
        // Both checks are needed: a cancel after the result is ready still suppresses delivery.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(tip);
        }
    }
}
