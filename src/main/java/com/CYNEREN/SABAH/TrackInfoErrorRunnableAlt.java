/*
 * Removes dialog 3, then shows a long Toast with the unable_to_get_track_info string in the
 * activity's context.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio140669 audio;

    TrackInfoErrorRunnableAlt(Audio140669 activity) { audio = activity; }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
