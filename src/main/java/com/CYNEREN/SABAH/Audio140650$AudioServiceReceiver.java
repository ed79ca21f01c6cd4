/*
 * Turns audio service broadcasts into updates on the Audio140650 screen: seek bar, play/pause
 * buttons, time blink and track title. Nothing changes unless the service is bound and holding the
 * screen's own playlist. STATE_CHANGED maps the player state onto the controls and then redraws
 * the list. POSITION_CHANGED moves the seek bar and the elapsed time. NOW_PLAYING_TEXT_CHANGED
 * sets the title and rebuilds the share intent. ERROR shows its message as the title. The receiver
 * writes straight into the activity's package fields; the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140650$AudioServiceReceiver extends BroadcastReceiver {
		final Audio140650 activity;
		
		public Audio140650$AudioServiceReceiver(Audio140650 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!activity.isPlayingPlaylist()) {
				return;
			}
			if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
				intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				
				// Enum valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is missing.
				switch(PlayerState.valueOf(stateName)) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
					
				case Stopped:
					// There's no media playing
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// Only a real track title is cleared on stop, so a no-track message already on
					// screen stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// While the track prepares, the pause button already shows, as if playback had
					// begun.
					activity.updatePlayPauseButtons(true);
					
					// Show progress and start from 0
					activity.stopTimeBlink();
					// The seek bar may still be null here, because it is only found by
					// updateSeekBar or resetSeekBar.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
					
				default:
					// Some states are simply not needed
					break;
				}
	
				// Update the view
				final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				// Redrawing the rows lets the list show the new player state, for example which
				// row is playing.
				if (listAdapter != null){
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the elapsed-time text is not updated either.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormat.format(seekPosition));
				}
			} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
    			// An empty text falls back to the no-track string. A non-empty text becomes an
    			// empty title while the service is stopped and a real title is showing, which
    			// matches the Stopped case above.
    			if (text == null || text.length() == 0) {
    				text = activity.getString(R.string.no_track);
    			} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
    					&& activity.statusText != null
    					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
    				text = "";
    			}
    			activity.setTrackTitle(text);
    			// The share text is rebuilt so that sharing names the new track.
    			activity.refreshShareIntent();
			} else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
				// A null error message leaves the current title as it is.
				String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
