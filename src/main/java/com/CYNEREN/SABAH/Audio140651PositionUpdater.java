package com.CYNEREN.SABAH;

/**
 * Updates the seek bar and current time, posting itself again every second while playing.
 */
final class Audio140651PositionUpdater
 implements Runnable {
 final Audio140651 activity;
 Audio140651PositionUpdater(Audio140651 activity){
  this.activity = activity;
 }
 @Override
 public void run(){
  if (activity.audioService != null && activity.seekBar != null){
   int position = activity.audioService.getPosition();
   // -1 means there is no position; the label shows 0:00.
   activity.seekBar.setProgress(position);
   activity.setCurrentTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
   if (activity.audioService.isPlaying()){
    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
   }
  }
 }
}
