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
        // Closes dialog 3 before dialog 2 is shown. The metadata is applied first so the shown
        // dialog contains it.
        this.audio.removeDialog(3);
        Audio140656.applyTrackMetadata(this.audio, this.item, this.metadata);
        Audio140656.refreshTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio140656.cacheTrack(this.audio, this.item.getKey());
    }
}
