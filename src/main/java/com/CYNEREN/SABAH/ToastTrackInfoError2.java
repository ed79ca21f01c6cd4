/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, with the
 * activity serving as the context.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ToastTrackInfoError2 implements Runnable {
    ToastTrackInfoError2(Audio140660 caller) {
        audio = caller;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio140660 audio;
}
