/*
 * Removes dialog 3 and reports the failure with a long toast of unable_to_get_track_info.
 */
package com.CYNEREN.SABAH;

import android.widget.Toast;

final class TrackErrorRunnableA implements Runnable
{
	final Audio140653 activity;

	TrackErrorRunnableA(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
