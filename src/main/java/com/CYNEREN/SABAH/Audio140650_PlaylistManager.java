/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a broadcast, and records the latest step as a PlaylistStatus name in a
 * private SharedPreferences file. LOAD reads a PlaylistFile and keeps its playlist as the static
 * current playlist only when the file's timestamp is within the allowed age. EXPAND rebuilds the
 * current playlist through a PlaylistBuilder, adding tracks from four string-array resources, and
 * can save the result. SAVE writes the current playlist to a named file. A CANCEL intent is acted
 * on in onStartCommand on the main thread: it flags the in-flight PlaylistFile or PlaylistBuilder
 * and stops the service. The static helpers let other components read the stored status.
 */
package com.CYNEREN.SABAH;

import static com.CYNEREN.SABAH.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>A {@link android.app.Service Service} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * </p>
 */
public class Audio140650_PlaylistManager extends IntentService {
    /**
     * Requests are dispatched on these exact action strings in onStartCommand and onHandleIntent;
     * an intent with any other action does nothing.
     */
    private static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.CANCEL";

    /**
     * Extra keys are used both to read request parameters and to fill outgoing broadcasts;
     * FILENAME and PLAYLIST_ID are echoed back in results.
     */
    private static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000). A LOAD without a MAX_AGE extra accepts only
     * files stamped within that span.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    private static final boolean DEFAULT_SAVE_AFTER_EXPANDING = false;

	/**
	 * Last value passed to setStatus. Besides being persisted, it is read by onDestroy to leave a
	 * running save alone and is copied into error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; //Status for SharedPreferences
    private volatile PlaylistFile playlistFile; // file to load or save
    private volatile PlaylistBuilder playlistExpander; // playlist to expand
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread. Nothing in this class clears the flag, so
     * once it is set, later LOAD and EXPAND requests on the same instance report cancellation.
     */
    private volatile boolean cancelled; // true after a cancel action was received

    /**
     * Static, so it outlives one service instance and is shared with callers through the accessors
     * below. LOAD and a successful EXPAND replace it; SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist; // last loaded or expanded playlist

    /** 
     * <p>Constructor for PlaylistManager</p>
     *
     */
    public Audio140650_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio140650_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio140650_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Reads the value persisted by setStatus from the same preferences file and key; UNKNOWN is
     * returned when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
                "com.CYNEREN.SABAH.Audio140650.PlaylistManager", Context.MODE_PRIVATE);
        
		if (sharedPref != null && sharedPref.contains("STATUS")) {
	    	status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));	        
		}
        
        return status;
    }

	@Override
    public void onCreate() {
    	super.onCreate();
    }
    
	@Override
    public void onDestroy() {
    	// A save in progress is left to finish when the service is torn down. A pending or running
    	// load is marked CANCELLED by writing its state directly.
    	if ( status != SAVING ) { // don't cancel saving
			if ( playlistFile != null ) {
				if ( playlistFile.isPending() 
						|| 
					 playlistFile.isRunning() ) {
					// cancel the unfinished file operation
					playlistFile.state = TaskState.CANCELLED;
				}			
			}
    	}

		// An unfinished expansion is cancelled whatever the status is.
		if ( playlistExpander != null ) {
			if ( playlistExpander.isPending() 
					|| 
				 playlistExpander.isRunning() ) {
				// cancel the unfinished expansion
				playlistExpander.cancel();
			}			
		}
    	super.onDestroy();
	}

	/**
     * Handles the load, expand and save actions.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the read starts, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(LOADING);

            	String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A zero or negative max age turns off the freshness check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(
                		EXTRA_MAX_AGE_MILLISECS, 
                		DEFAULT_MAX_AGE_MILLISECS);
                
                // A missing or empty filename skips loading and ends in ERROR_LOADING with an
                // error broadcast.
                if ( filename != null && !"".equals(filename) ) {
                	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                	// Cancellation is checked after loadPlaylist returns. A cancel that arrives
                	// during the read overrides whatever status loadPlaylist set, and any playlist
                	// it returned is dropped. A cancelled builder left by an earlier EXPAND on
                	// this instance also counts.
                	if ( cancelled == true 
                			|| 
                		 ( playlistFile != null && playlistFile.isCancelled() ) 
                			||
                		 ( playlistExpander != null && playlistExpander.isCancelled() ) ) {
                    	setStatus(CANCELLED_LOADING);
                		broadcastError(filename, null);
                	}
                	else {
	                	// loadPlaylist returns non-null only together with status FRESH, so only a
	                	// fresh file becomes the current playlist.
	                	if ( loadedPlaylist != null ) {
	                    	// load successful
	                    	if ( loadedPlaylist != null ) {
	                            final Intent i = new Intent();
	                            i.setAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                            i.addCategory(Intent.CATEGORY_DEFAULT);	                    	
	                            // The current playlist is replaced before the broadcast is sent,
	                            // so a receiver calling getCurrentPlaylist sees the new one.
	                            currentPlaylist = loadedPlaylist;
	                            i.putExtra(EXTRA_FILENAME, filename);
	                            sendBroadcast(i);                    	
	                    	}
	                	}
	                    else {
	                    	// load unsuccessful			                        
	                        final Intent i = new Intent();
	                        // Sent for a stale, missing or unreadable file; EXTRA_STATUS tells
	                        // which, for example STALE for a file older than the max age. A
	                        // PlaylistFile that reports failure without throwing leaves the status
	                        // at LOADING.
	                        i.setAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                        i.addCategory(Intent.CATEGORY_DEFAULT);
	                        i.putExtra(EXTRA_STATUS, status.name());		                   
	                        i.putExtra(EXTRA_FILENAME, filename);
	                        sendBroadcast(i);                    	
	                    }
                	}
                }           	
            	else {
                	setStatus(ERROR_LOADING);
            		broadcastError(filename, null);
            	}	
            } 
            else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist
                // must supply one first; otherwise it ends in ERROR_EXPANDING with neither
                // filename nor id.
                setStatus(EXPANDING);
                
                Playlist expandedPlaylist = null;
            	String filename;

                Playlist plFile = currentPlaylist;
                if (plFile != null) {
	                String plFileId = plFile.getId();
	
	                // Each resource id defaults to 0 when its extra is absent. The four arrays are
	                // read and handed to addTracks together.
	                final int subTracksFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                final String FILES[];        
	                
	                final int subTracksTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                final String TITLES[];        
	                
	                final int subTracksDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                final String DESCRIPTIONS[];        
	                
	                final int subTracksTypesResIds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String TRACK_TYPES[];        

	                filename = intent.getStringExtra(EXTRA_FILENAME);
                	// Saving after expansion needs the extra set to true and a filename that is
                	// not the empty string. A null filename passes this test, and savePlaylist
                	// then reports ERROR_SAVING.
                	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, DEFAULT_SAVE_AFTER_EXPANDING);
	                
	                // A cancel seen before the builder exists is reported here, and the request
	                // ends at once without touching the current playlist.
	                if ( cancelled == true ) {
	                	setStatus(CANCELLED_EXPANDING);
	                    broadcastError((String)null, plFile.getId());
	                    return;
	                } else {
	                	if ( plFile != null ) {
			            	Resources res = getResources();		                		
		                	
		                    if ( res != null ) {
			                	// create an expander for the current playlist
			                    playlistExpander = new PlaylistBuilder(plFile.getId(), plFile.getName());
			                    
			                    if ( playlistExpander != null ) {
			                    	// A cancel that arrives between the check above and the
			                    	// builder's creation is applied to the new builder, so the
			                    	// isCancelled test after build() reports it.
			                    	if ( cancelled == true ) {
			                    		playlistExpander.cancel();
			                    	}
				                	FILES = res.getStringArray(subTracksFilesResId); 
				                	TITLES = res.getStringArray(subTracksTitlesResId); 
				                	DESCRIPTIONS = res.getStringArray(subTracksDescriptionsResId); 
				                	TRACK_TYPES = res.getStringArray(subTracksTypesResIds); 
				                	
				                	// The new playlist keeps the current playlist's id, name,
				                	// options, tracks, description and category, then gets the
				                	// resource tracks appended.
				                	expandedPlaylist = playlistExpander
				                			.setOptions(plFile.getOptions())
				                			.setTracks(plFile.getTracks())
				                			.setDescription(plFile.getDescription())
				                			.setCategory(plFile.getCategory())
				                			.addTracks(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES)
					                		.build();
			                    }				                		
		                	}
	                	}
	                }

	                // Builder cancellation wins over a built result: a playlist built while a
	                // cancel arrived is discarded, and currentPlaylist keeps the old one.
	                if ( playlistExpander != null && playlistExpander.isCancelled() ) {
	                	setStatus(CANCELLED_EXPANDING);
	                    broadcastError((String)null, plFileId);
	                } else {
	                	if ( expandedPlaylist != null ) {
			            	// playlist expanded successfully
	                		
	                		setStatus(EXPANDED);
	                	
	                		if (expandedPlaylist != null) {
		                        final Intent i = new Intent();
		                        i.setAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                        i.addCategory(Intent.CATEGORY_DEFAULT);	                    	
		                        // The expanded playlist replaces the current one before the
		                        // broadcast, so receivers and a later SAVE see it.
		                        currentPlaylist = expandedPlaylist;
		                        i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
		                        sendBroadcast(i);                    	
	                		}
	                		
		                	// The save runs within the same request, so the status moves EXPANDED,
		                	// then SAVING, then SAVED or ERROR_SAVING, and a second broadcast
		                	// follows PLAYLIST_EXPANDED.
		                	if ( saveAfterExpanding == true ) {
			                    // save the expanded playlist
			            		savePlaylist(expandedPlaylist, filename);		                    
		                	}
	                	} else {
	                		setStatus(ERROR_EXPANDING);
	                		broadcastError((String)null, plFileId);
	                	}
	                }
                } else {
            		setStatus(ERROR_EXPANDING);
            		broadcastError((String)null, null);
                }	
            } 
            else if (ACTION_SAVE.equals(action)) {
                // save the current playlist to the given file
                setStatus(SAVING);
                
                // Intents are handled in arrival order, so this saves whatever an earlier queued
                // LOAD or EXPAND left as the current playlist.
                final Playlist plFile = currentPlaylist;
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	
                savePlaylist(plFile, filename); // broadcasts PLAYLIST_SAVED or an error
            } 
            else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as soon as the intent arrives, before it is queued. A
		// cancel therefore reaches the running task at once instead of waiting behind it.
		if ( intent != null ) {
			final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	            if ( playlistFile != null ) {
	    			// cancel the file operation
	    			playlistFile.state = TaskState.CANCELLED;
	            }
	            if ( playlistExpander != null ) {
	            		playlistExpander.cancel(); // cancel the expansion
	            }
	            // stopSelf leads to onDestroy. The cancel intent is still passed to super below,
	            // which queues it for onHandleIntent, where CANCEL does nothing.
	            stopSelf();
	        }
		}

    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Loads through a new PlaylistFile stored in the field so a cancel can reach it. It returns
	 * the playlist only when the file is fresh. Otherwise it returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING, or with the status unchanged when the file reports cancelled or
	 * failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;

        playlistFile = new PlaylistFile();
		if ( playlistFile != null ) {
	        try {
				// The clock is read before the load, so the time spent reading does not count
				// towards the age.
				long currentDateTimeMillisecs = System.currentTimeMillis();
				
	 			playlistFile.load(this, filename);
	 			
	 			if ( !playlistFile.isCancelled() && !playlistFile.isFailed() ) {
					long ageMillisecs = currentDateTimeMillisecs - playlistFile.timestamp;

					// With the default 86,400,000 ms, a file stamped 2 hours before the read has
					// an age of 7,200,000 and is FRESH, while one stamped 25 hours before
					// (90,000,000) is STALE. A negative age, from a timestamp later than the
					// clock, is STALE unless the check is turned off.
					if ( maxAgeMillisecs <= 0 
								||
						 (   ageMillisecs >= 0 
								&&
							ageMillisecs <= maxAgeMillisecs ) ) {
						loadedPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}	        				
	 			}
	        } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);	            
	        } catch (IOException e) {
				e.printStackTrace();
                setStatus(ERROR_LOADING);
			}
		}
        return loadedPlaylist;
	}

	/**
	 * Writes plFile to filename and broadcasts PLAYLIST_SAVED with the filename. A null playlist,
	 * a null or empty filename, or an IOException from save all fall through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist plFile, String filename) {
		if (plFile != null && 
				filename != null && 
				!"".equals(filename) ) {
			// SAVING is set again here because the EXPAND path calls this method directly;
			// onDestroy checks it to leave the write alone.
			setStatus(SAVING);
			playlistFile = new PlaylistFile(plFile);
            if ( playlistFile == null ) return;
			try {
				// keeps the IOException handler below reachable for the compiler
				if (false) {
					throw (IOException) null;
				}
				// write the playlist to the file
				playlistFile.save(this, filename);
                setStatus(SAVED);
                final Intent i = new Intent();
                i.setAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);                            
                i.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(i);
                // Returning here keeps the success path from reaching the error status below.
                return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(ERROR_SAVING);
        broadcastError(filename, null);
	}
	
    /**
     * commit writes synchronously, so the new status is stored before any following broadcast is
     * sent, and a receiver calling getStatus reads it.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status; // set last status
    	
		SharedPreferences sharedPref = getSharedPreferences(
				"com.CYNEREN.SABAH.Audio140650.PlaylistManager", Context.MODE_PRIVATE);
        
		if (sharedPref != null) { 
	    	SharedPreferences.Editor editor = sharedPref.edit();
	    	if (editor != null) {
		    	editor.putString("STATUS", status.name());		    	
		    	editor.commit();
	    	}
		}	    	
    }
    
    /**
     * Every failure and cancellation ends here. The current status tells receivers which case
     * occurred, and the filename and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent i = new Intent();
        i.setAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);                            
        i.putExtra(EXTRA_STATUS, status.name());		                   
        if (fileName != null) {
			i.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);                    	
    }
    
    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * ContextWrapper can call them, even while no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) { 
    	return getStatus(contextWrapper) == EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) { 
    	PlaylistStatus status = getStatus(contextWrapper);

    	return status == LOADING ||
    			status == EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) { 
    	PlaylistStatus status = getStatus(contextWrapper);

    	return status == SAVING ||
    			status == EXPANDING;
    }
    
}
