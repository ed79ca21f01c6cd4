package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * IntentService that runs playlist file operations on a worker thread:
 * • load an existing playlist from the internal file system
 * • save a playlist to the file system
 * • build a new long playlist based on an existing short playlist
 * Progress is reported through broadcasts and a status kept in shared preferences.
 */
public class Audio140664_PlaylistManager extends IntentService {
    /**
     * The volatile fields are written by onStartCommand() on the main thread and read by
     * onHandleIntent() on the worker thread, so a cancel request is seen by the running request.
     */
    private volatile PlaylistFile fileIo;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This is static so it outlives the service instance. LOAD and EXPAND replace it, and SAVE
     * writes whatever it holds, including a playlist passed to setPlaylist().
     */
    private static Playlist playlist;   // Playlist shared with other classes
    static Playlist getPlaylist () {
        return playlist;
    }
    static void setPlaylist (Playlist p) {
        playlist = p;
    }

    public Audio140664_PlaylistManager() {super("Audio140664_PlaylistManager");}

    /*------*
     | save |
     *------*/
    private void savePlaylist (Playlist p, String filename) {
        // A null playlist, a null file name or an empty file name falls through to ERROR_SAVING
        // and an error broadcast.
        if (p == null || filename == null || "".equals(filename)) {
            // Nothing to save: reported as a saving error below
        } else {
            // SAVING is written before the write so that isSavingOrExpanding() reports true while
            // the file is being written.
            setStatus(PlaylistStatus.SAVING);   // Sets the status in shared preferences
            try {
                fileIo = new PlaylistFile(p);   // Save the playlist to internal file
                if (fileIo == null) {return;}
                fileIo.save(this, filename);
                setStatus(PlaylistStatus.SAVED);    // Sets the status in shared preferences

                /*---------------------------*
                 | Notify that playlist saved |
                *----------------------------*/
                Intent saved = new Intent();
                saved.setAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(saved);

                // Returning here skips the error path, which is reached only on a rejected
                // argument or an IOException.
                return;
            }  catch (IOException e) { e.printStackTrace(); }
        }
        // The status must be set before broadcastError(), because broadcastError() copies the
        // current status field into the STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*--------*
     * Status *
     *--------*/

    // Write the status of the ongoing activity into shared preferences as the activity runs.
    private void setStatus(PlaylistStatus status) {
        // The field is updated first because the broadcasts read the field, not the preferences.
        this.status = status;

        // Mode 0 is MODE_PRIVATE. The file name must match the one in readStatus().
        SharedPreferences p = getSharedPreferences("com.CYNEREN.SABAH.Audio140664.PlaylistManager", 0);
        if (p != null) {
            SharedPreferences.Editor pEditor = p.edit();
            if (pEditor != null) {
                pEditor.putString("STATUS", status.name());
                // commit() writes synchronously, so the status is stored before the next step runs
                // or the next broadcast is sent.
                pEditor.commit();
            }
        }
    }

    // Read status from shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) { // e.g. Context/IntentService
        // This returns UNKNOWN when no status has been written yet. A stored value that is not a
        // PlaylistStatus constant makes valueOf() throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p = contextWrapper.getSharedPreferences("com.CYNEREN.SABAH.Audio140664.PlaylistManager", 0);
        if (p != null && p.contains("STATUS")) {
            status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /*-------*
     | is... |
     *-------*/
    static boolean isExpanding (ContextWrapper contextWrapper) {
        // These helpers read the stored status, not the live field, so they work from any context
        // of the app and still give the last status after the service has stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override public void onCreate() { super.onCreate(); }
    @Override public void onDestroy () {
        // An in-progress save is left to finish. Reads and the builder are cancelled.
        if (status != PlaylistStatus.SAVING && fileIo != null && (fileIo.isPending() || fileIo.isRunning())) {fileIo.state = TaskState.CANCELLED;}
        if (expander != null && (expander.isPending() || expander.isRunning())) {expander.cancel();}
        super.onDestroy();
    }

    /*-------------------*
     | Activity starter |
     >------------------*
     *
     * Invoked on the worker thread, one request at a time. Handles the load, expand and save
     * actions; a cancel request is handled in onStartCommand(), which calls stopSelf().
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {return;}
        // Get the intent action
        String action = intent.getAction();

        /*-----------------*
         | Load playlist  |
         *----------------*/
        if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is written first so that isLoadingOrExpanding() is true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);  // Sets the status in shared preferences

            // Get the playlist file name
            String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");

            // Get the max age of the playlist in millisecs.
            long maxAgeMillisecs = intent.getLongExtra(
                    "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L // 24 hours
            );

            // No file name ?
            if (filename == null || "".equals(filename)) { // Assume "" == null
                // An empty file name is treated the same as a missing one.
                setStatus(PlaylistStatus.ERROR_LOADING); // Sets the status in shared preferences
                broadcastError(filename, null);

            } else {
                // Load existing playlist from internal storage
                Playlist p = loadPlaylist(filename, maxAgeMillisecs);

                // Cancelled ?
                if (this.cancelled ||
                        (this.fileIo != null && this.fileIo.isCancelled()) ||
                        (this.expander != null && this.expander.isCancelled())
                        ) {
                    // Cancellation is checked after loading, so it overrides the status written by
                    // loadPlaylist(). A playlist that was read is then discarded.
                    setStatus(PlaylistStatus.CANCELLED_LOADING); // Sets the status in shared preferences
                    broadcastError(filename, null);


                } else if (p != null) {
                    if (p != null) {
                        Intent loaded = new Intent();
                        loaded.setAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is published before the broadcast so that receivers
                        // calling getPlaylist() see the new one.
                        playlist = p;
                        loaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loaded);
                    }

                } else {
                    // Notify that no playlist could be loaded, with the reason in the status
                    Intent notloaded = new Intent();
                    notloaded.setAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notloaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is whatever loadPlaylist() left. It is NOT_FOUND, STALE or
                    // ERROR_LOADING, or LOADING if the header read failed without an exception, or
                    // FRESH if readPlaylist() returned null.
                    notloaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                    notloaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(notloaded);
                }
            }


        } else if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.EXPAND".equals(action)) {

