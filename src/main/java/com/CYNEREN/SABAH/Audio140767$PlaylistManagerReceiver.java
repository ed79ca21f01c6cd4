/*
 * Applies the playlist manager service's results to this screen. A loaded or expanded playlist
 * replaces the activity's list and takes the saved shuffle and repeat modes. It is then matched
 * against the audio service's list and shown. A failed load starts an expansion instead. Both
 * success paths decide whether to hand the list to the service before the activity's playlist
 * field is overwritten.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140767$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio140767 activity;
    
    public Audio140767$PlaylistManagerReceiver(final Audio140767 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean updateService = false;
            if (this.activity.audioService != null) {
                // This decision is made against the old playlist, so it must come before the field
                // is replaced below. The service gets the new list only if it had none or was
                // already on the list this screen showed. A different playlist that the service is
                // playing is left alone.
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameList(this.activity.playlist)) {
                    updateService = true;
                }
                else {
                    updateService = false;
                }
            }
            // The modes come from shared preferences, so the user's latest choice overrides
            // whatever the loaded playlist carries.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            // The manager passes its result through a static holder rather than the intent; null
            // means there is nothing to apply, and the current list stays.
            final Playlist loaded = Audio140767_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                // The service's current index and state are copied onto the new list before the
                // adapter and indicators are refreshed.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // The loaded list is saved again through the manager, which also republishes it as
                // the static current playlist.
                this.activity.savePlaylist();
                // updateService can be true only when audioService was non-null, so the calls
                // below need no further null check.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // A service paused on this list restarts the progress ticker, the same as a Paused
                // state broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() && this.activity.audioService.getState() == PlayerState.Paused && this.activity.progressTicker != null) {
                    this.activity.progressTicker.start();
                }
            }
        }
        else if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved list could be loaded, the list is rebuilt by expansion, whose result
            // arrives later as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same decision is made as for a loaded list, again before the playlist field
            // changes.
            boolean updateService = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameList(this.activity.playlist)) {
                    updateService = true;
                }
                else {
                    updateService = false;
                }
            }
            final RepeatMode repeatMode2 = this.activity.getRepeatMode();
            final PlayOrder playlistMode2 = this.activity.getPlaylistMode();
            final Playlist expanded = Audio140767_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlayOrder(playlistMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The refresh spinner is hidden even when no expanded playlist was published.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status hides the spinner; other statuses and a missing
                // extra are ignored, and PLAYLIST_SAVED never reaches this branch.
                final String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
