/*
 * Receives the result of a track load for one item in Audio140773. A success goes to
 * scheduleTrackInfo, and error codes -3 and -1 store the failing player HTML in lastBadHtml.
 */
package com.CYNEREN.SABAH;

final class AudioErrorListener implements TrackLoadListener {
    final Audio140773 audio;
    final AudioItem    item;

    AudioErrorListener(final Audio140773 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final TrackMetadata result) {
        Audio140773.scheduleTrackInfo(this.audio, this.item, result);
    }

    @Override
    public void onError(final String playerHtml, final int error) {
        final String msg = "onError: " + error + " for: " + playerHtml;
        switch (error) {
            case -3:
            case -1: {
                this.audio.lastBadHtml = playerHtml;
                break;
            }

            // Any other error code leaves lastBadHtml as it was.
            default:
                break;
        }
    }
}
