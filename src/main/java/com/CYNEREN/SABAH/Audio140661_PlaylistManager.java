package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService with the same LOAD, EXPAND, SAVE and CANCEL handling, but with its own action,
 * broadcast and preference names. The extra keys are the same ones Audio140660_PlaylistManager
 * uses, and this class keeps its own static playlist.
 */
public class Audio140661_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;

	/**
	 * Static so the playlist outlives each service run. LOAD and EXPAND replace it, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Audio140661_PlaylistManager() {
		super("Audio140661_PlaylistManager");
	}

	// ================================================================
	//	Returns the current loaded or generated playlist
	// ================================================================

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// ================================================================
	//	LOADS AN EXISTING PLAYLIST FILE
	// ================================================================

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		
		store = new PlaylistFile();
		if (store != null) {
	        try {
	        	// Taken before loading, so the time spent reading the file does not count toward
	        	// its age.
	        	long tickCount_now = System.currentTimeMillis();
	
		        // Load the playlist
	        	store.load(this, filename);
	
	        	// Only use the playlist if loading was neither cancelled nor failed
	        	if (!store.isCancelled() && !store.isFailed()) {
	        		// Both sides are epoch milliseconds. With a limit of 86400000 ms, an age of
	        		// 90000000 ms is stale, and so is a negative age from a future timestamp. A
	        		// limit of 0 or less disables the check.
	        		long age = tickCount_now - store.timestamp;
	        		// Warn the client if the playlist is too old
	        		if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs))) {
	            		// A stale file yields null, so LOAD reports PLAYLIST_NOT_LOADED with STALE
	            		// as the status.
	            		setStatus(PlaylistStatus.STALE);
	        		} else {
			        	// Parse the file into the playlist
			        	result = store.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
	        		}
		        }
	        } catch (FileNotFoundException e) {
        		// Must precede the IOException catch, because Java rejects a subclass catch placed
        		// after its superclass.
        		setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		return result;
	}

	// ================================================================
	//	Reads the status written by the last run of the Playlist Manager
	// ================================================================

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// The file name and the "STATUS" key must match those written in setStatus.
		SharedPreferences pref_status = context.getSharedPreferences("com.CYNEREN.SABAH.Audio140661.PlaylistManager", Context.MODE_PRIVATE);
		if (pref_status != null) {
			if (pref_status.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored name no longer matches a
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(pref_status.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	// ================================================================
	//	Sets the current playlist to whatever was passed in (load or expansion)
	// ================================================================

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// ================================================================
	//	Saves the current playlist to a file
	// ================================================================

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING and an ERROR
		// broadcast, which omits a null filename.
		if ((playlist != null) && (filename != null) && !("".equals(filename))) {
    		// Save the playlist to disk
    		setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                	store.save(this, filename);
                	
                	// Finally, if we made it this far, then everything went well
            		setStatus(PlaylistStatus.SAVED);

            		// Send the broadcast and exit
                	Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(broadcastIntent);
					// Returning here keeps the error path below for failures only, including any
					// IOException from save.
					return;
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }

		// Finally, if we made it this far, then an error occurred
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Send a generic error broadcast and exit
		broadcastError(filename, null);
	}

	// ================================================================
	//	Persist the current status
	// ================================================================

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
        // commit() writes synchronously, so the status is stored before the next step. Every
        // caller is on the worker thread.
        SharedPreferences pref_status = this.getSharedPreferences("com.CYNEREN.SABAH.Audio140661.PlaylistManager", Context.MODE_PRIVATE);
        if (pref_status != null) {
            SharedPreferences.Editor editor = pref_status.edit();
            if (editor != null) {
            	editor.putString("STATUS", status.name());
            	editor.commit();
            }
        }
	}

	// ================================================================
	//	Broadcast an error message with whatever information is available
	// ================================================================
	
	private void broadcastError(String filename, String playlistId) {
		// Send a generic error broadcast
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failures apart by this status, so callers must set it with setStatus
		// first.
		broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}

	// ================================================================
	//	Status queries based on the persisted status
	// ================================================================

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * The stored status outlives the process, so a run that stopped without a final status still
	 * reads as LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate() {
		super.onCreate();
		// The service is being created
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a load is flagged cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Cancel loading the playlist file if it is in progress
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		// Cancel expanding the playlist if it is in progress
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread. Other actions, and a CANCEL that reaches the queue, do nothing
	 * here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// ----------------------------------------------------------------------------------------------------------------------------------------------------------

			if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// With no extra given, files older than 86400000 ms (one day) are stale.
				final long maxAgeMillisecs = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;

				if ((filename != null) && !("".equals(filename))) {
		            // After loading, any cancel request wins over a loaded playlist. A null result
		            // is reported as PLAYLIST_NOT_LOADED.
		            playlist = loadPlaylist(filename, maxAgeMillisecs);
		            
					// If no errors occurred while loading the playlist AND a
					// cancel was not requested, send a broadcast to whomever
					// is listening and exit
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						// Cancelled
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		// Send a generic error broadcast and exit
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Keep the loaded playlist and announce it
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast, so a receiver calling
							// getCurrentPlaylist gets this playlist.
							Audio140661_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
						// still LOADING if the file reported failure without throwing.
						broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(broadcastIntent);
					}
				} else {
					// Reached for a missing or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Send a generic error broadcast and exit
					broadcastError(filename, null);
				}
			} // LOAD else if PlaylistManager.EXPAND
			
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/
			
			else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so the expansion works on one playlist throughout. It must already be
				// set by an earlier LOAD or by setCurrentPlaylist.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				
				if (playlist != null) {
					final String intent_playlistId = playlist.getId();
					// A missing id defaults to 0, which is never a valid resource id, so
					// getStringArray throws Resources.NotFoundException. All four ids must be
					// supplied.
					final int  intent_audioFiles_resId    = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID"         , 0);
					final int  intent_trackTitles_resId   = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID"       , 0);
					final int  intent_trackDescs_resId    = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int  intent_trackTypes_resId    = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID"  , 0);
					final String intent_filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null filename with SAVE_AFTER_EXPANDING set
					// still attempts a save and ends in ERROR_SAVING.
					final boolean intent_saveAfterExpanding = !"".equals(intent_filename)
							&& intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Generate the playlist from raw data
					if (cancelled) {
						expandedPlaylist = null;
						// Cancelled
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		// Send a generic error broadcast and exit
						broadcastError(null, playlist.getId());
					} else {
						// Load audio files,
						// trackTitles, trackDescriptions
						// and trackTypes from app resources
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Initialize a new playlist expander 
								expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
								if (expander != null) {
									if (cancelled) {
										expander.cancel();
									}
									// The four arrays go to addTracks in this order: files,
									// titles, descriptions, types.
									String[] audioFiles_array        = resources.getStringArray(intent_audioFiles_resId  );
									String[] trackTitles_array       = resources.getStringArray(intent_trackTitles_resId );
									String[] trackDescriptions_array = resources.getStringArray(intent_trackDescs_resId  );
									String[] trackTypes_array        = resources.getStringArray(intent_trackTypes_resId  );
									// Process all items and create a new playlist file
									expandedPlaylist = expander
											.setDescription(playlist.getDescription())
											.setOptions(playlist.getOptions())
											.setCategory(playlist.getCategory())
											.setTracks(playlist.getTracks())
											.addTracks(audioFiles_array, trackTitles_array, trackDescriptions_array, trackTypes_array).build();
								} // if (expander != null)
							} // if (resources != null)
						}
					} // if (!cancelled)

					// If no errors occurred while expanding the playlist AND a cancel was not requested, announce it and optionally save it to disk
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation was already reported above
					} else if ((expander != null) && expander.isCancelled()) {
						// Cancelled
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		// Send a generic error broadcast and exit
						broadcastError(null, intent_playlistId);
					} else if (expandedPlaylist != null) {
			    		// EXPANDED is written first. An optional save then moves the status to
			    		// SAVING and on to SAVED or ERROR_SAVING.
			    		setStatus(PlaylistStatus.EXPANDED);

			    		// Send the broadcast
			    		if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio140661_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

							sendBroadcast(broadcastIntent);
			    		}

			    		// Do we have to save the playlist to disk?
			    		if (intent_saveAfterExpanding) {
			    			// Runs after PLAYLIST_EXPANDED has gone out, so a failed save sends
			    			// ERROR after the expansion was announced.
			    			savePlaylist(expandedPlaylist, intent_filename);
			    		}
					} else {
						// Generic error
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		// Send a generic error broadcast and exit
						broadcastError(null, intent_playlistId);
					}
				} else {
					// Generic error
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		// Send a generic error broadcast and exit
					broadcastError(null, null);
				}
			} // EXPAND else if PlaylistManager.SAVE
			
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/

			else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.SAVE".equals(action)) {
	    		setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds. If there is none, the result is
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
			} // SAVE else if PlaylistManager.CANCEL
			
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/
			/********************************************************************************************************************************************************/
			
			else if ("com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing as we will handle cancel inside onStartCommand()
			}
		}
	}

	// Override the onStartCommand method so we can get access to the CANCEL action

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a CANCEL takes effect at once instead
		// of waiting behind queued work.
		if ((intent != null) && "com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Flag the worker thread to stop
			cancelled = true;
			// Cancel loading the playlist file if it is in progress
			if (store != null) {
				// Unlike onDestroy, this flags the store whatever it is doing, including a save.
				store.state = TaskState.CANCELLED;
			}
			// Cancel expanding the playlist if it is in progress
			if (expander != null) {
				expander.cancel();
			}
			// Cancel the entire service
    		stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
