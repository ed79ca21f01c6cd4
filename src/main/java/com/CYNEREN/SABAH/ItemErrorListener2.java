/*
 * Receives a track-load result for one item of Audio140657. Loaded metadata goes to the static
 * postTrackInfo with the owner and that item. On an error, only codes -1 and -3 store the page in
 * lastBadHtml.
 */
package com.CYNEREN.SABAH;

final class ItemErrorListener2 implements TrackLoadListener {
final Audio140657 owner;
final AudioItem item;
ItemErrorListener2(Audio140657 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void onTrackLoaded(TrackMetadata metadata) {
        Audio140657.postTrackInfo(owner, item, metadata);
    }
public final void onError(String html, int errorCode) {
        String s = "onError: "+errorCode+" for: "+html;
        switch (errorCode) {
                // Any other error code leaves lastBadHtml as it was.
                case -1:
                case -3:
                    owner.lastBadHtml = html;
                    break;
            }
    }
}
