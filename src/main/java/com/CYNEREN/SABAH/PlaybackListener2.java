/*
 * Passes loaded metadata for one item to the Audio140667 activity's applyTrackInfo, and on an
 * error with code -1 or -3 stores the failing URL in lastBadHtml.
 */
package com.CYNEREN.SABAH;

final class PlaybackListener2
  implements TrackLoadListener
{
  final Audio140667 activity;
  final AudioItem item;
  
  PlaybackListener2(Audio140667 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackLoaded(TrackMetadata metadata)
  {
    this.activity.applyTrackInfo(this.item, metadata);
  }
  
  @Override
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    switch (code)
    {
    // Only these two codes record the URL; each overwrites the last one stored, and other codes
    // change nothing.
    case -3: 
    case -1: 
      this.activity.lastBadHtml = url;
      break;
    default: 
      break;
    }
  }
}
