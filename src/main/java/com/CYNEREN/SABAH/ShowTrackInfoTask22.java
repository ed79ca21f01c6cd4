/*
 * Fallback that removes dialog 3, clears pendingItem and currentTask, and shows dialog 2 with only
 * the item's title and description. Artist, album, year and shoutcast are blank, and the scroll
 * offset is reset to 0.
 */
package com.CYNEREN.SABAH;

final class ShowTrackInfoTask22 implements Runnable {
    ShowTrackInfoTask22(Audio140660 owner, AudioItem item) {
        audio = owner;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.currentTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    private final Audio140660 audio;
    private final AudioItem item;
}
