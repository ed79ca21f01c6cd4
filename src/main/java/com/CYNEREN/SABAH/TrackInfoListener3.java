/*
 * Receives the loaded TrackInfo for one item. It removes dialog 3, fills the track-info fields,
 * resets the scroll, marks the dialog as showing, clears the info task, and then shows dialog 2.
 */
package com.CYNEREN.SABAH;

/**
 * Listener for when track info is loaded by the track info task
 */
final class TrackInfoListener3
        implements TrackInfoListener {
    final Audio140670 audio;
    final AudioItem item;

    TrackInfoListener3(Audio140670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio140670.clearTrackInfoItem(audio);
        // The title always comes from the item, not from the loaded TrackInfo.
        audio.trackInfoTitle = item.getTitle();

        // A null info blanks artist, album and year rather than keeping values from a previous
        // track.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // The shoutcast field is always emptied, and the description is always taken from the
        // item.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio140670.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        // The info task is cleared only after every field is set, and before showDialog(2).
        Audio140670.clearInfoTask(audio);
        audio.showDialog(2);
    }
}
