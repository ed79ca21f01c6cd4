/*
 * Completes a track metadata load on Audio140647: dialog 3 is closed, the metadata is applied for
 * the item, the info scroll is reset, dialog 2 is opened, and the item's URI is passed to
 * checkNewBadHtml.
 */
package com.CYNEREN.SABAH;

final class AudioLoadFinisher implements Runnable {
    final Audio140647 audio;

    final AudioItem item;

    final TrackMetadata result;

    AudioLoadFinisher(Audio140647 paramAudio140647,
                      AudioItem paramAudioItem,
                      TrackMetadata paramTrackMetadata) {
        this.audio = paramAudio140647;
        this.item = paramAudioItem;
        this.result = paramTrackMetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio140647.applyTrackMetadata(audio, this.item,
                this.result);
        Audio140647.resetTrackInfoScroll(audio);
        // Set before showDialog(2); the dialog cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio140647.checkNewBadHtml(audio,
                this.item.getUri());
    }
}
