/*
 * Holds an item and its loaded TrackMetadata. When run, it hands both to showStreamInfo and then
 * opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class Audio140754PlayAfterLoadRunnable implements Runnable
{
  final Audio140754 audio;
  final TrackMetadata metadata;
  final AudioItem item;
  
  Audio140754PlayAfterLoadRunnable(final Audio140754 audio, final AudioItem item, final TrackMetadata metadata) {
    this.audio = audio;
    this.item = item;
    this.metadata = metadata;
  }
  
  /**
   * Closes dialog 3, applies the metadata, opens the info dialog 2.
   */
  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.showStreamInfo(item, metadata);
    
    // A value of 0 makes the info text open at its top.
    audio.trackInfoScrollY = 0;
    
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
