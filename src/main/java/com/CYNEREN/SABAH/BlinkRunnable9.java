/*
 * Makes the current-time view of an Audio140667 activity blink: each run shows or hides the view,
 * then flips blinkVisible for the next run.
 */
package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable9
  implements Runnable
{
  final Audio140667 activity;
  
  BlinkRunnable9(Audio140667 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // With no view, nothing changes, including the blinkVisible phase.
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
