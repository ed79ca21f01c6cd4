/*
 * Handles the playlist manager's broadcasts for Audio140665. When a playlist is loaded or
 * expanded, the manager's static playlist replaces the activity's and gets the repeat and shuffle
 * modes stored in preferences. It is then handed to the audio service and shown in the list, and
 * after a load it is also saved back. A NOT_LOADED broadcast starts an expansion instead. The
 * expanded broadcast and an ERROR_EXPANDING error both clear the refresh spinner.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140665$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio140665 activity;
	public Audio140665$PlaylistManagerReceiver(final Audio140665 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean in_sync = true;
		String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// in_sync stays true only when the service exists and either has no playlist or plays
			// the same list as the activity. A null service makes it false, which keeps the later
			// setPlaylist call from running without a service. It is computed before
			// activity.playlist is replaced, so it compares against the old list.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
				in_sync = false;
			}
			// The modes come from preferences, not from the loaded playlist, so the user's current
			// choice overrides whatever the stored file held.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140665_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// syncServicePlaylist returns early when the service plays a different list, so
				// another list's playback is not replaced.
				Audio140665.syncServicePlaylist(activity, activity.playlist);
				Audio140665.applyPlaylistToList(activity, activity.getListView());
				Audio140665.updateIndicators(activity);
				// The loaded list is written back through the manager right away; the expanded
				// branch below does not do this, because expansion was asked to save on its own.
				activity.savePlaylist();
				// This repeats the hand-over for the case where the service was playing the old
				// version of this list, or had no list.
				if (in_sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio140665.debugPlayback();
				activity.refreshSeekBar();
				Audio140665.debugPosition();
				// A paused service on this list gets the blinking time back, since refreshSeekBar
				// only updates the bar and buttons.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio140665.blinkTime(activity);
				}
				Audio140665.debugCache();
			}
		} else if ("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable stored playlist was found, so it is rebuilt from the track resources,
			// which also shows the spinner.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Read expanded playlist from service
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
				in_sync = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio140665_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio140665.syncServicePlaylist(activity, activity.playlist);
				Audio140665.applyPlaylistToList(activity, activity.getListView());
				Audio140665.updateIndicators(activity);
				if (in_sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio140665.debugCache();
			}
			// The spinner shown by expandPlaylist is cleared even when the manager had no playlist
			// to hand over.
			activity.hideProgressAction();
		} else if (!"com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.ERROR".equals(action)) {
			String szStatus = intent
					.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
			if (szStatus != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus; only ERROR_EXPANDING has an effect.
				PlaylistStatus theStatus = PlaylistStatus
						.valueOf(szStatus);
				switch (theStatus) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
