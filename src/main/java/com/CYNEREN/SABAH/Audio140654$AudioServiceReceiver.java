/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: play state,
 * seek position, now-playing text and errors. It writes straight into the activity's fields and
 * calls the activity's static helpers. A broadcast is acted on only when the activity's playlist
 * is the one the service is playing, so events for another list leave this screen alone.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140654$AudioServiceReceiver extends BroadcastReceiver {
    final Audio140654 activity;

    public Audio140654$AudioServiceReceiver(Audio140654 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String text;

        action = intent.getAction();

        // isPlayingPlaylist is checked on each broadcast rather than once at registration, because
        // the service's playlist can change while this receiver stays registered.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf needs an exact enum name: a missing extra gives null and
                // throws NullPointerException, and an unknown name throws
                // IllegalArgumentException.
                final PlayerState state = PlayerState.valueOf(text);
                switch (state) {
                // A new track is starting. The title is taken from the service, the pause button
                // is shown, any blinking of the time is stopped, and the position restarts at
                // 0:00.
                case Preparing:
	                if (activity.audioService != null) {
	                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                }
	                Audio140654.updatePlayPauseButtonsOf(activity, true);
	                Audio140654.showCurrentTime(activity);

	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }
	                activity.setCurrentTime("0:00");
	                break;

                case Stopped:
                    Audio140654.resetSeekBar(activity);
                    Audio140654.updatePlayPauseButtonsOf(activity, false);
                    Audio140654.showCurrentTime(activity);

                    // The title is blanked only when it shows something other than the no_track
                    // text, so a stopped player does not keep an old track name on screen.
                    boolean needsUpdate = activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track));
                    if (needsUpdate) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    Audio140654.prepareSeekBar();
                    activity.refreshSeekBar();
                    Audio140654.updatePlayPauseButtonsOf(activity, true);
                    Audio140654.showCurrentTime(activity);
                    break;

                // Paused shows the play button and starts the time blinking; a later Preparing,
                // Stopped or Playing state stops it again through showCurrentTime.
                case Paused:
                    Audio140654.updatePlayPauseButtonsOf(activity, false);
                    Audio140654.startTimeBlinking(activity);
                    break;

                default:
                    break;
                }

                // Rows are redrawn after every state change so the list can reflect the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(Audio140654.formatTime(seekPosition));
                } else {
                    Audio140654.checkSeekBar();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio140654.prepareNowPlayingText();
                text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string. A real text is still
                // replaced by an empty title when the service is Stopped and the title is not
                // already no_track; for example, text "Song" with the service Stopped and title
                // "Old" gives an empty title.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && (activity.audioService.getState() == PlayerState.Stopped)) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
                activity.refreshShareIntent();
            } else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
