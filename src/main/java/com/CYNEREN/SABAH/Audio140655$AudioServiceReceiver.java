/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's screen:
 * title text, play and pause buttons, seek bar, time labels, the ticker and the list rows. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so playback of
 * another list leaves this screen untouched. The activity creates and registers it in onStart for
 * the state, position, now-playing text, track and error actions, and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140655$AudioServiceReceiver extends BroadcastReceiver {
	final Audio140655 activity;

	public Audio140655$AudioServiceReceiver (Audio140655 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the state extra is missing.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTicker();
						// On stop the title is cleared only when the stored status text is
						// something other than the no-track string, so that message stays on
						// screen.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTicker();
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the ticker; Preparing, Stopped and
						// Playing all stop it.
						activity.startTicker();
						break;
					}
					default:
						break;
				}
				// Runs after every state broadcast, including states with no case above, so the
				// rows are redrawn against the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar takes from the service's duration.
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormat.format(progress));
				}
			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. A non-empty text is blanked
				// instead when the service is stopped and the title is not already the no-track
				// string, which matches what the Stopped case does.
				if (text != null &&
						text.length() != 0) {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
				// The share intent is rebuilt because createShareIntent embeds the now-playing
				// text.
				activity.refreshShareIntent();
			} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				String errorMessage =
						intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
