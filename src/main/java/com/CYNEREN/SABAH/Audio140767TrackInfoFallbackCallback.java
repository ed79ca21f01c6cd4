/*
 * Runs when a file's tag lookup finishes. It first clears the owner's fetch state, then fills the
 * owner's track-info fields, and only then shows the info dialog that reads those fields.
 */
package com.CYNEREN.SABAH;

/**
 * Fills the track-info fields from a file's tags and swaps the progress dialog (3) for the info
 * dialog (2).
 */
final class Audio140767TrackInfoFallbackCallback implements TrackInfoListener {
    Audio140767TrackInfoFallbackCallback(Audio140767 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        owner.metadataTask = null;
        owner.trackInfoItem = null;
        owner.removeDialog(3);
        // This runs before the tag values are written, so they replace what it sets for artist,
        // album and year. With a null info, its values stand.
        owner.setTrackInfo(item, TrackMetadata.empty());
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        }
        // A zero offset makes the posted scroll restore open the dialog at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audio140767 owner;
    private final AudioItem item;
}
