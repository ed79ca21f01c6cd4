package com.CYNEREN.SABAH;

/**
 * Works like TrackInfoCallback with a null TrackInfo. The difference is that clearTrackInfoTask runs
 * before the fields are set, not after resetTrackInfoScroll.
 */
final class PlaybackStarter implements Runnable {
    final Audio140773 audio;
    final AudioItem    item;

    PlaybackStarter(final Audio140773 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Audio140773.clearPendingTrackItem(this.audio);
        Audio140773.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio140773.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
