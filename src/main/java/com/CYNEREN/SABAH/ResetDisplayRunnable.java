/*
 * Opens dialog 2 for one item showing only its title and description, with artist, album, year and
 * shoutcast blanked, after dropping dialog 3 and clearing the Audio140667 activity's pending item
 * and metadata task.
 */
package com.CYNEREN.SABAH;

final class ResetDisplayRunnable
  implements Runnable
{
  final Audio140667 activity;
  final AudioItem item;
  
  ResetDisplayRunnable(Audio140667 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingItem = null;
    this.activity.metadataTask = null;
    this.activity.trackTitle = this.item.getTitle();
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDescription();
    // Scroll offset and showingTrackInfo are set before showDialog, so the dialog opens at the top
    // in the showing state.
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
