/*
 * Handles a track-info result for one captured item. It closes dialog 3, drops metadataTask and
 * pendingItem, fills the activity's trackInfo fields and opens dialog 2 only after every field is
 * set.
 */
package com.CYNEREN.SABAH;

final class Audio140761InfoCallback implements TrackInfoListener {
    final Audio140761 audio;
    final AudioItem item;

    Audio140761InfoCallback(Audio140761 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year; title and description always come from the
        // item.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
