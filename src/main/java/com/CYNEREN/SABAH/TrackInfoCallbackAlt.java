/*
 * Fills the track-info fields for one item from a metadata result and shows dialog 2 after
 * removing dialog 3. It clears track-info state before writing the fields. The item's description
 * goes into trackInfoExtra, and applyTrackInfo runs only after every field is set. The scroll
 * offset is left unchanged.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallbackAlt implements TrackInfoListener {
    final Audio140669 audio;

    TrackInfoCallbackAlt(Audio140669 activity, AudioItem item) {
        audio = activity;
        item1 = item;
    }

    final AudioItem item1;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.clearTrackInfoState();
        
        audio.trackInfoTitle = item1.getTitle();
        // When no result arrives, artist, album and year become empty strings while the title
        // still comes from the item.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item1.getDescription();
        audio.applyTrackInfo();
        
        audio.showingTrackInfo = true;
        audio.refreshTrackInfoView();
        audio.showDialog(2);
    }
}
