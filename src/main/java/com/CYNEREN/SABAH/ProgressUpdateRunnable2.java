/*
 * Pulls the playback position into the seek bar and time label of Audio140648. It posts itself
 * again after 1000 ms while the service is playing. Once playback stops the chain ends until
 * something posts it again.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnable2
 implements Runnable {
 final Audio140648 activity;

 ProgressUpdateRunnable2(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void run(){
  if (activity.audioService != null){
   if (activity.seekBar != null){
    int progress = activity.audioService
        .getPosition();
    // A position of -1 sets the label to 0:00 instead of formatting it.
    if (progress != -1){
     activity.seekBar.setProgress(progress);
     activity.setTimeCurrent(
         Audio140648.formatTime(progress));
    } else {
     activity.seekBar.setProgress(progress);
     activity.setTimeCurrent("0:00");
    }
    if (activity.audioService.isPlaying()){
     activity.seekBar.postDelayed(
         activity.progressRunnable, 1000);
    }
   } else {
    Audio140648.isPlaybackLogEnabled();
   }
  }
 }
}
