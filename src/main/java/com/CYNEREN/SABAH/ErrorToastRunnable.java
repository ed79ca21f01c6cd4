/*
 * Closes dialog 3 and shows a long toast (length 1 is LENGTH_LONG) saying track info could not be
 * fetched.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audio140647 audio;

    ErrorToastRunnable(Audio140647 paramAudio140647) {
        this.audio = paramAudio140647;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
