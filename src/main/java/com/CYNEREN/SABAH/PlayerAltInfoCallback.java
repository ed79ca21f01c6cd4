package com.CYNEREN.SABAH;

/**
 * Replaces dialog 3 with dialog 2, which shows the fetched track info for the item.
 */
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
        Audio140763.clearTrackInfoState(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog. Title and URL come from the item, and the other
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
        // The shoutcast field is always blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        Audio140763.refreshTrackViews(audio);
        audio.showingTrackInfo = true;
        Audio140763.resetTrackInfoFields(audio);
        audio.showDialog(2);
    }
}
