package com.CYNEREN.SABAH;

/**
 * Removes dialog 3 before showing dialog 2; access$4100 gets the item id only after the dialog is
 * requested.
 */
final class ShowTrackTask implements Runnable {
    final Audio140766 audio;
    final AudioItem item;
    final TrackMetadata info;

    ShowTrackTask(Audio140766 audio, AudioItem item, TrackMetadata info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio140766.access$3200(audio, item, info);
        Audio140766.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio140766.access$4100(audio, item.getId());
    }
}
