/*
 * Clears the activity's showingTrackInfo flag on a dialog click; which is ignored, so every button
 * does the same.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class DialogOkListener3
  implements DialogInterface.OnClickListener
{
  final Audio140667 activity;
  
  DialogOkListener3(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
