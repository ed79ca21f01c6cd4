/*
 * Receiver tied to an Audio140666 activity through its constructor. The activity registers it in
 * onStart for the set-ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive tells the
 * two apart and does nothing for either.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio140666$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio140666 activity;
    
    public Audio140666$SetRingtoneReceiver(Audio140666 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ( "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action) ) {
        }
        else if ( "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action) ) {
        }
     }

}
