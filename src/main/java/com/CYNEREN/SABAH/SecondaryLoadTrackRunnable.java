/*
 * Hands an item and its fetched metadata to the secondary activity's static helpers, which store
 * them as track info and reset the info scroll. It then flags the info as showing and opens dialog
 * 2.
 */
package com.CYNEREN.SABAH;

final class SecondaryLoadTrackRunnable implements Runnable {
    SecondaryLoadTrackRunnable(Audio140753 a, AudioItem i, TrackMetadata r) {
        audio = a;
        item = i;
        result = r;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        // Dialog 3 is removed before dialog 2 shows the posted track info.
        audio.removeDialog(3);
        Audio140753.loadTrackInfo(audio, item, result);
        Audio140753.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio140753 audio;
    private final AudioItem item;
    private final TrackMetadata result;
}
