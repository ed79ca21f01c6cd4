/*
 * For Audio140648, closes dialog 3, fills the track info from the item and its metadata, and
 * resets the info scroll. It then marks the info as showing, opens dialog 2, and passes the item's
 * URI to checkNewBadPage.
 */
package com.CYNEREN.SABAH;

final class StartPlaybackRunnable
    implements Runnable {
 final Audio140648 activity;
 final AudioItem item;
 final TrackMetadata track;

 StartPlaybackRunnable( Audio140648 activity,
     AudioItem item, TrackMetadata track ){
   this.activity = activity;
   this.item = item;
   this.track = track;
 }

 @Override
 public void run(){
   activity.removeDialog( 3 );
   Audio140648.fillTrackInfo(activity,
       item , track );
   Audio140648.resetTrackInfoScroll(activity);
   activity.showingTrackInfo = true;
   activity.showDialog( 2 );
   Audio140648.checkNewBadPage(activity, item.getUri());
 }
}
