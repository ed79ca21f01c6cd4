/*
 * Passes a loaded track's metadata, together with the item this listener was built for, to
 * Audio140753.postTrackInfoOf. On error codes -3 or -1 it records the failing string in the
 * activity's lastBad7Html.
 */
package com.CYNEREN.SABAH;

final class Audio140753ResultListener implements TrackLoadListener
{
  final Audio140753 audio;
  final AudioItem item;
  
  Audio140753ResultListener(final Audio140753 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackLoaded(final TrackMetadata trackMetadata) {
    Audio140753.postTrackInfoOf(this.audio, this.item, trackMetadata);
    
  }
  
  @Override
  public final void onError(final String lastBad7Html, final int n) {
    String message = "onError: " + n + " for: " + lastBad7Html;
    
    // Any other error code leaves lastBad7Html as it was.
    switch (n) {
      case -3:
      case -1:
      {
        audio.lastBad7Html = lastBad7Html;
        break;
      }
    }
  }
}
