package com.CYNEREN.SABAH;

/**
 * Shows track info from the item's own title and description when its file could not be opened.
 */
final class Audio140650MetadataErrorRunnable
 implements Runnable {
 final Audio140650 activity;
 final AudioItem item;
 Audio140650MetadataErrorRunnable(Audio140650 activity, AudioItem item){
  this.activity = activity;
  this.item = item;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  activity.setTrackInfo(item, TrackMetadata.empty());
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
