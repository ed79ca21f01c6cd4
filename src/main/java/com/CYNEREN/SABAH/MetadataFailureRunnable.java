package com.CYNEREN.SABAH;

final class MetadataFailureRunnable implements Runnable {
    final Audio140647 audio;

    final AudioItem item;

    MetadataFailureRunnable(Audio140647 paramAudio140647,
                            AudioItem paramAudioItem) {
        this.audio = paramAudio140647;
        this.item = paramAudioItem;
    }

    /**
     * Resets the fields the same way as a null result in MetadataCallback: title and description come
     * from item, the rest become "". Dialog 2 is then shown.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio140647.clearPendingItem(this.audio);

        Audio140647.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio140647.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
