/*
 * Turns AudioService broadcasts into updates of the Audio140652 screen, using the activity's own
 * helpers for the title, seek bar, time label, play and pause buttons and progress ticker. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so a service
 * playing another list leaves this screen alone. STATE_CHANGED sets the controls for each
 * PlayerState and then repaints the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR
 * each update one widget.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receive broadcasts from this activity's AudioService
public class Audio140652$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio140652 activity;

	public Audio140652$AudioServiceReceiver(final Audio140652 aInActivity)
	{
		activity=aInActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// This check runs before the action is read, so error and now-playing messages for another
		// list are ignored too.
		if (!activity.isPlayingCurrentPlaylist()) {
			return;
		}

		if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr=intent.getStringExtra(
					"com.CYNEREN.SABAH.extra.STATE");

			intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

			// A state name that is absent or unknown ends handling without touching the UI or
			// repainting the list.
			if (stateStr == null) {
				return;
			}

			PlayerState state;

			try {
				state = PlayerState.valueOf(stateStr);
			} catch (IllegalArgumentException e) {
				return;
			}

            switch (state) {
			// A new track is loading: show its text, show pause, and zero the seek bar and the
			// time label.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
				}

            	activity.updatePlayPauseButtons(true);

            	activity.stopProgressTicker();

				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}

        		activity.setCurrentTime("0:00");

				break;

			case Stopped:
				activity.resetSeekBar();

        		activity.updatePlayPauseButtons(false);

            	activity.stopProgressTicker();

        		// On stop the title is cleared, but a null title or the no_track text is left in
        		// place.
        		if (activity.statusText != null &&
        		  	!activity.statusText.equals(
        		  			activity.getString(
        		  					R.string.no_track))) {
        			activity.setTrackTitle("");
        		}

        		break;

			// Playing stops the ticker and Paused starts it; Preparing and Stopped also stop it,
			// so the ticker runs only while paused.
			case Playing:
        		activity.refreshPlayerControls();

            	activity.updatePlayPauseButtons(true);

            	activity.stopProgressTicker();

    			break;

			case Paused:
            	activity.updatePlayPauseButtons(false);

            	activity.startProgressTicker();

        		break;

            default:
            	break;
            }

    		// Repaint list labels when player state has changed
			BaseAdapter pa = (BaseAdapter)activity.getListAdapter();

    		if (pa != null) {
    			pa.notifyDataSetChanged();
    		}
		}
		else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action))
    	{
    		// The position is applied only when the seek bar has been found, and 0 is used when
    		// the extra is absent.
    		if (activity.seekBar != null) {
   				int position = intent.getIntExtra(
   						"com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
       			activity.seekBar.setProgress(position);
       			activity.setCurrentTime(TimeFormat.format(position));
   			}
    	}
		else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    	{
            String nowPlaying=intent.getStringExtra(
            		"com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");

            // Example: with the service stopped and the title "Song", an incoming "Song" becomes
            // "", while null or empty text becomes the no_track string.
            if (nowPlaying != null && nowPlaying.length() != 0) {
            	// Once stopped, clear the title unless none was set
	    		if (activity.audioService != null &&
	    			activity.audioService.getState() == PlayerState.Stopped &&
	    			activity.statusText != null &&
	    			!activity.statusText.equals(
	    					activity.getString(
	    							R.string.no_track))) {
	    			nowPlaying="";
	    		}
            } else {
   				nowPlaying=activity.getString(
   						R.string.no_track);
    		}

			activity.setTrackTitle(nowPlaying);
			// The share intent is rebuilt so the action bar share target carries the new title.
			activity.refreshShareIntent();
        }
		else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do
        }
		else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
            String     textMsg=
                intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");

            // A null message leaves the current title untouched.
            if (textMsg != null) {
            	activity.setTrackTitle(textMsg);
            }
        }
	}
}
