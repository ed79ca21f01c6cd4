/*
 * Shows dialog 2 for an item without fetched metadata. It closes dialog 3, clears metadataTask and
 * pendingItem, blanks artist, album, year and shoutcast, and takes title and description from the
 * item.
 */
package com.CYNEREN.SABAH;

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
        audio.metadataTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // An offset of 0 makes the scroll runnable restore the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
