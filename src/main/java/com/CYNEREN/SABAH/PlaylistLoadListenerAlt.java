/*
 * Passes metadata loaded for the stored item to postMetadata on Audio140757. On error codes -3 and
 * -1 it records the error HTML in mLastBad7Html; any other code is ignored.
 */
package com.CYNEREN.SABAH;

final class PlaylistLoadListenerAlt implements TrackLoadListener {

    final Audio140757 activity;
    final AudioItem item;

    PlaylistLoadListenerAlt(Audio140757 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata result) {
        activity.postMetadata(item, result);
    }

    @Override
    public final void onError(String errorHtml, int errorCode) {
        String message = "onError: " + errorCode + " for: " + errorHtml;
        switch (errorCode) {
            // Both codes share one branch by fall-through.
            case -3:
            case -1:
                activity.mLastBad7Html = errorHtml;
                break;
            default: break;
        }
    }
}
