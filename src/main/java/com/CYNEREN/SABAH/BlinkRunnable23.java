package com.CYNEREN.SABAH;

/**
 * Each run flips the time label between visible (0) and invisible (4). It does not re-post itself.
 */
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
    if (this.activity.currentTimeView == null) {
      return;
    }
    if (this.activity.blinkVisible) {
      this.activity.currentTimeView.setVisibility(0);
    } else {
      this.activity.currentTimeView.setVisibility(4);
    }
    this.activity.blinkVisible = !this.activity.blinkVisible;
  }
}
