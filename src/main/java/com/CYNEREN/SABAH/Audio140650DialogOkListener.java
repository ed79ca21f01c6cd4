package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140650DialogOkListener
 implements DialogInterface.OnClickListener {
 final Audio140650 activity;
 Audio140650DialogOkListener(Audio140650 activity){
  this.activity = activity;
 }
 @Override
 public void onClick(DialogInterface dialog, int which){
  activity.showingTrackInfo = false;
 }
}
