/*
 * Each run flips the current-time label between visible and invisible using the activity's shared
 * blinkVisible flag, so posting it repeatedly makes the label blink.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class Audio140652ProgressTickListener
 implements Runnable {
 final Audio140652 activity;
 Audio140652ProgressTickListener(Audio140652 activity){
  this.activity = activity;
 }
 @Override
 public void run(){
  // When there is no label, the flag is left as it is.
  if (activity.currentTimeView != null){
   activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
   activity.blinkVisible = !activity.blinkVisible;
  }
 }
}
