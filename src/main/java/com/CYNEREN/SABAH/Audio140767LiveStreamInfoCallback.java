package com.CYNEREN.SABAH;

/**
 * Hands a live stream's metadata to the screen and remembers the address of a bad status page.
 */
final class Audio140767LiveStreamInfoCallback implements TrackLoadListener {
    Audio140767LiveStreamInfoCallback(Audio140767 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onTrackLoaded(TrackMetadata metadata) {
        owner.postTrackInfo(item, metadata);
    }

    public final void onError(String html, int errorCode) {
        // Only codes -3 and -1 are remembered, so that address is not fetched again.
        if (errorCode == -3 || errorCode == -1) {
            owner.lastHtml = html;
        }
    }

    private final Audio140767 owner;
    private final AudioItem item;
}
