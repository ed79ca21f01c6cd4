/*
 * Receives a track-load result for one item of Audio140656. Loaded metadata goes to
 * owner.postTrackInfo together with that item. On an error, only codes -1 and -3 store the page in
 * lastBadHtml, and any other code is ignored.
 */
package com.CYNEREN.SABAH;

final class ItemErrorListener implements TrackLoadListener {
final Audio140656 owner;
final AudioItem item;
ItemErrorListener(Audio140656 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void onTrackLoaded(TrackMetadata metadata) {
        owner.postTrackInfo(item, metadata);
    }
public final void onError(String html, int errorCode) {
        String s = "onError: "+errorCode+" for: "+html;
        switch (errorCode) {
                // Both codes fall through to the same store, so the latest bad page overwrites the
                // previous one.
                case -1:
                case -3:
                    owner.lastBadHtml = html;
                    break;
            }
    }
}
