/*
 * Runs playlist loading, expansion and saving as queued requests on a background worker, reporting
 * every outcome through broadcasts and a status name persisted in private preferences.
 * onStartCommand sees each request first on the main thread and acts on CANCEL at once;
 * onHandleIntent then handles LOAD, EXPAND or SAVE one at a time. The static current playlist
 * links the steps: LOAD and EXPAND replace it, while EXPAND and SAVE read it. The volatile fields
 * let a cancel from the main thread reach the PlaylistFile or PlaylistBuilder the worker is using.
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

public class Audio140754_PlaylistManager extends IntentService {

    /**
     * Set to true by onStartCommand on the main thread and read by the worker in onHandleIntent.
     * It is volatile so the worker sees the change without locking, and nothing shown resets it on
     * this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the PlaylistFile of the load or save in progress, so onStartCommand and onDestroy can
     * mark it CANCELLED from another thread.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Holds the builder of a running EXPAND, so a cancel can reach it during the build.
     */
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the last status passed to updateStatus, which the broadcasts send as their
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and can be read by callers through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audio140754_PlaylistManager() {
        super("Audio140754_PlaylistManager");
    }

    /**
     * Reads the status name that updateStatus writes, from the same preferences file and key.
     * Other components can poll progress this way without binding to the service. A missing key
     * gives UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.CYNEREN.SABAH.Audio140754.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()
                );
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * True from the start of a LOAD or EXPAND until its final status is written, because
     * updateStatus stores LOADING or EXPANDING first and replaces it when the request ends.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Covers a SAVE request and an EXPAND that may end with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, and chooses work by
     * the intent's action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, or 24 hours. A value of zero or less turns off the age
                // check in loadPlaylist.
                final long maxAge = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty name fails with ERROR_LOADING, and the error broadcast then
                // carries no filename.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked after the load returns, because CANCEL can arrive
                    // while it runs. It wins even over a playlist that was loaded.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastLoadedIntent = new Intent();
                            broadcastLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers calling getCurrentPlaylist
                            // get the new playlist. The status stays FRESH, as set by
                            // loadPlaylist.
                            currentPlaylist = playlist;
                            broadcastLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastLoadedIntent);
                        }
                    } else {
                        // The STATUS extra gives the reason: NOT_FOUND, STALE or ERROR_LOADING. It
                        // stays LOADING when PlaylistFile reports a failure without throwing.
                        Intent broadcastNotLoadedIntent = new Intent();
                        broadcastNotLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                        broadcastNotLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastNotLoadedIntent);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.EXPAND".equals(action)) {
                // Appends tracks from four string-array resources to the current playlist, and can
                // save the result.
                updateStatus(PlaylistStatus.EXPANDING);
                String saveLocation = null;
                boolean shouldSave = false;
                Resources resources = null;
                Playlist playlist = null;
                Playlist originalPlaylist = getCurrentPlaylist();
                String playlistId = null;
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.getId();
                    // Each id defaults to 0 when the extra is absent and is later passed to
                    // getStringArray.
                    int filesArrayId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionArrayId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesArrayId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveLocationString = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so shouldSave can be true with a null
                    // location. savePlaylist then ends in ERROR_SAVING after the expansion. An
                    // empty name leaves shouldSave false, so nothing is saved.
                    if (!"".equals(saveLocationString)) {
                        saveLocation = saveLocationString;
                        shouldSave = intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel that arrived before expansion started ends the request here, with
                    // the original playlist's id.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;
                    } else if (originalPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before building so onStartCommand
                            // can cancel it. The following check of cancelled catches a CANCEL
                            // that came in while the field was still null.
                            expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName());
                            if (cancelled) expander.cancel();
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesArrayId);
                                String[] titles = resources.getStringArray(titlesArrayId);
                                String[] descriptions = resources.getStringArray(descriptionArrayId);
                                String[] types = resources.getStringArray(typesArrayId);
                                // The builder copies the original's options, category, description
                                // and existing tracks, then appends the resource arrays.
                                // currentPlaylist is replaced only if the result survives the
                                // checks below.
                                playlist = expander.setOptions(originalPlaylist.getOptions())
                                        .setCategory(originalPlaylist.getCategory())
                                        .setDescription(originalPlaylist.getDescription())
                                        .setTracks(originalPlaylist.getTracks())
                                        .addTracks(fileNames, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                    // A cancel during the build wins over a built playlist. playlistId was
                    // captured earlier so this error broadcast can name the playlist.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastExpandedIntent = new Intent();
                            broadcastExpandedIntent.setAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, as in LOAD, so receivers see the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            broadcastExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastExpandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so the persisted status then
                        // moves on to SAVED or ERROR_SAVING.
                        if (shouldSave) {
                            savePlaylist(playlist, saveLocation);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // Saves whatever LOAD or EXPAND last stored; a null playlist or filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Checks its inputs, then writes the playlist through a PlaylistFile kept in fileStore.
     * onDestroy leaves that object alone while the status is SAVING, so a write in progress is not
     * cancelled.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore == null) return;
            try {
                // An IOException here skips the SAVED status and broadcast and reports
                // ERROR_SAVING instead.
                fileStore.save(this, fileName);
                updateStatus(PlaylistStatus.SAVED);

                // Broadcast that the playlist was saved.
                Intent broadcastSavedIntent = new Intent();
                broadcastSavedIntent.setAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastSavedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastSavedIntent);
            } catch (IOException iOException) {
                iOException.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Returns the playlist only when the file loads and is fresh enough; otherwise it returns null
     * and the status names the cause. The caller reads that status for the not-loaded broadcast.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The clock is read before loading, so age is measured from the request. For
                // example, with now 100000000 and a timestamp of 10000000, age is 90000000, which
                // exceeds 86400000, giving STALE and null.
                long pm = System.currentTimeMillis();
                fileStore.load(this, fileName);
                // A cancelled or failed load leaves the status unchanged.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long lastModified = fileStore.timestamp;
                    long age = pm - lastModified;
                    // A negative age, from a timestamp later than the clock, counts as stale
                    // unless maxAge is zero or less.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = fileStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iOException) {
                iOException.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Updates the field first and then the preferences. commit writes synchronously, so a
     * readStatus call made after this returns sees the new value.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.Audio140754.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status currently in the field, so callers set the error status with updateStatus
     * before calling this. Filename and id extras are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastExpandedIntent = new Intent();
        broadcastExpandedIntent.setAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.ERROR");
        broadcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastExpandedIntent);
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches work already running
     * on the worker. The intent still goes to super and later to onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A PlaylistFile is not cancelled while the status is SAVING, so a write in progress is
        // not cut short. A pending or running load or build is cancelled.
        if (status != PlaylistStatus.SAVING &&
                fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

}
