package com.CYNEREN.SABAH;

/**
 * Listener that handles the track info callback.
 * Fills the track info fields with the resolved metadata or just the title.
 */
final class ItemInfoCallback implements TrackInfoListener {
    final Audio140671 activity;
    final AudioItem item;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     * @param item The audio item being loaded
     */
    ItemInfoCallback(Audio140671 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Handles a loaded track info.
     * Updates the track info fields and shows the track info dialog.
     * 
     * @param info The loaded track info (may be null)
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Remove loading progress dialog
        this.activity.removeDialog(3);
        
        this.activity.trackInfoTask = null;
        
        // Set title from the item
        this.activity.trackInfoTitle = this.item.getTitle();
        
        // Set artist, album, year from metadata if available
        if(info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            // Clear artist, album, year if no metadata
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        
        // Shoutcast is cleared on both paths, so nothing from a previously shown track carries
        // over.
        this.activity.trackInfoShoutcast = "";
        
        // The description also always comes from the item.
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        
        
        // Show track info dialog
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrack = null;
        this.activity.showDialog(2);
    }
}
