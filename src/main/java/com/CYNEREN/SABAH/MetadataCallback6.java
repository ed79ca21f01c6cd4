/*
 * Receives fetched track info for one item and shows it on an Audio140667 activity: it drops
 * dialog 3 and the pending request, copies the item's title and description plus the info's
 * artist, album and year, then opens dialog 2.
 */
package com.CYNEREN.SABAH;

final class MetadataCallback6
  implements TrackInfoListener
{
  final Audio140667 activity;
  final AudioItem item;
  
  MetadataCallback6(Audio140667 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.trackTitle = this.item.getTitle();
    // A null info still opens the dialog, with artist, album and year blank.
    if (info != null)
    {
      this.activity.trackArtist = info.getArtist();
      this.activity.trackAlbum = info.getAlbum();
      this.activity.trackYear = info.getYear();
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDescription();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    // Once metadataTask is null, TaskCancelListener3 finds no task to cancel.
    this.activity.metadataTask = null;
    this.activity.showDialog(2);
  }
}
