/*
 * Relays a loaded track's metadata for one item to Audio140648.deliverTrackInfo. On error it
 * records the failing URL as lastBadPage for codes -3 and -1 and ignores any other code.
 */
package com.CYNEREN.SABAH;

final class PlaybackListener
 implements TrackLoadListener {
 final Audio140648 activity;
 final AudioItem item;

 PlaybackListener(Audio140648 activity,
     AudioItem item){
  this.activity = activity;
  this.item = item;
 }

 @Override
 public void onTrackLoaded(TrackMetadata metadata){
  Audio140648.deliverTrackInfo(activity,item,metadata);
 }
 @Override
 public void onError(String url, int errorCode){
  String message = "onError: " + errorCode + " for: " + url;
  switch (errorCode){
   case -3:
   case -1:
    activity.lastBadPage = url;
    break;
   default:
    break;
  }
 }
}
