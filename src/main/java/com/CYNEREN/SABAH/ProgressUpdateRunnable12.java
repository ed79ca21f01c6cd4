package com.CYNEREN.SABAH;

//Force an update of the seek bar and elapsed time text view
	final class ProgressUpdateRunnable12 implements
			Runnable {
		final Audio140755 activity;
		ProgressUpdateRunnable12(Audio140755 target) {
			activity = target;
		}

		@Override
		public void run() {
			if (activity.audioService != null) {
		        if (activity.seekBar != null) {
		        	int position = activity.audioService.getPosition();
		        	
		        	// A position of -1 is shown as 0:00.
		        	if (position != -1) {
		        		activity.seekBar.setProgress(position);
		        		
		                String timeStr = Audio140755.formatTime(position);
		                activity.setTimeCurrent(timeStr);
		        	}
		        	else {
		        		activity.seekBar.setProgress(position);
		                
		                activity.setTimeCurrent("0:00");
		        	}

		            // The task reposts itself every 1000 ms only while playing. Once playback
		            // stops, the loop ends until it is posted again.
		            if (activity.audioService.isPlaying())
		                activity.seekBar.postDelayed(activity.progressTask, 1000 );
		        }
		        else {
		        	// Without a seek bar, the controls are refreshed instead.
		        	Audio140755.updateControls();
		        }
			}
	        
		}

	}
