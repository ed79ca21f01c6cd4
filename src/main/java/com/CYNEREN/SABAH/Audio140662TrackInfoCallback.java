/*
 * Receives the tag lookup for one audio item and turns it into the owner's info dialog. The
 * progress dialog and pending item are dropped first. Every track-info field is then overwritten,
 * so nothing from an earlier track survives. The pending task is cleared just before
 * showDialog(2), after all fields are set.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140662TrackInfoCallback implements TrackInfoListener {
    Audio140662TrackInfoCallback(Audio140662 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audio140662.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year and the item's
        // own title and description.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio140662.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio140662.clearPendingTask(owner);
        owner.showDialog(2);
    }

    private final Audio140662 owner;
    private final AudioItem item;
}
