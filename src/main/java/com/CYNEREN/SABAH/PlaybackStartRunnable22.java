/*
 * Shows track info for one item on an Audio140668 activity: applies the stream metadata through
 * setTrackInfo, resets trackInfoScrollY to the top, sets showingTrackInfo and opens dialog 2.
 */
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
    // Dialog 3 is removed before dialog 2 is shown.
    this.activity.removeDialog(3);
    this.activity.setTrackInfo(this.item, this.streamInfo);
    // Zero makes the new track's text open at the top, not at the old offset.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
