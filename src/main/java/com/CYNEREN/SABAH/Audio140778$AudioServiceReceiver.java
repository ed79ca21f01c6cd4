/*
 * Turns AudioService broadcasts into updates of the owning activity's controls: the track title,
 * the play and pause buttons, the seek bar, the time labels, the progress ticker and the share
 * intent. Every action is ignored unless the service holds the same list as the activity. The
 * activity registers it in onStart and unregisters it in onStop, so it runs only while the
 * activity is started. It writes the activity's package-visible fields and calls its
 * package-visible methods directly.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * IntentReceiver for broadcasts from AudioService.
 */
public class Audio140778$AudioServiceReceiver extends BroadcastReceiver {

    final Audio140778 activity;

    public Audio140778$AudioServiceReceiver(Audio140778 audio140778) {
        activity = audio140778;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist is false when the service is unbound, when the activity has no
        // playlist, or when the service holds a different list, so broadcasts about another list
        // never touch this screen.
        if(activity.isPlayingPlaylist())
        {
            if("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant; valueOf throws
                // for any other string, null included.
                PlayerState state = PlayerState.valueOf(stateString);
                switch(state)
                {
                // Preparing shows the new title and the pause button, zeroes the seek bar and the
                // time label, and stops the ticker.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressTicker != null)
                        activity.progressTicker.stop();
                    if(activity.currentTimeView != null)
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // The seek bar is looked up again when the field is null because onStop drops
                    // the cached reference.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressTicker != null)
                        activity.progressTicker.stop();
                    if(activity.currentTimeView != null)
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    // The title is cleared unless it already reads no_track, so a stopped player
                    // keeps the no_track text but drops a track name; for example a title of
                    // "Song" becomes "" while no_track stays as it is.
                    String title = activity.statusText;
                    if(title != null && !title.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                // updateSeekBar also posts the per-second updater when the service reports that it
                // is playing.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressTicker != null)
                        activity.progressTicker.stop();
                    if(activity.currentTimeView != null)
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    break;

                // Only Paused starts the ticker; Preparing, Stopped and Playing stop it, and any
                // other state leaves it as it is.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressTicker != null)
                        activity.progressTicker.start();
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state broadcast, handled state or not, so the
                // adapter's rows are rebuilt against the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    // The same value drives both the bar, whose maximum updateSeekBar sets from
                    // getDuration, and the formatted time label; a missing extra gives 0. Nothing
                    // happens while the bar reference is null.
                    int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else
            if("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked when the service is Stopped and the shown title is anything other than
                // no_track, which matches the Stopped case above.
                if(text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null)
                {
                    PlayerState state = activity.audioService.getState();
                    if(state == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                }
                activity.setTrackTitle(text);
                // The share intent is rebuilt from the service's own now-playing text, not from
                // this extra.
                if(activity.shareProvider != null)
                    activity.shareProvider.setShareIntent(activity.buildShareIntent());
            } else
            if("com.CYNEREN.SABAH.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the current title unchanged.
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if(text != null)
                    activity.setTrackTitle(text);
            }
        }
    }
}
