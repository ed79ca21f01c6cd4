/*
 * Opens Audio140766's dialog 2 for an item with loaded metadata. setTrackInfo fills the fields
 * from info, the scroll returns to the top, and showingTrackInfo is set before the dialog is
 * requested.
 */
package com.CYNEREN.SABAH;

/**
 * Removes dialog 3 before showing dialog 2.
 */
final class ShowTrackTask implements Runnable {
    final Audio140766 audio;
    final AudioItem item;
    final TrackMetadata info;

    ShowTrackTask(Audio140766 audio, AudioItem item, TrackMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
