/*
 * Turns audio service broadcasts into screen updates on the owning activity. The updates cover
 * play and pause buttons, seek bar, time labels, title text, list rows and share intent. The
 * receiver reads and writes the activity's package-private fields directly: audioService, seekBar,
 * positionTicker, timeCurrentView and statusText. Several of these are null before the service
 * binds or after onStop, so each use is null-checked or looked up again.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Follows AudioService broadcasts while the activity is started. Every broadcast is ignored unless
 * the service plays this activity's playlist.
 */
public class Audio140658$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields every branch reads and writes; set once in the constructor.
     */
    final Audio140658 audioActivity;

    @Override
    public void onReceive(Context context, Intent intent) {

        String str = intent.getAction();

        // The gate runs before the action is checked, so ERROR and position broadcasts are dropped
        // too. It also fails while audioService is null.
        if (!this.audioActivity.isPlayingPlaylist()){
        	
        	return;
        }
        if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(str))
        {
            String str1 = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
            intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

            // valueOf throws if the state extra is missing or is not a PlayerState name.
            switch (PlayerState.valueOf(str1))
            {
            case Preparing:
            	{
		            // The title is taken from the service only while it is bound.
		            if (audioActivity.audioService != null) {
		                audioActivity.setTrackTitleText(audioActivity.audioService.getNowPlayingText());
		            }
		            audioActivity.updatePlayPauseVisibility(true);

		            // The ticker is started on Paused. Every other state stops it and forces the
		            // time view visible, so the time is not left hidden.
		            if (audioActivity.positionTicker != null) {
		                audioActivity.positionTicker.stop();
		            }
		            if (audioActivity.timeCurrentView != null) {
		                audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
		            }

		            if (audioActivity.seekBar != null) {
		                // Bar and label restart at 0 and "0:00" so the previous track's position
		                // does not linger while the next one prepares.
		                audioActivity.seekBar.setProgress(0);
		            }
		            audioActivity.setTimeCurrent("0:00");
		            
            	}
            	break;
	            
            case Playing:
            	{
			        // Rereads duration and position from the service and, while playing, schedules
			        // the progress updater.
			        audioActivity.updatePlayerControls();
			        audioActivity.updatePlayPauseVisibility(true);

			        if (audioActivity.positionTicker != null) {
			            audioActivity.positionTicker.stop();
			        }
			        if (audioActivity.timeCurrentView != null) {
			            audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
			        }
			        
            	}
            	break;
            	
            case Paused:
            	{
			        // Shows play; the ticker, built on BlinkRunnable5, makes the time blink while
			        // paused.
			        audioActivity.updatePlayPauseVisibility(false);
			        if (audioActivity.positionTicker != null) {
			            audioActivity.positionTicker.start();
			        }
		        
            	}
            	break;
            	
            case Stopped:
            	{
		            if (audioActivity.seekBar == null) {
		                // onStop clears seekBar, so this branch looks it up again, letting the
		                // reset reach the view even before updatePlayerControls runs.
		                audioActivity.seekBar = (SeekBar)audioActivity.findViewById(R.id.seekbar);
		            }
		            if (audioActivity.seekBar != null) {
		                audioActivity.seekBar.setProgress(0);
		            }
		            audioActivity.setTimeCurrent("0:00");
		            
		            audioActivity.updatePlayPauseVisibility(false);

		            if (audioActivity.positionTicker != null) {
		                audioActivity.positionTicker.stop();
		            }
		            if (audioActivity.timeCurrentView != null) {
		                audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
		            }
		            
		            // The title is blanked on stop unless it is null or already shows no_track.
		            if ((audioActivity.statusText == null) || (audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))) {
		                // This break only leaves the switch, so the list redraw below still runs.
		                break;
		            }
		            audioActivity.setTrackTitleText("");
		            
            	}
            	break;
            	
            // Any other state leaves the controls as they are but still redraws the list.
            default:
            	{
                
            	}
            	break;
            }
            
            // List rows redraw after every state change so they show the new playing state.
            BaseAdapter localBaseAdapter = (BaseAdapter)audioActivity.getListAdapter();
            // The adapter is null until refreshListAdapter has first run.
            if (localBaseAdapter != null)
            {
                localBaseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(str))
        {
            if (audioActivity.seekBar != null)
            {
                // A missing extra gives 0. The bar's max is the service duration, so position and
                // duration share one unit.
                int i = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                audioActivity.seekBar.setProgress(i);
                audioActivity.setTimeCurrent(TimeFormat.format(i));
            }
        }
        else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
        {
            String str2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
            // Empty text shows no_track. Non-empty text is blanked while the service is stopped
            // and the title already shows something other than no_track.
            if ((str2 != null) && (str2.length() != 0)) {
                // Example: service stopped, title showing "Song A", incoming "Song B": the title
                // becomes "" instead, keeping a stopped screen blank.
                if (audioActivity.audioService != null && audioActivity.audioService.getState() == PlayerState.Stopped
                        && audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
                    str2 = "";
                }
            }
            else {
                str2 = audioActivity.getString(R.string.no_track);
            }
            audioActivity.setTrackTitleText(str2);
            // Runs after the title update so the share provider's text follows the new now-playing
            // text.
            audioActivity.refreshShareIntent();
            
        }
        else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(str)
                && "com.CYNEREN.SABAH.broadcast.ERROR".equals(str))
        {
            // TRACK_CHANGED is in the activity's filter but matches no branch here, so it changes
            // nothing.
            String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the title as it was.
            if (errorMessage != null) {
                audioActivity.setTrackTitleText(errorMessage);
            }
        }
        return;
    }

    /**
     * onStart creates a new receiver whenever its field is null, which onStop resets.
     */
    public Audio140658$AudioServiceReceiver(Audio140658 paramAudio140658)
    {
    	this.audioActivity = paramAudio140658;
    }
    
}
