/*
 * Updates an Audio140661 activity's player controls from the audio service's broadcasts, and does
 * nothing unless the activity's playlist is the one the service holds. A state broadcast names a
 * PlayerState. That state decides how the play and pause buttons, progress ticker, seek bar, time
 * label and title are reset, and the list is then redrawn. Position broadcasts move the seek bar
 * and current time. Now-playing text broadcasts set the title and refresh the share intent. Error
 * broadcasts show their message as the title. The receiver works directly on the activity's
 * package-visible fields rather than through its own state.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio140661$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Set once in the constructor; every branch reads and changes this activity's views and
	 * fields.
	 */
	final Audio140661 activity;
	
	public Audio140661$AudioServiceReceiver(Audio140661 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Broadcasts are dropped while the service plays another list, and also while audioService
		// or playlist is null, because isPlayingThisPlaylist is false in those cases.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {

				String message = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.STATE");

				intent.getIntExtra(
						"com.CYNEREN.SABAH.extra.PLAYER_TYPE",
						0);

				// valueOf throws IllegalArgumentException for a name that is no PlayerState and
				// NullPointerException when the extra is missing.
				PlayerState state = PlayerState.valueOf(message);
				switch (state) {

				// A track that is preparing has no position yet, so the title comes from the
				// service, the pause button shows, and the bar and clock go back to 0 and 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					// The ticker runs only in the Paused state; Preparing, Stopped and Playing
					// stop it and set the current-time view visible.
					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// Looks the bar up if no view is cached yet, so Stopped can reset it even
					// before updateSeekBar has run.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Blanks the title unless it already reads no_track, so a stopped player no
					// longer shows the last track's text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:

					// updateSeekBar reloads duration, position and title from the service and
					// schedules the one-second updater while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:

					// Passing false shows the play button so the user can resume.
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;

				default:
					break;

				}

				// The list is redrawn after every state, the default case included.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The same value sets the bar progress and, formatted, the time label, so it
					// is in the unit of the bar's max, which updateSeekBar takes from getDuration.
					int position = intent.getIntExtra(
							"com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);

					activity.setCurrentTime(TimeFormat.format(position));

				}
			}

			else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. A stopped service whose title
				// is anything other than no_track gets a blank title, which matches the Stopped
				// branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
				// Keeps the share provider's text in step with the new title.
				activity.refreshShareIntent();

			}

			else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}

	}
}
