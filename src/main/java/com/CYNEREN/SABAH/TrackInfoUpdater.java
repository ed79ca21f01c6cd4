/*
 * Opens the info dialog without metadata. It clears the pending task references, keeps the item's
 * title and description, blanks artist, album, year and shoutcast, resets the scroll offset to 0,
 * and replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoUpdater implements Runnable {
    final Audio140668 audio;

    TrackInfoUpdater(Audio140668 audio1, AudioItem item) {
        audio = audio1;
        item1 = item;
    }

    final AudioItem item1;

    public final void run() {
        audio.removeDialog(3);
        audio.gettingTrackInfo = null;
        audio.metadataTask = null;
        audio.trackInfoTitle = item1.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item1.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
