/*
 * Turns seek-bar drags in Audio140648 into seeks on the audio service.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener
 implements SeekBar.OnSeekBarChangeListener {
 final Audio140648 activity;

 ProgressSeekListener(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onProgressChanged(SeekBar seekBar,
     int progress,
     boolean fromTouch){
  // Only touch changes act, so progress set from code, as ProgressUpdateRunnable2 does, never
  // feeds back into seekTo. The time label follows the drag even when the playlist is not playing.
  if (fromTouch &&
      activity.audioService != null){
    if (activity.isPlayingPlaylist()){
      activity.audioService.seekTo(progress);
    }
    activity.setTimeCurrent(Audio140648
        .formatTime(progress));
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
