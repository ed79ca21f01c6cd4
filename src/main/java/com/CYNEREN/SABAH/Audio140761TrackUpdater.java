package com.CYNEREN.SABAH;

/**
 * Shows dialog 2 for the item with only its title and entries. Artist, album, year and shoutcast
 * stay blank.
 */
final class Audio140761TrackUpdater implements Runnable {
    final Audio140761 audio;
    final AudioItem item;

    Audio140761TrackUpdater(Audio140761 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio140761.resetTrackInfoLoader(audio);
        // State is cleared here before the fields are filled, while the info callback clears it
        // after.
        Audio140761.clearTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoEntries = item.getTrackEntries();
        Audio140761.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
