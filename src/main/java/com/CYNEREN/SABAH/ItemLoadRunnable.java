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
        
        this.activity.trackInfoTask = null;
        this.activity.pendingTrack = null;
        
        // Populate metadata fields
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        
        
        // Show track info dialog
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
