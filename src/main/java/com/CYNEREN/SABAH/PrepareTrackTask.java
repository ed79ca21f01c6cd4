package com.CYNEREN.SABAH;

/**
 * Closes dialog 3 and shows the info dialog with the loaded metadata. It then asks for the item's
 * cache entry by key.
 */
final class PrepareTrackTask implements Runnable {
final Audio140657 owner;
final AudioItem item;
final TrackMetadata loaded;
PrepareTrackTask(Audio140657 owner, AudioItem item, TrackMetadata loaded) {this.owner = owner; this.item = item; this.loaded = loaded;}
public final void run() {
        owner.removeDialog(3);
        Audio140657.applyTrackMetadata(owner, item, loaded);
        Audio140657.refreshTrackInfoFields(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio140657.requestCacheLoad(owner, item.getKey( ));
    }
}
