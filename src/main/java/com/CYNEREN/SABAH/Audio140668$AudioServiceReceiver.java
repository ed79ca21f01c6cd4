/*
 * Turns the audio service's broadcasts into updates on the audio activity it was built with. State
 * changes switch the play/pause buttons, the progress ticker, the seek bar and the title. Position
 * changes move the seek bar, and now-playing text and error broadcasts replace the title. Every
 * broadcast is dropped unless the activity's playlist is the one the service is playing. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio140668$AudioServiceReceiver
	extends BroadcastReceiver {

	final Audio140668 activity;
	
	public Audio140668$AudioServiceReceiver(Audio140668 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check runs before the action is read, so broadcasts about another playlist change
		// nothing here.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
			intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			// stateName must be the name of a PlayerState constant; valueOf throws for null or for
			// any other text.
			PlayerState state = PlayerState.valueOf(stateName);
			// Preparing, Stopped and Playing stop the ticker and then make the current-time view
			// visible; only Paused starts the ticker.
			switch (state) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.progressTicker != null) {
					activity.progressTicker.stop();
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressTicker != null) {
					activity.progressTicker.start();
				}
				break;
			case Stopped:
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressTicker != null) {
					activity.progressTicker.stop();
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				// When playback stops, the title is cleared unless it already shows the no_track
				// string.
				if (activity.statusText != null
					&& !activity.statusText
						.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.refreshPlaybackUi();
				activity.updatePlayPauseButtons(true);
				if (activity.progressTicker != null) {
					activity.progressTicker.stop();
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
			// Every state change redraws the list so the rows reflect the new player state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int seekPosition = intent
					.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTimeText(TimeFormat.format(seekPosition));
			}
		} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
			// Empty or missing text shows the no_track string. Non-empty text becomes "" while the
			// service is stopped and the title is not already no_track, so text arriving after a
			// stop blanks the title instead of showing a track.
			if (status == null || status.length() == 0) {
				status = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
				&& activity.audioService
					.getState() == PlayerState.Stopped
				&& activity.statusText != null
				&& !activity.statusText
					.equals(activity.getString(R.string.no_track))) {
				status = "";
			}
			activity.setTrackTitle(status);
		} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
			String errorMessage = intent
				.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
