package com.CYNEREN.SABAH;

import android.content.DialogInterface;

/**
 * The track info dialog's button: the dialog is no longer showing.
 */
final class Audio140649TrackInfoOkListener
 implements DialogInterface.OnClickListener {
 final Audio140649 activity;
 Audio140649TrackInfoOkListener(Audio140649 activity){
  this.activity = activity;
 }
 @Override
 public void onClick(DialogInterface dialog, int which){
  activity.showingTrackInfo = false;
 }
}
