/*
 * Scrolls a given ScrollView vertically to the Audio140667 activity's scrollY, read when the
 * runnable runs, not when it is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollRunnable8
  implements Runnable
{
  final Audio140667 activity;
  final ScrollView scrollView;
  
  ScrollRunnable8(Audio140667 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.scrollY);
  }
}
