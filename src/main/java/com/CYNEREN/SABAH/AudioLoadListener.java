/*
 * Handles the outcome of loading one AudioItem: success forwards the metadata to
 * Audio140647.postTrackInfo, and an error may record the failing string on the activity.
 */
package com.CYNEREN.SABAH;

final class AudioLoadListener implements TrackLoadListener {
    final Audio140647 audio;

    final AudioItem item;

    AudioLoadListener(Audio140647 paramAudio140647,
                      AudioItem paramAudioItem) {
        this.audio = paramAudio140647;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata paramTrackMetadata) {
        Audio140647.postTrackInfo(this.audio, this.item, paramTrackMetadata);
    }

    @Override
    public final void onError(String paramString,
                               int paramInt) {
        String logMessage = "onError: " + paramInt + " for: " + paramString;
        // Only codes -3 and -1 store paramString in lastLoadedUrl; any other code leaves the
        // activity unchanged.
        switch (paramInt) {
            case -3:
            case -1:
                this.audio.lastLoadedUrl = paramString;
                break;
            default:
                break;
        }
    }
}
