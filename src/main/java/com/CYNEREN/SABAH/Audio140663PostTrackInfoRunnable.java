/*
 * Closes the progress dialog and opens the info dialog for one item's stream metadata.
 * setTrackInfo fills the owner's fields, and the showing flag is raised before showDialog(2), so
 * that state is set when the dialog is requested.
 */
package com.CYNEREN.SABAH;

/**
 * Applies fetched stream metadata and swaps the progress dialog (3) for the info dialog (2).
 */
final class Audio140663PostTrackInfoRunnable implements Runnable {
    Audio140663PostTrackInfoRunnable(Audio140663 owner, AudioItem item, TrackMetadata metadata) {
        this.owner = owner;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run() {
        owner.removeDialog(3);
        Audio140663.setTrackInfo(owner, item, metadata);
        Audio140663.clearTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140663 owner;
    private final AudioItem item;
    private final TrackMetadata metadata;
}
