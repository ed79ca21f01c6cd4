package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo, as its button does.
 */
final class Audio140649TrackInfoCancelListener
 implements DialogInterface.OnCancelListener {
 final Audio140649 activity;
 Audio140649TrackInfoCancelListener(Audio140649 activity){
  this.activity = activity;
 }
 @Override
 public void onCancel(DialogInterface dialog){
  activity.showingTrackInfo = false;
 }
}
