/*
 * Fills the screen's track-info fields for one item once a track-info lookup answers, then
 * replaces dialog 3 with dialog 2 to show them.
 */
package com.CYNEREN.SABAH;

final class ItemTrackInfoListener implements TrackInfoListener {
    final Audio140655 audio;
    final AudioItem item;

    ItemTrackInfoListener(Audio140655 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.CYNEREN.SABAH.TrackInfoListener
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and, further down, currentTask is cleared, so cancelling the shown
        // dialog finds no task to stop.
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Without track info, artist, album and year are blanked. Title and description always come from
        // the item.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast field is always blanked on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Offset 0 makes ScrollRestoreRunnable open the details at the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
