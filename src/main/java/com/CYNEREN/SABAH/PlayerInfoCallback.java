/*
 * Handles a finished track-info lookup for Audio140762. It closes dialog 3, clears the pending
 * task and item, fills the trackInfo fields from the item and the result, and opens dialog 2 at
 * scroll position zero.
 */
package com.CYNEREN.SABAH;

final class PlayerInfoCallback implements TrackInfoListener {
    final Audio140762 audio;

    final AudioItem item;


    PlayerInfoCallback(Audio140762 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        // With pendingInfoTask null, PlayerLoadCancelListener finds nothing to cancel if a cancel
        // arrives afterwards.
        audio.pendingInfoTask = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog. Title and description come from the item, and the other
        // fields are left blank.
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
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
