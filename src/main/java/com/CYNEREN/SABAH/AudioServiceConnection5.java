/*
 * Links the player screen to the audio service once it binds. On connect it stores the service,
 * marks it bound, refreshes the controls, starts the time blink if the service is paused, and
 * reconciles the screen's playlist with the service's. A pending restore then plays the first
 * track, and setup ends in finishServiceSetup. Disconnect only clears the bound flag.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
	final Audio140658 player;

	AudioServiceConnection5(Audio140658 p) { this.player = p; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		player.updatePlayerControls();
		Audio140658.isPlaybackLogEnabled();
		if (player.audioService.getState() == PlayerState.Paused) { Audio140658.startTimeBlink(player); }
		if ((player.playlist != null) && (player.audioService != null)) {
			Playlist sp = player.audioService.getPlaylist();
			// A non-empty service list is adopted only when isSameList matches, and a different
			// one is left alone. A null or empty list is replaced by the screen's own list.
			if ((sp != null) && (sp.size() != 0)) {
				if (player.playlist.isSameList(sp)) {
					player.playlist = sp;
					player.audioService.refresh();
					player.audioService.setAutoResume(Audio140658.isCacheLogEnabled());
					Audio140658.isCacheLogEnabled();
					PlaylistAdapter a = (PlaylistAdapter) player.getListAdapter();
					if (a != null) { a.setPlaylist(sp); }
				}
			} else {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setAutoResume(Audio140658.isCacheLogEnabled());
			}
			Audio140658.isCacheLogEnabled();
			if (player.needsRestore) {
				Audio140658.playFirstTrack(player);
				Audio140658.clearPendingAutoPlay(player);
			}
		}
		Audio140658.finishServiceSetup(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) { player.serviceBound = false; }
}
