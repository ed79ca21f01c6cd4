package com.CYNEREN.SABAH;

/**
 * Shows dialog 2 for the item with only its title and entries. Artist, album, year and shoutcast
 * stay blank.
 */
final class Audio140760TrackUpdater implements Runnable {
    final Audio140760 audio;
    final com.CYNEREN.SABAH.AudioItem item;

    Audio140760TrackUpdater(Audio140760 audio, com.CYNEREN.SABAH.AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio140760.resetTrackInfoLoader(audio);
        // State is cleared here before the fields are filled, while the info callback clears it
        // after filling them.
        Audio140760.clearTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoEntries = item.getTrackEntries();
        Audio140760.prepareTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
