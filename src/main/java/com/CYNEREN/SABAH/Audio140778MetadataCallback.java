package com.CYNEREN.SABAH;

/**
 * Hands a live stream's metadata to the screen and remembers the address of a bad status page.
 */
final class Audio140778MetadataCallback implements TrackLoadListener {
    Audio140778MetadataCallback(Audio140778 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onTrackLoaded(TrackMetadata metadata) {
        owner.showMetadata(item, metadata);
    }

    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 are remembered, so that address is not fetched again.
        switch (errorCode) {
        case -3:
        case -1:
            owner.lastBadHtml = url;
            break;
        }
    }

    private final Audio140778 owner;
    private final AudioItem item;
}
