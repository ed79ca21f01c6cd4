package com.CYNEREN.SABAH;

/**
 * Removes dialog 3, applies the metadata and opens dialog 2 with showingTrackInfo set. The item's
 * key is passed to hasNewBadHtml last.
 */
final class PlayTrackRunnable implements Runnable {
    final Audio140774 audio;
    final AudioItem item;
    final TrackMetadata listener;

    PlayTrackRunnable(Audio140774 service, AudioItem item, TrackMetadata track) {
        this.audio = service;
        this.item = item;
        this.listener = track;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Audio140774.fillStreamTrackInfo(this.audio, this.item, this.listener);
        Audio140774.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio140774.hasNewBadHtml(this.audio, this.item.getKey());
    }
}
