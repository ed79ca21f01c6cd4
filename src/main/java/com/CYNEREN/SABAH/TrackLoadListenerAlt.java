/*
 * Receives the outcome of loading one item's track page. Success passes the item and its metadata
 * to loadTrackInfo.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListenerAlt implements TrackLoadListener {
    final Audio140669 audio;

    TrackLoadListenerAlt(Audio140669 activity, AudioItem item) {
        audio = activity;
        item1 = item;
    }

    final AudioItem item1;

    @Override
    public final void onTrackLoaded(TrackMetadata result) {
        audio.loadTrackInfo(item1, result);
    }

    @Override
    public final void onError(String pageUrl, int error) {
        String msg = "onError: " + error + " for: " + pageUrl;
        // Only errors -3 and -1 store pageUrl in lastBadHtml; any other code changes nothing.
        switch (error) {
            case -3:
            case -1:
                audio.lastBadHtml = pageUrl;
                break;
        }
    }
}
