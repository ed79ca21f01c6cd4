/*
 * Turns playback-service broadcasts into updates on an Audio140766 screen, covering state changes,
 * seek position, now-playing text and errors. A broadcast changes nothing unless the activity's
 * playlist is the list the service is playing, so a service busy with another list leaves this
 * screen alone. The activity registers one instance in onStart and unregisters it in onStop, so
 * broadcasts are handled only while the screen is started.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140766$AudioServiceReceiver extends BroadcastReceiver {
	final Audio140766 activity;

	public Audio140766$AudioServiceReceiver(Audio140766 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				// The state extra must name a PlayerState constant. A missing or unknown name
				// makes valueOf throw.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitleText(activity.audioService.getNowPlayingText());
					}
					// While preparing, the title shows the service's now-playing text, the blink
					// stops and the time resets to 0:00 before any position broadcast arrives.
					activity.updatePlayPauseVisibility(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseVisibility(false);
					activity.stopTimeBlink();
					// On stop, any title other than the no_track text is cleared. A title that
					// already shows no_track stays.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitleText("");
					}
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseVisibility(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseVisibility(false);
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				// The list rows are redrawn after every state change, whatever the new state is.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormat.format(position));
				}
			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to no_track. Non-empty text is blanked instead
				// when the service is stopped and the title already holds something other than
				// no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// Don't overwrite a custom setting
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getState();
						boolean custom = (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)));
						if (state == PlayerState.Stopped && custom) {
							nowPlayingText = "";
						}
					}
				}
				// The share intent is rebuilt as well, so the action bar share item carries the
				// new now-playing text.
				activity.setTrackTitleText(nowPlayingText);
				activity.refreshShareIntent();
			} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitleText(message);
				}
			}
		}
	}
}
