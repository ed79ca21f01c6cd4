/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, chosen
 * by the intent's action. Each job records progress through setStatus, which keeps the value in a
 * field and in private preferences, so the static getStatus and the is-checks can read it from any
 * Context without a service instance. Results and failures go out as broadcasts carrying the
 * filename or playlist ID. The working playlist lives in a static field, so EXPAND and SAVE act on
 * whatever the last LOAD, EXPAND or setCurrentPlaylist left there. CANCEL is handled in
 * onStartCommand on the main thread, by setting volatile state that the worker checks after
 * loading and around building.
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
 * The volatile fields below are shared between two threads: onStartCommand and onDestroy run on
 * the main thread, while onHandleIntent runs on the single worker thread, which takes queued
 * intents in arrival order.
 */
public class Audio140658_PlaylistManager extends IntentService {

    // ============================================================================================
    // STATIC MEMBERS
    // ============================================================================================

    private static Playlist currentPlaylist;

    // ============================================================================================
    // MEMBERS
    // ============================================================================================

    private volatile PlaylistFile storage;
    /**
     * Builder from the latest EXPAND, kept in a field so a cancel can reach it while it builds,
     * and so a later LOAD on this instance still sees that it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Assigned only by a CANCEL in onStartCommand and not cleared afterwards, so once true, a
     * later LOAD, or an EXPAND with a current playlist, on this same instance is reported as
     * cancelled.
     */
    private volatile boolean cancelled;

    // Status is also stored in preferences by setStatus
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================

