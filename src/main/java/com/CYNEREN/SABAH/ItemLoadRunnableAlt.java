/*
 * Shows dialog 2 for an item using only its title and URI. Before that, dialog 3 is removed and
 * the pending item and task are cleared. Artist, album, year and shoutcast are emptied so that
 * values left from an earlier track do not appear.
 */
package com.CYNEREN.SABAH;

final class ItemLoadRunnableAlt implements Runnable {
    final Audio140751 activity;
    final AudioItem item;

    ItemLoadRunnableAlt(Audio140751 audio140751, AudioItem audioItem) {
        this.activity = audio140751;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio140751.clearPendingTrackItem(this.activity);
        Audio140751.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUri();
        Audio140751.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
