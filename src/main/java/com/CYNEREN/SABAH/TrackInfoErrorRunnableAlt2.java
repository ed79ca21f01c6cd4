/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt2 implements Runnable {
    final Audio140751 activity;

    TrackInfoErrorRunnableAlt2(Audio140751 audio140751) {
        this.activity = audio140751;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The duration value 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
