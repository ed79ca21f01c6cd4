/*
 * Delivers one item's tag lookup to the owner screen and swaps the progress dialog for the info
 * dialog. All six track-info fields are rewritten, so values from a previous track never carry
 * over. The info task is cleared only after the fields, scroll offset and showing flag are set.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140663InfoCallback implements TrackInfoListener {
    Audio140663InfoCallback(Audio140663 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audio140663.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        // With no tags (null), artist, album and year become empty strings rather than null.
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
        Audio140663.clearTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio140663.clearInfoTask(owner);
        owner.showDialog(2);
    }

    private final Audio140663 owner;
    private final AudioItem item;
}
