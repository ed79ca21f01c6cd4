/*
 * Handles a track-info result for one item on Audio140765. It removes dialog 3, fills the info
 * fields from the item and the result, clears the task and pending item, and opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallback10 implements TrackInfoListener {
    final Audio140765 audio;
    final AudioItem item;

    TrackInfoCallback10(Audio140765 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty. The title and description always come
        // from the item, and the shoutcast field is always blanked.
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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The pending item is cleared before showDialog, so it is no longer pending once dialog 2
        // is requested.
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
