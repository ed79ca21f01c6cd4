/*
 * Updates the player activity's controls from the audio service's broadcasts. State changes switch
 * the play/pause buttons, the elapsed-time blink and the seek bar. Position changes move the seek
 * bar and the time text. Now-playing text changes set the title and renew the share intent, and
 * errors show their message as the title. Each broadcast is ignored unless the activity's playlist
 * is the one the service is playing. The activity registers the receiver in onStart and
 * unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140762$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio140762 activity;
	
	public Audio140762$AudioServiceReceiver(Audio140762 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio140762 activity = this.activity;
		
		String action = intent.getAction();
		
		// Without this check, broadcasts about another playlist would overwrite this screen's
		// controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				
				String name = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the extra is missing.
				PlayerState state = PlayerState.valueOf(name);
				switch (state) {
				case Preparing:
					// Preparing shows pause, stops any blink and rewinds the bar and text to 0:00
					// before the new track's position arrives.
					AudioService audioService = activity.audioService;
					if (audioService != null) {
						activity.setTrackTitle(audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					
					activity.stopTimeBlink();
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					
					activity.updatePlayPauseButtons(false);
					
					activity.stopTimeBlink();
					
					// The title is cleared only when it is not already the no-track text, so that
					// message stays visible after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					
					activity.updatePlayPauseButtons(true);
					
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				
				// Rows are redrawn after every state change.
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
				// Missing or empty text becomes the no-track string. Non-empty text is blanked
				// while the service is stopped and the title is not no-track, which matches the
				// Stopped case above.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
				activity.refreshShareIntent();
			} else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				// Only an ERROR broadcast reaches this point, and a missing message leaves the
				// title unchanged.
				String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
