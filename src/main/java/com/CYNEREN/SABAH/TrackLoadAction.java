package com.CYNEREN.SABAH;

/** Runnable that fills the track info dialog with loaded metadata and shows it. */
final class TrackLoadAction implements Runnable {

    final Audio140757 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackLoadAction(Audio140757 activity, AudioItem item, TrackMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Shows dialog 2 filled from the loaded metadata.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
