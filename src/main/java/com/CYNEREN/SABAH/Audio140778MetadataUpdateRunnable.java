package com.CYNEREN.SABAH;

/**
 * Swaps the progress dialog (3) for the info dialog (2), filled from the item and its stream
 * metadata.
 */
final class Audio140778MetadataUpdateRunnable implements Runnable {
    Audio140778MetadataUpdateRunnable(Audio140778 owner, AudioItem item, TrackMetadata metadata) {
        this.owner = owner;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, metadata);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140778 owner;
    private final AudioItem item;
    private final TrackMetadata metadata;
}
