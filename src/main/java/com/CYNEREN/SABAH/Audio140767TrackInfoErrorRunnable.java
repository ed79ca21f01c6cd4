package com.CYNEREN.SABAH;

/**
 * Shows the info dialog with only the item's own title and description when its file could not
 * be opened.
 */
final class Audio140767TrackInfoErrorRunnable implements Runnable {
    Audio140767TrackInfoErrorRunnable(Audio140767 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, TrackMetadata.empty());
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140767 owner;
    private final AudioItem item;
}
