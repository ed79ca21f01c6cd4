/*
 * Receives fetched track info for an item, clears the load state, fills the activity's track
 * fields and opens dialog 2 scrolled to the top.
 */
package com.CYNEREN.SABAH;

final class TrackInfoListener4 implements
        TrackInfoListener {
    TrackInfoListener4(Audio140752 a, AudioItem i) {
        owner = a;
        item = i;
    }

    public void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.loadTask = null;
        owner.trackTitle = item.getTitle();
        // A null info leaves artist, album and year blank, giving the same dialog that
        // TrackInfoRunnable3 builds.
        if (info != null) {
            owner.trackArtist = info.getArtist();
            owner.trackAlbum = info.getAlbum();
            owner.trackYear = info.getYear();
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackShoutcast = "";
        owner.trackDescription = item.getDescription();
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingItem = null;
        owner.showDialog(2);
    }

    private final Audio140752 owner;
    private final AudioItem item;
}
