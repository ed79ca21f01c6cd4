/*
 * On dialog cancel, stops the recorded loader with cancel(true), clears the loader and item
 * references and removes dialog 3.
 */
package com.CYNEREN.SABAH;

final class Audio140760TaskCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio140760 audio;

    Audio140760TaskCancel(Audio140760 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        // Without a recorded loader, the cancel changes nothing.
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoLoader = null;
            audio.removeDialog(3);
        }
    }
}
