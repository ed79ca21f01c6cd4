/*
 * Polls the service's play position into the seek bar and time label. While the track plays it
 * reposts the activity's progressRunnable every second; with no seek bar it leaves the work to
 * updateSeekBar.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdater6 implements Runnable {
   final Audio140767 activity;

   ProgressUpdater6(Audio140767 activity0) {
      super();

      activity = activity0;
   }

   @Override
   public final void run() {
      if (activity.audioService != null) {
         if (activity.seekBar != null) {
            int progress = activity.audioService.getPosition();

            // When getPosition() reports -1 the label shows 0:00, while the bar still receives -1.
            if (progress != -1) {
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime(TimeFormat.format(progress));
            } else {
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime("0:00");
            }

            // Keep polling while the track is playing
            if (activity.audioService.isPlaying()) {
               // Once playback stops or pauses the runnable is not reposted, so polling ends until
               // something posts it again.
               activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
         } else {
            activity.updateSeekBar();
         }
      }
   }
}
