package com.CYNEREN.SABAH;

final class TrackInfoRunnable implements Runnable {
    final Audio140655 audio;
    final AudioItem item;

    TrackInfoRunnable(Audio140655 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Fallback dialog that shows only the item's title and genre. The other fields are blanked
        // so earlier values do not linger.
        this.audio.removeDialog(3);
        Audio140655.resetTrackInfo(this.audio);
        Audio140655.prepareTrackInfoDialog(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoGenre = this.item.getGenre();
        Audio140655.refreshTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
