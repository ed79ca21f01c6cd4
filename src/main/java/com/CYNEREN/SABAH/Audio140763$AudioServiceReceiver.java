/*
 * Turns broadcasts from the audio service into updates of an Audio140763 activity's player
 * controls. onReceive acts only while the activity's playlist is the one the service holds, then
 * dispatches on the intent action. State changes switch the play and pause buttons, the progress
 * ticker and the seek bar. Position changes move the seek bar and the current time. Now-playing
 * text and error messages set the track title. The activity passed to the constructor is the only
 * state, and every branch reads or writes that activity's fields directly.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * {@link BroadcastReceiver} for the audio service's broadcasts.
 */
public class Audio140763$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views, service reference and playlist each branch updates; set once in
         * the constructor and never replaced.
         */
        final Audio140763 activity;

        public Audio140763$AudioServiceReceiver(final Audio140763 activity) {
            this.activity = activity;
        }

        /**
         * Updates the player controls.
         * 
         * @param context
         *            The current {@link Context}.
         * @param intent
         *            The {@link Intent} received from the audio service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive while the service plays some other list are dropped whole, so
            // this screen never shows another list's progress, title or errors.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent
                            .getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                    intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws IllegalArgumentException when the STATE extra is not a
                    // PlayerState name, and NullPointerException when the extra is missing.
                    switch (PlayerState.valueOf(stateString)) {
                    // A new track is starting: the title comes from the service if bound, the
                    // pause button shows, the ticker stops, and the bar and time go back to 0 and
                    // 0:00.
                    case Preparing:
                        if (activity.mAudioService != null) {
                            activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
                        }
                        Audio140763.setPlayingButtons(activity, true);
                        Audio140763.stopProgressTicker(activity);
                        if (activity.mSeekBar != null) {
                            activity.mSeekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // The title is blanked only when it is not already the no_track text, so a "no
                    // track" message set earlier survives a stop.
                    case Stopped:
                        Audio140763.resetSeekBar(activity);
                        Audio140763.setPlayingButtons(activity, false);
                        Audio140763.stopProgressTicker(activity);
                        if (activity.mStatusText != null
                                && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // refreshPlayerUi re-reads duration and position from the service and, while
                    // it plays, posts the seek updater; stopping the ticker leaves the
                    // current-time view visible.
                    case Playing:
                        Audio140763.canRefreshPlayer();
                        activity.refreshPlayerUi();
                        Audio140763.setPlayingButtons(activity, true);
                        Audio140763.stopProgressTicker(activity);
                        break;
                    // Paused is the only state that starts mProgressTicker; the other handled
                    // states stop it and set the current-time view visible again.
                    case Paused:
                        Audio140763.setPlayingButtons(activity, false);
                        Audio140763.startProgressTicker(activity);
                        break;
                    default:
                        break;
                    }

                    // The list is redrawn after every STATE_CHANGED broadcast, including states
                    // that reach the default branch.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // The position is used as the bar's progress and, through TimeFormat, as the
                    // current time; a missing extra gives 0.
                    if (activity.mSeekBar != null) {
                        int seekPosition = intent.getIntExtra(
                                "com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                        activity.mSeekBar.setProgress(seekPosition);
                        activity.setCurrentTimeText(Audio140763.formatTime(seekPosition));
                    } else {
                        Audio140763.isDebugEnabled();
                    }
                } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    Audio140763.canUpdateNowPlaying();
                    String text = intent
                            .getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                    // Missing or empty text becomes no_track. Non-empty text is blanked when the
                    // service already reports Stopped and the title is not no_track, giving the
                    // same result as the Stopped branch above.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.mAudioService != null
                            && activity.mAudioService.getState() == PlayerState.Stopped) {
                        // the service already stopped before this broadcast
                        // arrived
                        if (activity.mStatusText != null
                                && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                    // The share action's intent is rebuilt so a later share uses the new title.
                    activity.refreshShareIntent();
                } else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
                    // not currently used
                } else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                    String msg = intent
                            .getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                    // A broadcast without a message leaves the title unchanged.
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }

            }
        }
    }
