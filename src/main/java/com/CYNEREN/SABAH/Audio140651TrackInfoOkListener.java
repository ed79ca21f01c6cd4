package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140651TrackInfoOkListener
 implements DialogInterface.OnClickListener {
 final Audio140651 activity;
 Audio140651TrackInfoOkListener(Audio140651 activity){
  this.activity = activity;
 }
 @Override
 public void onClick(DialogInterface dialog, int which){
  activity.showingTrackInfo = false;
 }
}
