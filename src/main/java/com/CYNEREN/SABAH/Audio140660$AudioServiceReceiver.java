/*
 * Mirrors AudioService broadcasts onto the activity's controls, but only while isPlayingPlaylist
 * says the service is playing the activity's own list. State changes update the title, play/pause
 * buttons, seek bar, time text and progressDisplay ticker, then redraw the list rows. Position
 * changes move the seek bar, now-playing text updates the title and share intent, and errors show
 * their message as the title.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

@SuppressWarnings("deprecation")
public class Audio140660$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; every handler works on this activity's fields.
	 */
	final Audio140660 activity;

	public Audio140660$AudioServiceReceiver(Audio140660 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean usingPlaylist = activity.isPlayingPlaylist();
		// Broadcasts about some other list are ignored entirely.
		if (!usingPlaylist) return;

		if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
			int type = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			// The STATE extra must name a PlayerState constant, or valueOf throws.
			PlayerState newState = PlayerState.valueOf(stateName);
			switch (newState) {
			// A new track is loading: show the service's text, show pause, stop the ticker, and
			// reset the bar and time to zero.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.progressDisplay != null) {
					activity.progressDisplay.stop();
				}
				if (activity.currentTimeView != null) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Stopped:
				if (activity.seekBar == null) {
					// onStop clears the cached seek bar, so it is looked up again here.
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressDisplay != null) {
					activity.progressDisplay.stop();
				}
				if (activity.currentTimeView != null) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}

				// The title is blanked unless it already reads no_track.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				if (activity.progressDisplay != null) {
					activity.progressDisplay.stop();
				}
				if (activity.currentTimeView != null) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			// Only pausing starts the ticker; the other handled states stop it.
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressDisplay != null) {
					activity.progressDisplay.start();
				}
				break;
			default:
				break;
			}
			// Rows are redrawn after any state change so they reflect the new state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing extra gives position 0; nothing happens while no seek bar is cached.
				int pos = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(pos);
				activity.setCurrentTimeText(TimeFormat.format(pos));
			}
		} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
String nowPlayingText = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
// Empty text becomes no_track. Non-empty text is blanked while the service is stopped unless the
// title already reads no_track, which matches the Stopped branch.
if (nowPlayingText == null || nowPlayingText.length() == 0)
nowPlayingText = activity.getString(R.string.no_track);
else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
nowPlayingText = "";
}
}
			activity.setTrackTitle(nowPlayingText);
			activity.refreshShareIntent();
		} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
			// An error without text leaves the title unchanged; other actions, such as
			// TRACK_CHANGED, do nothing.
			if (message != null) activity.setTrackTitle(message);
		}
	}
}
