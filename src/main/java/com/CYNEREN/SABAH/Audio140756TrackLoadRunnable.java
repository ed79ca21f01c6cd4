/*
 * Runnable that, when run, ends the activity's pending track-info lookup and fills its info fields
 * from one item. Only the title and description are taken, and artist, album, year and stream text
 * are blanked. It then removes one dialog and shows another.
 */
package com.CYNEREN.SABAH;

/** Runnable that populates the track info dialog without loaded details and shows it. */
final class Audio140756TrackLoadRunnable implements Runnable {

    final Audio140756 activity;
    final AudioItem item;

    Audio140756TrackLoadRunnable(Audio140756 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
