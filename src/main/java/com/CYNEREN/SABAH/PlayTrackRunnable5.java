package com.CYNEREN.SABAH;

/**
 * Shows the track info dialog for an item and starts loading the track.
 */
final class PlayTrackRunnable5
        implements Runnable {
    final Audio140670 audio;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayTrackRunnable5(Audio140670 audio, AudioItem item,
            TrackMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // ensure that the progress dialog is removed, then the info dialog shown
        audio.removeDialog(3);
        // removeDialog(3) drops the managed dialog, so it is rebuilt before showDialog(2) shows
        // the info.
        Audio140670.fillTrackInfo(audio, item, metadata);
        Audio140670.resetTrackInfoScroll(audio);
        // This is set before showDialog(2). The dialog's cancel and button listeners clear it.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
