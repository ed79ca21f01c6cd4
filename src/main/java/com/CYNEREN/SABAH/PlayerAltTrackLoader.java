/*
 * The run method closes dialog 3 and passes the item and metadata to the static
 * Audio140763.setTrackInfo. It resets the scroll position and marks track info as showing before
 * opening the dialog.
 */
package com.CYNEREN.SABAH;

/**
 * Shows the given metadata for an item in dialog 2.
 */
final class PlayerAltTrackLoader implements Runnable {
    final Audio140763 audio;

    final AudioItem item;

    final TrackMetadata track;

    PlayerAltTrackLoader(Audio140763 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio140763.setTrackInfo(audio, item, track);
        Audio140763.resetTrackInfoScrollY(audio);
        audio.mShowingTrackInfo = true;
        audio.showDialog(2);
    }
}
