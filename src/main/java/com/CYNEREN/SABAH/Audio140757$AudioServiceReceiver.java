package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class Audio140757$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio140757 activity;

	public Audio140757$AudioServiceReceiver(Audio140757 a) {
		super();
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Every broadcast is dropped while the service plays a playlist other than this one.
		if (!activity.isPlayingThisPlaylist()) {
			//  ignore broadcasts about other playlists
		}
		//  if the service changes its state,
		// we want to update the play/pause button and progress ticker
		else if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
			int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			
			// The STATE extra must be a PlayerState constant name, because valueOf throws on null
			// or any other text.
			PlayerState playerState = PlayerState.valueOf(state);
			switch (playerState) {
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				
				//  stop the progress ticker
				activity.stopProgressTicker();
				
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				
				//  stop the progress ticker
				activity.stopProgressTicker();
				
				// When playback stops, a real title is cleared. The no_track text is left in
				// place.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				
				break;
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				
				//  stop the progress ticker
				activity.stopProgressTicker();
				
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				
				//  start the progress ticker
				activity.startProgressTicker();
				
				break;
			default:
				break;
			}
			
			//  update the list
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		//  if the service changes its position,
		// we want to update the position
		else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position reads as 0.
				int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormat.format(position));
			}
		}
		//  if the service updates the "now playing" text,
		// we want to update the current track title
		else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String title = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
			// An empty text shows no_track. While the service is stopped, a real title is replaced
			// with an empty string instead.
			if (title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";
				}
			}
			activity.setTrackTitle(title);
		}
		else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
			//  nothing to do
		}
		//  if the service encounters an error
		// we want to show the error message
		else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
			String title = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
			if (title != null) {
				activity.setTrackTitle(title);
			}
		}
	}
}
