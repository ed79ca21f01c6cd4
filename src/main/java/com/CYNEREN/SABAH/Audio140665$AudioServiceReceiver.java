/*
 * Turns the audio service's broadcasts into updates of the Audio140665 screen. Player state
 * changes switch the play and pause buttons, the seek bar and the time label. Position changes
 * move the seek bar, and now-playing text and error messages go to the track title. Every
 * broadcast is dropped unless the activity's playlist is the one the service is playing. The
 * activity registers this receiver in onStart and unregisters it in onStop, so it runs only while
 * the screen is started.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140665$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio140665 activity;
	public Audio140665$AudioServiceReceiver(final Audio140665 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Without this check, playback of another playlist would overwrite this screen's controls
		// and title.
		if (!activity.isPlayingThisPlaylist()) return;
		if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
			String szState = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
			intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a state string that names no PlayerState
			// constant, and NullPointerException when the extra is missing.
			switch (PlayerState.valueOf(szState)) {
				case Playing:
					Audio140665.debugPlayback();
					activity.refreshSeekBar();
					Audio140665.showPlaying(activity, true);
					Audio140665.showTimeSteady(activity);
					break;
				case Preparing:
					// The title is read from the service while it prepares, because the new
					// track's text may not have been broadcast yet; the seek bar and label restart
					// at 0 and 0:00.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio140665.showPlaying(activity, true);
					Audio140665.showTimeSteady(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					Audio140665.resetSeekBar(activity);
					Audio140665.showPlaying(activity, false);
					Audio140665.showTimeSteady(activity);
					// On stop the title is blanked unless it already shows the no_track text, so
					// that placeholder survives a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					// Paused is the only state that starts the blinking time display; every other
					// handled state stops it through showTimeSteady.
					Audio140665.showPlaying(activity, false);
					Audio140665.blinkTime(activity);
					break;
				default:
					break;
			}
			// The rows are redrawn after any state broadcast so that they are bound again against
			// the new player state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int currentPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(currentPosition);
				// The position extra is in the same unit as the seek bar's max, which
				// refreshSeekBar takes from getDuration; formatTime renders the same value for the
				// label.
				activity.setTimeCurrent(Audio140665.formatTime(currentPosition));
			} else {
				Audio140665.debugPosition();
			}
		}
		else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Audio140665.debugNowPlaying();
			String title = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
			// Missing or empty text becomes the no_track string. A real title that arrives while
			// the service is stopped is turned into an empty title, unless the screen still shows
			// no_track.
			if (title == null || title.length() == 0) {
				title = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				title = "";
			}
			activity.setTrackTitle(title);
		}
		else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
				&& "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
			String errMsg = intent
					.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
			if (errMsg != null) {
				activity.setTrackTitle(errMsg);
			}
		}
	}
}
