package com.CYNEREN.SABAH;

/**
 * Fills the track info from the item and its stream metadata, then swaps the progress dialog for
 * the track info dialog.
 */
final class Audio140652PostTrackInfoRunnable
 implements Runnable {
 final Audio140652 activity;
 final AudioItem item;
 final TrackMetadata metadata;
 Audio140652PostTrackInfoRunnable(Audio140652 activity, AudioItem item, TrackMetadata metadata){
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
