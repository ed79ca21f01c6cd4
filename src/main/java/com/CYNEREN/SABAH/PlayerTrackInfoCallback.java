/*
 * Fills the track info fields of Audio140774 when the lookup for one item finishes, and opens
 * dialog 2 in place of dialog 3. Title and description come from the item. Artist, album and year
 * come from trackInfo, or are blank when it is null, and the shoutcast field is blanked in both
 * cases. The task is cleared only after the fields and the scroll have been reset.
 */
package com.CYNEREN.SABAH;

final class PlayerTrackInfoCallback implements TrackInfoListener {
    final Audio140774 audio;
    final AudioItem item;

    PlayerTrackInfoCallback(final Audio140774 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio140774.clearPendingTrackItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio140774.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        Audio140774.clearTrackInfoTask(this.audio);
        this.audio.showDialog(2);
    }
}
