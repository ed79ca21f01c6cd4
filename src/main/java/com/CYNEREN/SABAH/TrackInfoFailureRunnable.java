/*
 * Closes dialog 3 on Audio140773 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Audio140773 audio;

    TrackInfoFailureRunnable(final Audio140773 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
