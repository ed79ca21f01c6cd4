package com.CYNEREN.SABAH;

import android.widget.Toast;

/**
 * Runnable to handle track info error.
 * Dismisses dialog and shows toast.
 */
final class TrackInfoErrorRunnable5 implements Runnable {
    final Audio140668 audio;

    TrackInfoErrorRunnable5(Audio140668 activity) {
        audio = activity;
    }

    public final void run() {
        // Only dialog 3 is removed. No track info fields are cleared or changed here.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
