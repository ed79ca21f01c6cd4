/*
 * Load callbacks for one captured item: a loaded track goes to postTrackLoaded with that item, and
 * errors are mostly dropped.
 */
package com.CYNEREN.SABAH;

final class Audio140761TrackListener implements TrackLoadListener {
    final Audio140761 audio;
    final AudioItem item;

    Audio140761TrackListener(Audio140761 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + html;
        // Only codes -3 and -1 keep the response html in lastMetadataHtml; every other code is
        // ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastMetadataHtml = html;
                break;
        }
    }

    @Override
    public final void onTrackLoaded(TrackMetadata callback) {
        audio.postTrackLoaded(item, callback);
    }
}
