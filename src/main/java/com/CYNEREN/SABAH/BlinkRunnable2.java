/*
 * Makes the current-time view of Audio140648 blink. Each run shows the view when blinkVisible is
 * set and hides it otherwise, then flips the flag so successive runs alternate. It does nothing
 * while the view is null.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable2
 implements Runnable {
 final Audio140648 activity;

 BlinkRunnable2(Audio140648 activity){
  this.activity = activity;
 }

 @Override
 public void run(){
  if (activity.timeCurrentView != null){
   if (activity.blinkVisible){
    activity.timeCurrentView.setVisibility(
        View.VISIBLE);
   } else {
    activity.timeCurrentView.setVisibility(
        View.INVISIBLE);
   }
   activity.blinkVisible = !activity.blinkVisible;
  }
 }
}
