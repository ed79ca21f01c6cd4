package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
     * {@link BroadcastReceiver} for SetRingtoneService.
     */
    public class Audio140763$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio140763 activity;

        public Audio140763$SetRingtoneReceiver(final Audio140763 activity) {
            this.activity = activity;
        }

        /**
         * 
         * @param context
         *            The current {@link Context}.
         * @param intent
         *            The {@link Intent} received from SetRingtoneService.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only RINGTONE_SET and ERROR reach this receiver, per the filter registered in
            // onStart. Neither outcome changes the screen or shows a message.
            if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
