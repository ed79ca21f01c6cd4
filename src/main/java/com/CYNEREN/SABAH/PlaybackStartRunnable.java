/*
 * For Audio140649, closes dialog 3, fills the track info from the item and its metadata, and
 * scrolls the info back to the top. It then shows dialog 2 and passes the item's URI to
 * hasNewHtml.
 */
package com.CYNEREN.SABAH;

final class PlaybackStartRunnable
 implements Runnable {
 final Audio140649 activity;
 final AudioItem item;
 final TrackMetadata track;

 PlaybackStartRunnable(Audio140649 activity
     , AudioItem item, TrackMetadata track){
  this.activity = activity;
  this.item = item;
  this.track = track;
 }

 @Override
 public void run(){
  activity.removeDialog(3);
  activity.setTrackInfo(
      item , track);
  activity.trackInfoScrollY = 0;
  activity.showingTrackInfo = true;
  activity.showDialog(2);
  activity.hasNewHtml(item.getUri());
 }
}
