package com.CYNEREN.SABAH;

final class TrackInfoCallback24 implements TrackInfoListener {
    final Audio140766 audio;
    final AudioItem item;

    TrackInfoCallback24(Audio140766 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, and every field is assigned before showDialog(2) runs.
        audio.removeDialog(3);
        Audio140766.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null trackInfo still opens the dialog, with artist, album and year set to empty rather
        // than left from an earlier track.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio140766.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio140766.access$5300(audio);
        audio.showDialog(2);
    }
}
