/*
 * Applies seek-bar drags in Audio140649. A touch change seeks the audio service only while the
 * playlist is playing, and always updates the current-time text. Changes set from code, with
 * fromTouch false, are ignored.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekProgressListener
 implements SeekBar.OnSeekBarChangeListener {
 final Audio140649 activity;

 SeekProgressListener(Audio140649 activity){
  this.activity = activity;
 }

 @Override
 public void onProgressChanged(SeekBar seekBar,
     int progress,
     boolean fromTouch){
  if (fromTouch &&
      activity.audioService != null){
   if (activity.isPlayingPlaylist()){
    activity.audioService.seekTo(progress);
   }
   activity.setCurrentTimeText(TimeFormat.format(progress));
  }
 }

 @Override
 public void onStartTrackingTouch(SeekBar seekBar){
  // NA
 }

 @Override
 public void onStopTrackingTouch(SeekBar seekBar){
  // NA
 }
}
