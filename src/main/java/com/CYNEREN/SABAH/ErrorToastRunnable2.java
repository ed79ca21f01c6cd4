/*
 * Closes dialog 3 and shows a long toast in Audio140648 saying the track info could not be
 * fetched.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ErrorToastRunnable2
 implements Runnable {
 final Audio140648 activity;

 ErrorToastRunnable2(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void run(){
  activity.removeDialog(3);
  Toast.makeText(activity
      , R.string.unable_to_get_track_info
      , Toast.LENGTH_LONG).show();
 }
}
