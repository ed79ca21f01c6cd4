/*
 * On a successful load, forwards the item and its metadata to Audio140670.dispatchTrackInfo. On an
 * error, it records the failing URL for codes -3 and -1 only.
 */
package com.CYNEREN.SABAH;

final class TrackLoadListener5 implements TrackLoadListener
{
    final Audio140670 audio;
    final AudioItem item;

    TrackLoadListener5(Audio140670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata metadata) {
        Audio140670.dispatchTrackInfo(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;
        switch (error) {
            // Codes -3 and -1 share one branch; with no default case, any other code leaves
            // lastBadHtml unchanged.
            case -3:
            case -1:
                // save last url that got this error
                audio.lastBadHtml = url;
                return;

        }
    }
}
