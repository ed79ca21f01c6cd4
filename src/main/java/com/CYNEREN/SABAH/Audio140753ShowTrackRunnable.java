package com.CYNEREN.SABAH;

final class Audio140753ShowTrackRunnable implements Runnable
{
	final Audio140753 audio;
 	final AudioItem item;
  
  Audio140753ShowTrackRunnable(final Audio140753 audio, final AudioItem item) {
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
	
  	Audio140753.clearMetadataTask(audio);
  	
  	Audio140753.clearPendingTrack(audio);
    
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    
    Audio140753.resetTrackInfoScrollY(audio);
    
  	audio.showingTrackInfo = true;
  	
  	audio.showDialog(2);
  }
}
