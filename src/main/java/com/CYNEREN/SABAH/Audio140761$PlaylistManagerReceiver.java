/*
 * Applies playlist results reported by Audio140761_PlaylistManager to the owning Audio140761
 * activity and, where it fits, to the bound AudioService. On a loaded or expanded broadcast it
 * takes the manager's current playlist, reapplies the user's stored shuffle and repeat modes,
 * hands the list to the service through applyPlaylistToService, and refreshes the list view, the
 * mode icons and, after a load, the seek bar. A not-loaded broadcast starts a fresh expansion, and
 * an expansion error only hides the refresh spinner. The activity registers an instance in onStart
 * and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the Audio140761_PlaylistManager.
 */
public class Audio140761$PlaylistManagerReceiver
        extends BroadcastReceiver {
    final Audio140761 activity;

    public Audio140761$PlaylistManagerReceiver(Audio140761 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Gives the service the new playlist while keeping its playback position. Nothing happens
     * without a bound service or a new list. When the service has no list, the new one is set
     * directly. When the service's list differs from the activity's list and does not hold the
     * same tracks as the new one, the method returns and the service keeps its list. Otherwise the
     * current track index and player state are carried into the new list before it replaces the
     * service's list and the service is refreshed.
     */
    private static void applyPlaylistToService(Audio140761 activity, Playlist latestPlaylist) {
        if (activity.audioService != null) {
            if (latestPlaylist != null) {
                final Playlist currentPlaylist = activity.audioService.getPlaylist();
                if (currentPlaylist != null) {
                    Playlist.prepareComparison();
                    if (!currentPlaylist.equalsPlaylist(activity.playlist)) {
                        if (!currentPlaylist.isSameList(latestPlaylist)) {
                            // the track lists differ, so leave the service alone
                            return;
                        } else {
                            // Starts from the service list's own index, which is reused only while
                            // it still points at the item the service is currently on.
                            int index = currentPlaylist.getCurrentIndex();
                            if (index == -1 ||
                                    !AudioItem.isSame(currentPlaylist.getItem(index),
                                            activity.audioService.getCurrentItem())) {
                                final AudioItem audioItem = activity.audioService.getCurrentItem();
                                if (audioItem != null) {
                                    // The playing item is looked up in the new list first with
                                    // indexOf and, when that gives -1, by its URI, so a rebuilt
                                    // entry for the same address is still found.
                                    index = latestPlaylist.indexOf(audioItem);
                                    if (index == -1) {
                                        index = latestPlaylist.indexOfUri(audioItem.getUri());
                                    }
                                } else {
                                    index = -1;
                                }
                            }
                            // An index of -1 or one outside the new list is not applied, leaving
                            // the new list's own current index unchanged.
                            if (latestPlaylist.isValidIndex(index)) {
                                latestPlaylist.setCurrentIndex(index);
                            }
                        }
                    }
                    // Copies the service's player state onto the new list before handing it over;
                    // this runs whenever the service already had a list, including when it equals
                    // the activity's list.
                    latestPlaylist.setPlayerState(activity.audioService.getState());
                }
                // Reached whenever a service is bound and the new list is non-null, except for the
                // early return above.
                activity.audioService.setPlaylist(latestPlaylist);
                activity.audioService.refresh();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean syncService = false;
        // remember what mode the user has set
        RepeatMode previousRepeatMode = RepeatMode.OFF;
        PlayOrder previousPlayOrder = PlayOrder.SEQUENTIAL;
        final String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the previous activity list: the service is resynced when it has no list or was
            // holding the activity's old list.
            syncService = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameList(activity.playlist));
            // getRepeatMode and getPlaylistMode read shared preferences, so the user's stored
            // modes are put onto the freshly loaded list instead of whatever the stored list
            // carries.
            previousRepeatMode = activity.getRepeatMode();
            previousPlayOrder = activity.getPlaylistMode();
            // The manager hands the result over through a static getter rather than the intent; a
            // null result leaves the activity's playlist and the screen unchanged.
            Playlist newPlaylist = Audio140761_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(previousRepeatMode);
                activity.playlist.setPlayOrder(previousPlayOrder);
                // applyPlaylistToService may already give the service this list; the syncService
                // block below sets and refreshes it again when the old list matched.
                applyPlaylistToService(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Only the loaded branch saves the list back through the manager; expandPlaylist
                // already sends SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // Starts the ticker that the audio receiver otherwise starts on a Paused
                // broadcast, for a service that is already paused on this list when the playlist
                // arrives.
                if (activity.audioService != null &&
                        activity.isPlaylistPlaying() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.statusTimer != null) {
                        activity.statusTimer.start();
                    }
                }
            }
        } else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable cached list, so a fresh expansion from the resource arrays is requested;
            // expandPlaylist also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            syncService = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameList(activity.playlist));
            // remember what mode the user has set
            previousRepeatMode = activity.getRepeatMode();
            previousPlayOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio140761_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(previousRepeatMode);
                activity.playlist.setPlayOrder(previousPlayOrder);
                applyPlaylistToService(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (syncService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

            }
            // Hides the spinner that expandPlaylist showed, even when the manager had no playlist
            // to hand over.
            activity.hideProgressIndicator();
        } else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString =
                    intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes the screen, by hiding the spinner.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
