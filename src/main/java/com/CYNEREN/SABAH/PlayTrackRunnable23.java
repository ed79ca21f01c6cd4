package com.CYNEREN.SABAH;

final class PlayTrackRunnable23 implements Runnable {
    final Audio140671 audio;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayTrackRunnable23(Audio140671 audio, AudioItem item,
            TrackMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // ensure that the progress dialog is removed, then the info dialog shown
        audio.removeDialog(3);
        // This follows the same order as PlayTrackRunnable5, but the fields are filled through
        // fillTrackInfo. The flag is set before showDialog(2).
        audio.fillTrackInfo(item, metadata);
        audio.showingTrackInfo = true;
        audio.showDialog(2);    }
}
