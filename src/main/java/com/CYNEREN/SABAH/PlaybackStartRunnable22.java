package com.CYNEREN.SABAH;

final class PlaybackStartRunnable22
  implements Runnable
{
  final Audio140668 activity;
  final AudioItem item;
  final TrackMetadata streamInfo;
  
  PlaybackStartRunnable22(Audio140668 activity, AudioItem item, TrackMetadata streamInfo)
  {
    this.activity = activity;
    this.item = item;
    this.streamInfo = streamInfo;
  }
  
  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 is shown, and the track load starts only after dialog 2
    // is up.
    this.activity.removeDialog(3);
    Audio140668.loadTrackInfo(this.activity, this.item, this.streamInfo);
    Audio140668.refreshDisplay(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Audio140668.startTrackLoad(this.activity, this.item.getUrl());
  }
}
