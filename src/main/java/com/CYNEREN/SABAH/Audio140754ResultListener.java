/*
 * Passes a loaded track's metadata, together with the item this listener was built for, to the
 * activity's postTrackMetadata. On error codes -3 or -1 it records the failing string in
 * lastBadHtml.
 */
package com.CYNEREN.SABAH;

final class Audio140754ResultListener implements TrackLoadListener
{
  final Audio140754 audio;
  final AudioItem item;
  
  Audio140754ResultListener(final Audio140754 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackLoaded(final TrackMetadata trackMetadata) {
    this.audio.postTrackMetadata(this.item, trackMetadata);
    
  }
  
  @Override
  public final void onError(final String lastBadHtml, final int n) {
    String message = "onError: " + n + " for: " + lastBadHtml;
    
    // Any other error code leaves lastBadHtml as it was.
    switch (n) {
      case -3:
      case -1:
      {
        audio.lastBadHtml = lastBadHtml;
        break;
      }
    }
  }
}
