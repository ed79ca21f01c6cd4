package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140652CancelFlagListener
 implements DialogInterface.OnCancelListener {
 final Audio140652 activity;
 Audio140652CancelFlagListener(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  activity.showingTrackInfo = false;
 }
}
