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
		        		
		                String timeStr = TimeFormat.format(position);
		                activity.setCurrentTime(timeStr);
		        	}
		        	else {
		        		activity.seekBar.setProgress(position);
		                
		                activity.setCurrentTime("0:00");
		        	}

		            // The task reposts itself every 1000 ms only while playing. Once playback
		            // stops, the loop ends until it is posted again.
		            if (activity.audioService.isPlaying())
		                activity.seekBar.postDelayed(activity.progressRunnable, 1000 );
		        }
		        else {
		        	// Without a seek bar, the seek bar is looked up and refreshed instead.
		        	activity.refreshSeekBar();
		        }
			}
	        
		}

	}
