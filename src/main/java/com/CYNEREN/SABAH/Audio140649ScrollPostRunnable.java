/*
 * Scrolls the track info ScrollView vertically to the activity's trackInfoScrollY, with the
 * horizontal offset kept at 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class Audio140649ScrollPostRunnable
 implements Runnable {
 final Audio140649 activity;
 final ScrollView scrollView;
 Audio140649ScrollPostRunnable(Audio140649 activity, ScrollView scrollView){
  this.activity = activity;
  this.scrollView = scrollView;
 }
 @Override
 public void run(){
  // The offset is read when this runs, not when it is constructed.
  scrollView.scrollTo(0, activity.trackInfoScrollY);
 }
}
