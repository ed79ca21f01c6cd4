/*
 * Updates the Audio140753 playback controls from broadcasts sent by the audio service. onReceive
 * acts only while the activity's playlist is the one the service holds, so every broadcast is
 * ignored otherwise. State changes drive the play and pause buttons, the blinking elapsed-time
 * label and the seek bar, then redraw the list rows. Position changes move the seek bar, and
 * now-playing text and error messages go to the track title. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140753$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose package-private fields and static helpers this receiver drives; it is set
     * once, in the constructor.
     */
    final Audio140753 activity;

    public Audio140753$AudioServiceReceiver(Audio140753 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is gated on this check, so broadcasts about another list leave this screen
        // as it is.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws for a null or unknown name.
                switch (PlayerState.valueOf(state)) {
                // Preparing: the title comes from the service, the pause button shows because this
                // list is the service's, blinking stops and the position goes back to the start.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitleText(activity.audioService.getNowPlayingText());
                    }
                    Audio140753.updatePlayPauseButtonsOf(activity, true);
                    Audio140753.stopBlinking(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrentText("0:00");
                    break;
                case Stopped:
                    Audio140753.resetSeekBar(activity);
                    Audio140753.updatePlayPauseButtonsOf(activity, false);
                    Audio140753.stopBlinking(activity);
                    // Stopped: the title is cleared unless it already shows the no_track text, so
                    // that message survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitleText("");
                    }
                    break;
                // Playing: updatePlaybackUi reloads duration, position and title and posts the
                // seek bar updater.
                case Playing:
                    activity.updatePlaybackUi();
                    Audio140753.updatePlayPauseButtonsOf(activity, true);
                    Audio140753.stopBlinking(activity);
                    break;
                // Paused: the play button shows and the elapsed-time label starts blinking.
                case Paused:
                    Audio140753.updatePlayPauseButtonsOf(activity, false);
                    Audio140753.startBlinking(activity);
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so each row reflects the new player
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0, moving the bar to the start.
                    int seekPos = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeCurrentText(Audio140753.formatPosition(seekPos));
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // Example: non-empty text that arrives while the service is Stopped and the title
                // is not no_track becomes "", so the title stays cleared. Null or empty text shows
                // the no_track string instead.
                if (status != null && status.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        status = "";
                    }
                } else {
                    status = activity.getString(R.string.no_track);
                }
                activity.setTrackTitleText(status);
            } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                // A null error message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitleText(message);
                }
            }
        }
    }
}
