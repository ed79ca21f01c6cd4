package com.CYNEREN.SABAH;

/**
 * Updates the seek bar and current time, posting itself again every second while playing.
 */
final class Audio140649PositionUpdateRunnable
 implements Runnable {
 final Audio140649 activity;
 Audio140649PositionUpdateRunnable(Audio140649 activity){
  this.activity = activity;
 }
 @Override
 public void run(){
  if (activity.audioService != null && activity.seekBar != null){
   int position = activity.audioService.getPosition();
   // -1 means there is no position; the bar is set to it and the label shows 0:00.
   activity.seekBar.setProgress(position);
   activity.setCurrentTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
   if (activity.audioService.isPlaying()){
    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
   }
  }
 }
}
