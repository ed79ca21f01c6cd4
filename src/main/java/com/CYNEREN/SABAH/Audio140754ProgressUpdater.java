package com.CYNEREN.SABAH;

final class Audio140754ProgressUpdater implements Runnable
{
  final Audio140754 audio;
  
  Audio140754ProgressUpdater(final Audio140754 audio) {
    this.audio = audio;
  }
  
  /**
   * Sets the seek bar and label from the service position. It reposts itself every 1000 ms while
   * playing.
   */
  @Override
  public final void run() {
    // make sure we still have service
    if (audio.audioService != null) {
      // make sure we still have seek bar reference
      if (audio.seekBar != null) {
        // set seek bar to playback position
        final int position = this.audio.audioService.getPosition();
        // A position of -1 shows "0:00" in the label, but the bar still gets -1.
        if (position != -1) {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText(TimeFormat.format(position));
          
          
        }
        else {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText("0:00");
        }
        
        // keep updating while playing
        if (this.audio.audioService.isPlaying()) {
          // The loop stops once playback stops or the seek bar is gone.
          audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
        }
      }
      
      else {
        audio.updateSeekBar();
      }
    }
  }
}
