package com.CYNEREN.SABAH;

/**
 * Receives a live stream's metadata, or the address of a status page that could not be read.
 */
final class Audio140650StreamMetadataCallback
 implements TrackLoadListener {
 final Audio140650 activity;
 final AudioItem item;
 Audio140650StreamMetadataCallback(Audio140650 activity, AudioItem item){
  this.activity = activity;
  this.item = item;
 }
 @Override
 public void onTrackLoaded(TrackMetadata metadata){
  activity.postTrackInfo(item, metadata);
 }
 /**
  * Codes -3 and -1 remember the page, so it is not fetched again; other codes are ignored.
  */
 @Override
 public void onError(String url, int errorCode){
  if (errorCode == -3 || errorCode == -1){
   activity.lastHtml = url;
  }
 }
}
