/*
 * Reflects playback-service broadcasts in the activity's controls. State changes switch the
 * play/pause buttons, reset or blink the elapsed time and redraw the list. Position broadcasts
 * move the seek bar, and now-playing and error broadcasts set the track title. The receiver keeps
 * the activity given to its constructor and reads and writes that activity's fields directly.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio140648$AudioServiceReceiver extends BroadcastReceiver {
		final Audio140648 activity;

		public Audio140648$AudioServiceReceiver(Audio140648 audio) {
			super();
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are dropped unless the service is playing this activity's list, so
			// playback of another list does not change this screen.
			if (activity.isPlayingPlaylist()) {
				if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
					intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or is not a PlayerState name.
					PlayerState playerState = PlayerState.valueOf(stateName);
					switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText()); 
						}
						Audio140648.setPlayPauseButtons(activity, true);
						Audio140648.stopTimeBlink(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						Audio140648.resetProgress(activity);
						Audio140648.setPlayPauseButtons(activity, false);
						Audio140648.stopTimeBlink(activity);
						// A stopped player blanks the title, except when the title already shows
						// the no-track text, which is kept.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Audio140648.isPlaybackLogEnabled();
						activity.refreshPlaybackUi();
						Audio140648.setPlayPauseButtons(activity, true);
						Audio140648.stopTimeBlink(activity);
						break;
					case Paused:
						Audio140648.setPlayPauseButtons(activity, false);
						// Only Paused starts the blink ticker; the other handled states stop it
						// and leave the elapsed time visible.
						Audio140648.startTimeBlink(activity);
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so its rows reflect the new
					// player state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED"
						.equals(action)) {
					SeekBar bar = activity.seekBar;
					if (bar != null) {
						int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
						bar.setProgress(position);
						// The position is in the seek bar's unit, whose maximum refreshPlaybackUi
						// sets to the track duration.
						activity.setTimeCurrent(Audio140648.formatTime(position));
					} else {
						Audio140648.isPositionLogEnabled();
					}
				} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					Audio140648.isNowPlayingLogEnabled();
					boolean noTrackText = false;
					String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else if (activity.audioService != null) {
						// Non-empty text is still blanked while the service is stopped and the
						// title is not the no-track text, matching the Stopped case above.
						if (activity.audioService.getState() == PlayerState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
									noTrackText = true;
								}
							}
						}
					}
					if (noTrackText) {
						text = "";
					}
					activity.setTrackTitle(text);
					// Rebuilt because the share text is taken from the service's now-playing text.
					activity.refreshShareIntent();
				} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.CYNEREN.SABAH.broadcast.ERROR"
						.equals(action)) {
					String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}