    public Audio140658_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Audio140658_PlaylistManager");
    }

    // ============================================================================================
    // ACCESSORS
    // ============================================================================================

    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives any one service instance while the process lives; null
        // until a LOAD, EXPAND or setCurrentPlaylist sets it.
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file.
     *
     * @param filename    Name of file to load playlist from
     * @param maxAge      Maximum age that a file can be in milliseconds for loading. If the file is
     *                    older, the file should be considered dirty and not usable.
     * @return playlist   The playlist that was loaded, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless the file loads, is neither cancelled nor failed, and passes the age
        // check.
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The clock is read before load, so the time spent loading does not count toward
                // the file's age.
                long timeNowMillis = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled or failed load leaves the status as the caller set it, LOADING, and
                // returns null.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Age runs from the timestamp the file records. For example, with the default
                    // maxAge of 86,400,000 ms and a timestamp 90,000,000 ms before now, age
                    // exceeds maxAge and the result is STALE with no playlist.
                    long age = timeNowMillis - storage.timestamp;
                    // A maxAge of zero or less turns the check off; a negative age means the
                    // stored timestamp is later than now, which is also treated as stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                // Caught before IOException because FileNotFoundException is its subclass, so a
                // missing file is reported as NOT_FOUND rather than as a loading error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that setStatus last stored, so callers get it without a running service;
     * UNKNOWN when nothing has been stored yet. valueOf throws if the stored text is not a
     * PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper parent) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Load status from preferences
        SharedPreferences sp =
                parent.getSharedPreferences("com.CYNEREN.SABAH.Audio140658.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String s = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(s);
        }

        return status;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file.
     *
     * @param playlist    Reference to playlist to save
     * @param filename    Name of file to save playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, falls through to the ERROR_SAVING path
        // below without touching storage.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the storage field, so onDestroy and a CANCEL now see this save's task
            // instead of an earlier load's.
            storage = new PlaylistFile(playlist);
            if (storage == null) { return; }

            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast message to interested receivers
                Intent intent = new Intent();
                intent.setAction("com.CYNEREN.SABAH.Audio140658.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // Returning here skips the error status and broadcast below, which are reached
                // only on bad arguments or an IOException.
                return;
            }
            catch (IOException ioe) { ioe.printStackTrace(); }
        }

        // The status is set before broadcastError because the error intent carries the current
        // status name.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // ============================================================================================
    // METHODS : Private
    // ============================================================================================

    /**
     * Set the current playlist status (and store in preferences)
     *
     * @param status New status
     */
    private void setStatus(PlaylistStatus status) {
        // The field serves onDestroy and onHandleIntent within this instance; the preference copy
        // serves the static getStatus readers.
        this.status = status;

        // Store status to preferences
        SharedPreferences sp =
                this.getSharedPreferences("com.CYNEREN.SABAH.Audio140658.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the stored status is in place before this thread
                // sends any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the status held in the field, so callers set the status
     * first; filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.Audio140658.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    // ============================================================================================
    // METHODS : Static
    // ============================================================================================

    static boolean isExpanding(ContextWrapper parent) {
        // These checks read the stored status rather than the field, so they work from any Context
        // of the app, even when no service instance exists.
        PlaylistStatus status = getStatus(parent);
        return ( status == PlaylistStatus.EXPANDING );
    }

    static boolean isLoadingOrExpanding(ContextWrapper parent) {
        PlaylistStatus status = getStatus(parent);
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper parent) {
        PlaylistStatus status = getStatus(parent);
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    // ============================================================================================
    // METHODS : Android
    // ============================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks the storage task cancelled unless the status is SAVING, so a save's task is left
     * unmarked, and cancels an expander that is still running or pending.
     */
    @Override
    public void onDestroy() {

        // Cancel any pending or in-progress playlist operations
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles actions sent to the Service through Intents.
     *
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Check intent exists and process it
        if (intent != null) {
            final String action = intent.getAction();

            /**
             * LOAD PLAYLIST
             */

            if ("com.CYNEREN.SABAH.Audio140658.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the extras are read, so status queries see the load as
                // busy at once.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // Falls back to 86,400,000 ms, 24 hours, when the extra is absent.
                long maxAge =
                        intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading: the cancel flag, a load task marked cancelled, or an
                    // expander cancelled during an earlier EXPAND each turn the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    if (cancelled || (storage != null && storage.isCancelled())
                                  || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if (playlist != null) {

                        if (playlist != null) {
                            // Broadcast message to interested receivers
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140658.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the new one; the status stays FRESH
                            // as loadPlaylist left it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                    else {
                        // Reached when no playlist came back; the STATUS extra tells why, such as
                        // STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the load failed without
                        // throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }

                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            /**
             * EXPAND INCOMPLETE CURRENT PLAYLIST
             */

            else if ("com.CYNEREN.SABAH.Audio140658.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the static playlist; the ID is captured now so error broadcasts still
                // name it after the local variable is set to null.
                Playlist playlist = currentPlaylist;
                String playlistId = (playlist != null) ? playlist.getId() : null;
                String filename = null;
                boolean autoSave = false;

                if (playlist != null) {
                    // Each resource ID extra falls back to 0 when missing.
                    int filesResId =
                            intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                            intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                            intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId =
                            intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename =
                            intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, but savePlaylist later rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        autoSave = intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel seen before building is reported here, and the status check further
                    // down keeps it from being reported a second time.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    else if (playlist != null) {
                        // Get resources for populating the playlist
                        Resources resources = getResources();
                        if (resources != null) {
                            // Create a playlist builder to store the expanded playlist info
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // A cancel that arrived between the check above and this point
                                // marks the builder, so the isCancelled branch below reports it
                                // once building ends.
                                if (cancelled) {
                                    expander.cancel();
                                }
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);

                                // The rebuilt playlist keeps the current category, description,
                                // options and tracks, then gets tracks built from the four
                                // resource arrays appended.
                                playlist =
                                        expander.setCategory(playlist.getCategory())
                                                .setDescription(playlist.getDescription())
                                                .setOptions(playlist.getOptions())
                                                .setTracks(playlist.getTracks())
                                                .addTracks(files, titles, descriptions, types)
                                                .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    }

                    else if (expander != null && expander.isCancelled()) {
                        // Covers a cancel that reached the builder while building, whether from
                        // onStartCommand or from the check above.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError( null, playlistId);
                    }

                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast message to interested receivers
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with LOAD, the static playlist is replaced before the broadcast
                            // that announces it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs after the EXPANDED broadcast, so the stored status moves on
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (autoSave) { savePlaylist(playlist, filename); }
                    }

                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError( null, playlistId);
                    }
                }

                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError( null, null);
                }
            }

            /**
             * SAVE CURRENT PLAYLIST
             */

            else if ("com.CYNEREN.SABAH.Audio140658.PlaylistManager.action.SAVE".equals(action)) {
                // With no current playlist, or a missing or empty filename, savePlaylist ends this
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                             intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
            }

            /**
             * CANCEL PLAYLIST MANAGER OPERATIONS
             */

            else if ("com.CYNEREN.SABAH.Audio140658.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, ahead of the worker queue, so a CANCEL takes
     * effect while an earlier intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle cancel requests immediately, before the intent is queued
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140658.PlaylistManager.action.CANCEL".equals(action)) {
                // These writes go to volatile fields so the worker thread sees them at its next
                // check.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy.
                this.stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on to IntentService as usual; the CANCEL
        // branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
