/*
 * Forwards a successful metadata load for one item to applyTrackInfo on Audio140762. On failure it
 * stores the URL in lastBadHtml for error codes -3 and -1 and ignores other codes.
 */
package com.CYNEREN.SABAH;

final class PlayerLoadCallback implements TrackLoadListener {
    final Audio140762 audio;

    final AudioItem item;


    PlayerLoadCallback(Audio140762 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata track) {
        audio.applyTrackInfo(item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String BAD_HTML_TAG = "onError: " + errorCode + " for: " + url;

        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
