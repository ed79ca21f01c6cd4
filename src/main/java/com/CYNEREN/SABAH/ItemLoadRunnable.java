package com.CYNEREN.SABAH;

/**
 * Runnable that shows the track info of an item.
 * Fills the track info fields from the item and shows the track info dialog.
 */
final class ItemLoadRunnable implements Runnable {
    final Audio140671 activity;
    final AudioItem item;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     * @param item The audio item being loaded
     */
    ItemLoadRunnable(Audio140671 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Fills the track info fields from the item and shows the dialog.
     */
    @Override
    public final void run() {
        // Remove loading dialog
        this.activity.removeDialog(3);
        
        Audio140671.access$5000(this.activity);
        Audio140671.access$5300(this.activity);
        
        // Populate metadata fields
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        
        Audio140671.access$4600(this.activity);
        
        // Show track info dialog
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
