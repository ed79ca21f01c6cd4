/*
 * Shows dialog 2 for an item without fetched metadata. It closes dialog 3, clears the loader and
 * pending item, blanks artist, album, year and shoutcast, and takes title and description from the
 * item.
 */
package com.CYNEREN.SABAH;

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
        audio.trackInfoLoader = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // An offset of 0 makes the scroll runnable restore the top of the dialog.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
