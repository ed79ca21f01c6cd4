/*
 * Fills the track-info fields from a metadata result and opens the info dialog. It removes dialog
 * 3 first, then clears gettingTrackInfo and metadataTask, so a later cancel of the loading dialog
 * finds no task and changes nothing. Title and description always come from the item.
 */
package com.CYNEREN.SABAH;

/**
 * Track info callback.
 * On result, populates dialog and shows.
 */
final class TrackInfoCallback7 implements TrackInfoListener {
    final Audio140668 audio;

    TrackInfoCallback7(Audio140668 audio1, AudioItem item) {
        audio = audio1;
        item1 = item;
    }

    final AudioItem item1;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.gettingTrackInfo = null;
        
        audio.trackInfoTitle = item1.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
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
        audio.trackInfoDescription = item1.getDescription();
        // Reset to 0 so the new dialog opens at the top rather than at the previous scroll offset.
        audio.trackInfoScrollY = 0;
        
        audio.showingTrackInfo = true;
        audio.metadataTask = null;
        audio.showDialog(2);
    }
}
