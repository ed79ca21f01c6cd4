/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as context.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {

    final Audio140757 activity;

    TrackInfoErrorToastAlt(Audio140757 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
