/*
 * Holds the activity it was built for and is registered for the ringtone service's RINGTONE_SET
 * and ERROR broadcasts. onReceive reads the action but changes nothing in the activity for either
 * one.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the Set Ringtone service.
 */
public class Audio140760$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio140760 activity;
    
    public Audio140760$SetRingtoneReceiver(Audio140760 audioActivity) {
    	activity = audioActivity;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
		}
    }
}
