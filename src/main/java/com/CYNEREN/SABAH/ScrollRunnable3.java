/*
 * Scrolls the given ScrollView to the left edge, at the vertical offset saved in trackInfoScrollY
 * of Audio140648.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable3
 implements Runnable {
 final Audio140648 activity;
 final ScrollView scrollView;

 ScrollRunnable3(Audio140648 activity,
     ScrollView scrollView){
  this.activity = activity;
  this.scrollView = scrollView;
 }

 @Override
 public void run(){
  scrollView.scrollTo(0,
      activity.trackInfoScrollY);
 }
}
