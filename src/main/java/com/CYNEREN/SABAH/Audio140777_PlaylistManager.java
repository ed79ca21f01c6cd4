/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. LOAD reads a file, rejects it if it is older than the
 * requested age, and on success replaces the static current playlist. EXPAND builds a new playlist
 * from that current one plus tracks from string-array resources, and can save the result. SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus in a field and in
 * private shared preferences, which the static helpers read, while CANCEL is acted on in
 * onStartCommand, on the main thread, as soon as it arrives.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140777_PlaylistManager extends IntentService {

	public static final String EXTRA_KEY_FILENAME 							= "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_KEY_STATUS 							= "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	public static final String EXTRA_KEY_PLAYLIST_ID 						= "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_KEY_MAX_AGE_MILLISECS					= "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_KEY_SAVE_AFTER_EXPANDING				= "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_KEY_FILES_RES_ID 						= "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_KEY_TITLES_RES_ID 						= "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_KEY_DESCRIPTIONS_RES_ID 				= "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_KEY_TRACK_TYPES_RES_ID 				= "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	
	public static final String ACTION_LOAD 									= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND 								= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE 									= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL								= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.action.CANCEL";
	
	/**
	 * Each result broadcast also carries CATEGORY_DEFAULT, so a receiver's intent filter must list
	 * that category.
	 */
	public static final String BROADCAST_EVENT_PLAYLIST_LOADED 				= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_EVENT_PLAYLIST_NOT_LOADED 			= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_EVENT_PLAYLIST_EXPANDED			= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_EVENT_PLAYLIST_SAVED				= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_EVENT_ERROR						= "com.CYNEREN.SABAH.Audio140777.PlaylistManager.broadcast.ERROR";

	
	public static final String PREFERENCES_FILENAME 						= "com.CYNEREN.SABAH.Audio140777.PlaylistManager";
	public static final String PREFERENCES_STATUS 							= "STATUS";


	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it, EXPAND and SAVE
	 * read it, and other code reaches it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static 		Playlist 				currentPlaylist;
	/**
	 * Volatile because the worker thread sets this and the next field while onStartCommand and
	 * onDestroy cancel them from the main thread.
	 */
	private volatile 	PlaylistFile 			playlistFile;
	private volatile 	PlaylistBuilder 		expander;
    private volatile 	PlaylistStatus 			status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never cleared, so it affects every later request this
     * instance handles.
     */
    private volatile	boolean					cancelled;
    

	public Audio140777_PlaylistManager() {
        super("Audio140777_PlaylistManager");
    }    
    

    
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only for a fresh, uncancelled, unfailed load; otherwise it returns null,
	 * with status left at STALE, NOT_FOUND or ERROR_LOADING, or still at the caller's LOADING when
	 * the file task was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxCacheAgeMilli) {
		
		Playlist playlist = null;		
		this.playlistFile = new PlaylistFile();
		
		if (this.playlistFile != null) {			
			try {
				
				long currentTime = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
    			    			
    			if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
	    			long ageMilli = currentTime - this.playlistFile.timestamp;
	    			// A maxCacheAgeMilli of zero or less skips the age test, and a timestamp in
	    			// the future gives a negative age and counts as stale. Example: with a limit
	    			// of 86400000 and a timestamp 90000000 ms before now, the age of 90000000
	    			// exceeds the limit, so the status is STALE and the result is null.
	    			if (maxCacheAgeMilli > 0 && (ageMilli < 0 || ageMilli > maxCacheAgeMilli)) {
						setStatus(PlaylistStatus.STALE);	    					
	    			} else {	    			
				    	playlist = this.playlistFile.getPlaylist(this);
				    	setStatus(PlaylistStatus.FRESH);
	    			}
    			}
			} catch (FileNotFoundException e) {

				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {

				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}
		
		return playlist;
		
	}    
   
    /**
     * Works from any context without a service reference and returns the last persisted status, or
     * UNKNOWN if none was ever stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_FILENAME, 0);
    	if (preferences != null && preferences.contains(PREFERENCES_STATUS)) {
    		status = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }
    
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Broadcasts PLAYLIST_SAVED with the filename on success; a null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			
			// Persisted before writing so that onDestroy, which checks for SAVING, leaves the file
			// task running.
			setStatus(PlaylistStatus.SAVING);
			
			this.playlistFile = new PlaylistFile(playlist);
	
			if (this.playlistFile == null) {
				return;
			}
	
			try {
				this.playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
	    		intent.setAction(BROADCAST_EVENT_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
	    		intent.putExtra(EXTRA_KEY_FILENAME, filename);
	    		sendBroadcast(intent);
	    		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Status must be set before broadcastError, which copies the status field into the intent.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	 
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, 0);
    	if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		editor.putString(PREFERENCES_STATUS, status.name());
	    		editor.commit();
	    	}
    	}
	}
	 
	/**
	 * Filename and playlist id are added only when non-null, so receivers must allow either extra
	 * to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_EVENT_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_KEY_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_KEY_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
    
	/**
	 * These read the persisted status, so they report the last value any request wrote, even when
	 * no instance is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Called by the system to notify a Service that it is no longer used and is being removed
     */
    @Override
    public void onDestroy() {

    	// a save in progress is left to finish
    	if (this.status != PlaylistStatus.SAVING && this.playlistFile != null) {
			// Pending or running file tasks are cancelled by setting their state directly; the
			// builder is cancelled through its cancel method.
			if (this.playlistFile.isPending() || this.playlistFile.isRunning()) {
				this.playlistFile.state = TaskState.CANCELLED;
			}
    	}
    	if (this.expander != null) {
    		if (this.expander.isPending() || this.expander.isRunning()) {
    			this.expander.cancel();
    		}
    	}

    	super.onDestroy();
    }
    
    
    /**
     * Invoked on the worker thread with a request to process.
     */
    @Override    
    protected void onHandleIntent(Intent intent) {
        
    	if (intent != null) {

        	final String action = intent.getAction();
        	

        	if (ACTION_LOAD.equals(action)) {

            	Playlist 											playlist = null;

            	
	    		// pull parameters from intent
            	setStatus(PlaylistStatus.LOADING);
        		String 												filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
        		// The default age of 86400000 ms is 24 hours; zero or a negative value disables
        		// the staleness check.
        		long 												maxCacheAgeMilli = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 86400000);
        		
    			if (filename == null || "".equals(filename)) {
    				
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    	    		
    			} else {
    			    				
    				playlist = loadPlaylist (filename, maxCacheAgeMilli);
    				
	    			// Cancellation wins over a loaded result; a cancelled builder left from an
	    			// earlier expand in this instance also counts.
	    			if (cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled()) {
	    				
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	    				
	    			} else if (playlist != null) {

		    			// broadcast successful load event
	    				if (playlist != null) {
			    			Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction (BROADCAST_EVENT_PLAYLIST_LOADED);
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			
			    			// Replaced before the broadcast so receivers calling
			    			// getCurrentPlaylist see the new playlist.
			    			currentPlaylist = playlist;
			    			broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);

			    			sendBroadcast(broadcastIntent);
	    				}

	    			} else {

		    			// broadcast failure to load event
	    				Intent broadcastIntent = new Intent();
	    				broadcastIntent.setAction (BROADCAST_EVENT_PLAYLIST_NOT_LOADED);
	    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    				// The status left by loadPlaylist tells receivers why, for example STALE,
	    				// NOT_FOUND, ERROR_LOADING, or LOADING when the file task failed.
	    				broadcastIntent.putExtra(EXTRA_KEY_STATUS, status.name());
	    				broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
	    				sendBroadcast(broadcastIntent);

					}

    			}
				
	        	
			} else if (ACTION_EXPAND.equals(action)) {
    			
    			final Resources resources 							= this.getResources();
    			
    			Playlist											plist = null;
    			
            	setStatus(PlaylistStatus.EXPANDING);

            	// Read once so the whole expansion uses one source even if setCurrentPlaylist runs
            	// meanwhile.
            	final Playlist										source = currentPlaylist;

        		if (source == null) {
        	    		
        	    	setStatus(PlaylistStatus.ERROR_EXPANDING);
        	    	broadcastError(null, null);
        	    	
        		} else {
        		 	        	
		    		// pull parameters from intent
	        		final String										playlistId = source.getId();
	        		// The four ids name string-array resources, which are passed to addTracks in
	        		// this order.
	        		final int											filesResId = intent.getIntExtra(EXTRA_KEY_FILES_RES_ID, 0);
	        		final int											titlesResId = intent.getIntExtra(EXTRA_KEY_TITLES_RES_ID, 0);
	        		final int											descriptionsResId = intent.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
	        		final int											trackTypesResId = intent.getIntExtra(EXTRA_KEY_TRACK_TYPES_RES_ID, 0);
	        		final String										filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
	        		// A missing filename still passes this test; savePlaylist then rejects it with
	        		// ERROR_SAVING.
	        		final boolean										doSaveAfterExpanding = (intent.getBooleanExtra(EXTRA_KEY_SAVE_AFTER_EXPANDING, false) && !"".equals(filename));
	
	        		// A cancel that arrived before this point ends the request with
	        		// CANCELLED_EXPANDING.
	        		if (cancelled) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, source.getId());
	        			plist = null;
	        			return;
	            		
	        		} else if (source != null) {

		            	if (resources != null) {

			    			// Stored in the field before building so that a CANCEL arriving now
			    			// can reach it; the builder is given the source's id, name, tracks,
			    			// options, description and category before the resource tracks.
			    			expander = new PlaylistBuilder (source.getId(), source.getName());
			    			if (expander != null) {
			    				if (cancelled) expander.cancel();
			    				plist = expander.setTracks(source.getTracks())
						    				.setOptions(source.getOptions())
						    				.setDescription(source.getDescription())
						    				.setCategory(source.getCategory())
						    				.addTracks(resources.getStringArray(filesResId),
						    					resources.getStringArray(titlesResId),
												resources.getStringArray(descriptionsResId),
												resources.getStringArray(trackTypesResId))
						    				.build();
			    			}
		            	}
	        		}
        		
	    			if (expander != null && expander.isCancelled()) {
	    				
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
	    				
	    			} else if (plist != null) {

		    			// broadcast successful expansion event
	    				setStatus(PlaylistStatus.EXPANDED);

	    				if (plist != null) {
			    			Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction (BROADCAST_EVENT_PLAYLIST_EXPANDED);
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			
			    			// The expanded broadcast carries the new playlist's id rather than a
			    			// filename.
			    			currentPlaylist = plist;
			    			broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID, plist.getId());

			    			sendBroadcast(broadcastIntent);
	    				}

	    				
	    				// Saving moves the status on from EXPANDED to SAVING, then to SAVED or
	    				// ERROR_SAVING, with its own broadcast.
	    				if (doSaveAfterExpanding) {
	    					savePlaylist(plist, filename);
	    				}
	    				
	    			} else {
	    				
		    			// broadcast failure to expand event
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, playlistId);
	    			}
        		}        		
        			
			} else if (ACTION_SAVE.equals(action)) {
				
            	setStatus(PlaylistStatus.SAVING);

	    		// pull parameters from intent
        		String 												filename = intent.getStringExtra(EXTRA_KEY_FILENAME);

        		// Saves whatever the static playlist holds now, whether from an earlier LOAD or
        		// EXPAND, or null.
        		savePlaylist(currentPlaylist, filename);
        		
			} else if (ACTION_CANCEL.equals(action)) {

				// cancellation is handled in onStartCommand
			}

    	}
    }
    
    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link android.content.Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
    	// a cancel request takes effect at once instead of waiting in the queue
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		// Runs on the main thread before the intent is queued, so the cancel reaches work
    		// already running on the worker thread.
    		this.cancelled = true;
			if (this.playlistFile != null) {
				this.playlistFile.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Stopping the service leads to onDestroy, which also cancels pending or running tasks
			// unless a save is under way.
			this.stopSelf();
    	}
    	
    	// The cancel intent is still queued; its branch in onHandleIntent does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }

}
