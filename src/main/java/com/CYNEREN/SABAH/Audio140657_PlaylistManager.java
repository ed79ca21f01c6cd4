package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio140657_PlaylistManager extends IntentService {

    /**
     * the playlist last loaded, expanded or set
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read from the main thread in onStartCommand and onDestroy.
     * Being volatile lets a cancel made there reach the running task.
     */
    private volatile PlaylistFile playlistStorage;
    private volatile PlaylistBuilder playlistExpander;
    private volatile boolean cancelled;

    /*
     * status of the latest load, expand or save; it is also stored in the shared preferences
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * loads a {@link PlaylistFile} from app's private file, with {@linkplain #status} set accordingly
     *
     * @param filename      the Android-app's private file containing the playlist
     * @param maxAgeInMilli the maximum age before {@code filename} expires;
     *                      the {@code filename} is not loaded if ...
     *                      <pre>
     *                      (1) an I/O error occurs during loading
     *                      (2) {@code maxAgeInMilli > 0} and the file's age exceeds {@code maxAgeInMilli}
     *                      </pre>
     */

    private Playlist loadPlaylist(String filename, long maxAgeInMilli) {
        Playlist tempPlaylist = null;
        // Each load replaces playlistStorage, so a later cancel reaches only the most recent load
        // or save.
        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {
            // FileNotFoundException is a subclass of IOException and is caught first, so a missing
            // file reports NOT_FOUND rather than ERROR_LOADING.
            try {
                // The age is measured from the start of the load, not its end.
                final long now = System.currentTimeMillis();
                playlistStorage.load(Audio140657_PlaylistManager.this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    final long age = now - playlistStorage.timestamp;
                    // age<0 should not happen
                    if (maxAgeInMilli > 0) {
                        // A maxAgeInMilli of zero or less turns expiry off. A timestamp later than
                        // now also counts as stale. With 86400000 (24 h), a file stamped 90000000
                        // ms ago is stale and one stamped 3600000 ms ago is fresh.
                        if (age < 0 || age > maxAgeInMilli) {
                            // this is a scenario where the file is returned as NULL
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    tempPlaylist = playlistStorage.getPlaylist(Audio140657_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (java.io.FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when the file is stale, missing or unreadable, or when the load was cancelled or
        // failed without an exception. In those last cases the status is left as the caller set
        // it.
        return tempPlaylist;
    }

    /**
     * returns the current status of this service
     *
     * @param activity the context passed to {@link ContextWrapper#getSharedPreferences(String, int)}
     */
    static PlaylistStatus getStatus(ContextWrapper activity) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // retrieve status info from previous run (if any)
        SharedPreferences preferences = activity.getSharedPreferences("com.CYNEREN.SABAH.Audio140657.PlaylistManager", Context.MODE_PRIVATE);
        // Without a stored STATUS the result is UNKNOWN.
        if (null != preferences && preferences.contains("STATUS")) {
            // This is the last status any instance of this class committed, possibly in an earlier
            // run. A stored name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * sets the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // currentPlaylist is static, so this replaces the playlist seen by every instance of this
        // class until the next load or expand.
        currentPlaylist = playlist;
    }

    /**
     * saves the given playlist to app's private file
     *
     * @param playlist the playlist to save
     * @param filename the app's private file to write
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, is refused with ERROR_SAVING and an error
        // broadcast, and nothing is written.
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(playlist);
            if (null == playlistStorage) {
                // this case "should not happen"
                return;
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        try {
            // PLAYLIST_SAVED is sent only when save returns without an IOException.
            playlistStorage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            final Intent savedIntent = new Intent();
            savedIntent.setAction("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_SAVED");
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // the filename for saving the playlist file
            savedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
            // send a broadcast for whatever may be listening
            sendBroadcast(savedIntent);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * sets this service's status and commits it to the shared preferences
     * so that other activities can quickly retrieve the status of this service
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before the preferences, so broadcastError, which reads the field, sees
        // the new status even when the preferences are unavailable.
        this.status = status;
        // store this part of the state
        SharedPreferences audioPreferences = getSharedPreferences("com.CYNEREN.SABAH.Audio140657.PlaylistManager", Context.MODE_PRIVATE);
        if (null == audioPreferences) {
        } else {
            SharedPreferences.Editor edit = audioPreferences.edit();
            if (null == edit) {
            } else {
                edit.putString("STATUS", status.name());
                // commit writes synchronously, so a getStatus call made on receipt of the
                // following broadcast already sees this value.
                edit.commit();
            }
        }
    }

    /**
     * in response to an error, this method broadcasts...
     * {@code com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.ERROR}
     * with {@link #status} set accordingly
     */
    private void broadcastError(String filename, String playlistId) {
        // The STATUS extra is read from the field here, so callers set the status first. Calling
        // this before setStatus would report the previous status.
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        // A null filename or id is left out of the intent instead of being sent as a null extra.
        if (null != filename)
            errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        if (null != playlistId)
            errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        // send a broadcast for whatever may be listening
        sendBroadcast(errorIntent);
    }

    /**
     * These checks read the persisted status, not a running instance. They answer when no service
     * is running and reflect the last status committed.
     */
    static boolean isExpanding(ContextWrapper activity) {
        return getStatus(activity) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper activity) {
        final PlaylistStatus status = getStatus(activity);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper activity) {
        final PlaylistStatus status = getStatus(activity);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates the service, naming its worker thread.
     */
    public Audio140657_PlaylistManager() {
        super("Audio140657_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // let a running save finish
        if (status != PlaylistStatus.SAVING) {
            // The storage task is spared only while the status is SAVING. The expander is
            // cancelled in any status once it is pending or running.
            if (null != playlistStorage && (playlistStorage.isPending() || playlistStorage.isRunning())) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }
        // no point in wasting time
        if (null != playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service.
     * <p/>
     * When this method returns, IntentService stops the service, as appropriate.
     *
     * @param intent The value passed to {@link
     * android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and leaves the stored status unchanged.
        if (null == intent) {
            return;
        }

        final String action = intent.getAction();
        if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.action.LOAD".equals(action)) {
            // first set our state to loading
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
            // A missing extra gives 86400000 ms, one day. Passing 0 or a negative value loads the
            // file whatever its age.
            final long maxAgeMillis = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            // LOADING is committed before this check, so an empty filename passes through LOADING
            // before ERROR_LOADING.
            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Runs on the worker thread. A CANCEL arriving meanwhile sets the flag and the storage
            // state from the main thread.
            final Playlist tempPlaylist = loadPlaylist(filename, maxAgeMillis);

            // cancelled or user has called Service.stopSelf() so we should now quit
            if (cancelled
                    || (null != playlistStorage && playlistStorage.isCancelled())
                    || (null != playlistExpander && playlistExpander.isCancelled())) {
                // A cancelled expander left from an earlier EXPAND also makes this load report
                // CANCELLED_LOADING.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (null == tempPlaylist) {
                // the file is missing, stale or could not be read:
                // send out a "not loaded" to inform whoever is listening
                final Intent notLoadedIntent = new Intent();
                // STATUS tells listeners why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                // load failed without an exception.
                notLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                // send a broadcast
                sendBroadcast(notLoadedIntent);
            } else {
                if (null != tempPlaylist) {
                    // populate the caller's broadcast but do not populate the caller's status
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before the broadcast, so a receiver calling
                    // getCurrentPlaylist gets the new one. The status stays FRESH from
                    // loadPlaylist.
                    currentPlaylist = tempPlaylist;
                    loadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                    // send a broadcast for whatever may be listening
                    sendBroadcast(loadedIntent);
                }
            }
        } else if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.action.EXPAND".equals(action)) {
            // first set our state to expanding
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on whatever the last load, expand or setCurrentPlaylist left.
            // Without a playlist it fails at once.
            final Playlist originalPlaylist = currentPlaylist;
            if (null == originalPlaylist) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, null);
                return;
            }
            final String id = originalPlaylist.getId();

            int armLPath, waistPath, chestPath, armRPath;
            // Each extra is a string-array resource id. A missing one stays 0, which
            // getStringArray rejects with Resources.NotFoundException.
            armLPath = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
            waistPath = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
            chestPath = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            armRPath = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
            // An empty filename turns saving off whatever the flag says. A null filename with the
            // flag set goes on to savePlaylist, which reports ERROR_SAVING.
            boolean save = "".equals(filename) ? false : intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            // protaganist playlist instance
            Playlist tempPlaylist = null;

            // cancelled or user has called Service.stopSelf() so we should now quit
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError((String) null, originalPlaylist.getId());
                return;
            } else {
                if (null != originalPlaylist) {
                    Resources resources = getResources();
                    if (null == resources) {
                    }
                    else {
                        // A new builder replaces any earlier one, so a CANCEL from now on reaches
                        // this expansion.
                        playlistExpander = new PlaylistBuilder(originalPlaylist.getId(),
                                originalPlaylist.getName());
                        if (null != playlistExpander) {
                            if (cancelled) {
                                playlistExpander.cancel();
                            }
                            final String[] files = resources.getStringArray(armLPath),
                                    titles = resources.getStringArray(waistPath),
                                    descriptions = resources.getStringArray(chestPath),
                                    types = resources.getStringArray(armRPath);
                            tempPlaylist = playlistExpander
                                    .setOptions(originalPlaylist.getOptions())
                                    .setDescription(originalPlaylist.getDescription())
                                    .setCategory(originalPlaylist.getCategory())
                                    .setTracks(originalPlaylist.getTracks())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                    }
                }
            }
            // the expander may return a non-null tempPlaylist even when it was cancelled,
            // so check for a cancellation first
            if (null != playlistExpander && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError((String) null, id);
            } else if (null == tempPlaylist) {
                // This is also reached when getResources returned null, since no builder ran.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, id);
            } else {
                // EXPANDED is committed before the broadcast. A following save moves the status to
                // SAVING, then to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                if (null != tempPlaylist) {
                    // populate the caller's broadcast but do not populate the caller's status
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.CYNEREN.SABAH.Audio140657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is replaced before the broadcast, so receivers reading
                    // getCurrentPlaylist see the expanded one.
                    currentPlaylist = tempPlaylist;
                    expandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", tempPlaylist.getId());
                    // send a broadcast for whatever may be listening
                    sendBroadcast(expandedIntent);
                }
                // no file name means the playlist is not saved
                if (save) {
                    // The save runs on the same thread after the broadcast, so PLAYLIST_EXPANDED
                    // always goes out before PLAYLIST_SAVED or the save error.
                    savePlaylist(tempPlaylist, filename);
                }
            }
        } else if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.action.SAVE".equals(action)) {
            // first set our state to saving
            setStatus(PlaylistStatus.SAVING);
            // This saves whatever playlist is current. With none, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
        } else if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.action.CANCEL".equals(action)) {

        }
    }

    /**
     * handles a cancellation at once, outside the worker queue: sets {@link #cancelled} to {@code true},
     * cancels any running loading, saving or expanding, and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140657.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs on the main thread before the intent is queued, so it takes effect
                // while an earlier intent is still being handled. Nothing resets the flag, so
                // every later LOAD or EXPAND on this instance reports a cancellation.
                cancelled = true;
                if (null != playlistStorage) {
                    // The storage state is set directly, even during a save, whereas onDestroy
                    // spares a save.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which repeats the cancellation checks.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
