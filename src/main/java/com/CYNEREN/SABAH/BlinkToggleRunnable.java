package com.CYNEREN.SABAH;

import android.view.View;

/**
 * Blinks the current-time view on each run.
 */
final class BlinkToggleRunnable
 implements Runnable {
 final Audio140649 activity;

 BlinkToggleRunnable(Audio140649 activity){
  this.activity = activity;
 }

 @Override
 public void run(){
  // Without the view nothing happens and the flag stays as it is.
  if (activity.currentTimeView != null){
   if (activity.blinkVisible){
    activity.currentTimeView.setVisibility(
        View.VISIBLE);
   } else {
    activity.currentTimeView.setVisibility(
        View.INVISIBLE);
   }
   // blinkVisible acts as the blink phase; flipping it after use makes consecutive runs alternate.
   activity.blinkVisible = !activity.blinkVisible;
  }
 }
}
