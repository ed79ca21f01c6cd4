/*
 * Passes loaded metadata for one item on to the screen's postTrackInfo and records the failing
 * input for two error codes.
 */
package com.CYNEREN.SABAH;

final class ItemTrackLoadListener implements TrackLoadListener {
    final Audio140655 audio;
    final AudioItem item;

    ItemTrackLoadListener(Audio140655 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.CYNEREN.SABAH.TrackLoadListener
    public final void onTrackLoaded(TrackMetadata trackMetadata) {
        this.audio.postTrackInfo(this.item, trackMetadata);
    }

    @Override // com.CYNEREN.SABAH.TrackLoadListener
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Codes -3 and -1 store the input string as lastBadHtml; every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this.audio.lastBadHtml = str;
                return;
            default:
                return;
        }
    }
}
