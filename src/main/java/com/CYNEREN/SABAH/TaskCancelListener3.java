/*
 * When its dialog is cancelled, stops the Audio140667 activity's running metadata task, clears it
 * and the pending item, and removes dialog 3; with no task it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class TaskCancelListener3
  implements DialogInterface.OnCancelListener
{
  final Audio140667 activity;
  
  TaskCancelListener3(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.metadataTask != null)
    {
      // true allows the task's thread to be interrupted if it is already running.
      this.activity.metadataTask.cancel(true);
      this.activity.metadataTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(3);
    }
  }
}
