package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description when its file could not
 * be opened.
 */
final class Audio140663InfoErrorRunnable implements Runnable {
    Audio140663InfoErrorRunnable(Audio140663 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        owner.removeDialog(3);
        Audio140663.clearInfoTask(owner);
        Audio140663.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio140663.clearTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140663 owner;
    private final AudioItem item;
}
