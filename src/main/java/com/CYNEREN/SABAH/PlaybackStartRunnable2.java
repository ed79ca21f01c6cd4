/*
 * Shows track info for one item on an Audio140667 activity: applies the given stream metadata
 * through setTrackMetadata, resets the scroll offset to the top, sets showingTrackInfo, then opens
 * dialog 2.
 */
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
    // Dialog 3 is removed before dialog 2 is shown.
    this.activity.removeDialog(3);
    this.activity.setTrackMetadata(this.item, this.streamInfo);
    // ScrollRunnable8 scrolls to scrollY, so zero starts the new text at its top.
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
