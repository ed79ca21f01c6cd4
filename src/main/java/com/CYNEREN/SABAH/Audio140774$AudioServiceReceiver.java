/*
 * Turns the player service's broadcasts into screen updates on the activity passed to the
 * constructor. A broadcast is ignored unless the service is playing the activity's own list, and
 * after that its action picks one branch. State changes set the buttons, the blink, the seek bar
 * and the title. Position and now-playing broadcasts update the bar, time, title and share intent,
 * and an error shows its message as the title.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140774$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio140774 activity;

    public Audio140774$AudioServiceReceiver(Audio140774 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service or the list is missing, so broadcasts
        // that arrive before binding or before a list exists change nothing.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName =
                    intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the STATE extra is missing, so the
                // sender has to set it.
                switch (PlayerState.valueOf(stateName))
                {
                // Preparing shows the pause button, stops any blink and puts the position back to
                // 0:00 until the new track reports its own.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio140774.updatePlayPauseButtons(activity, true);
                    Audio140774.stopTimeBlink(activity);

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setCurrentTime("0:00");
                    break;

                // Stopped clears the title unless it already reads the no-track string, which
                // stays visible.
                case Stopped:
                    Audio140774.resetProgressDisplay(activity);
                    Audio140774.updatePlayPauseButtons(activity, false);
                    Audio140774.stopTimeBlink(activity);

                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                // Playing reloads position, duration and buttons through updateSeekBar, which also
                // schedules the next progress tick while the service plays.
                case Playing:
                    Audio140774.noOpBeforeControlsUpdate();
                    activity.updateSeekBar();
                    Audio140774.updatePlayPauseButtons(activity, true);
                    Audio140774.stopTimeBlink(activity);
                    break;

                // Paused starts the ticker that blinks the current time; the other states stop it
                // and make the time visible again.
                case Paused:
                    Audio140774.updatePlayPauseButtons(activity, false);
                    Audio140774.startTimeBlink(activity);
                    break;

                default:
                    break;
                }

                // Repaint the list in case it was showing the player state.

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The value goes to the seek bar unchanged, measured against the maximum that
                    // updateSeekBar set from getDuration; a missing extra gives 0.
                    int position =
                        intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio140774.formatTime(position));
                }
                else
                {
                    Audio140774.noOpOnProgressUpdate();
                }
            }

            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio140774.noOpOnNowPlayingText();

                String nowPlaying = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A non-empty text is still blanked while the service is stopped and the title is
                // not the no-track string, as in the Stopped branch; a null or empty text falls
                // back to the no-track string.
                if (nowPlaying != null && nowPlaying.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = "";
                }
                else
                {
                    nowPlaying = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlaying);
                // The share provider exists only once the options menu has been built.
                if (activity.shareProvider != null)
                    activity.shareProvider.setShareIntent(activity.buildShareIntent());
            }

            else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.SABAH.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch; TRACK_CHANGED and any other action do nothing. A
                // null message leaves the title unchanged.
                String message =
                    intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
