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
            int progress = activity.audioService.A();

            // When A() reports -1 the label shows 0:00, while the bar still receives -1.
            if (progress != -1) {
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime(Audio140767.formatTime(progress));
            } else {
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime("0:00");
            }

            // Keep polling while the track is playing
            if (activity.audioService.B()) {
               activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
         } else {
            // Without a seek bar, no polling is scheduled.
            Audio140767.refreshDisplay();
         }
      }
   }
}
