package com.CYNEREN.SABAH;

/**
 * Shows dialog 2 without fetched details: only title and description come from the item, and every
 * other field is emptied.
 */
final class ShowTrackDialogTask implements Runnable {
    final Audio140765 audio;
    final AudioItem item;

    ShowTrackDialogTask(Audio140765 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio140765.access$5000(audio);
        Audio140765.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio140765.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
