/*
 * When the dialog is cancelled while a track-info task exists, cancels that task, clears the
 * pending item and task references, and removes dialog 3. With no task it does nothing.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

final class CancelTaskListener3
 implements DialogInterface.OnCancelListener {
 final Audio140648 activity;

 CancelTaskListener3(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void onCancel(DialogInterface dialog){
  if (activity.trackInfoTask != null){
   activity.trackInfoTask.cancel(true);
   Audio140648.clearPendingTrackItem(activity);
   Audio140648.clearTrackInfoTask(activity);
   activity.removeDialog(3);
  }
 }
}
