package com.CYNEREN.SABAH;

/**
 * Shows track info from the item's own title and description when its file could not be opened.
 */
final class Audio140651MetadataErrorPoster
 implements Runnable {
 final Audio140651 activity;
 final AudioItem item;
 Audio140651MetadataErrorPoster(Audio140651 activity, AudioItem item){
  this.activity = activity;
  this.item = item;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  activity.setStreamTrackInfo(item, TrackMetadata.empty());
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
