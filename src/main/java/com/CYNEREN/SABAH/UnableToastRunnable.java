/*
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
    final Audio140655 audio;

    UnableToastRunnable(Audio140655 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
