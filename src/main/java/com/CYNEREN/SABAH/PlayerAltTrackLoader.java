package com.CYNEREN.SABAH;

/**
 * Shows the given metadata for an item in dialog 2, then requests fuller track info for the item's
 * path.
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
        Audio140763.showTrackInfo(audio, item, track);
        Audio140763.refreshTrackViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio140763.requestTrackInfo(audio, item.getPath());
    }
}
