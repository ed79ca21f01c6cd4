/*
 * Listens for the ringtone service's success and error broadcasts for the list activity, but
 * neither branch acts on them.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140667$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140667 activity;
    
    /**
     * Created and registered by the activity in onStart, and unregistered in onStop.
     */
    public Audio140667$SetRingtoneReceiver(Audio140667 activity)
    {
    	super();
    	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do currently
		} else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do currently
		}
    }
}
