package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description when its file could not
 * be opened.
 */
final class Audio140662ErrorRunnable implements Runnable {
    Audio140662ErrorRunnable(Audio140662 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        owner.removeDialog(3);
        Audio140662.clearPendingTask(owner);
        Audio140662.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio140662.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140662 owner;
    private final AudioItem item;
}
