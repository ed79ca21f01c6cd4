package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears showingTrackInfo.
 */
final class Audio140652ClickFlagListener
 implements DialogInterface.OnClickListener {
 final Audio140652 activity;
 Audio140652ClickFlagListener(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void onClick(DialogInterface dialog, int which){
  activity.showingTrackInfo = false;
 }
}
