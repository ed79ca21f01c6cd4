/*
 * Performs playlist loading, expanding and saving off the main thread when sent action intents,
 * announcing each result by broadcast. Intents reach onStartCommand as they are delivered, where
 * CANCEL is acted on at once by setting flags, and the remaining actions run one at a time in
 * onHandleIntent on the worker thread. LOAD fills a static playlist slot from a file, EXPAND
 * builds a larger playlist from that slot and resource string arrays and stores it back, and SAVE
 * writes the slot out. Every status change goes both to a field and to a private preferences file,
 * letting the static query methods report progress to any component that has a ContextWrapper.
 */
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
 * Because IntentService handles intents in arrival order on a single worker thread, a LOAD
 * followed by EXPAND and SAVE runs in sequence, each using the slot the previous one left.
 */
public class Audio140776_PlaylistManager extends IntentService {
	
	/**
	 * Static so the playlist survives across service instances and the static accessors can reach
	 * it with no service running; LOAD and EXPAND overwrite it, EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile since the worker thread writes it and onDestroy reads it on the main thread;
	 * broadcastError sends its current name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Keeps the file task of the load or save in progress so onStartCommand and onDestroy, running
	 * on the main thread, can flag it cancelled.
	 */
	private volatile PlaylistFile playlistStore = null;
	private volatile PlaylistBuilder playlistExpander = null;
	/**
	 * Only CANCEL in onStartCommand sets it and nothing clears it, so afterwards LOAD and EXPAND
	 * jobs in this instance report cancellation once past their input checks.
	 */
	private volatile boolean cancelled = false;

	// Default constructor for Android
	public Audio140776_PlaylistManager() {
		// IntentService gives its worker thread this name.
		super("Audio140776_PlaylistManager");
		
	}

