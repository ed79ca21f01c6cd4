/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and checks its age, EXPAND appends string-array resources to the current playlist
 * through a PlaylistBuilder, and SAVE writes the current playlist to a file. A loaded or expanded
 * result goes into a static field that other code reads through getCurrentPlaylist, and each
 * outcome is announced by a broadcast carrying the filename or playlist ID. Every status change
 * goes through setStatus, which also writes the status name to shared preferences so the static
 * helpers can read it from any context. A CANCEL intent is caught in onStartCommand on the main
 * thread, and the flags it sets are checked by the worker around loading and expanding.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 * Service for managing a playlist.
 * Combines the file system low-level PlaylistFile with PlaylistBuilder.
 * Provides background tasks for loading, expanding and saving a playlist.
 *
 */

public class Audio140757_PlaylistManager extends IntentService {

    // current playlist
    private static Playlist currentPlaylist;

    /**
     * Volatile because onDestroy reads it on the main thread while a job may be changing it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save; onStartCommand and onDestroy may mark it CANCELLED from the
     * main thread while it runs.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Kept after an EXPAND job ends, so a later LOAD's cancel check also looks at this builder.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent in onStartCommand; no code here sets it back to false, so while this
     * instance lives, later LOAD and EXPAND jobs end as cancelled.
     */
    private volatile boolean cancelled;

    public Audio140757_PlaylistManager() {
        // The name is passed to IntentService, which uses it to label the worker thread that runs
        // onHandleIntent.
        super("Audio140757_PlaylistManager");
    }

