package com.CYNEREN.SABAH;

final class TrackInfoCallback22 implements TrackInfoListener {
final Audio140657 owner;
final AudioItem item;
TrackInfoCallback22(Audio140657 owner, AudioItem item) {this.owner = owner; this.item = item;}
public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is closed and old info cleared before dialog 2 is filled and shown.
        owner.removeDialog(3);
        Audio140657.clearTrackInfoState(owner);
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
        Audio140657.refreshTrackInfoFields(owner);
        owner.showingTrackInfo = true;
        // Here the text is reset after the fields are filled; ShowTrackInfoTask2 resets before.
        Audio140657.resetTrackInfoText(owner);
        owner.showDialog(2);
    }
}
