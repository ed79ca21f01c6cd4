package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on a single worker thread, announcing each
 * outcome by broadcast. The status is kept in a field and also written to shared preferences, so
 * the static queries below can read it through any context.
 */
public class Audio140655_PlaylistManager extends IntentService {

	// name of the service's worker thread
    private static final String CLASS_NAME = Audio140655_PlaylistManager.class.getSimpleName();
    /**
     * The actions, broadcasts and preference file all derive from this name, so each manager keeps
     * its own status and answers only its own actions.
     */
    public static final String PACKAGE_NAME =  
    		"com.CYNEREN.SABAH.Audio140655";

    // prefix of the actions and broadcasts of this manager
    private static final String MANAGER_NAME = PACKAGE_NAME + ".PlaylistManager";

    // name of the preference file
    private static final String PREFERENCE_NAME = MANAGER_NAME;

    // prefix shared by the extras of all playlist managers
    private static final String EXTRA_PREFIX = "com.CYNEREN.SABAH.PlaylistManager";

    // name of the preference with the status of the playlist manager
    private static final String PREFERENCE_STATUS = "STATUS";

    // default maximum age of the cache, in milliseconds
    private static final long MAX_AGE_MILLISECS = (long) 60 * 60 * 24 * 1000; // 24 hours

    // The list of actions this service can handle
    private static final String ACTION_LOAD =
            MANAGER_NAME + ".action.LOAD";
    
    private static final String ACTION_EXPAND =
            MANAGER_NAME + ".action.EXPAND";

    private static final String ACTION_SAVE =
            MANAGER_NAME + ".action.SAVE";
    
    private static final String ACTION_CANCEL =
            MANAGER_NAME + ".action.CANCEL";

    // The parameters this service can use
    public static final String EXTRA_FILENAME= EXTRA_PREFIX + ".extra.FILENAME";

    /**
     * Resource ids of the string arrays used by EXPAND. An id left out of the intent is read as 0.
     */
    public static final String EXTRA_FILES_RES_ID= EXTRA_PREFIX + ".extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID= EXTRA_PREFIX + ".extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID= EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    
    /**
     * A value of 0 or less turns off the age check, so any readable file counts as fresh. When the
     * extra is absent, MAX_AGE_MILLISECS applies.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS= EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    /**
     * Read only when the file name extra is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Holds status.name(), so receivers compare it with PlaylistStatus constant names.
     */
    public static final String EXTRA_STATUS= EXTRA_PREFIX + ".extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID= EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    
    // The types of broadcasts we send
    private static final String BROADCAST_PLAYLIST_LOADED = MANAGER_NAME + ".broadcast.PLAYLIST_LOADED";
    /**
     * Sent when the load ran but produced no playlist. Its EXTRA_STATUS tells STALE apart from
     * NOT_FOUND and ERROR_LOADING.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = MANAGER_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = MANAGER_NAME + ".broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = MANAGER_NAME + ".broadcast.PLAYLIST_SAVED";
    
    /**
     * Every error broadcast carries EXTRA_STATUS, plus the file name and playlist id when they are
     * known.
     */
    private static final String BROADCAST_ERROR = MANAGER_NAME + ".broadcast.ERROR";

    // The current status, to be stored in the preferences
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The file object used to load and save the playlist
    private volatile PlaylistFile playlistStore;

    // The object used to expand the playlist
    private volatile PlaylistBuilder playlistExpander;
	
    // The current, loaded, playlist
    private static Playlist currentPlaylist = null;

    // Has the service been cancelled?
    private volatile boolean cancelled;
    
	/**
     * Creates the service, naming its worker thread.
     */
    public Audio140655_PlaylistManager() {
        // The name is given to the worker thread the IntentService creates.
        super(CLASS_NAME);
    }

