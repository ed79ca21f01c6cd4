package com.CYNEREN.SABAH;

final class Audio140754ShowTrackRunnable implements Runnable
{
  final Audio140754 audio;
  final AudioItem item;
  
  Audio140754ShowTrackRunnable(final Audio140754 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  /**
   * Opens the info dialog with only title and description. The other fields are blanked so older values
   * do not linger.
   */
  @Override
  public final void run() {
    audio.removeDialog(3);
    
    audio.currentTask = null;
    audio.pendingItem = null;
    
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    
    audio.trackInfoScrollY = 0;
    
    audio.showingTrackInfo = true;
    
    audio.showDialog(2);
  }
}
