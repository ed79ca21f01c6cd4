/*
 * Receives track info for one item of Audio140656. It fills the owner's track-info fields, marks
 * the info as showing and opens dialog 2. Dialog 3 is closed and the pending item cleared first.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallback2 implements TrackInfoListener {
final Audio140656 owner;
final AudioItem item;
TrackInfoCallback2(Audio140656 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.pendingItem = null;
        owner.trackInfoTitle = item.getTitle( );
        // A null result leaves artist, album and year empty, while the title and description still
        // come from the item.
        if (trackInfo!=null) {
                owner.trackInfoArtist = trackInfo.getArtist( );
                owner.trackInfoAlbum = trackInfo.getAlbum( );
                owner.trackInfoYear = trackInfo.getYear( );
            } else {
                owner.trackInfoArtist = "";
                owner.trackInfoAlbum = "";
                owner.trackInfoYear = "";
            }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription( );
        // Resetting the scroll makes the dialog open at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // Here the task is cleared after the fields are filled; ShowTrackInfoTask clears it before.
        owner.infoTask = null;
        owner.showDialog(2);
    }
}
