package com.CYNEREN.SABAH;

/**
 * Listener that handles the metadata loading callback for a track.
 */
final class ItemCallback2 implements TrackLoadListener {
    final Audio140671 activity;
    final AudioItem item;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     * @param item The audio item being loaded
     */
    ItemCallback2(Audio140671 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Handles successful metadata load by passing it to the player.
     * 
     * @param metadata The loaded metadata
     */
    @Override
    public final void onTrackLoaded(TrackMetadata metadata) {
        // The result goes to the player together with the item this listener was built for, so
        // metadata stays paired with its own track.
        this.activity.postTrackInfo(this.item, metadata);
    }
    
    /**
     * Handles metadata load errors.
     * 
     * @param trackId The track ID that failed
     * @param error The error code
     */
    @Override
    public final void onError(String trackId, int error) {
        StringBuilder builder = new StringBuilder();
        String message = builder.append("onError: ").append(error).append(" for: ").append(trackId).toString();
        
        // Only codes -3 and -1 record the failing track, and a later failure with either code
        // overwrites it. All other codes are ignored.
        switch(error) {
            case -3:
            case -1:
                // Remember the track that failed with these codes
                this.activity.lastBad7Html = trackId;
                return;
            default:
                return;
        }
    }
}
