/*
 * Turns AudioService broadcasts into updates of an Audio140754 screen: state changes, seek
 * position, now-playing text and errors. Each broadcast is ignored unless the service is playing
 * the activity's own list, which is checked through isPlayingHere on every delivery. State changes
 * adjust the title, the play/pause buttons, the progress ticker and the time view, and then redraw
 * the list. The other actions only touch the seek bar, the current time or the title.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Audio140754$AudioServiceReceiver extends BroadcastReceiver
{
   final Audio140754 activity;

   public Audio140754$AudioServiceReceiver(Audio140754 activ)
   {
      super();
      activity = activ;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // Playback of another list must not overwrite this screen, so every action below depends on
      // this single check.
      final boolean isPlayingHere = activity.isPlayingHere();

      if (isPlayingHere)
      {
         if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action))
         {
            String stateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
            intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant, and NullPointerException when the state extra is missing.
            PlayerState state = PlayerState.valueOf(stateName);

            switch (state)
            {
            // Preparing shows the new track's title and the pause button, and resets both the bar
            // and the current time to 0:00.
            case Preparing:
               if (activity.audioService != null)
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());

               activity.updatePlayPauseButtons(true);

               if (activity.progressTicker != null)
                  activity.progressTicker.stop();

               if (activity.timeCurrentView != null)
                  activity.timeCurrentView.setVisibility(View.VISIBLE);

               if (activity.seekBar != null)
                  activity.seekBar.setProgress(0);

               activity.setCurrentTimeText("0:00");
               break;

            case Playing:
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);

               if (activity.progressTicker != null)
                  activity.progressTicker.stop();

               if (activity.timeCurrentView != null)
                  activity.timeCurrentView.setVisibility(View.VISIBLE);

               break;

            case Paused:
               activity.updatePlayPauseButtons(false);

               // Only the paused state runs the ticker; every other handled state stops it.
               if (activity.progressTicker != null)
                  activity.progressTicker.start();

               break;

            case Stopped:
               activity.resetSeekBar();
               activity.updatePlayPauseButtons(false);

               if (activity.progressTicker != null)
                  activity.progressTicker.stop();

               if (activity.timeCurrentView != null)
                  activity.timeCurrentView.setVisibility(View.VISIBLE);

               // A stop blanks the title unless the title already shows the no_track text.
               if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
               {
                  activity.setTrackTitle("");
               }
               break;

            default:
               break;
            }

            // The list redraws after each state change so its rows can reflect the new state.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

            if (adapter != null)
               adapter.notifyDataSetChanged();
         }
         else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // The position extra defaults to 0 and drives both the bar and the formatted
               // current time.
               int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setCurrentTimeText(TimeFormat.format(position));
            }
         }
         else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");

            // A missing or empty text shows the no_track string. A real text is blanked when the
            // service is stopped and the title is not already the no_track text, so a stopped
            // player keeps an empty title.
            if ((text == null) || (text.length() == 0))
            {
               text = activity.getString(R.string.no_track);
            }
            else
            {
               if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
               {
                  text = "";
               }
            }

            activity.setTrackTitle(text);
         }
         else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action))
         {
         }
         else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action))
         {
            String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");

            // An error message replaces the title; a missing message leaves the title as it is.
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
