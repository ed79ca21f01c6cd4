package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140650DialogCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140650 activity;
 Audio140650DialogCancelListener(Audio140650 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  activity.showingTrackInfo = false;
 }
}
