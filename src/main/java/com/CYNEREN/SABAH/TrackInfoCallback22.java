package com.CYNEREN.SABAH;

final class TrackInfoCallback22 implements TrackInfoListener {
final Audio140657 owner;
final AudioItem item;
TrackInfoCallback22(Audio140657 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is closed and the pending item cleared before dialog 2 is filled and shown.
        owner.removeDialog(3);
        Audio140657.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle( );
        // A null trackInfo leaves artist, album and year as empty strings, never null.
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
        Audio140657.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        // The info task is cleared after the fields are set; ShowTrackInfoTask2 clears it first.
        Audio140657.clearInfoTask(owner);
        owner.showDialog(2);
    }
}
