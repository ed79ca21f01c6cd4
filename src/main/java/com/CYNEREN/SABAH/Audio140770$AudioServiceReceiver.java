/*
 * Turns the audio service's broadcasts into screen updates on the activity: the seek bar, the time
 * label, the play and pause buttons, the progress ticker, the title text and the share intent.
 * Every broadcast is dropped unless the activity's playlist is the one the service is playing, so
 * events from other lists never touch this screen. The receiver only reads and writes
 * package-visible fields and methods of the activity. It acts on state changes, position ticks,
 * now-playing text and errors; track changes arrive but change nothing.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio140770$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Set once in the constructor and used for every UI change; the activity registers this
    * receiver in onStart and unregisters it in onStop.
    */
   final Audio140770 activity;
   
   public Audio140770$AudioServiceReceiver(Audio140770 activity) {
      super();
      this.activity = activity;
   }
   
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // This guard covers every action, so errors and text updates for another playlist are
      // dropped too.
      if(activity.isPlayingThisPlaylist()) {
         if("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
            intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            // The STATE extra must name a PlayerState constant, because valueOf throws on null or
            // on an unknown name.
            switch(PlayerState.valueOf(stateStr)) {
               case Stopped: {
                  activity.resetProgressDisplay();
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressTicker();
                  // The title is blanked only when it shows something other than the no_track
                  // text, so a "no track" message survives a stop.
                  if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
               }
               break;
               // Preparing resets the display to the start of the new track and starts the ticker
               // before the first position broadcast arrives.
               case Preparing:
                  if(activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  activity.startProgressTicker();
                  if(activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               case Playing:
                  // Playing re-reads duration and position from the service instead of trusting
                  // the last tick.
                  activity.updateSeekBarState();
                  activity.updatePlayPauseButtons(true);
                  activity.startProgressTicker();
                  break;
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressTicker();
                  break;
               default:
                  break;
            }
            // Redrawing the rows lets the adapter show the new play state on the current row.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else {
            if("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
               if(activity.seekBar != null) {
                  // The position comes from the SEEK_POSITION extra and defaults to 0. The same
                  // value sets the bar and, through TimeFormat, the current-time label.
                  int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(position);
                  activity.setCurrentTime(TimeFormat.format(position));
               }
            } else {
               String text;
               if("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                  text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                  // Null or empty text falls back to the no_track string. A non-empty text is also
                  // blanked while the service is stopped and the title isn't already no_track,
                  // which matches the Stopped case above.
                  if(text != null && text.length() != 0) {
                     if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                     }
                  } else {
                     text = activity.getString(R.string.no_track);
                  }
                  activity.setTrackTitle(text);
                  // The share menu gets a fresh intent so that sharing reflects the new
                  // now-playing text.
                  if(activity.shareActionProvider != null) {
                     activity.shareActionProvider.setShareIntent(activity.buildShareIntent());
                  }
               } else {
                  if("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
                  } else {
                     if("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                        // An error message replaces the title only when the broadcast carries one;
                        // a null message leaves the title as it was.
                        text = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                        if(text != null) {
                           activity.setTrackTitle(text);
                        }
                     }
                  }
               }
            }
         }
      }
      
   }
}