    /**
     * Static, so every instance and other classes in the package share one playlist; null until a
     * LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // background task for LOAD method
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless the file loads without cancel or failure and is young enough; on null
        // paths the status tells STALE, NOT_FOUND or ERROR_LOADING apart, or stays LOADING if the
        // task was cancelled or failed without an exception.
        Playlist playlist = null;
        // Stored in the field before loading, so a CANCEL arriving on the main thread can mark
        // this task while load runs.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the load, so a slow read does not add to the file's measured age.
                long timeNow = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Age in milliseconds from the file's stored timestamp; with the default max
                    // age of 86400000 (one day), a file written 90000000 ms ago is older than
                    // maxAge and reported STALE.
                    long age = timeNow - playlistFile.timestamp;
                    // A negative age means the timestamp is later than now and also counts as
                    // stale; a maxAge of zero or less turns the check off, so a file of any age is
                    // accepted.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // shared preferences is used to make status available to this and other services
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is private mode; the preferences name must match the one setStatus writes, or
        // readers only ever see UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.SABAH.Audio140757.PlaylistManager", 0);
        // Without a stored key the result stays UNKNOWN; a stored name is turned back into the
        // enum by valueOf.
        if (prefs != null && prefs.contains("STATUS")) {
            String stage = prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(stage);
        }

        return status;
    }

    /**
     * Replaces the playlist for all readers; LOAD and EXPAND call it before their success
     * broadcast, so receivers find the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // background task for SAVE method
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Stored in the field while saving; onDestroy leaves this task running because status
            // is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) return;
            try {
                // Only a normal return from save leads to SAVED and the broadcast; an IOException
                // drops to the error path below.
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // signal that the playlist has been saved
                Intent intent = new Intent();
                intent.setAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Keeps the success path from reaching the ERROR_SAVING lines that follow.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached when the inputs are invalid or save threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the status both to the field, for this instance, and to shared preferences, so static
     * helpers and other components can read it without a reference to the service.
     */
    private void setStatus(PlaylistStatus status) {

        // set member
        this.status = status;

        // write to shared preferences
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.Audio140757.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * Receivers learn which stage failed or was cancelled from the status name; filename and
     * playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        // signal that there was an error with the playlist
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field at send time, so callers set the failure status before calling.
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads shared preferences rather than the field, so any ContextWrapper can ask without
     * holding the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here as well, since an expand can end with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs when the service stops, for example after stopSelf on CANCEL, and cancels a pending or
     * running load task and builder.
     */
    @Override
    public void onDestroy() {
        // a running save is left to finish
        if (status != PlaylistStatus.SAVING
                && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the action string; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.LOAD".equals(action)) {

                // Written before the filename check, so even a bad request passes through LOADING
                // to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist;

                // get parameters from intent
                String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // The default 86400000 ms is one day; passing 0 or a negative value disables the
                // age check in loadPlaylist.
                long maxAgeInMilliseconds = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A missing or empty filename fails at once without touching the file system.
                if (filename == null || "".equals(filename)) {
                    // error
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist replaces the playlistFile field, so the cancel check below reads
                // the task just used.
                playlist = loadPlaylist(filename, maxAgeInMilliseconds);

                // did we get a cancelled flag while loading playlistFile?
                if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
                        && (expander == null || !expander.isCancelled())) {

                    // A null result covers STALE, NOT_FOUND and ERROR_LOADING; the NOT_LOADED
                    // broadcast carries the status so receivers can tell them apart.
                    if (playlist != null) {
                        if (playlist != null) {
                            // signal that the playlistFile has been loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // store it in static member
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                            // Sent after setCurrentPlaylist, so a receiver calling
                            // getCurrentPlaylist gets the loaded playlist.
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // signal that the playlist could not be loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // was cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // A cancelled load discards what was read, so the shared playlist keeps its
                    // earlier value.
                    broadcastError(filename, null);
                }

            } else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.EXPAND".equals(action)) {

                // over-write status
                setStatus(PlaylistStatus.EXPANDING);

                // for expanding and saving
                Playlist playlist = null;

                // get parameters from intent
                Playlist current = getCurrentPlaylist();
                String playlistID;
                // EXPAND works on the shared playlist, so a LOAD or setCurrentPlaylist must come
                // first; without one it ends as ERROR_EXPANDING with no ID.
                if (current != null) {
                    playlistID = current.getId();
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Each extra names a string-array resource; getStringArray throws
                // Resources.NotFoundException for an id it cannot find, such as the default 0.
                int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String playlistFilenameFromIntent = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                boolean savePlaylistAfterExpanding = false;
                // Saving needs the boolean extra and a filename that is not empty; a null filename
                // passes this test and is rejected later in savePlaylist.
                if (!"".equals(playlistFilenameFromIntent) &&
                        intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    savePlaylistAfterExpanding = true;
                }

                // did we get a cancelled flag before expanding playlistFile?
                if (cancelled) {
                    // A CANCEL already received ends the job before any resources are read.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.getId());
                    return;
                } else if (current != null) {

                    // execute
                    Resources r = getResources();
                    if (r != null) {
                        // The builder starts from the current playlist's ID and name, takes its
                        // tracks, category, description and options, then gets the resource arrays
                        // through addTracks.
                        expander = new PlaylistBuilder(current.getId(), current.getName());
                        // Stored in the field first so a CANCEL can reach it; the flag is checked
                        // again to catch a cancel that arrived after the earlier check.
                        if (cancelled) expander.cancel();
                        if (expander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] types = r.getStringArray(typesResId);
                            playlist = expander.setTracks(current.getTracks())
                                    .setCategory(current.getCategory())
                                    .setDescription(current.getDescription())
                                    .setOptions(current.getOptions())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                    }
                }

                // did we get a cancelled flag while expanding?
                if (expander != null && expander.isCancelled()) {
                    // A builder cancelled during build wins over any result, so the shared
                    // playlist is not replaced.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (playlist != null) {
                    // EXPANDED is written before the broadcast; a following save moves status on
                    // to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        // signal that the playlist has been expanded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // store it in static member
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    if (savePlaylistAfterExpanding) {
                        // Runs on the same worker thread right after the expand, using the
                        // expanded playlist directly.
                        savePlaylist(playlist, playlistFilenameFromIntent);
                    }
                } else {
                    // Reached when getResources or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }

            } else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.SAVE".equals(action)) {

                // set status
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist or filename, savePlaylist ends in ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));

            } else if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.CANCEL".equals(action)) {

                // do nothing. cancel flag already set in onStartCommand (which runs before onHandleIntent).
                // onHandleIntent will check again for cancel after playlist load and after expanding.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
     * CANCEL takes effect while an earlier job is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
