/*
 * Removes dialog 3 from the Audio140667 activity and shows the unable_to_get_track_info string as
 * a long toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable4
  implements Runnable
{
  final Audio140667 activity;
  
  TrackInfoErrorRunnable4(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
