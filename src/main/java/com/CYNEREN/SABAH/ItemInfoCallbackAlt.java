/*
 * Fills the activity's track info fields when the info lookup for one item finishes, then removes
 * dialog 3 and shows dialog 2. Title and URI always come from the item. Artist, album and year
 * come from the TrackInfo, and become empty strings when it is null, so values from an earlier
 * track do not remain.
 */
package com.CYNEREN.SABAH;

final class ItemInfoCallbackAlt implements TrackInfoListener {
    final Audio140751 activity;
    final AudioItem item;

    ItemInfoCallbackAlt(Audio140751 audio140751, AudioItem audioItem) {
        this.activity = audio140751;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio140751.clearPendingTrackItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is cleared whatever the lookup returned.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUri();
        Audio140751.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio140751.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
