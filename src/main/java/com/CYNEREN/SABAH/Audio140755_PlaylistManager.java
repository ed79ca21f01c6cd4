/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome through a broadcast Intent. LOAD reads a PlaylistFile and, if it is not
 * older than the allowed age, makes it the static current playlist. EXPAND copies that current
 * playlist, adds tracks from string-array resources, replaces it, and can then save it. SAVE
 * writes the current playlist to a named file. Each step writes a PlaylistStatus to a field and to
 * private SharedPreferences, so other components can poll it through the static helpers, while
 * CANCEL is handled at once in onStartCommand by flagging the shared task objects the worker
 * checks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio140755_PlaylistManager extends IntentService {
	
	/**
	 * Also forms the suffix of PREFERENCE_FILE_KEY, so changing it moves the status to a different
	 * preferences file, and readers would see UNKNOWN until the next write.
	 */
	private static final String TAG = "PlaylistManager";
	/**
	 * Key under which setStatus stores the enum constant's name() and readStatus reads it back.
	 */
	private static final String PREF_STATUS = "STATUS";

	
	//Intent Actions and extras
	public static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.CANCEL";
	/**
	 * Unlike the action and broadcast strings, the extra keys carry no class-specific part.
	 */
	public static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	//Service broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Every broadcast carries CATEGORY_DEFAULT; NOT_LOADED and ERROR also carry EXTRA_STATUS with
     * the status name at the moment of sending.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.ERROR";

    //Preference file name
    public static final String PREFERENCE_FILE_KEY = "com.CYNEREN.SABAH.Audio140755" + "." + TAG;

    //PlaylistManager instance status 
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //Variables to hold reference to current playlist and task objects
    private static Playlist currentPlaylist;
    /**
     * The task objects are volatile, like the status and cancel flag, because onStartCommand and
     * onDestroy flag them on the main thread while onHandleIntent uses them on the worker thread.
     * Each new request replaces the reference, so a field keeps the latest task even after it
     * finished.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;

    //Cancellation flag
    private volatile boolean cancelled;

    
    //----------------- Constructors -----------------
    public Audio140755_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Audio140755_PlaylistManager");
    }
    //-------------------------------------------------
    
    //================= Accessors ============================
    static Playlist getCurrentPlaylist() {return Audio140755_PlaylistManager.currentPlaylist;}

    /**
     * Static, so any ContextWrapper can read the last status written by setStatus, even while no
     * instance of this service exists.
     */
    static PlaylistStatus readStatus( ContextWrapper wrapper ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(Audio140755_PlaylistManager.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE); 
        // Returns UNKNOWN when the key was never written; valueOf would throw
        // IllegalArgumentException for a name matching no constant, but setStatus only ever stores
        // name() values.
        if (prefs != null)
            if (prefs.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets other code seed the playlist that EXPAND and SAVE work on; the field is static, so the
     * value is shared by every instance of this class.
     */
    static void setCurrentPlaylist(Playlist pl) {Audio140755_PlaylistManager.currentPlaylist = pl;}

    //=========================================================

    //----------------- Primitives and Helper Functions ----------------------------------
    private Playlist loadPlaylist(String fileName, long maxPlaylistAge) {
        // Returns a playlist only when the store neither failed nor was cancelled and the age is
        // within the limit; every other path returns null. Status ends as FRESH, STALE, NOT_FOUND
        // or ERROR_LOADING, and stays at the caller's LOADING when the store reports cancelled or
        // failed.
        Playlist result = null;
        if ((this.store = new PlaylistFile()) != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward the playlist's age.
                long currentTime = System.currentTimeMillis();
                this.store.load(this, fileName);
                if (!this.store.isCancelled() && !this.store.isFailed() ) {
                    long playlistAge = currentTime - this.store.timestamp;
                    // With the default limit of 86,400,000 ms, a timestamp 90,000,000 ms old gives
                    // STALE and null, while one 3,600,000 ms old gives FRESH. A limit of zero or
                    // less turns the check off; when it is on, a future timestamp (negative age)
                    // counts as stale.
                    if (maxPlaylistAge > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAge))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        // The Playlist is built only after the age check passes.
                        result = this.store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException because it is a subclass; the reverse order would
                // not compile, and the split lets receivers tell a missing file from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**
     * A null playlist or a null or empty file name never reaches the store and yields ERROR_SAVING
     * with an error broadcast, which omits the name when it is null. Success gives SAVED plus
     * PLAYLIST_SAVED with the name; an IOException from save gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String fileName) {
        if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
            try {
                // SAVING is set before the store is replaced, so onDestroy sees it and leaves this
                // write running instead of marking it cancelled.
                setStatus(PlaylistStatus.SAVING);
                if ((this.store = new PlaylistFile(playlistToSave)) != null) {
                    this.store.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    //Broadcast Intent
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(localIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }

    }

    /**
     * The field is set first because broadcastError reads it; the name is then persisted for
     * readStatus. commit() writes synchronously, so the stored value is in place before any
     * broadcast that follows.
     */
    private void setStatus( PlaylistStatus newStatus ) {
        this.status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences(Audio140755_PlaylistManager.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE); 
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREF_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Must follow setStatus, since EXTRA_STATUS is read from the status field. Null arguments are
     * left out of the Intent.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null)
            localIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistID != null) 
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(localIntent);	    	            
    }

    //------------------------------------------------------------------------------------
    
    static boolean isExpanding(ContextWrapper wrapper) {
        // These checks read the persisted status, not the field, so they need no reference to the
        // service and between requests return the last value written.
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);	    	
    }
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));	    	
    }
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING));	    	
    }

    //==================== Lifecycle and self-control ===================================

	@Override
	public void onCreate() {
		// Only delegates; IntentService's own onCreate prepares the worker thread and must still
		// run.
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store in the middle of a save (status SAVING) is left alone; any other pending or
		// running store is marked CANCELLED by setting its state directly, and a pending or
		// running builder is cancelled.
		if ((this.status != PlaylistStatus.SAVING) && (this.store != null) && (this.store.isPending() || this.store.isRunning()))
			this.store.state = TaskState.CANCELLED;
	    if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
	    	this.expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	    // Runs on the single worker thread, so requests are handled strictly in queue order; a
	    // long LOAD delays a following SAVE.
	    if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_LOAD.equals(action)) {
		    	
				// LOADING is published before any check, so isLoadingOrExpanding reports the
				// request from its start.
				setStatus(PlaylistStatus.LOADING);
			    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			    // The int product is 86,400,000, well within int range, then widened to long; zero
			    // or a negative value disables the age check in loadPlaylist.
			    final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 3600 * 1000);  //Default: one day in milliseconds
			    Playlist loadedPlaylist = null;
			    if (fileName != null && !"".equals(fileName)) {
				    loadedPlaylist = loadPlaylist(fileName, maxPlaylistAge);
				    // Cancellation wins over a result: even a fully loaded playlist is dropped and
				    // currentPlaylist stays unchanged. A cancelled builder left from an earlier
				    // EXPAND on this instance also counts, because expander is not cleared between
				    // requests.
				    if (this.cancelled || ((this.store != null) && this.store.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
				    } else if (loadedPlaylist != null) {
				    	if (loadedPlaylist != null) {
							//Broadcast Intent
				            Intent localIntent = new Intent();
				            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // currentPlaylist is replaced before the broadcast, so receivers
				            // calling getCurrentPlaylist get the new playlist.
				            Audio140755_PlaylistManager.currentPlaylist = loadedPlaylist;
				            localIntent.putExtra(EXTRA_FILENAME, fileName);
				            sendBroadcast(localIntent);	    		    		
				    	}
				    } else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING, and also when the store
						// reported failure, in which case EXTRA_STATUS still reads LOADING.
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, this.status.name());
						localIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(localIntent);	    		    		
				    }
			    } else {
					// A null or empty file name never reaches the store; the error broadcast
					// carries the status and, if not null, the empty name.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
			    }

		    } else if (ACTION_EXPAND.equals(action)) {
		    	
				// EXPAND works on whatever static current playlist exists now, set by an earlier
				// LOAD, EXPAND or setCurrentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);
			    Playlist playlistToExpand = Audio140755_PlaylistManager.currentPlaylist;
			    Playlist expandedPlaylist = null;
			    if (playlistToExpand != null) {
					final String playlistID = playlistToExpand.getId();
					// An absent resource-ID extra defaults to 0 and is passed as is to
					// getStringArray below.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);			    
					// "".equals(null) is false, so a null file name with the flag set still makes
					// this true; savePlaylist then rejects it with ERROR_SAVING after the EXPANDED
					// broadcast.
					final boolean saveAfterExpanding = ((!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// A CANCEL that arrived before this point skips the build; the status set here
					// is what the final check tests so no second error broadcast goes out.
					if (this.cancelled) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
				    } else if (playlistToExpand != null) {
				    	Resources resources = getResources();
				    	if (resources != null) {
				    		this.expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
				    		// Covers a CANCEL that landed after the check above but before this
				    		// field was assigned, when onStartCommand could only reach the earlier
				    		// builder.
				    		if (this.cancelled) this.expander.cancel();
				    		if (this.expander != null) {
					    		String[] files = resources.getStringArray(filesResID);
					    		String[] titles = resources.getStringArray(titlesResID);
					    		String[] desc = resources.getStringArray(descrResID);
					    		String[] types = resources.getStringArray(typesResID);
					    		// The copy keeps the original ID, title, description, category,
					    		// options and tracks, then appends the resource tracks.
					    		expandedPlaylist = this.expander.setDescription(playlistToExpand.getDescription()).
								    setCategory(playlistToExpand.getCategory()).
								    setOptions(playlistToExpand.getOptions()).
								    setTracks(playlistToExpand.getTracks()).
				    				addTracks(files, titles, desc, types).
									build();
				    		}
				    	}
				    }

				    // The empty branch keeps the early-cancel path from reporting twice.
				    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
				    	// Already reported above.
				    } else if ((this.expander != null) && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
				    } else if (expandedPlaylist != null) {
						// EXPANDED is set and broadcast before any save, so receivers learn of the
						// new playlist even if the save then fails.
						setStatus(PlaylistStatus.EXPANDED);
				    	if (expandedPlaylist != null) {
							//Broadcast Intent
				            Intent localIntent = new Intent();
				            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            Audio140755_PlaylistManager.currentPlaylist = expandedPlaylist;
				            localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				            sendBroadcast(localIntent);	    		    		
				    	}
				    	if (saveAfterExpanding)
				    		savePlaylist(expandedPlaylist, fileName);
				    } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
				    }
			    } else {
					// With no current playlist, the error broadcast has neither file name nor
					// playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
			    }

		    } else if (ACTION_SAVE.equals(action)) {
		    				    
				// Set before the input is checked, so an invalid request still passes through
				// SAVING before savePlaylist sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; the Intent supplies only the target file
				// name.
				Playlist playlistToSave = Audio140755_PlaylistManager.currentPlaylist;
			    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			    savePlaylist(playlistToSave, fileName);

		    } else if (ACTION_CANCEL.equals(action)) {
		    	//Cancellation is handled in onStartCommand
		    } 
	    }
	}

    /**
     * Runs on the main thread as soon as an Intent arrives, whereas onHandleIntent would only see
     * a CANCEL after the queued work ahead of it. Setting the flag and flagging both tasks here
     * lets the worker's next check see the cancellation.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_CANCEL.equals(action)) {
		    	this.cancelled = true;
			    if (this.store != null)
					this.store.state = TaskState.CANCELLED;
			    if (this.expander != null)
			    	this.expander.cancel();
			    // stopSelf asks for the service to stop, leading to onDestroy; the super call
			    // below still hands this Intent to the IntentService queue, where its branch does
			    // nothing.
			    stopSelf();
		    } 
	    }
		return super.onStartCommand(intent, flags, startId);
	}

    //=================================================================================
}
