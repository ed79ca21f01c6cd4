/*
 * Turns AudioService broadcasts into updates of the activity's player controls, but only while the
 * service is playing the activity's own playlist; in every other case the broadcast is ignored.
 * State changes switch the play and pause buttons, reset or refresh the seek bar, start or stop
 * the blinking elapsed time, and then redraw the list. Position broadcasts move the seek bar, and
 * now-playing-text and error broadcasts set the track title. The receiver reads and writes the
 * activity's fields directly, and onStart and onStop register and unregister it.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for state changes of the AudioService.
 */
public class Audio140755$AudioServiceReceiver extends BroadcastReceiver {
	final Audio140755 activity;
	
	public Audio140755$AudioServiceReceiver(Audio140755 popUp) {
		super();
		activity = popUp;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checking isPlayingPlaylist first keeps broadcasts about some other playlist from
		// changing this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
					"com.CYNEREN.SABAH.extra.STATE"
				);
				int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown state name, and
				// NullPointerException when the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
					}
					activity.updateControls(true);
					activity.stopTimeBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updateControls(false);
					activity.stopTimeBlinking();
					// The no-track placeholder stays on screen; any other title is cleared when
					// playback stops.
					if (activity.statusText != null
							&& !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
						// Clear the title
                        activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updateControls(true);
					activity.stopTimeBlinking();
					break;
				case Paused:
					activity.updateControls(false);
					activity.startTimeBlinking();
					break;
                default:
					break;
				}

				// Rows show per-track player state, so the whole list is redrawn after every state
				// change, whatever the state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(position);
                	activity.setCurrentTime(TimeFormat.format(position));
				}
			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
        			// A non-empty title that arrives while the service is stopped is blanked,
        			// unless the title now shown is the no-track placeholder.
        			if (activity.audioService != null
        					&& activity.audioService.getState() == PlayerState.Stopped
        					&& activity.statusText != null
        					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
        			}
                } else {
                    // A null or empty now-playing text shows the no-track placeholder instead.
                    nowPlayingText = activity.getString(R.string.no_track);
                }
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (errMsg != null) {
					activity.setTrackTitle(errMsg);
				}
			}
			
		}
	}
}
