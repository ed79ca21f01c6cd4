/*
 * Posted with an item and its loaded metadata. When run, it removes dialog 3, fills and applies
 * track info, sets showingTrackInfo, shows dialog 2, and finally updates the item's cache status
 * by its key.
 */
package com.CYNEREN.SABAH;

final class PlaylistLoadRunnable implements Runnable {
    final Audio140669 audio;
    final AudioItem item;
    final TrackMetadata result;

    PlaylistLoadRunnable(Audio140669 activity, AudioItem itemParam, TrackMetadata resultParam) {
        audio = activity;
        item = itemParam;
        result = resultParam;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.showTrackInfo(item, result);
        audio.applyTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.updateCacheStatus(item.getKey());
    }
}
