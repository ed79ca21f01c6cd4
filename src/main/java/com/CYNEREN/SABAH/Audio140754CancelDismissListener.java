/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140754CancelDismissListener implements DialogInterface.OnCancelListener
{
  final Audio140754 audio;
  
  Audio140754CancelDismissListener(final Audio140754 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    audio.showingTrackInfo = false;
  }
}
