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
   * Closes dialog 3, applies the metadata, opens the info dialog 2, then hands the item URL to
   * access$4100.
   */
  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio140754.access$3200(audio, item, metadata);
    
    Audio140754.access$4600(audio);
    
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    
    Audio140754.access$4100(audio, this.item.getUrl());
  }
}
