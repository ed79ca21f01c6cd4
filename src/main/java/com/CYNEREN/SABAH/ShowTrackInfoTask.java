package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the title and URL. Artist, album, year and shoutcast are set
 * empty.
 */
final class ShowTrackInfoTask implements Runnable {
final Audio140656 owner;
final AudioItem item;
ShowTrackInfoTask(Audio140656 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void run() {
        owner.removeDialog(3);
        Audio140656.clearTrackInfoState(owner);
        // The text is reset before the fields are set, unlike TrackInfoCallback2.
        Audio140656.resetTrackInfoText(owner);
        owner.trackInfoTitle     = item.getTitle( );
        owner.trackInfoArtist    = "";
        owner.trackInfoAlbum     = "";
        owner.trackInfoYear      = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoSource    = item.getUrl( );
        Audio140656.refreshTrackInfoFields(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