            /*-------------------------*
             | Expand playlist file   |
             *------------------------*/
            setStatus(PlaylistStatus.EXPANDING);    // Sets the status in shared preferences

            // The shared playlist is expanded. If it is null, the result is ERROR_EXPANDING with
            // no playlist id.
            Playlist p = this.playlist; // Playlist to expand
            if (p != null) {
                // The id is captured before building so that cancel and error broadcasts carry the
                // short playlist's id.
                String oldId = p.getId();

                // Get the resource IDs of the <string-array> resources holding the file names,
                // track titles, descriptions and track types.
                int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                // A missing extra gives resource ID 0, and getStringArray() throws
                // Resources.NotFoundException for an ID that does not exist.
                int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // An empty name disables saving. A null name passes this test, but savePlaylist()
                // then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                        "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // New long playlist
                Playlist longPlaylist = null;

                // Cancel
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, p.getId());
                    return;

                } else if (p != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder keeps the short playlist's id and name. Its options,
                        // play order, tracks and repeat mode are copied so that the ordering
                        // settings carry over.
                        expander = new PlaylistBuilder(p.getId(), p.getName());
                        if (expander != null) {
                            if (this.cancelled) expander.cancel();

                            // Get track file names, titles, descriptions and track types from the resources
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            // Build the expanded playlist
                            longPlaylist = expander.setOptions(p.getOptions()).setPlayOrder(p.getPlayOrder()).setTracks(p.getTracks())
                                    .setRepeatMode(p.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancelled ?
                if (this.expander != null && this.expander.isCancelled()) {
                    // A cancel seen by the builder wins over a built result, and that result is
                    // dropped.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, oldId);

                } else if (longPlaylist != null) {
                    // When saveAfterExpanding is set, the status moves on to SAVING and then SAVED
                    // or ERROR_SAVING, so EXPANDED is only briefly visible.
                    setStatus(PlaylistStatus.EXPANDED); // Sets the status in shared preferences

                    if (longPlaylist != null) {
                        // Notify that the playlist has been expanded
                        Intent expanded = new Intent();
                        expanded.setAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast so that receivers
                        // read the long playlist.
                        playlist = longPlaylist;
                        expanded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", longPlaylist.getId());
                        sendBroadcast(expanded);
                    }

                    // Save
                    if (saveAfterExpanding) {savePlaylist (longPlaylist, filename);}

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, oldId);

                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, (String) null);
            }
        }

        /*---------------------------------*
         | Save existing playlist to file  |
        *---------------------------------*/
        else if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.SAVE".equals(action)) {

            setStatus(PlaylistStatus.SAVING);   // Sets status in shared preferences

            // Save whatever playlist is available
            Playlist p = getPlaylist();
            // This saves whatever the shared playlist currently holds.
            String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
            savePlaylist (p, filename);

        } else if ("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.CANCEL".equals(action)) {
            // Handled in onStartCommand()
        }
    }

    /**
     * This runs on the main thread as each intent arrives, so a cancel acts while the worker is
     * still busy with an earlier request.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        // Check if the client has sent a cancellation intent while the service is running
        //  on a separate thread
        if (intent != null && "com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // Request the background thread to stop
            cancelled = true;

            // Request the file reader/writer to stop reading/writing from/to the file system
            if (fileIo != null) fileIo.state = TaskState.CANCELLED;

            // Request the builder to stop expanding the playlist
            if (expander != null) expander.cancel();

            // stopSelf() must be called explicitly if a cancel intent has been received
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent() ignores it. stopSelf() without
        // an id stops the service even if other requests are queued.
        return super.onStartCommand(intent, flags, startId);
    }

    /*----------------------------*
     | Load existing playlist     |
     >---------------------------*
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist p = null;

        // A new reader is stored in the field for each load so that a cancel from onStartCommand()
        // reaches the current one.
        fileIo = new PlaylistFile();
        if (fileIo != null) {
            try {
                // "now" is taken before the header read, so the read time is not counted in the
                // age.
                long now = System.currentTimeMillis();
                fileIo.load(this, filename);
                if (!fileIo.isCancelled() && !fileIo.isFailed()) {
                    long ageMillisecs = now - fileIo.timestamp;
                    // A maxAge of 0 or less disables the check. A negative age, meaning a
                    // timestamp after now, counts as stale. For example, with a max of 86400000
                    // (24 h), a file written 90000000 ms ago is STALE and p stays null.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        p = fileIo.getPlaylist(this);
                        // FRESH is set even when readPlaylist() returns null.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /*---------------*
     | broadcast... |
     *--------------*/

    private void broadcastError (String filename, String id) {
        Intent error = new Intent();
        error.setAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends the status field as it is at call time, so callers set the status before
        // calling.
        error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        if (id != null) error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(error);
    }
}
