package com.CYNEREN.SABAH;

import android.view.View;

final class Audio140754BlinkRunnable implements Runnable
{
  final Audio140754 audio;
  
  Audio140754BlinkRunnable(final Audio140754 audio) {
    this.audio = audio;
  }
  
  /**
   * Each run flips blinkVisible and toggles the time label. Repeated runs make the label blink.
   */
  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      if (audio.blinkVisible == true) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      
      else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
