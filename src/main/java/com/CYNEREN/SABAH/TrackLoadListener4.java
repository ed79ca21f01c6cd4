package com.CYNEREN.SABAH;

/**
 * Track load callback.
 * Handles result and error.
 */
final class TrackLoadListener4 implements TrackLoadListener {
    final Audio140668 audio;

    TrackLoadListener4(Audio140668 audio1, AudioItem item) {
        audio = audio1;
        item1 = item;
    }

    final AudioItem item1;

    /**
     * Called when track load completes successfully.
     * @param info  the track metadata
     */
    @Override
    public final void onTrackLoaded(TrackMetadata info) {
        // Success forwards the metadata together with the item this listener was built for.
        audio.loadTrackInfo(item1, info);
    }

    /**
     * Called when track load fails.
     * @param url   the URL that failed
     * @param code  error code
     */
    @Override
    public final void onError(String url, int code) {
        String msg = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 record the failing URL in lastBadHtml. Every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
        }
    }
}
