/*
 * Closes dialog 3, lets setTrackInfo fill the fields from the item and the metadata, resets the
 * scroll offset to 0, marks the info as showing and opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class Audio140761TrackLoaded implements Runnable {
    final Audio140761 audio;
    final TrackMetadata callback;
    final AudioItem item;

    Audio140761TrackLoaded(Audio140761 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        this.audio = audio;
        item = audioitem;
        callback = trackmetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
