package com.CYNEREN.SABAH;

/**
 * Shows track info from the item's own title and description when its file could not be opened.
 */
final class Audio140649InfoErrorRunnable
 implements Runnable {
 final Audio140649 activity;
 final AudioItem item;
 Audio140649InfoErrorRunnable(Audio140649 activity, AudioItem item){
  this.activity = activity;
  this.item = item;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  activity.trackInfoTitle = item.getTitle();
  activity.trackInfoArtist = "";
  activity.trackInfoAlbum = "";
  activity.trackInfoYear = "";
  activity.trackInfoShoutcast = "";
  activity.trackInfoDescription = item.getDescription();
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
