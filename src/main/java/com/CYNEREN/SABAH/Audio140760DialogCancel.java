/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.CYNEREN.SABAH;

final class Audio140760DialogCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio140760 audio;

    Audio140760DialogCancel(Audio140760 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
