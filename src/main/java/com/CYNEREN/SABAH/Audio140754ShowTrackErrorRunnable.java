/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as the toast's context.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class Audio140754ShowTrackErrorRunnable implements Runnable
{
  final Audio140754 audio;
  
  Audio140754ShowTrackErrorRunnable(final Audio140754 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
