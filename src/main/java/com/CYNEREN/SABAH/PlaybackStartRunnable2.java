package com.CYNEREN.SABAH;

final class PlaybackStartRunnable2
  implements Runnable
{
  final Audio140667 activity;
  final AudioItem item;
  final TrackMetadata streamInfo;
  
  PlaybackStartRunnable2(Audio140667 activity, AudioItem item, TrackMetadata streamInfo)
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
    Audio140667.applyTrackInfo(this.activity, this.item, this.streamInfo);
    Audio140667.refreshDisplay(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Audio140667.startTrackLoad(this.activity, this.item.getUrl());
  }
}
