package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140651TrackInfoCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140651 activity;
 Audio140651TrackInfoCancelListener(Audio140651 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  activity.showingTrackInfo = false;
 }
}
