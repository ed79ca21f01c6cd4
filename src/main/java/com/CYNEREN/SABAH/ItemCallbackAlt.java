/*
 * Receives the metadata load result for one item. On success, the item and its metadata go to
 * scheduleTrackInfo. Error codes -3 and -1 store the failing track id in errorTrackId.
 */
package com.CYNEREN.SABAH;

final class ItemCallbackAlt implements TrackLoadListener {
    final Audio140751 activity;
    final AudioItem item;

    ItemCallbackAlt(Audio140751 audio140751, AudioItem audioItem) {
        this.activity = audio140751;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata result) {
        Audio140751.scheduleTrackInfo(this.activity, this.item, result);
    }

    @Override
    public final void onError(String trackId, int err) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onError: ").append(err).append(" for: ").append(trackId).toString();
        // Any other error code leaves errorTrackId unchanged.
        switch (err) {
            case -3:
            case -1:
                this.activity.errorTrackId = trackId;
                return;
            default:
                return;
        }
    }
}
