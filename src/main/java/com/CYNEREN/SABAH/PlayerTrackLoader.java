/*
 * Closes dialog 3, passes the item and metadata to setTrackInfo, resets the scroll to zero and
 * opens dialog 2. Unlike PlayerTrackStarter, it leaves the pending task and item as they are.
 */
package com.CYNEREN.SABAH;

final class PlayerTrackLoader implements Runnable {
    final Audio140762 audio;
    final AudioItem item;

    final TrackMetadata track;

    PlayerTrackLoader(Audio140762 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, track);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
