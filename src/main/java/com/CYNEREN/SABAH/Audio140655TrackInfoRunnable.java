package com.CYNEREN.SABAH;

final class Audio140655TrackInfoRunnable implements Runnable {
    final Audio140655 audio;
    final AudioItem item;

    Audio140655TrackInfoRunnable(Audio140655 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Fallback dialog that shows only the item's title and description. The other fields are blanked
        // so earlier values do not linger.
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.currentTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
