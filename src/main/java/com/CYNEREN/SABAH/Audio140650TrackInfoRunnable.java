package com.CYNEREN.SABAH;

/**
 * Fills the track info from the item and its stream metadata, then swaps the progress dialog for
 * the track info dialog.
 */
final class Audio140650TrackInfoRunnable
 implements Runnable {
 final Audio140650 activity;
 final AudioItem item;
 final TrackMetadata metadata;
 Audio140650TrackInfoRunnable(Audio140650 activity, AudioItem item, TrackMetadata metadata){
  this.activity = activity;
  this.item = item;
  this.metadata = metadata;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  activity.setTrackInfo(item, metadata);
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
