package com.CYNEREN.SABAH;

import android.widget.Toast;

/** Runnable that shows the "unable to get track info" toast. */
final class TrackInfoErrorToast2 implements Runnable {

    final Audio140756 activity;

    TrackInfoErrorToast2(Audio140756 activity) {
        this.activity = activity;
    }

    /**
     * Removes dialog 3 and reports the failed lookup with a long toast.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
