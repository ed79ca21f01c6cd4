/*
 * Shows track info for an item without fetched metadata. It clears the load task and pending item,
 * removes dialog 3, then fills the activity's fields from the item before opening dialog 2.
 */
package com.CYNEREN.SABAH;

final class TrackInfoRunnable3 implements Runnable {
    TrackInfoRunnable3(Audio140752 a, AudioItem i) {
        owner = a;
        item = i;
    }

    /**
     * Opens the info dialog with only title and description; every other field is blank.
     */
    public void run() {
        owner.removeDialog(3);
        owner.loadTask = null;
        owner.pendingItem = null;
        owner.trackTitle = item.getTitle();
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.getDescription();
        // Resetting the scroll offset makes the dialog open at the top.
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140752 owner;
    private final AudioItem item;
}