    /**
     * Gives back the file's playlist only when it is young enough; otherwise null, with status
     * STALE, NOT_FOUND or ERROR_LOADING, or with the status untouched when the file task reports
     * cancelled or failed. The caller picks its broadcast from that status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) {
	    Playlist playlist = null;

        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Load the playlist
                long now = System.currentTimeMillis();
                // The time was captured before this call, so age counts from the start of the
                // request and a slow read cannot make a file go over the limit.
                playlistStore.load(this, fileName);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // The age test runs only for a limit above zero, so 0 or less accepts any age.
                    // Example: limit 86,400,000 ms and a timestamp 90,000,000 ms in the past give
                    // fileAge over the limit, so STALE and no playlist; a timestamp ahead of now
                    // gives a negative age, also STALE.
                    long fileAge = now - playlistStore.timestamp;
                    // If not over max age then read the playlist, otherwise set status to STALE
                    if (maxAgeInMilliseconds > 0L && (fileAge < 0 || fileAge > maxAgeInMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this path returns a playlist, and FRESH is stored only once it has
                        // been read.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch ( FileNotFoundException ex) {
                // Set status
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch ( IOException ex) {
		        // Since FileNotFoundException extends IOException, its catch must remain first so
		        // a missing file reports NOT_FOUND and not ERROR_LOADING.
		        ex.printStackTrace();
                // Set status
		        setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

	    return playlist;
	}

	/**
	 * Null until some playlist has been set in this process.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    /**
     * Returns the status most recently stored by setStatus, so other components can follow
     * progress without binding; with nothing stored it gives UNKNOWN. The stored text is an enum
     * name from setStatus, which valueOf turns back into the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                contextWrapper.getSharedPreferences("com.CYNEREN.SABAH.Audio140776.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status =
                        PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * On success broadcasts PLAYLIST_SAVED with the file name; a null playlist, a null or empty
	 * name, or an IOException from save ends in ERROR_SAVING and an error broadcast carrying the
	 * name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Set status
            setStatus(PlaylistStatus.SAVING);

            // Save the playlist
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, fileName);

                    // Set status
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast saved message via intent
                    Intent intent = new Intent();
                    intent.setAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                    // This return keeps a successful save away from the ERROR_SAVING lines below;
                    // an IOException skips SAVED and the broadcast and falls through to them.
                    return;
                } catch ( IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        // Set status
        setStatus(PlaylistStatus.ERROR_SAVING);

        // Broadcast error message via intent
        broadcastError(fileName, null);
    }
	
	/**
	 * Sets the field and stores the name under STATUS; commit writes synchronously, so getStatus
	 * called right after returns the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        
        // Also store the status in a shared prefs file so that current status can be obtained at any time
	    SharedPreferences settings =
	            this.getSharedPreferences("com.CYNEREN.SABAH.Audio140776.PlaylistManager", Context.MODE_PRIVATE);
	    if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    	    editor.putString("STATUS", status.name());
	    	    editor.commit();
	    	}
	    }
	}

	/**
	 * The status extra is the field's value at call time, so callers store the failing status
	 * first; file name and playlist id are added only when non-null and receivers must handle
	 * either missing.
	 */
	private void broadcastError(String fileName, String playlistID) {
        // Broadcast error via intent
        Intent intent = new Intent();
        intent.setAction(
                "com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }

	    sendBroadcast(intent);
	}
	
	/**
	 * Based on the stored status, so they reflect the last step written even when no service is
	 * running; if the process ends during an expand, EXPANDING stays stored and isExpanding
	 * returns true until something else is written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Flags the file task cancelled unless the status is SAVING, letting a save in progress
	 * complete, and cancels a pending or running builder. Only flags change here; the worker
	 * thread acts on them through its isCancelled checks.
	 */
	@Override
	public void onDestroy() {
		// If we are not saving, and the PlaylistFile is reading or writing, cancel it
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
        // If PlaylistBuilder in use, cancel it
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
	}

	/**
	 * Null intents and unmatched actions are ignored. Every branch stores its in-progress status
	 * first so the static queries can see it during the work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
        }

		final String action = intent.getAction();
		if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.LOAD".equals(action)) {
			// LOADING is stored ahead of the file name check, so an invalid request shows LOADING
			// briefly before ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
			// Default limit 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; passing 0 skips the age
			// test.
			final long maxAgeInMilliseconds = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);
			
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(fileName, maxAgeInMilliseconds);
			
			// Checked after loading, so a CANCEL arriving mid-read throws away the result and
			// reports CANCELLED_LOADING even when the file was read; the builder part applies only
			// if a previous EXPAND left one behind.
			if (!cancelled &&
				(playlistStore == null || !playlistStore.isCancelled()) &&
				(playlistExpander == null || !playlistExpander.isCancelled())) {
			    
                // The slot is updated before PLAYLIST_LOADED is sent, so receivers can fetch the
                // playlist through getCurrentPlaylist.
                if (playlist != null) {
                    if (playlist != null) {
                        setCurrentPlaylist(playlist);

                        // Broadcast loaded message via intent
                        Intent intentB = new Intent();
                        intentB.setAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intentB.addCategory(Intent.CATEGORY_DEFAULT);
                        intentB.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(intentB);
                    }
                }
                else {
                    // Broadcast not loaded message via intent
                    Intent intentB = new Intent();
                    // Sends the status loadPlaylist left behind: STALE, NOT_FOUND, ERROR_LOADING,
                    // or LOADING when the file task failed without an exception.
                    intentB.setAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentB.addCategory(Intent.CATEGORY_DEFAULT);
                    intentB.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                    intentB.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intentB);
                }
                
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
			}
		} else if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.EXPAND".equals(action)) {
			// Stored before the null check, so a missing playlist produces EXPANDING then
			// ERROR_EXPANDING, and the error broadcast holds neither file name nor id.
			setStatus(PlaylistStatus.EXPANDING);

			// Get the current playlist and expand it
			Playlist currentPlaylist = getCurrentPlaylist();
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
				return;
			}

            // Read from the source playlist so the error broadcasts further down can name it even
            // if nothing gets built.
            String playlistID = currentPlaylist.getId();

			// Each id defaults to 0, and Resources.getStringArray throws
			// Resources.NotFoundException for an id that cannot be resolved, so callers need to
			// pass all four.
			final int filesResID = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
			final int titlesResID = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int descriptionsResID = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int trackTypesResID = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			// This is only relevant if it's going to be saved to fileName.
            final String fileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
			// With no file name extra the value is null and "".equals(null) is false, so the flag
			// is read anyway; if it is true, savePlaylist refuses the null name with ERROR_SAVING.
			// Only an empty name turns the flag off.
			final boolean saveAfterExpanding = (!"".equals(fileName) ? intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
			
			Playlist playlist = null;
			if (!cancelled && currentPlaylist != null) {
				// Get string arrays from resources
				Resources res = getResources();
				if (res != null) {
					// Stored in the field before the build so the main thread's CANCEL handling
					// can reach it; the following check catches a cancel that came between the
					// earlier test and this line.
					playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
					if (playlistExpander != null) {
						if (cancelled) playlistExpander.cancel();
						String[] files = res.getStringArray(filesResID);
						String[] titles = res.getStringArray(titlesResID);
						String[] descriptions = res.getStringArray(descriptionsResID);
						String[] trackTypes = res.getStringArray(trackTypesResID);			
						// Copy the current playlist's details, then expand with the resource arrays
						playlist = playlistExpander
								.setTracks(currentPlaylist.getTracks())
								.setCategory(currentPlaylist.getCategory())
								.setDescription(currentPlaylist.getDescription())
								.setOptions(currentPlaylist.getOptions())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			} else {
				// Only reachable with cancelled set, because a null playlist returned earlier.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.getId());
				return;
			}
			
			// If the builder was cancelled during the build, its playlist is discarded and
			// CANCELLED_EXPANDING is reported; a null playlist, for example when getResources
			// returns null, yields ERROR_EXPANDING.
			if (playlistExpander == null || !playlistExpander.isCancelled()) {
                if (playlist != null) {
                    // EXPANDED is stored first, then the slot is replaced and PLAYLIST_EXPANDED
                    // goes out with the new id.
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {
                            setCurrentPlaylist(playlist);
                        // Broadcast expanded message via intent
                        Intent intentB = new Intent();
                        intentB.setAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intentB.addCategory(Intent.CATEGORY_DEFAULT);
                        intentB.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(intentB);
                    }

                    // Saving happens inside this same call, so the status continues from EXPANDED
                    // to SAVING and then SAVED or ERROR_SAVING, with its broadcast after the
                    // expanded one.
                    if (saveAfterExpanding) {
						savePlaylist(playlist, fileName);
					}

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
			} else {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
			}
		} else if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.SAVE".equals(action)) {
			// savePlaylist stores SAVING again itself; a null slot or missing name switches it
			// directly to ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

            // Save the current playlist
            final String fileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
            savePlaylist(getCurrentPlaylist(), fileName);
		} else if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.CANCEL".equals(action)) {
			// Nothing to do here - handled in onStartCommand()
		}
	}

	/**
	 * Handles the CANCEL action as soon as it arrives, before any queued work runs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.CANCEL".equals(action)) {
				// Running on the main thread at delivery, this reaches both a job in progress on
				// the worker thread and jobs still queued.
				cancelled = true;
				// If PlaylistFile in use, set task state
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
	            // If PlaylistBuilder in use, cancel it
	            if (playlistExpander != null) {
	                playlistExpander.cancel();
	            }
				// Stop the service
				stopSelf();
			}
		}
		
		// The super call still enqueues the CANCEL intent, which onHandleIntent skips; since
		// setIntentRedelivery is not called here, START_NOT_STICKY is returned.
		return super.onStartCommand(intent, flags, startId);
	}

}
