package com.CYNEREN.SABAH;

final class StartPlaybackRunnable2 implements Runnable {
   final AudioItem    item;
   final TrackMetadata callback;
   final Audio140767 activity;

   StartPlaybackRunnable2(Audio140767 activity0, final AudioItem item0, final TrackMetadata callback0) {
      activity = activity0;
      item = item0;
      callback = callback0;
   }

   @Override
   public final void run() {

      // Dialog 3 goes before dialog 2 is shown, after the info and views are set.
      activity.removeDialog(3);

      activity.setTrackInfo(item, callback);

      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);

   }
}
