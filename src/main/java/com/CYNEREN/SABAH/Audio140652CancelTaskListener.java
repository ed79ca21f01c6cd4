/*
 * Clears the activity's track info lookup state, and removes dialog 3, when the user cancels the
 * progress dialog.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup.
 */
final class Audio140652CancelTaskListener
 implements DialogInterface.OnCancelListener {
 final Audio140652 activity;
 Audio140652CancelTaskListener(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  // With no lookup running, cancelling changes nothing, and dialog 3 is not removed.
  if (activity.trackInfoTask != null){
   activity.trackInfoTask.cancel(true);
   activity.trackInfoTask = null;
   activity.pendingTrackItem = null;
   activity.removeDialog(3);
  }
 }
}
