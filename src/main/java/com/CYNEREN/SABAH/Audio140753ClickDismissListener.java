/*
 * Clears the activity's showingTrackInfo flag on a dialog button click. The which argument is
 * ignored, so every button has the same effect.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140753ClickDismissListener implements DialogInterface.OnClickListener
{
  final Audio140753 audio;
  
  Audio140753ClickDismissListener(final Audio140753 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    audio.showingTrackInfo = false;
    
  }
}
