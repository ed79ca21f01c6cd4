/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the work by the intent action, and reports each outcome as a broadcast that carries the
 * filename or playlist id. The playlist being worked on lives in a static field shared with
 * callers: a load fills it, an expand reads it and replaces it with a playlist rebuilt from it
 * plus entries from string-array resources, and a save writes it to a file. Each step records its
 * progress both in a field and in a private preferences file, so other code can poll the status
 * through the static query methods without holding the service. A cancel request is acted on as it
 * arrives, not when its turn in the queue comes, by flagging the running file task or builder.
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

public class Audio140648_PlaylistManager extends IntentService {
    /**
     * Name of the preferences file that holds the last status; readStatus and setStatus both open
     * it, so they must agree on this name.
     */
    public static final String PREFS_FILE =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    public static final String ACTION_LOAD =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.CANCEL";

    public static final String ACTION_PLAYLIST_LOADED =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            "com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
            "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum age of a saved playlist: one day
    public static final long BACKSTAGE_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance and by callers. A LOAD or a setCurrentPlaylist call must have
     * filled it before EXPAND or SAVE can succeed; otherwise they end in ERROR_EXPANDING or
     * ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
     * while onHandleIntent runs on the worker thread. fileTask is the load or save in progress and
     * is replaced on each call.
     */
    private volatile PlaylistFile fileTask;
    private volatile PlaylistBuilder expander;
    /**
     * Set by a cancel request and never cleared, so any later load or expand handled by this same
     * instance is also reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last value passed to setStatus; it is also the status placed in error and not-loaded
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio140648_PlaylistManager() {
        super("Audio140648_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted value rather than the field, so they work from any context
     * without a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status ==
                PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status ==
                PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise valueOf turns the stored enum
     * name written by setStatus back into its constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String statusStr = prefs.getString(PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued for
     * onHandleIntent, so a cancel can reach a load or expand that is already running instead of
     * waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null ? intent.getAction() : null);

        // Marks the current file task and builder as cancelled and stops the service; the cancel
        // intent is still passed to super below, and onHandleIntent ignores it when its turn
        // comes.
        if (intent != null && Audio140648_PlaylistManager.ACTION_CANCEL.equals(action)) {
            this.cancelled = true;

            if (fileTask != null) {
                fileTask.state = TaskState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so a playlist being written is not cut off; a pending
        // or running load is marked cancelled, and so is an unfinished expand.
        if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask
                .isPending() || fileTask.isRunning())) {
            fileTask.state = TaskState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() ||
                this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename = null;

            // LOAD needs a non-empty filename; without one the request ends as ERROR_LOADING and
            // no file is touched.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);

                // A missing max-age extra falls back to one day; a value of zero or less turns the
                // age check off in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, BACKSTAGE_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename,
                            maxAgeMillisecs);

                    // Cancellation takes priority over a result: even a playlist that did load is
                    // dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (fileTask != null && fileTask.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_PLAYLIST_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            Audio140648_PlaylistManager.setCurrentPlaylist(playlist);

                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(resultIntent);
                        }
                    }
                    else {
                        // No playlist and no cancel: loadPlaylist left a reason such as STALE or
                        // NOT_FOUND in status, and that name goes into the not-loaded broadcast so
                        // the receiver can tell why.
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(resultIntent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on whatever getCurrentPlaylist holds at this moment; the id is kept
                // separately so the error broadcasts further down can still name it.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist playlist = Audio140648_PlaylistManager.getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.getId();

                    // Each id must name a string-array resource, and a missing extra defaults to
                    // 0. The four arrays are handed together to addTracks.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0x0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0x0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename also passes this test, so the flag is read anyway;
                    // savePlaylist then ends with ERROR_SAVING because the name is missing.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel seen here sets CANCELLED_EXPANDING and broadcasts at once; the
                    // status check further down then skips the other outcomes so the error is not
                    // sent twice.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            this.expander = new PlaylistBuilder(playlist.getId(),
                                    playlist.getName());

                            if (this.expander != null) {
                                // Covers a cancel that arrived after the check above but before
                                // the builder was assigned, when onStartCommand had no builder to
                                // cancel; the result is then reported as cancelled below.
                                if (cancelled) {
                                    this.expander.cancel();
                                }
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes = res.getStringArray(
                                        trackTypesResId);

                                // The builder takes its description, options, category and tracks
                                // from the current playlist, then adds the resource arrays through
                                // addTracks before building.
                                expandedPlaylist = this.expander.setDescription(playlist.getDescription())
                                        .setOptions(playlist.getOptions()).setCategory(playlist.getCategory())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building
                    }
                    else if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            Audio140648_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(resultIntent);
                        }

                        // The optional save runs on the same worker thread after the expanded
                        // broadcast and sends its own saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // A null result with no cancel, for example when getResources returned
                        // null, is reported as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; with no current playlist or no
                // filename the save ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio140648_PlaylistManager.getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns the loaded playlist only when it is fresh enough, otherwise null with the reason
     * left in status. The clock is read before the load, so age is measured from the start of the
     * request: a file stamped 3 hours earlier has an age of 10,800,000 ms, within the default
     * 86,400,000, and is FRESH, while one stamped 2 days earlier is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        fileTask = new PlaylistFile();

        if (fileTask != null) {
            try {
                long now = System.currentTimeMillis();
                fileTask.load(this, filename);

                // A cancelled or failed load returns null without setting a status, so status
                // stays LOADING unless the caller detects the cancel.
                if (fileTask.isCancelled() || fileTask.isFailed()) {
                    // Do nothing
                }
                else {
                    long age = now - fileTask.timestamp;

                    // A timestamp later than now gives a negative age, which counts as STALE
                    // unless the age check is turned off.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <=
                            maxAgeMillisecs)) {
                        playlist = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is reported as NOT_FOUND rather than as a general load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a new file task. A null playlist, a null or empty filename, or
     * an IOException all fall through to ERROR_SAVING and an error broadcast; only success returns
     * early, with SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileTask = new PlaylistFile(playlist);

            if (fileTask != null) {
                try {
                    fileTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(ACTION_PLAYLIST_SAVED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(resultIntent);
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates both the field and the preferences file; commit() writes synchronously, so once this
     * returns, readStatus called elsewhere sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the error status first; the
     * filename and playlist id are added only when they are given.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(ACTION_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            resultIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(resultIntent);
    }
}
