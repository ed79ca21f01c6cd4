/*
 * Scrolls the track info ScrollView vertically to the activity's trackInfoScrollY, at horizontal
 * offset 0.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class Audio140650ScrollRunnable
 implements Runnable {
 final Audio140650 activity;
 final ScrollView scrollView;
 Audio140650ScrollRunnable(Audio140650 activity, ScrollView scrollView){
  this.activity = activity;
  this.scrollView = scrollView;
 }
 @Override
 public void run(){
  // The offset is read at run time, not when constructed.
  scrollView.scrollTo(0, activity.trackInfoScrollY);
 }
}
