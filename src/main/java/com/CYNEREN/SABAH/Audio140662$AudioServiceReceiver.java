/*
 * Turns playback broadcasts into screen updates for the activity passed to its constructor.
 * onReceive first checks that the service holds the activity's own playlist and drops the
 * broadcast otherwise. It then branches on the action: state changes drive the play and pause
 * buttons, the progress ticker and the seek bar; position changes move the seek bar and the time
 * label; now-playing text sets the title and the share intent; errors replace the title. It reads
 * and writes the activity's package-private fields such as seekBar, statusText and audioService
 * directly, and a receiver registered without a handler is called on the main thread.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140662$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch updates; it is set once in the constructor.
     */
    final Audio140662 activity;

    public Audio140662$AudioServiceReceiver(final Audio140662 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        // A null service also makes this false, so every broadcast is dropped, errors included,
        // until the service holds this activity's list.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                final String stateText = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the state extra is missing.
                PlayerState state = PlayerState.valueOf(stateText);
                switch (state) {
                // A new track is loading: the title is refreshed from the service, the pause
                // button is shown, and the seek bar and time restart at zero.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio140662.setPlaying(activity, true);
                    Audio140662.stopProgressTicker(activity);

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                }

                case Stopped: {
                    Audio140662.resetSeekBar(activity);
                    Audio140662.setPlaying(activity, false);
                    Audio140662.stopProgressTicker(activity);

                    // The title is cleared unless it already shows the no-track text, so that
                    // message stays visible after a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }

                case Playing: {
                    Audio140662.logsStateChanges();
                    // updateSeekBar reloads the duration and position from the service and
                    // schedules the one-second seek ticker while it plays.
                    activity.updateSeekBar();
                    Audio140662.setPlaying(activity, true);
                    Audio140662.stopProgressTicker(activity);
                    break;
                }

                case Paused: {
                    Audio140662.setPlaying(activity, false);
                    // Paused is the only state that starts the progress ticker; the other three
                    // handled states stop it.
                    Audio140662.startProgressTicker(activity);
                    break;
                }

                default:
                    break;
                }

                // Rows are redrawn after every state change, including states the switch ignores.
                final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same value sets the bar's progress and, through formatTime, the label;
                    // updateSeekBar set the bar's maximum from the service duration.
                    final int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio140662.formatTime(position));
                } else {
                    Audio140662.logsPositionChanges();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio140662.logsNowPlayingChanges();
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // Non-empty text is blanked while the service is stopped, unless the title
                    // already shows the no-track text, matching the Stopped branch above.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
                // The share intent is rebuilt so that sharing uses the new now-playing text.
                activity.refreshShareIntent();

            } else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                final String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it was.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
