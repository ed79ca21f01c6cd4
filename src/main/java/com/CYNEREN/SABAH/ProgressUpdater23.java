/*
 * Updates an Audio140668 activity's seek bar and elapsed-time text from the playback position,
 * then reposts itself after one second while the service is playing, so the loop ends on its own
 * once playback stops.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdater23
  implements Runnable
{
  final Audio140668 activity;
  
  ProgressUpdater23(Audio140668 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (this.activity.audioService == null) {
      return;
    }
    if (this.activity.seekBar != null)
    {
      int i = this.activity.audioService.getPosition();
      // A position of -1 is still passed to the seek bar, but the text shows 0:00 instead of a
      // formatted time.
      if (i != -1)
      {
        this.activity.seekBar.setProgress(i);
        this.activity.setCurrentTimeText(TimeFormat.format(i));
      }
      else
      {
        this.activity.seekBar.setProgress(i);
        this.activity.setCurrentTimeText("0:00");
      }
      if (this.activity.audioService.isPlaying()) {
        // Reposts the activity's progressUpdater field, not this, so that field must hold the
        // runnable for the loop to continue.
        this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
      }
    }
  }
}
