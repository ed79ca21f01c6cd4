/*
 * Load callbacks for one captured item: a loaded track goes to applyTrackInfo with that item, and
 * errors are mostly dropped.
 */
package com.CYNEREN.SABAH;

final class Audio140760TrackListener implements TrackLoadListener {
    final Audio140760 audio;
    final com.CYNEREN.SABAH.AudioItem item;

    Audio140760TrackListener(Audio140760 audio, com.CYNEREN.SABAH.AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + html;
        // Only codes -3 and -1 store the response html in lastTrackInfoHtml; every other code is
        // ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastTrackInfoHtml = html;
                break;
        }
    }

    @Override
    public final void onTrackLoaded(TrackMetadata callback) {
        audio.applyTrackInfo(item, callback);
    }
}
