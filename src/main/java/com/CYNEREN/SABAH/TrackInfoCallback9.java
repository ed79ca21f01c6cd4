/*
 * Handles the track-info result for an item in Audio140756. It closes loading dialog 3, clears the
 * task and pending item, and fills the dialog fields. It then shows dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoCallback9 implements TrackInfoListener {
    
    final Audio140756 activity;
    final AudioItem item;
    
    TrackInfoCallback9(Audio140756 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed first, so the loading dialog is gone before dialog 2 opens.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the new dialog opens at the top rather than where a
        // previous one was left.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.gettingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
