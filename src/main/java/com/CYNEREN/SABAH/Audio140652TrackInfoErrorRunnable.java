package com.CYNEREN.SABAH;

import android.widget.Toast;

/**
 * Removes the progress dialog and tells the user the track info couldn't be had.
 */
final class Audio140652TrackInfoErrorRunnable
 implements Runnable {
 final Audio140652 activity;
 Audio140652TrackInfoErrorRunnable(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }
}
