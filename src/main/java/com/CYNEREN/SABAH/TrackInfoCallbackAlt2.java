package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a lookup result, then shows dialog 2 after removing dialog 3.
 */
final class TrackInfoCallbackAlt2 implements TrackInfoListener {

    final Audio140757 activity;
    final AudioItem item;

    TrackInfoCallbackAlt2(Audio140757 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo result) {
        activity.removeDialog(3);
        Audio140757.resetTrackInfoView(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio140757.refreshTrackInfoViews(activity);
        // Set just before showing; the dismiss and cancel listeners clear it again.
        activity.showingTrackInfo = true;
        Audio140757.clearPendingTrackInfo(activity);
        activity.showDialog(2);
    }
}
