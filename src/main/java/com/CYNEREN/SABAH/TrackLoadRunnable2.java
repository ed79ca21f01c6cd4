/*
 * Shows loaded metadata for one item: dialog 3 is removed, the info stored on the screen, the
 * scroll offset reset to the top and dialog 2 opened.
 */
package com.CYNEREN.SABAH;

final class TrackLoadRunnable2 implements Runnable {
    final Audio140656 audio;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackLoadRunnable2(Audio140656 audio, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.audio = audio;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.metadata);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // Once the dialog is up, the item's key is handed to isNewBadHtml.
        this.audio.isNewBadHtml(this.item.getKey());
    }
}
