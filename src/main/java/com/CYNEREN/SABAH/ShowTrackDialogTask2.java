/*
 * Opens dialog 2 on Audio140766 for an item using only the item's title and description. It first
 * removes dialog 3, drops the task and pending item, blanks the other metadata fields and resets
 * the scroll to the top.
 */
package com.CYNEREN.SABAH;

final class ShowTrackDialogTask2 implements Runnable {
    final Audio140766 audio;
    final AudioItem item;

    ShowTrackDialogTask2(Audio140766 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog, so it is already true when dialog 2 is requested.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
