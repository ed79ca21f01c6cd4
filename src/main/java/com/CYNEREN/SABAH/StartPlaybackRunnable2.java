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

      // Dialog 3 goes before dialog 2 is shown, and the track loads only after its info and views
      // are set.
      activity.removeDialog(3);

      Audio140767.applyTrackInfo(activity, item, callback);

      Audio140767.resetViews(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);

      Audio140767.loadTrack(activity, item.b());
   }
}
