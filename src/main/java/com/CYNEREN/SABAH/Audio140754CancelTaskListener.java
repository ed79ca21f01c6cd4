/*
 * Handles a dialog cancel by stopping a running currentTask with interruption, clearing
 * pendingItem and currentTask, and removing dialog 3. With no task, it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140754CancelTaskListener implements DialogInterface.OnCancelListener
{
  final Audio140754 audio;
  
  Audio140754CancelTaskListener(final Audio140754 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    if (audio.currentTask != null) {
      audio.currentTask.cancel(true);
      
      audio.pendingItem = null;
      
      audio.currentTask = null;
      
      audio.removeDialog(3);
    }
    
  }
}
