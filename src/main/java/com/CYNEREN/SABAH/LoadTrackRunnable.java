/*
 * Swaps dialog 3 for dialog 2 once stream metadata has arrived. fillStreamTrackInfo copies the
 * item and its metadata into the activity, the scroll position is reset, and the showing flag is
 * set. Last, hasNewBadHtml is called with the item's key.
 */
package com.CYNEREN.SABAH;

final class LoadTrackRunnable implements Runnable {
    final Audio140751 activity;
    final AudioItem item;
    final TrackMetadata metadata;
    
    LoadTrackRunnable(Audio140751 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio140751.fillStreamTrackInfo(this.activity, this.item, this.metadata);
        Audio140751.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio140751.hasNewBadHtml(this.activity, this.item.getKey());
    }
}
