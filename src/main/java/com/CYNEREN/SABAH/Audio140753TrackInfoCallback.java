/*
 * Receives the TrackInfo result for one item, closes dialog 3, fills the activity's trackInfo
 * fields and opens dialog 2. Title and description always come from the item. Artist, album and
 * year come from trackInfo, or are blanked when it is null.
 */
package com.CYNEREN.SABAH;

final class Audio140753TrackInfoCallback implements TrackInfoListener
{
  final Audio140753 audio;
  final AudioItem item;
  
  Audio140753TrackInfoCallback(final Audio140753 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    audio.removeDialog(3);
    
    Audio140753.clearMetadataTask(audio);
    audio.trackInfoTitle = item.getTitle();
    
    if (trackInfo != null) {
      audio.trackInfoArtist = trackInfo.getArtist();
      audio.trackInfoAlbum = trackInfo.getAlbum();
      audio.trackInfoYear = trackInfo.getYear();
    }
    
    else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    
    // Shoutcast text is always blanked because TrackInfo supplies none.
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    
    Audio140753.resetTrackInfoScrollY(audio);
    
    audio.showingTrackInfo = true;
    
    // The pending track is cleared after the fields are filled and before dialog 2 is shown.
    Audio140753.clearPendingTrack(audio);
    
    audio.showDialog(2);
  }
}
