/*
 * Passes loaded metadata, paired with the item given at construction, to postTrackMetadata.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener22 implements TrackLoadListener {
    TrackLoadListener22(Audio140660 owner, AudioItem info) {
        audio = owner;
        item = info;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata result) {
        audio.postTrackMetadata(item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + html;
        // Codes -1 and -3 store the HTML in lastBad7Html; every other error code leaves the screen
        // untouched.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBad7Html = html;
                break;
        }
    }

    private final Audio140660 audio;
    private final AudioItem item;
}
