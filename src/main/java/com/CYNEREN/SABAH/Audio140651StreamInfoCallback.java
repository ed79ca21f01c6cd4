package com.CYNEREN.SABAH;

/**
 * Fills the track info fields from a file's tags and shows the track info dialog.
 */
final class Audio140651StreamInfoCallback
 implements TrackInfoListener {
 final Audio140651 activity;
 final AudioItem item;
 Audio140651StreamInfoCallback(Audio140651 activity, AudioItem item){
  this.activity = activity;
  this.item = item;
 }
 @Override
 public void onTrackInfo(TrackInfo trackInfo){
  activity.removeDialog(3);
  activity.trackInfoLoadTask = null;
  activity.pendingItem = null;
  activity.trackInfoTitle = item.getTitle();
  // With no tags the fields are blanked so an earlier track's values don't show.
  if (trackInfo != null){
   activity.trackInfoArtist = trackInfo.getArtist();
   activity.trackInfoAlbum = trackInfo.getAlbum();
   activity.trackInfoYear = trackInfo.getYear();
  } else {
   activity.trackInfoArtist = "";
   activity.trackInfoAlbum = "";
   activity.trackInfoYear = "";
  }
  activity.trackInfoShoutcast = "";
  activity.trackInfoDescription = item.getDescription();
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
