/*
 * Handles a finished track-info lookup for Audio140763. It closes dialog 3, drops the pending
 * loader and copies the title and description from the item. Artist, album and year come from the
 * result. It then opens dialog 2 scrolled to the top.
 */
package com.CYNEREN.SABAH;

final class PlayerAltInfoCallback implements TrackInfoListener {
    final Audio140763 audio;

    final AudioItem item;


    PlayerAltInfoCallback(Audio140763 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio140763.clearTrackInfoLoader(audio);

        audio.mTrackInfoTitle = item.getTitle();
        // A null result still opens the dialog. Title and description come from the item, and the other
        // fields are left blank.
        if (trackInfo != null) {
            audio.mTrackInfoArtist = trackInfo.getArtist();
            audio.mTrackInfoAlbum = trackInfo.getAlbum();
            audio.mTrackInfoYear = trackInfo.getYear();
        } else {
            audio.mTrackInfoArtist = "";
            audio.mTrackInfoAlbum = "";
            audio.mTrackInfoYear = "";
        }
        // The Shoutcast field is blank whatever the lookup returned.
        audio.mTrackInfoShoutcast = "";
        audio.mTrackInfoDescription = item.getDescription();

        Audio140763.resetTrackInfoScrollY(audio);
        audio.mShowingTrackInfo = true;
        Audio140763.clearTrackInfoItem(audio);
        audio.showDialog(2);
    }
}