    /**
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist is shared by every instance of this class in the process and
        // outlives the service. LOAD and EXPAND replace it only on success.
        return(currentPlaylist);
    }

    /**
     * @param playlist is the playlist to set as currentPlaylist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads the playlist from a local file, if possible
     * 
     * @return the playlist. Will be null if it can't be loaded
     */
    private Playlist loadPlaylist(String fName, long maxAge) {
        // Returns a playlist only when the read finishes without being cancelled or interrupted
        // and the file is fresh enough. After a cancelled or interrupted read no status is
        // written, so the caller's LOADING stays.
        Playlist playlist;
        
        // initialize the playlist object
        playlist = null;

        // initialize the loader/saver
        playlistStore = new PlaylistFile();
        
        // load the file. If anything fails, it's OK
        if (playlistStore != null) {
            // The FileNotFoundException catch must stay ahead of the IOException one, being its
            // subclass. A missing file then reports NOT_FOUND rather than ERROR_LOADING.
            try {
                // what time did we start?
                long startTime = System.currentTimeMillis();

                // The start time is taken before the read, so the read's own duration does not add
                // to the age. With the default 86,400,000 ms, a file modified 25 hours earlier has
                // an age of 90,000,000 ms and is STALE. A modification time later than the start
                // gives a negative age, which is STALE too.
                playlistStore.load(this, fName);

                // skip if the task has been cancelled or interrupted
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // get the age of the file
                    long age = startTime - playlistStore.timestamp;

                    // still fresh?
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        // no
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // yes
                        playlist = playlistStore.getPlaylist(this);
                        // A stale file is never parsed. FRESH is written only after getPlaylist
                        // has returned.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // can't be found :-(
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // something went wrong
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // all done
        return playlist;
    }

    /**
     * @return the current PlaylistStatus
     */
    static PlaylistStatus getStatus(ContextWrapper service) {
        // Returns UNKNOWN when nothing has been stored. The stored text must name a PlaylistStatus
        // constant, since valueOf throws IllegalArgumentException for any other string. Renaming a
        // constant therefore affects values already saved.
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        
        // get the shared preferences
        SharedPreferences prefs = service.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        
        if (prefs != null) {
            // in case this is blank
            if (prefs.contains(PREFERENCE_STATUS)) {
                // converts a String to a PlaylistStatus enum
                stat = PlaylistStatus.valueOf(prefs.
                    getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return stat;
    }

    /**
     * Saves a playlist to a file
     * 
     * @param thePlaylist is the playlist to save. 
     * @param fName is the filename
     */
    private void savePlaylist(Playlist thePlaylist, String fName) {
        // is there something to save?
        if ((thePlaylist == null) || (fName == null) || ("".equals(fName))) {
            // A null or empty name, or no playlist, ends here with ERROR_SAVING. The error
            // broadcast includes the name only when it is not null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fName, null);
        } else {
            // Set again because EXPAND reaches this method with the status at EXPANDED. onDestroy
            // will not cancel the file task while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            
            // create a new file object
            playlistStore = new PlaylistFile(thePlaylist);

            if (playlistStore != null) {
                try {
                    // playlistStore now refers to the writer, so a cancel received during the
                    // write acts on it.
                    playlistStore.save(this, fName);
                    // The status is stored before the broadcast, so a receiver calling getStatus
                    // sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    
                    // broadcast an Intent
                    Intent intent = new Intent();
                    
                    // set its data
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, fName);
                    
                    // now broadcast it
                    sendBroadcast(intent);
                } catch (IOException e) {
                    // something went wrong!
                    e.printStackTrace(); 
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fName, null);
                }
            }
        }
    }
    
    /**
     * Sets the current PlaylistStatus
     * 
     * @param aStatus is the new PlaylistStatus
     */
    private void setStatus(PlaylistStatus aStatus) {
        // set the status
        status = aStatus;

        // get the shared preferences
        SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        
        // commit() writes synchronously on the calling thread, so the new status can be read
        // before the broadcast that follows a status change.
        if (prefs != null) {
            // when you modify shared preferences, use an editor
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // modify
                editor.putString(PREFERENCE_STATUS, status.name());

                // commit
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcasts details of an error
     *
     * @param theFName is the file name of the playlist in question
     * @param theID is the ID of the playlist in question
     */
    private void broadcastError(String theFName, String theID) {
        // broadcast an Intent
        Intent intent = new Intent();

        // set its data
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status is sent, so setStatus must be called before broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Null values are left out rather than sent as null extras.
        if (theFName != null) {
            intent.putExtra(EXTRA_FILENAME, theFName);
        }
        if (theID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, theID);
        }

        // now broadcast it
        sendBroadcast(intent);
    }

    /**
     * @param service is the service that's running this
     *
     * @return true if the service is expanding a playlist; false otherwise
     */
    static boolean isExpanding(ContextWrapper service) {
        // Reads the stored status, not the field, so it works from any context. The stored value
        // survives the process and can hold the last status of an earlier run.
        return(getStatus(service) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * @param service is the service that's running this
     * 
     * @return true if the service is currently loading or expanding; false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper service) {
        PlaylistStatus status = getStatus(service);
        return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * @param service is the service that's running this
     * 
     * @return true if the service is currently saving or expanding; false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper service) {
        PlaylistStatus status = getStatus(service);
        return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// stop the file task, unless it's saving
    	if (status != PlaylistStatus.SAVING) {
	        // The file task keeps running while saving, so a write in progress can finish. A load
	        // is cancelled by setting its state directly.
	        if ((playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending())) {
	            playlistStore.state = TaskState.CANCELLED;
	        }
        }
        
    	// stop the expand task
    	if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
	        playlistExpander.cancel();
    	}
        
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread, one intent at a time. CANCEL is acted on in onStartCommand,
     * because here it would only be reached after the work queued before it had finished.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // is this the LOAD action?
            if (ACTION_LOAD.equals(action)) {
                // yes
                String fName;
                long maxAge;

                // we're now loading
                setStatus(PlaylistStatus.LOADING);

                // get the file name from the Intent
                fName = intent.getStringExtra(EXTRA_FILENAME);
                
                // get the maximum age, too
                maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);

                // goahead and try to load
                if ((fName == null) || ("".equals(fName))) {
                    // if the filename isn't set, give up
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fName, null);
                } else {
                    // try to load the file
                    Playlist pl = loadPlaylist(fName, maxAge);

                    // short-circuit if the process has been cancelled 
                    // or interrupted
                    if (!cancelled && ((playlistStore == null) || 
                            !playlistStore.isCancelled()) && 
                            ((playlistExpander == null) || !playlistExpander.isCancelled())) {
                        // The cancelled flag is set from the main thread while the load runs here,
                        // and is checked after the load returns. A cancelled load reports
                        // CANCELLED_LOADING even if a playlist was read.
                        if (pl != null) {
                            // create an intent to broadcast
                            if (pl != null) {
                                // broadcast an Intent
                                Intent anIntent = new Intent();

                                // set its data
                                anIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                anIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced only on a successful load, so a failed or cancelled
                                // load leaves the previous playlist in place.
                                currentPlaylist = pl;
                                anIntent.putExtra(EXTRA_FILENAME, fName);

                                // now broadcast it
                                sendBroadcast(anIntent);
                            }
                        } else {
                            // broadcast an Intent
                            Intent anIntent = new Intent();

                            // set its data
                            anIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            anIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist wrote (STALE, NOT_FOUND or
                            // ERROR_LOADING), or still LOADING when the read was interrupted.
                            anIntent.putExtra(EXTRA_STATUS, status.name());
                            anIntent.putExtra(EXTRA_FILENAME, fName);

                            // now broadcast it
                            sendBroadcast(anIntent);
                        }
                    } else {
                        // we've been cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fName, null);
                    }
                }
            // is this the EXPAND action?
            } else if (ACTION_EXPAND.equals(action)) {
                // we're now expanding
                setStatus(PlaylistStatus.EXPANDING);

                // is there an existing playlist?
                Playlist original = currentPlaylist;
                // EXPAND works on the playlist already in currentPlaylist, so a LOAD or
                // setCurrentPlaylist must come first.
                if (original == null) {
                    // nope
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist plist = null;
                    // Kept so the error broadcasts below can name the playlist.
                    final String oldID = original.getId();
                    Resources resources = null;
                    String[] files;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;
                    String fName;
                    boolean saveAfter = false;
                    int filesResID = 0;
                    int titlesResID = 0;
                    int descriptionsResID = 0;
                    int trackTypesResID = 0;
                    
                    // get parameters
                    filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name passes this test, so saveAfter can be true with no name.
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fName)) {
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // short-circuit if the task has been cancelled
                    if (cancelled) {
                        // we've been cancelled
                        plist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                    } else if (original != null) {
                        // get the resources object
                        resources = getResources();
                        if (resources == null) {
                            plist = null;
                        } else {
                            // create a new playlist builder
                            playlistExpander = new PlaylistBuilder(
                                    original.getId(),
                                    original.getName());
                            if (cancelled) {
                                playlistExpander.cancel();
                            }

                            // The new playlist keeps the original's id and title. It copies the
                            // description, category, options and tracks before the resource tracks are
                            // added.
                            if (playlistExpander != null) {
                                // get the contents
                                files = resources.getStringArray(filesResID);
                                titles = resources.getStringArray(titlesResID);
                                descriptions = resources.getStringArray(descriptionsResID);
                                trackTypes = resources.getStringArray(trackTypesResID);
                                plist = playlistExpander.
                                        setDescription(original.getDescription()).
                                        setOptions(original.getOptions()).
                                        setCategory(original.getCategory()).
                                        setTracks(original.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else {
                                plist = null;
                            }
                        }
                    }
                    
                    // let's determine the outcome of this
                    
                    // short-circuit if the process has been cancelled or interrupted
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldID);
                    } else if (plist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // create an intent to broadcast
                        Intent anIntent = null;
                        if (plist != null) {
                            // broadcast an Intent
                            anIntent = new Intent();

                            // set its data
                            anIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            anIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the expanded playlist.
                            currentPlaylist = plist;
                            anIntent.putExtra(EXTRA_PLAYLIST_ID, plist.getId());

                            // now broadcast it
                            sendBroadcast(anIntent);
                        }
                        // save the file, if we should
                        if (saveAfter) {
                            // The save comes after the EXPANDED broadcast. The status then moves
                            // on to SAVING, and then to SAVED or ERROR_SAVING.
                            savePlaylist(plist, fName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldID);
                    }
                }
            // is this the SAVE action?
            } else if (ACTION_SAVE.equals(action)) {
                // we're now saving
                setStatus(PlaylistStatus.SAVING);
                
                // save the current playlist, if it exists
                String fName = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist this ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, fName);
            // is this the CANCEL action?
            } else if (ACTION_CANCEL.equals(action)) {
                // handle the cancel command in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, before it is queued. A CANCEL
        // therefore stops the work in progress instead of waiting its turn.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            // handle the cancel command
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // The CANCEL intent is still passed to super below, and onHandleIntent does nothing
            // with it.
            stopSelf();
        }
        return(super.onStartCommand( intent, flags, startId));
    }
}
