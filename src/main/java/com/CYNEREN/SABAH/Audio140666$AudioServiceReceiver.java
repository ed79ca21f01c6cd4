/*
 * Turns the audio service's broadcasts into updates of the Audio140666 screen. Playback state
 * drives the play and pause buttons, the seek bar, the elapsed time and the progress ticker.
 * Position and now-playing broadcasts update their views, and errors replace the track title. The
 * activity registers an instance in onStart and unregisters it in onStop. Every broadcast is
 * ignored unless the service's playlist is the one the activity shows.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140666$AudioServiceReceiver extends BroadcastReceiver {

    final Audio140666 activity;
    
    public Audio140666$AudioServiceReceiver(Audio140666 activity) {
        this.activity = activity;
    }
    
    @SuppressWarnings("incomplete-switch")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                String stateText =
                        intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, since valueOf
                // converts it.
                PlayerState state = PlayerState.valueOf(stateText);
                switch (state) {
                // Preparing a new track takes the title from the service, shows the pause button,
                // and puts the seek bar and elapsed time back to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTicker();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // Stopped leaves a no_track title in place and blanks any other title.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTicker();
                    if (activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTicker();
                    break;
                // Paused is the only state here that starts the ticker; the other three states
                // stop it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressTicker();
                    break;
                }
                // Rows are redrawn after every state change so they match the new state.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the seek bar's unit, whose max updateSeekBar sets from
                    // the service's duration.
                    int position =
                            intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED"
            .equals(action)) {
                String statusText =
                        intent
                                .getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A non-empty text is still blanked while the service is stopped, unless the title
                // already reads no_track; a null or empty text becomes the no_track string. For
                // example, text "Song" with the service Stopped and statusText "Old" gives an
                // empty title.
                if (statusText != null && statusText.length() != 0) {
                    if (activity.audioService != null
                    && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                }
                else {
                    statusText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(statusText);
            }
            else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                String message =
                        intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

}
