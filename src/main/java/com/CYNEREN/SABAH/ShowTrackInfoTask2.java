package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the title and description. Artist, album, year and shoutcast are set
 * empty.
 */
final class ShowTrackInfoTask2 implements Runnable {
final Audio140657 owner;
final AudioItem item;
ShowTrackInfoTask2(Audio140657 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void run() {
        owner.removeDialog(3);
        Audio140657.clearPendingItem(owner);
        // The info task is cleared before the fields are set, unlike TrackInfoCallback22.
        Audio140657.clearInfoTask(owner);
        owner.trackInfoTitle     = item.getTitle( );
        owner.trackInfoArtist    = "";
        owner.trackInfoAlbum     = "";
        owner.trackInfoYear      = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription( );
        Audio140657.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
