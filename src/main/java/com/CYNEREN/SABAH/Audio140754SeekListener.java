/*
 * Reacts to seek bar moves while an audioService is bound. It updates the current time label every
 * time, but seeks the service only when isPlayingHere holds.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class Audio140754SeekListener implements SeekBar.OnSeekBarChangeListener
{
  final Audio140754 audio;
  
  Audio140754SeekListener(final Audio140754 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
      // b is the fromUser flag, so progress set by code, such as a setProgress call from the
      // progress updater, neither seeks nor rewrites the label here.
      if (b && audio.audioService != null) {
      if (audio.isPlayingHere()) {
        audio.audioService.seekTo(n);
      }
      
      audio.setCurrentTimeText(TimeFormat.format(n));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
