/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140753CancelDismissListener implements DialogInterface.OnCancelListener
{
  final Audio140753 audio;
  
  Audio140753CancelDismissListener(final Audio140753 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    audio.showingTrackInfo = false;
  }
}
