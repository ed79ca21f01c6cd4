/*
 * Makes the current-time view of an Audio140668 activity blink: each run shows or hides the view,
 * then flips blinkVisible so the next run does the opposite.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable23
  implements Runnable
{
  final Audio140668 activity;
  
  BlinkRunnable23(Audio140668 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // A missing view leaves blinkVisible untouched, so blinking resumes in the same phase once a
    // view exists.
    if (this.activity.currentTimeView == null) {
      return;
    }
    if (this.activity.blinkVisible) {
      this.activity.currentTimeView.setVisibility(View.VISIBLE);
    } else {
      this.activity.currentTimeView.setVisibility(View.INVISIBLE);
    }
    this.activity.blinkVisible = !this.activity.blinkVisible;
  }
}
