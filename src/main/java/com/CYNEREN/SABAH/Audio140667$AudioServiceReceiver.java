/*
 * Mirrors player-service broadcasts onto the list activity's play/pause buttons, seek bar, time
 * display and track title. Every broadcast is ignored unless the service is playing this
 * activity's playlist, so news about another list never changes this screen. A state change also
 * tells the list adapter to redraw its rows, whatever the new state is.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140667$AudioServiceReceiver extends BroadcastReceiver {
    final Audio140667 activity;
    
    /**
     * Keeps the activity so onReceive can reach its views and service fields; the activity creates
     * and registers this receiver in onStart and unregisters it in onStop.
     */
    public Audio140667$AudioServiceReceiver(Audio140667 activity)
    {
    	super();
    	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only react while the player service is playing this activity's playlist.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a STATE extra that is not a
                // PlayerState name, and NullPointerException when the extra is missing.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                // A new track is starting: its text is shown, the pause button appears, the blink
                // stops and the position and time display rewind to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressBlink();
                    // The title is cleared only when it is not already the no-track string, so
                    // that placeholder survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressBlink();
                    break;
                // Paused is the one state that starts the blinking time display; Preparing,
                // Stopped and Playing all stop it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressBlink();
                    break;
                default:
                    break;
                }
                // Runs after every STATE_CHANGED case, unknown states included, so the rows are
                // redrawn for each state broadcast.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing; the seek bar's maximum
                    // is the service duration set by refreshSeekBar, and TimeFormat builds the
                    // clock text from the same value.
                    int seekPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A real text arriving while
                // the service is stopped is replaced by an empty title, unless the title already
                // shows the no-track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null) {
                    PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                // Only an ERROR broadcast that carries a message changes the title; TRACK_CHANGED
                // gets no handling in this receiver.
                String error = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
