/*
 * Broadcast receiver tied to an Audio140652 activity for SetRingtoneService results. onReceive
 * compares the action with RINGTONE_SET and ERROR, and neither branch changes the activity or
 * shows anything.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receive broadcasts from this activity's SetRingtoneService
public class Audio140652$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio140652 activity;

	public Audio140652$SetRingtoneReceiver(final Audio140652 aInActivity)
	{
		activity=aInActivity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();

		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action))
    	{
    		"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
    	}
    }
}
