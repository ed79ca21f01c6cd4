/*
 * Shows track-info dialog 2 for an item without loaded metadata. It removes dialog 3 and clears
 * the task and pending item, then takes the title and description from the item. Artist, album,
 * year and shoutcast are blanked and the scroll offset is reset.
 */
package com.CYNEREN.SABAH;

final class TrackLoadRunnableAlt implements Runnable {

    final Audio140757 activity;
    final AudioItem item;

    TrackLoadRunnableAlt(Audio140757 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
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
