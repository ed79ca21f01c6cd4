package com.CYNEREN.SABAH;

/**
 * Closes dialog 3 and shows the info dialog with the loaded metadata. It then checks the item's
 * key with checkNewBadHtml, whose result is unused.
 */
final class PrepareTrackTask implements Runnable {
final Audio140657 owner;
final AudioItem item;
final TrackMetadata loaded;
PrepareTrackTask(Audio140657 owner, AudioItem item, TrackMetadata loaded) {this.owner = owner; this.item = item; this.loaded = loaded;}
public final void run() {
        owner.removeDialog(3);
        Audio140657.applyTrackMetadata(owner, item, loaded);
        Audio140657.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio140657.checkNewBadHtml(owner, item.getKey( ));
    }
}
