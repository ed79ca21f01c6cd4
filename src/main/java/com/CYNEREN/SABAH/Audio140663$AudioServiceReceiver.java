/*
 * Translates broadcasts from the audio service into updates of the owning Audio140663 activity's
 * controls, and ignores every broadcast while the service is not playing the playlist that the
 * activity shows. A STATE_CHANGED broadcast sets the play and pause buttons, the seek bar, the
 * blinking time label and the title, then refreshes the list adapter so the current row is
 * restyled. POSITION_CHANGED moves the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title. The activity creates and registers this receiver in onStart and unregisters
 * it in onStop, so it only acts while the view is started.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This receiver gets intents from the AudioService.
 */
public class Audio140663$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity; the receiver reads and writes its package-level fields such as
	 * audioService, seekBar and statusText directly.
	 */
	final Audio140663 activity;

	public Audio140663$AudioServiceReceiver(Audio140663 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Playlist identity gate: a service that is playing a different list must not drive this
		// screen's buttons, seek bar or title.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException on an unknown name and
				// NullPointerException when the extra is absent, so the sender must always include
				// a valid PlayerState name.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// A preparing track starts from zero, so the blink ticker stops and the seek
					// bar and time text are reset before the duration is known.
					Audio140663.showPlaying(activity, true);
					Audio140663.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio140663.resetSeekBar(activity);
					Audio140663.showPlaying(activity, false);
					Audio140663.stopTimeBlink(activity);
					// The title is blanked only when it is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// updateSeekBar reads the duration and position back from the service and
					// schedules the next one-second seek refresh while playing.
					activity.updateSeekBar();
					Audio140663.showPlaying(activity, true);
					Audio140663.stopTimeBlink(activity);
					break;
				case Paused:
					Audio140663.showPlaying(activity, false);
					// Paused is the only state that starts the ticker; each of the other handled
					// states stops it and leaves the time label visible.
					Audio140663.startTimeBlink(activity);
					break;
				default:
					break;
				}
				
				// Update the list view so that the current item is styled.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Notifying the adapter redraws the rows so the current track's styling follows
				// the new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio140663.formatTime(seekPosition));
				}
			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Otherwise a stopped
				// service blanks the title unless it already shows that placeholder, the same rule
				// as in the Stopped case.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlayerState state = activity.audioService.getState();
					if (state == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
