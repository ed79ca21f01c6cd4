package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a lookup result and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class TrackInfoCallback23 implements TrackInfoListener {
    TrackInfoCallback23(Audio140660 owner, AudioItem item) {
        audio = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio140660.clearTrackLoading(audio);

        audio.trackInfoTitle = item.c();

        // A null result leaves artist, album and year empty rather than keeping the previous
        // track's values.
        if (info != null) {
            audio.trackInfoArtist = info.c();
            audio.trackInfoAlbum = info.d();
            audio.trackInfoYear = info.e();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoStation = item.d();
        Audio140660.refreshTrackInfo(audio);
        // The flag is set before the dialog is shown, and the dialog listeners clear it again.
        audio.showingTrackInfo = true;
        Audio140660.resetTrackLoading(audio);
        audio.showDialog(2);
    }

    private final Audio140660 audio;
    private final AudioItem item;
}
