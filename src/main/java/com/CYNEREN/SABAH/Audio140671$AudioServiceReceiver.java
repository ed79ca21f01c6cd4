/*
 * Keeps the activity's player controls in step with the audio service by reacting to its
 * broadcasts: state changes, seek position, now-playing text and errors. Any broadcast is dropped
 * unless the activity's playlist is the list the service holds, so a service busy with another
 * list leaves this screen alone. A state change adjusts the title, the play/pause buttons, the
 * ticker and the seek bar, then redraws the list rows. Position, text and error broadcasts each
 * touch only the seek bar or the title.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140671$AudioServiceReceiver
        extends BroadcastReceiver {

    /**
     * The activity that created the receiver.
     */
    final Audio140671 activity;

    /**
     * Constructs this broadcast receiver.
     *
     * @param activity The activity that created the receiver.
     */
    public Audio140671$AudioServiceReceiver(final Audio140671 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist is true only while a service is bound and isSameList matches its list
        // to the activity's list, so this check also protects every audioService use below from a
        // null service.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws for any other text, including a null extra.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    // A new track is starting: show its title and the pause button, and put the
                    // elapsed time back to zero. The ticker is stopped because stopTicker also
                    // leaves the elapsed-time view visible.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                    }
                    break;

                    case Stopped: {
                        // resetSeekBar looks the bar up if needed before zeroing it, unlike the
                        // Preparing branch, which only zeroes a bar that is already known.
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTicker();
                        // The title is blanked unless it already shows the no-track string, so
                        // that placeholder stays on screen after a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;

                    case Playing: {
                        // updatePlaybackUi re-reads duration, position and title from the service.
                        // Stopping the ticker keeps the elapsed time steadily visible while
                        // playing.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTicker();
                    }
                    break;

                    case Paused: {
                        // Paused shows the play button and starts the ticker, which keeps running
                        // until the next Preparing, Stopped or Playing broadcast stops it.
                        activity.updatePlayPauseButtons(false);
                        activity.startTicker();
                    }
                    break;
                }

                // The rows are redrawn after every state change. The cast assumes the list adapter
                // is a BaseAdapter, as the PlaylistAdapter set by restoreListState is used.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                // Before the seek bar has been found, position updates are ignored. The position
                // is applied in the same units as the service duration that updatePlaybackUi set
                // as the bar's maximum, and TimeFormat turns it into the elapsed label.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormat.format(position));
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A real text is replaced by ""
                // when the service is stopped and the title is not the placeholder, which matches
                // the Stopped branch: for example, text "Song" arriving after a stop leaves the
                // title blank.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            } else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                // An error broadcast without a message keeps the current title.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
