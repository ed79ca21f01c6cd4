/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read at the moment run
 * is called rather than at construction.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class Audio140753ScrollRunnable implements Runnable
{
  final Audio140753 audio;
  final ScrollView scrollView;
  
  Audio140753ScrollRunnable(final Audio140753 audio, final ScrollView scrollView) {
    this.audio = audio;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
