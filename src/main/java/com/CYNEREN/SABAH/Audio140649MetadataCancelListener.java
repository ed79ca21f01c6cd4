/*
 * Runs when the progress dialog is cancelled: a lookup in flight is cancelled, and its task and
 * pending item are cleared.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup.
 */
final class Audio140649MetadataCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140649 activity;
 Audio140649MetadataCancelListener(Audio140649 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  // With no task running, nothing is touched.
  if (activity.trackInfoTask != null){
   activity.trackInfoTask.cancel(true);
   activity.trackInfoTask = null;
   activity.pendingItem = null;
   activity.removeDialog(3);
  }
 }
}
