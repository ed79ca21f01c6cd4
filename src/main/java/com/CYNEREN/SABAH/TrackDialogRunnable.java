/*
 * Shows the track-info dialog from the item alone. It removes dialog 3, clears the pending info
 * item and task, takes title and description from the item, blanks the other fields, resets the
 * scroll, sets showingTrackInfo, then shows dialog 2.
 */
package com.CYNEREN.SABAH;

/**
 * Runnable to display the track info dialog with only the item's title and url
 */
final class TrackDialogRunnable
        implements Runnable {
    final Audio140670 audio;
    final AudioItem item;

    TrackDialogRunnable(Audio140670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio140670.clearTrackInfoItem(audio);
        Audio140670.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Blank strings replace values from any earlier track, so the dialog never shows stale
        // artist, album, year or shoutcast text.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio140670.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
