/*
 * Clears the Audio140667 activity's showingTrackInfo flag when its dialog is cancelled, for
 * example with the back key.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogCancelListener6
  implements DialogInterface.OnCancelListener
{
  final Audio140667 activity;
  
  DialogCancelListener6(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
