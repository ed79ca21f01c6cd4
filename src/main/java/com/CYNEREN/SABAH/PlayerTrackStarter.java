/*
 * Opens dialog 2 showing only the item's title and description, with artist, album, year and
 * Shoutcast left blank. Before that it closes dialog 3 and clears the pending task and item,
 * matching what PlayerInfoCallback does for a null result.
 */
package com.CYNEREN.SABAH;

final class PlayerTrackStarter implements Runnable {
    final Audio140762 audio;

    final AudioItem item;

    PlayerTrackStarter(Audio140762 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingInfoTask = null;
        audio.pendingTrackItem = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
