/*
 * Turns user drags on the progress bar into seeks. Changes made in code are ignored. The service
 * seeks only when it is playing the shown playlist, but the time label follows the thumb either
 * way.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListener7 implements SeekBar.OnSeekBarChangeListener {
   final Audio140767 activity;

   ProgressSeekListener7(Audio140767 activity0) {
      super();
      activity = activity0;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
      if (fromTouch && (activity.audioService != null)) {
         if (activity.isPlayingCurrentPlaylist()) {
            activity.audioService.seekTo(progress);
         }
         activity.setCurrentTime(TimeFormat.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
