/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.CYNEREN.SABAH;

final class Audio140761DialogCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio140761 audio;

    Audio140761DialogCancel(Audio140761 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
