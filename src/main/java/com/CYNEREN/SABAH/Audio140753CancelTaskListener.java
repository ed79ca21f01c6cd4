/*
 * Handles a dialog cancel by stopping any running metadataTask with interruption, clearing the
 * pending track and the task reference, and removing dialog 3.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class Audio140753CancelTaskListener implements DialogInterface.OnCancelListener
{
  final Audio140753 audio;
  
  Audio140753CancelTaskListener(final Audio140753 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
		// With no task running, the cancel does nothing, so dialog 3 stays as it is.
		if (audio.metadataTask != null) {
  		audio.metadataTask.cancel(true);
		  
  		Audio140753.clearPendingTrack(audio);
	  	
  		Audio140753.clearMetadataTask(audio);
  		
  		audio.removeDialog(3);
  	}
    
  }
}
