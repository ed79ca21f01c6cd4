package com.CYNEREN.SABAH;

final class MetadataCallback implements TrackInfoListener {
    final Audio140647 audio;

    final AudioItem item;

    MetadataCallback(Audio140647 paramAudio140647,
                     AudioItem paramAudioItem) {
        this.audio = paramAudio140647;
        this.item = paramAudioItem;
    }

    /**
     * A null TrackInfo sets artist, album and year to "" so the previous track's values are not
     * shown. Title and description always come from item, and shoutcast is always cleared.
     * showingTrackInfo is set before showDialog(2).
     */
    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.audio.removeDialog(3);
        Audio140647.clearPendingItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (paramTrackInfo != null) {
            this.audio.trackInfoArtist = paramTrackInfo.getArtist();
            this.audio.trackInfoAlbum = paramTrackInfo
                    .getAlbum();
            this.audio.trackInfoYear = paramTrackInfo
                    .getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();

        Audio140647.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio140647.clearInfoTask(this.audio);
        this.audio.showDialog(2);
    }
}
