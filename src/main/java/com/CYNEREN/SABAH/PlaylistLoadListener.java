/*
 * Hands metadata loaded for the stored item to showTrackInfo on Audio140756. On error codes -3 and
 * -1 it keeps the error HTML in lastErrorHtml; other codes change nothing.
 */
package com.CYNEREN.SABAH;

/** Receives the track info loading result for the activity. */
final class PlaylistLoadListener implements TrackLoadListener {

    final Audio140756 activity;
    final AudioItem item;

    PlaylistLoadListener(Audio140756 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata result) {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String errorHtml, int errorCode) {
        String message = "onError: " + errorCode + " for: " + errorHtml;
        switch (errorCode) {
            // Codes -3 and -1 fall through to the same assignment.
            case -3:
            case -1:
                activity.lastErrorHtml = errorHtml;
                break;
            default: break;
        }
    }
}
