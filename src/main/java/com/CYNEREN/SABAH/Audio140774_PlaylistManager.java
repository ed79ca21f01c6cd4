package com.CYNEREN.SABAH;

import android.app.IntentService;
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
public class Audio140774_PlaylistManager extends IntentService {


    /**
     * Playlist last loaded or expanded
     */
    private static Playlist currentPlaylist;


    /**
     * Current status
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Cancellation flag
     */
    private volatile boolean cancelled;



    /**
     * Playlist file being read or written
     */
    private volatile PlaylistFile storage;

    /**
     * Builder used to expand the current playlist
     */
    private volatile PlaylistBuilder expander;


    /**
     * Creates the service with a named worker thread.
     */
    public Audio140774_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent, one request at a time.
        super("Audio140774_PlaylistManager");
    }



    /**
     * Static, so the playlist is shared by every instance and outlives a stopped service while the
     * process lives. It is null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }



    /**
     * Returns null when the file is missing, stale, unreadable, failed or cancelled. The status
     * then holds NOT_FOUND, STALE or ERROR_LOADING, or stays as it was after a failed or cancelled
     * open.
     */
    private Playlist loadPlaylist(final String playlistFileName, final long maxAgeInMillisec) {

        Playlist playlist = null;

        // BEGIN   Action - Open and read a playlist file
        //
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // Taken before opening so the time spent in open does not count toward the file's
                // age.
                final long now = System.currentTimeMillis();
                // BEGIN   Open a playlist file           ++++++++++++++++++++++++++++++++++++++++
                storage.load(this, playlistFileName);
                // END     Open a playlist file           ++++++++++++++++++++++++++++++++++++++++
                if (!storage.isCancelled() && !storage.isFailed()) {
                    final long age = now - storage.timestamp;
                    // A max age of zero or less turns the check off. With the default 86400000 ms
                    // (24 hours), a file stamped 25 hours ago has age 90000000 and is stale. A
                    // timestamp later than now gives a negative age and is stale too.
                    if ((maxAgeInMillisec > 0L) && ((age < 0L) || (age > maxAgeInMillisec))){
                        // The playlist file is too old (or dated in the future)
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // BEGIN   Read a playlist file   ++++++++++++++++++++++++++++++++++++++++
                        playlist = storage.getPlaylist(this);
                        // END     Read a playlist file   ++++++++++++++++++++++++++++++++++++++++
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        //
        // END   Action - Open and read a playlist file

        return playlist;
    }



    /**
     * Reads the status persisted by setStatus, so callers outside the service can ask for it.
     * Gives UNKNOWN when none was ever stored. The stored name must match a PlaylistStatus
     * constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {

        PlaylistStatus ps = PlaylistStatus.UNKNOWN;

        // Must use the same preferences name and key as setStatus.
        SharedPreferences globalPrefs = context.getSharedPreferences("com.CYNEREN.SABAH.Audio140774.PlaylistManager",
                0);
        if (globalPrefs != null && globalPrefs.contains("STATUS")) {
            final String statusName = globalPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            ps = PlaylistStatus.valueOf(statusName);
        }

        return ps;
    }



    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }



    /**
     * A null playlist, or a null or empty file name, ends in ERROR_SAVING and an error broadcast
     * without touching storage.
     */
    private void savePlaylist(final Playlist playlist, final String playlistFileName) {

        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            //
            // BEGIN   Action - Save a playlist to a file
            //
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlist);
            if (storage == null) {
                return;
            }
            try {
                // BEGIN   Save a playlist to a file  ++++++++++++++++++++++++++++++++++++++++
                storage.save(this, playlistFileName);
                // END     Save a playlist to a file  ++++++++++++++++++++++++++++++++++++++++
                setStatus(PlaylistStatus.SAVED);
                // Sent only after the status is SAVED, so a receiver asking getStatus sees the
                // finished save.
                final Intent saved = new Intent();
                saved.setAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", playlistFileName);
                sendBroadcast(saved);
                // Skips the error path below.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Saving failed or nothing could be saved
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }



    /**
     * Keeps the field and the shared preference in step. commit() writes synchronously, so
     * getStatus sees the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {

        this.status = status;

        SharedPreferences globalPrefs = getSharedPreferences("com.CYNEREN.SABAH.Audio140774.PlaylistManager",
                0);
        if (globalPrefs != null) {
            SharedPreferences.Editor editor = globalPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS",status.name());
                editor.commit();
            }
        }

    }


    /**
     * The STATUS extra comes from the status field, so call setStatus before this method. Null
     * arguments are left out of the intent.
     */
    private void broadcastError(final String playlistFileName, final String playlistId) {

        final Intent error = new Intent();
        error.setAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) {
            error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", playlistFileName);
        }
        if (playlistId != null) {
            error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(error);
    }



    static boolean isExpanding(final ContextWrapper context) {

        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {

        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||(status == PlaylistStatus.EXPANDING));
    }


    static boolean isSavingOrExpanding(final ContextWrapper context) {

        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||(status == PlaylistStatus.EXPANDING));
    }





    @Override
    public void onCreate() {
        super.onCreate();

    }


    /**
     * A save in progress is left running, and only loading is marked cancelled here. The expander
     * is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {

        // BEGIN   Action - Cancel file loading and expanding
        //
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }

        //
        // END     Action - Cancel file loading and expanding
        //

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }




    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        boolean needsSaving = false;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.LOAD".equals(action)) {
                //
                // BEGIN   Action - Open and Read a Playlist    ========================================
                //
                setStatus(PlaylistStatus.LOADING);
                final String playlistFileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours when the sender gives no max age. Pass zero or less to
                // accept a file of any age.
                final long maxAgeInMillisec = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // Checked before loadPlaylist so an empty name never reaches open.
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                    return;
                }

                // BEGIN   Open and read a playlist file     ++++++++++++++++++++++++++++++++++++++++
                final Playlist playlist = loadPlaylist(playlistFileName, maxAgeInMillisec);
                // END     Open and read a playlist file     ++++++++++++++++++++++++++++++++++++++++

                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    //
                    // BEGIN   Action - Cancel playlist loading
                    //
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // A cancel that arrived during the load wins over its result, even if a
                    // playlist was read. The current playlist is then left as it was.
                    broadcastError(playlistFileName, null);
                    //
                    // END     Action - Cancel playlist loading
                    //
                } else {
                    if (playlist != null) {
                        // The loaded playlist becomes the current playlist.
                        if (playlist != null) {
                            final Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers calling getCurrentPlaylist get
                            // the new playlist.
                            currentPlaylist = playlist;
                            playlistLoaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", playlistFileName);
                            sendBroadcast(playlistLoaded);
                        }
                    } else {
                        //
                        // The playlist could not be loaded, so let the sender know.
                        //
                        final Intent playlistNotLoaded = new Intent();
                        playlistNotLoaded.setAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason nothing was loaded, such as NOT_FOUND, STALE or
                        // ERROR_LOADING, or LOADING when the open failed or was cancelled without
                        // an exception.
                        playlistNotLoaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", playlistFileName);
                        sendBroadcast(playlistNotLoaded);
                    }
                }
                //
                // END     Action - Open and Read a Playlist    ========================================
                //
            } else if ("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.EXPAND".equals(action)) {
                //
                // BEGIN   Action - Expand a playlist     ========================================
                //
                setStatus(PlaylistStatus.EXPANDING);
                // Read once so the whole request works on one playlist even if setCurrentPlaylist
                // changes the field meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    // Kept so error broadcasts still carry the base id.
                    final String basePlaylistId = basePlaylist.getId();
                    Playlist expandedPlaylist = null;
                    // Each of the four ids defaults to 0, which is not a valid resource id, and
                    // getStringArray then throws Resources.NotFoundException. Senders must supply
                    // all four.
                    final int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                    // A missing file name passes this test, since "".equals(null) is false.
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(playlistFileName) && (intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                        needsSaving = true;
                    }
                    // Only a cancel seen before building starts skips the build. A later cancel is
                    // caught through expander.isCancelled() below.
                    if (cancelled) {
                        //
                        // BEGIN   Action - Cancel playlist expanding
                        //
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                        //
                        // END     Action - Cancel playlist expanding
                        //
                    } else {
                        if (basePlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // BEGIN   Instantiate a new Playlist Expander     ********************
                                expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
                                // END     Instantiate a new Playlist Expander     ********************
                                if (expander != null) {
                                    if (cancelled) {
                                        expander.cancel();
                                    }
                                    final String[] filesList = resources.getStringArray(filesResId);
                                    final String[] titlesList = resources.getStringArray(titlesResId);
                                    final String[] descriptionsList = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypesList = resources.getStringArray(trackTypesResId);
                                    // BEGIN   Expand playlist     ++++++++++++++++++++++++++++++++++++++++
                                    expandedPlaylist = expander.setDescription(basePlaylist.getDescription())
                                                                .setTracks(basePlaylist.getTracks())
                                                                .setCategory(basePlaylist.getCategory())
                                                                .setOptions(basePlaylist.getOptions())
                                                                .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                                                                .build();
                                    // END     Expand playlist     ++++++++++++++++++++++++++++++++++++++++
                                }
                            }
                        }
                    }
                    // Checked before the result, so a build cancelled midway reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && (expander.isCancelled())) {
                        //
                        // BEGIN   Action - Cancel playlist expanding
                        //
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                        //
                        // END     Action - Cancel playlist expanding
                        //
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            //
                            // New Playlist was built, so let the sender know.
                            //
                            final Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, as with LOAD, so receivers see the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            playlistExpanded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpanded);
                        }
                        if (needsSaving) {
                            // Moves the status on from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expandedPlaylist, playlistFileName);
                        }
                    } else {
                        //
                        // BEGIN   Action - Cancel expanding since it couldn't be loaded and/or expanded
                        //
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, basePlaylistId);
                    }
                    //
                    // END     Action - Cancel expanding since it couldn't be loaded and/or expanded
                    //
                } else {
                    //
                    // BEGIN   Action - Cancel expanding because no playlist was loaded previously
                    //
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Nothing was loaded or expanded before, so there is neither a file name nor
                    // an id to report.
                    broadcastError((String) null, (String) null);
                    //
                    // END     Action - Cancel expanding because no playlist was loaded previously
                    //
                }

                //
                // END     Action - Expand a playlist     ========================================
                //
            } else if ("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.SAVE".equals(action)) {
                //
                // BEGIN   Action - Save a playlist to a file    ========================================
                //
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever LOAD or EXPAND left last. A null playlist ends in ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String playlistFileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, playlistFileName);
                //
                // END     Action - Save a playlist to a file   ========================================
                //
            } else if ("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }

        }

    }



    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Runs on the main thread before the intent is queued, so a CANCEL reaches a request
        // already running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.CANCEL".equals(action)) {
                // Never reset in this class, so every later request on this instance sees it.
                cancelled = true;
                //
                // BEGIN   Action - Cancel file loading and expanding
                //
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                //
                // END     Action - Cancel file loading and expanding
                //
                if (expander != null) {
                    expander.cancel();
                }
                // Ends the service, so onDestroy follows.
                stopSelf();

            }
        }

        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
