package com.CYNEREN.SABAH;

/**
 * Fills the track info from the item and its stream metadata, then swaps the progress dialog for
 * the track info dialog.
 */
final class Audio140651TrackInfoPoster
 implements Runnable {
 final Audio140651 activity;
 final AudioItem item;
 final TrackMetadata metadata;
 Audio140651TrackInfoPoster(Audio140651 activity, AudioItem item, TrackMetadata metadata){
  this.activity = activity;
  this.item = item;
  this.metadata = metadata;
 }
 @Override
 public void run(){
  activity.removeDialog(3);
  activity.setStreamTrackInfo(item, metadata);
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
