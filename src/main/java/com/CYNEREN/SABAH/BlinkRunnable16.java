package com.CYNEREN.SABAH;

import android.view.View;

final class BlinkRunnable16 implements Runnable {
   final Audio140767 activity;

   BlinkRunnable16(Audio140767 activity0) {
      super();

      activity = activity0;
   }

   @Override
   public final void run() {
      if (activity.currentTimeView != null) {
         if (activity.blinkVisible) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
         }
         // Each run flips blinkVisible, so successive runs alternate the time label between visible
         // and invisible.
         activity.blinkVisible = !activity.blinkVisible;
      }
   }
}
