/*
 * Cancelling the progress dialog cancels a running track info load and clears its task and pending
 * item.
 */
package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track info lookup.
 */
final class Audio140651MetadataCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140651 activity;
 Audio140651MetadataCancelListener(Audio140651 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  if (activity.trackInfoLoadTask != null){
   activity.trackInfoLoadTask.cancel(true);
   activity.trackInfoLoadTask = null;
   activity.pendingItem = null;
   // removeDialog drops the dialog so it is built anew next time.
   activity.removeDialog(3);
  }
 }
}
