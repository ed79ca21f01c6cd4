/*
 * Turns AudioService broadcasts into screen updates on the owning Audio140761 activity. Every
 * broadcast is ignored unless the bound service holds the activity's own playlist, so a service
 * working on another list leaves the screen untouched. A state change drives the play and pause
 * buttons, the seek bar, the elapsed-time label and the paused-state ticker, then redraws the list
 * rows. Position, now-playing text and error broadcasts update the seek bar, time and title. The
 * activity creates and registers an instance in onStart and unregisters it in onStop, and the
 * receiver works directly on the activity's package-visible fields and methods.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the AudioService.
 */
public class Audio140761$AudioServiceReceiver
        extends BroadcastReceiver {
    /**
     * Set once in the constructor and read by every onReceive call, so a non-null activity is
     * required.
     */
    final Audio140761 activity;

    public Audio140761$AudioServiceReceiver(Audio140761 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlaylistPlaying only compares the activity's playlist with the service's, so this gate
        // also passes while playback is paused or stopped, as long as both refer to the same list.
        if (activity.isPlaylistPlaying()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
                // throws for a missing or unknown name before any screen change is made.
                final PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    // A new track is loading: the title is refreshed from the service, the pause
                    // button is shown, the paused ticker is stopped and progress restarts at 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.statusTimer != null) {
                            activity.statusTimer.stop();
                        }
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        // The seek bar reference is cleared in the activity's onStop, so it is
                        // looked up again here before its progress is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.statusTimer != null) {
                            activity.statusTimer.stop();
                        }
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it already is the no-track message, so a stopped
                        // player keeps that message but drops a stale track name; a null
                        // statusText leaves the view as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar reloads duration, position and title from the service and
                        // posts the progress runnable while the service reports that it is
                        // playing.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.statusTimer != null) {
                            activity.statusTimer.stop();
                        }
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only handled state that starts the ticker; Preparing,
                        // Stopped and Playing all stop it.
                        if (activity.statusTimer != null) {
                            activity.statusTimer.start();
                        }
                        break;
                }
                // Runs after every state change, including states the switch does not list, so the
                // row indicators follow the service state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is null, such as after onStop
                // cleared it and before refreshSeekBar finds it again.
                if (activity.seekBar != null) {
                    final int newPosition =
                            intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    // The same value drives the bar progress and, through TimeFormat, the
                    // elapsed-time text, so it shares its unit with the bar's max, which
                    // refreshSeekBar takes from getDuration.
                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeCurrent(TimeFormat.format(newPosition));
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // An absent or empty extra falls back to the no-track string, so an empty
                // broadcast never blanks the title by itself.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // When the service is stopped, a real track title is replaced by an empty
                    // string unless the title already shows the no-track message, matching the
                    // Stopped handling above.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
                // Rebuilds the share provider's intent so sharing picks up the new now-playing
                // text.
                activity.refreshShareIntent();

            } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
