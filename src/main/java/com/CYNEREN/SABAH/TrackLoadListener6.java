/*
 * Relays a loaded result for one item to the activity's showMetadata. On error codes -1 and -3 it
 * stores the html in lastBadHtml; every other code leaves the activity unchanged.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener6 implements TrackLoadListener {
    TrackLoadListener6(Audio140752 a, AudioItem i) {
        owner = a;
        item = i;
    }

    public void onTrackLoaded(TrackMetadata result) {
        owner.showMetadata(item, result);
    }

    public void onError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Remember the failing source for these error codes
        switch(code) {
		case -3:
		case -1:
			owner.lastBadHtml = html;
			break;
        }
    }

    private final Audio140752 owner;
    private final AudioItem item;
}
