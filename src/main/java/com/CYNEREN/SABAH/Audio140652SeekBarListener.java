/*
 * Handles the user dragging the seek bar: the playing track seeks to the new position, and the
 * current-time label follows the thumb either way.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class Audio140652SeekBarListener
 implements SeekBar.OnSeekBarChangeListener {
 final Audio140652 activity;
 Audio140652SeekBarListener(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch){
  // Progress set from code arrives with fromTouch false and never seeks.
  if (fromTouch && activity.audioService != null){
   // The seek happens only when this activity's playlist is the one playing; otherwise only the
   // label changes.
   if (activity.isPlayingCurrentPlaylist()){
    activity.audioService.seekTo(progress);
   }
   activity.setCurrentTime(TimeFormat.format(progress));
  }
 }
 /**
  * Nothing is needed when a drag starts or ends, because each move is already handled.
  */
 @Override
 public void onStartTrackingTouch(SeekBar seekBar){
 }
 @Override
 public void onStopTrackingTouch(SeekBar seekBar){
 }
}
