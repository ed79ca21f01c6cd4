/*
 * Opens the info dialog for an item without metadata. It clears and refreshes track-info state
 * first, then sets the title and description, blanks the other fields, and applies them before
 * showing dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoUpdaterAlt implements Runnable {
    final Audio140669 audio;

    TrackInfoUpdaterAlt(Audio140669 activity, AudioItem item) {
        audio = activity;
        item1 = item;
    }

    final AudioItem item1;

    public final void run() {
        audio.removeDialog(3);
        audio.clearTrackInfoState();
        audio.refreshTrackInfoView();
        audio.trackInfoTitle = item1.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item1.getDescription();
        audio.applyTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
