/*
 * Turns the audio service's broadcasts into updates of the Audio140649 screen it was constructed
 * with. Every intent is dropped unless the activity's playlist is the one the service is playing.
 * Otherwise the intent action picks one branch. That branch drives the seek bar, the time labels,
 * the title, the play/pause buttons and the refresh timer through the activity's package-visible
 * fields and methods. A player state change also makes the list adapter redraw its rows.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles messages from the audio player.
 */
public class Audio140649$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, timer and service reference are updated; fixed by the constructor.
     */
    final Audio140649 activity;

    public Audio140649$AudioServiceReceiver(Audio140649 _activity) {
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts from a service playing some other list are ignored, so they never touch this
        // screen's controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws when the state extra is null or is not the name of a
                // constant, so each STATE_CHANGED broadcast must carry a valid name.
                switch (PlayerState.valueOf(state)) {
                    // Preparing resets the display for a new track: the title comes from the
                    // service, pause is shown, the refresh timer stops, and the position reads
                    // 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.refreshTimer != null) {
                            activity.refreshTimer.stop();
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // Playing re-reads duration and position through refreshSeekBar, which also
                    // schedules the position updater, and stops the timer that Paused starts.
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.refreshTimer != null) {
                            activity.refreshTimer.stop();
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts the refresh timer; every other state
                    // handled here stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.refreshTimer != null) {
                            activity.refreshTimer.start();
                        }
                        break;
                    // Stopped looks the seek bar up again when the field is null, as it is after
                    // onStop clears it, then rewinds the bar to 0 and shows the play button.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.refreshTimer != null) {
                            activity.refreshTimer.stop();
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when statusText is set and is not already the
                        // no-track text, so that message stays visible after a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraw the rows after any state change; getListAdapter is null until
                // updateListAdapter has set one, so the call is guarded.
                BaseAdapter ia = (BaseAdapter) activity.getListAdapter();
                if (ia != null) {
                    ia.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same unit as the seek bar maximum, which
                    // refreshSeekBar takes from the service duration; a missing extra reads as 0
                    // and shows 0:00.
                    int seekPos = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTimeText(TimeFormat.format(seekPos));
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A real text is still
                // cleared to empty while the service is stopped and the title is something other
                // than the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
                // The share intent is rebuilt because buildShareIntent takes its text from the
                // service's now-playing text.
                activity.refreshShareIntent();
            }
            else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged; otherwise the message
                // replaces it.
                String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
