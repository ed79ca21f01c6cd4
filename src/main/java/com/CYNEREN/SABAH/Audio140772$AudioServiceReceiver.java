/*
 * Receives the audio service's broadcasts for Audio140772 and mirrors them in its views: player
 * state in the play and pause buttons, the blinking time label and the seek bar; position in the
 * seek bar and time label; now-playing text in the title and the share intent; and error messages
 * in the title. It reads and writes the activity's package-visible fields directly. The activity
 * registers it in onStart and unregisters it in onStop, so it only runs while the activity is
 * started.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140772$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio140772 activity;

  public Audio140772$AudioServiceReceiver(Audio140772 audio140772)
  {
    this.activity = audio140772;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Every broadcast is ignored unless a service is bound, a playlist exists and the service
    // holds that same list.
    if (activity.isPlayingPlaylist())
    {
      if (Audio140772.BROADCAST_STATE_CHANGED.equals(action))
      {
        String stateName = intent.getStringExtra(Audio140772.EXTRA_STATE);
        intent.getIntExtra(Audio140772.EXTRA_PLAYER_TYPE, 0);
        // Enum valueOf throws NullPointerException when the state extra is missing and
        // IllegalArgumentException for a name that is not a PlayerState constant.
        switch (PlayerState.valueOf(stateName))
        {
          // Preparing a new track shows the pause button and resets the seek bar and time label to
          // the start.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopBlinking();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;
          case Stopped:
            activity.resetProgress();
            activity.updatePlayPauseButtons(false);
            activity.stopBlinking();
            // A stopped player blanks the title, unless it already shows the no_track string.
            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.refreshPlayback();
            activity.updatePlayPauseButtons(true);
            activity.stopBlinking();
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startBlinking();
            break;
          default:
            break;
        }
        // The list redraws after every state change so the row indicators follow the player.
        BaseAdapter mAdapter = (BaseAdapter)activity.getListAdapter();
        if (mAdapter != null) {
          mAdapter.notifyDataSetChanged();
        }
      }
      else if (Audio140772.BROADCAST_POSITION_CHANGED.equals(action))
      {
        if (activity.seekBar != null)
        {
          int position = intent.getIntExtra(Audio140772.EXTRA_SEEK_POSITION, 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormat.format(position));
        }
      }
      else if (Audio140772.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action))
      {
        String text = intent.getStringExtra(Audio140772.EXTRA_NOW_PLAYING_TEXT);
        // Null or empty text becomes the no_track string. If the service is stopped, other text
        // blanks the title instead, unless the title already shows no_track.
        if ((text == null) || (text.length() == 0)) {
          text = activity.getString(R.string.no_track);
        }
        else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) &&
          (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          text = "";
        }
        activity.setTrackTitle(text);
        // The share action gets a new intent built from the text that just changed.
        if (activity.shareProvider != null) {
          activity.shareProvider.setShareIntent(activity.createShareIntent());
        }
      }
      else if (!Audio140772.BROADCAST_TRACK_CHANGED.equals(action) && Audio140772.BROADCAST_ERROR.equals(action))
      {
        String errorMessage = intent.getStringExtra(Audio140772.EXTRA_ERROR_MESSAGE);
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
