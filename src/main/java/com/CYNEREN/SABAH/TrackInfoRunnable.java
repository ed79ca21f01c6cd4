/*
 * Shows dialog 2 for one item of Audio140648 without fetched metadata. It first closes dialog 3
 * and clears the task and pending item. It then takes the title and description from the item,
 * blanks artist, album, year and shoutcast, and resets the scroll.
 */
package com.CYNEREN.SABAH;

final class TrackInfoRunnable
 implements Runnable {
 final Audio140648 activity;
 final AudioItem item;

 TrackInfoRunnable(Audio140648 activity,
     AudioItem item){
  this.activity = activity;
  this.item = item;
 }

 @Override
 public void run(){
  activity.removeDialog(3);
  Audio140648.clearTrackInfoTask(activity);
  Audio140648.clearPendingTrackItem(activity);
  activity.trackInfoTitle = item.getTitle();
  activity.trackInfoArtist = "";
  activity.trackInfoAlbum = "";
  activity.trackInfoYear = "";
  activity.trackInfoShoutcast = "";
  activity.trackInfoDescription = item.getDescription();
  Audio140648.resetTrackInfoScroll(activity);
  activity.showingTrackInfo = true;
  activity.showDialog(2);
 }
}
