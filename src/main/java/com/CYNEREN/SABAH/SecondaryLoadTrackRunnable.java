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
        // Dialog 3 is removed before dialog 2 shows the posted track info; item info is then
        // requested by URL.
        audio.removeDialog(3);
        audio.postTrackInfo(item, result);
        audio.clearTrackInfoState();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.requestItemInfo(item.getUrl());
    }

    private final Audio140753 audio;
    private final AudioItem item;
    private final TrackMetadata result;
}
