/*
 * Copies the player position into Audio140760's seek bar and time text, and reposts
 * activity.seekUpdateTask after 1000 ms while the service is playing.
 */
package com.CYNEREN.SABAH;

final class ProgressUpdateRunnableB implements Runnable {
	final Audio140760 activity;
	
	ProgressUpdateRunnableB(Audio140760 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
    	
        if (activity.audioService != null) {

        	if (activity.seekBar != null) {
        		
        		int position = activity.audioService.getPosition();
        		
	            // For -1 the bar still receives -1, while the text is set to 0:00.
	            if (position != -1) {
	            	
	            	activity.seekBar.setProgress(position);
	                
	                activity.setCurrentTimeText(TimeFormat.format(position));
	            }
	            else {

	            	activity.seekBar.setProgress(position);
	            	
	            	activity.setCurrentTimeText("0:00");
	            }
	
	            // Without playback, a service or a seek bar, no repost happens, and the loop stops
	            // until seekUpdateTask is posted again.
	            if (activity.audioService.isPlaying()) {
	
		            activity.seekBar.postDelayed(activity.seekUpdateTask, 1000);
	            }
        	}
        }
    }
}
