/*
 * Handles seek bar drags for Audio140760. The player seeks only when this activity's playlist is
 * playing, while the time text always follows the thumb.
 */
package com.CYNEREN.SABAH;

import android.widget.SeekBar;

final class ProgressSeekListenerB
implements SeekBar.OnSeekBarChangeListener {
	
	final Audio140760 activity;
	
	ProgressSeekListenerB(Audio140760 activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, 
			int progress, boolean fromUser) {
		
		// Updates made from code have fromUser false and are skipped, which keeps the updater's
		// setProgress calls from seeking.
		if (fromUser && activity.audioService != null) {
			
			if (activity.isPlayingThisPlaylist()) {
				
				// The progress value goes straight to seekTo, so bar and player must share
				// position units.
				activity.audioService.seekTo(progress);
			}
			
			// Always render the time text
			
	    	activity.setCurrentTimeText(TimeFormat.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
		// No-op

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
		// No-op

	}
}
