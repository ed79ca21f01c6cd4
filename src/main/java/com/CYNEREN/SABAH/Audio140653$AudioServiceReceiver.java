/*
 * Turns playback broadcasts from the audio service into updates of the activity's play and pause
 * buttons, seek bar, time text and track title. Each broadcast is ignored unless the activity says
 * the service is playing its own playlist, so playback of another list never changes this screen.
 * A state change arrives as an enum name in a string extra; the name picks which controls change,
 * and then the list rows are redrawn. Position, now-playing text and error broadcasts each update
 * one view.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * The broadcast receiver for the audio service.
 */
public class Audio140653$AudioServiceReceiver extends BroadcastReceiver {

	final Audio140653 activity;

	/**
	 * Holds the activity whose views and fields every branch reads and writes; the receiver keeps
	 * no state of its own.
	 */
	public Audio140653$AudioServiceReceiver(Audio140653 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String encoded = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// valueOf throws NullPointerException when the extra is missing and
				// IllegalArgumentException for a name that is not a PlayerState constant.
				PlayerState state = PlayerState.valueOf(encoded);

				switch (state) {
				case Playing:
					this.activity.updateProgress();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					break;

				case Paused:

					this.activity.updatePlayPauseButtons(false);
					this.activity.startTimeBlink();
					break;

				case Stopped:

					this.activity.resetSeekBar();

					this.activity.updatePlayPauseButtons(false);

					this.activity.stopTimeBlink();

					// On stop the title is blanked unless it already shows the no-track text, so
					// that text stays on screen.
					if (this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity
									.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;

				case Preparing:

					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(
								this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);

					this.activity.stopTimeBlink();

					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");

					break;
				default:
					break;
				}

				// Redraws the rows after every state change. The cast assumes the list adapter is
				// a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {

				if (this.activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime(TimeFormat.format(seekPosition));
				}

			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to the no-track string. Non-empty text is replaced by an
				// empty title when the service is stopped and the title is not the no-track text,
				// as in the Stopped branch above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null &&
						this.activity.audioService.getState() == PlayerState.Stopped
						&& this.activity.statusText != null
						&& !this.activity.statusText
								.equals(this.activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				this.activity.setTrackTitle(nowPlaying);
				// Rebuilds the share intent so that sharing uses the new title.
				this.activity.refreshShareIntent();

			} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {

				// Nothing to do on a track change.

			} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent
						.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
