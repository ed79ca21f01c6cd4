package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Listener that handles connection and disconnection of the playback service.
 * Synchronizes player state with service state upon connection.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio140751 activity;
    
    /**
     * Constructor.
     * 
     * @param activity The player instance
     */
    PlayerServiceConnection3(Audio140751 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when service connection is established.
     * Synchronizes player state with service state and updates list if needed.
     * 
     * @param name The ComponentName of the service
     * @param binder The IBinder for the service
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Store service reference
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.audioServiceBound = true;
        
        this.activity.updatePlayerControls();
        
        Audio140751.noOpOnProgressUpdate();
        
        if(this.activity.audioService.getState() == PlayerState.Paused) {
            Audio140751.startTimeBlink(this.activity);
        }
        
        // Playlist sync needs both a local playlist and the service.
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            
            // A non-empty service playlist replaces the local one only when both hold the same
            // items, so the player and the service share one instance. If the items differ,
            // neither side changes.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.activity.playlist.isSameList(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    AudioService service = this.activity.audioService;
                    service.setAutoResume(Audio140751.shouldAutoResumeOnConnect());
                    
                    // Update list adapter with the service's playlist
                    Audio140751.shouldAutoResumeOnConnect();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // No playlist in service yet - use the one we provided
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                AudioService service = this.activity.audioService;
                service.setAutoResume(Audio140751.shouldAutoResumeOnConnect());
            }
            
            Audio140751.shouldAutoResumeOnConnect();
            // startOnConnect is acted on only after the playlists are reconciled, so playback
            // starts on the playlist the service now holds.
            if(this.activity.startOnConnect) {
                Audio140751.playFirstTrack(this.activity);
                Audio140751.clearStartOnConnect(this.activity);
            }
        }
        
        // This runs on every connect, even without a local playlist.
        Audio140751.updateModeIcons(this.activity);
    }
    
    /**
     * Called when service disconnection occurs.
     * 
     * @param name The ComponentName of the service
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only audioServiceBound is cleared here. audioService keeps its reference.
        this.activity.audioServiceBound = false;
    }
}
