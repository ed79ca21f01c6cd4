package com.CYNEREN.SABAH;

/**
 * Listener for item-specific load
 */
final class ItemLoadListener implements TrackLoadListener {
    final Audio140765 audio;
    final AudioItem item;

    ItemLoadListener(Audio140765 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackMetadata track) {
        audio.showTrackInfo(item, track);
    }

    @Override
    public void onError(String url, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + url;

        // Only error codes -3 and -1 record the failing URL in lastMetadataHtml; any other code leaves
        // it unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastMetadataHtml = url;
                break;
            default:
                break;
        }
    }
}
