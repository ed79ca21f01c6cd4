/*
 * Applies user drags of the Audio140668 seek bar: the service seeks only when isPlayingPlaylist is
 * true, while the elapsed-time text follows the thumb either way.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class SeekBarProgressListener2
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio140668 activity;
  
  SeekBarProgressListener2(Audio140668 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set from code, as ProgressUpdater23 does, arrives with fromUser false and is
    // skipped, so it never seeks.
    if (fromUser)
    {
      // With no service, the time text is not updated either.
      if (this.activity.audioService == null) {
        return;
      }
      if (this.activity.isPlayingPlaylist()) {
        this.activity.audioService.seekTo(progress);
      }
      this.activity.setCurrentTimeText(TimeFormat.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
