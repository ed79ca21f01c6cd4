/*
 * Receives fetched track info for one item of Audio140648 and closes dialog 3. It copies artist,
 * album and year from the result, or blanks them when the result is null, and always takes the
 * title and description from the item. Every field is set before dialog 2 opens.
 */
package com.CYNEREN.SABAH;

final class MetadataCallback2
 implements TrackInfoListener {
 final Audio140648 activity;
 final AudioItem item;

 MetadataCallback2(Audio140648 activity,
     AudioItem item){
  this.activity = activity;
  this.item = item;
 }

 @Override
 public void onTrackInfo(TrackInfo trackInfo){
  activity.removeDialog(3);
  Audio140648.clearTrackInfoTask(activity);
  activity.trackInfoTitle = item.getTitle();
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
  Audio140648.resetTrackInfoScroll(activity);
  activity.showingTrackInfo = true;
  Audio140648.clearPendingTrackItem(activity);
  activity.showDialog(2);
 }
}
