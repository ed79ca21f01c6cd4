package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the title and description. Artist, album, year and shoutcast are set
 * empty.
 */
final class ShowTrackInfoTask implements Runnable {
final Audio140656 owner;
final AudioItem item;
ShowTrackInfoTask(Audio140656 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void run() {
        owner.removeDialog(3);
        owner.pendingItem = null;
        // The task is cleared before the fields are set, unlike TrackInfoCallback2.
        owner.infoTask = null;
        owner.trackInfoTitle     = item.getTitle( );
        owner.trackInfoArtist    = "";
        owner.trackInfoAlbum     = "";
        owner.trackInfoYear      = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription( );
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
