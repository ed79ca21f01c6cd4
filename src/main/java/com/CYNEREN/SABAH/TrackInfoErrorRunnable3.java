/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast; the literal 1 is
 * Toast.LENGTH_LONG.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
    final Audio140661 owner;

    TrackInfoErrorRunnable3(Audio140661 audio140661)
    {
        owner = audio140661;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
