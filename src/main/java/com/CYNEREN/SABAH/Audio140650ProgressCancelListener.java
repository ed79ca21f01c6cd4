/*
 * Runs when the progress dialog is cancelled: a running info task is cancelled, and the task and
 * pending item are cleared before the dialog is removed.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup.
 */
final class Audio140650ProgressCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140650 activity;
 Audio140650ProgressCancelListener(Audio140650 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  if (activity.infoTask != null){
   activity.infoTask.cancel(true);
   activity.infoTask = null;
   activity.trackInfoItem = null;
   activity.removeDialog(3);
  }
 }
}
