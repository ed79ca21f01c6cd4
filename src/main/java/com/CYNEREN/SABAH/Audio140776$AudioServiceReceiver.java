/*
 * Updates the player screen from the audio service's broadcasts, but only while the activity's
 * playlist is the one the service is playing. STATE_CHANGED drives the play and pause buttons, the
 * blink ticker, the seek bar and the track title, and then redraws the list rows. POSITION_CHANGED
 * moves the seek bar and the current time. NOW_PLAYING_TEXT_CHANGED sets the title and refreshes
 * the share intent, and ERROR shows its message as the title. The receiver holds the activity
 * given to its constructor and reaches its private state through the activity's static helpers.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140776$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Broadcasts that arrive while the service plays a different list are dropped, so that
        // playback never changes this screen.
        if (activity.isPlayingPlaylist())
        {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(s))
            {
                String s1 = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                PlayerState playerstate = parseState(s1);
                // A missing or unknown state name ends handling here, so the list redraw below is
                // skipped as well.
                if (playerstate == null)
                {
                    return;
                }
                switch (playerstate)
                {
                // A new track is starting. Its title is shown, the blink stops, and the position
                // resets to 0 and "0:00".
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio140776.showPlayState(activity, true);
                    Audio140776.stopTicker(activity);
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    Audio140776.resetProgress(activity);
                    Audio140776.showPlayState(activity, false);
                    Audio140776.stopTicker(activity);
                    // On stop the title is blanked, unless it is the no_track text, which stays
                    // visible.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.refreshControls();
                    Audio140776.showPlayState(activity, true);
                    Audio140776.stopTicker(activity);
                    break;

                case Paused:
                    Audio140776.showPlayState(activity, false);
                    // Paused shows the play button and starts the ticker that blinks the current
                    // time.
                    Audio140776.startTicker(activity);
                    break;

                default:
                    break;
                }
                // The rows are redrawn after every recognised state, so the current track's row
                // follows the player.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            } else
            if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(s))
            {
                if (activity.seekBar != null)
                {
                    // The position is in the seek bar's units, and formatTime renders the same
                    // value as text.
                    int j = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(j);
                    activity.setCurrentTime(Audio140776.formatTime(j));
                }
            } else
            if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no_track string. Non-empty text is blanked while
                // the service is stopped and the title is not already no_track, which matches the
                // stop handling in STATE_CHANGED.
                if (s2 != null && s2.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        s2 = "";
                    }
                } else
                {
                    s2 = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(s2);
                if (activity.shareProvider != null)
                {
                    activity.shareProvider.setShareIntent(activity.buildShareIntent());
                }
            } else
            if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(s) && "com.CYNEREN.SABAH.broadcast.ERROR".equals(s))
            {
                String s4 = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (s4 != null)
                {
                    activity.setTrackTitle(s4);
                }
            }
        }
    }

    /**
     * Maps a state name to a PlayerState. It returns null for a null name or a name that is not a
     * constant, instead of letting valueOf throw.
     */
    private static PlayerState parseState(String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return PlayerState.valueOf(s);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            return null;
        }
    }

    final Audio140776 activity;

    /**
     * The receiver keeps this activity for its whole life. The activity creates and registers it
     * in onStart and unregisters it in onStop.
     */
    public Audio140776$AudioServiceReceiver(Audio140776 Audio140776)
    {
        super();
        activity = Audio140776;
    }
}
