/*
 * Translates the audio service's broadcasts into changes on the Audio140670 screen: play/pause
 * buttons, seek bar, current time, track title and list rows. The receiver holds the activity it
 * was built with and reads that activity's service, playlist and views directly. Every action is
 * ignored unless the activity's playlist is the list the service is playing, so a second screen
 * with another playlist does not pick up this one's progress or titles. State changes drive the
 * time-blink ticker: it starts on Paused and stops on Preparing, Stopped and Playing.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140670$AudioServiceReceiver extends BroadcastReceiver {

    final Audio140670 activity;

    public Audio140670$AudioServiceReceiver(Audio140670 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or the activity has no
        // playlist, so broadcasts that arrive before binding are dropped rather than queued.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(s)) {
                String s1 = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it names no PlayerState constant.
                switch (PlayerState.valueOf(s1)) {
                case Preparing:
                    // The seek bar is zeroed here without resetProgress, so a seek bar that has
                    // not been looked up yet stays null; only the time text is reset.
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    Audio140670.updatePlayButtons(activity, true);
                    Audio140670.stopTimeBlink(activity);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    Audio140670.resetProgress(activity);
                    Audio140670.updatePlayButtons(activity, false);
                    Audio140670.stopTimeBlink(activity);
                    // Blanks the title after a stop unless it already shows the no_track text, so
                    // the "no track" message survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    Audio140670.playingFlag();
                    activity.updateControls();
                    Audio140670.updatePlayButtons(activity, true);
                    Audio140670.stopTimeBlink(activity);
                    break;

                case Paused:
                    Audio140670.updatePlayButtons(activity, false);
                    Audio140670.startTimeBlink(activity);
                    break;

                default:
                    break;
                }
                // Every state change redraws the rows, because the adapter's rows may show the
                // playing state of each track.
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(s)) {
                if (activity.seekBar != null) {
                    // The SEEK_POSITION extra is in the same unit as the seek bar's max, which
                    // updateControls takes from the service's duration; a missing extra reads as 0
                    // and shows "0:00".
                    int j = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(j);
                    activity.setCurrentTime(Audio140670.formatTime(j));
                } else {
                    Audio140670.positionFlag();
                }
            } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s)) {
                Audio140670.nowPlayingFlag();
                String s2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string. A real text is
                // replaced by "" while the service is stopped and the current title is not already
                // no_track, matching the Stopped case above.
                if (s2 == null || s2.length() == 0) {
                    s2 = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    s2 = "";
                activity.setTrackTitle(s2);
            } else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(s)
                    && "com.CYNEREN.SABAH.broadcast.ERROR".equals(s)) {
                String s3 = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (s3 != null)
                    activity.setTrackTitle(s3);
            }
        }
    }
}
