/*
 * Runs the same playlist jobs as the other service under its own action names: loading a playlist
 * file with an age check, expanding the shared playlist into full tracks from string-array
 * resources, and saving it. Status goes through setStatus into a field and a separate private
 * preferences file, so the two services keep separate status records and separate static
 * playlists, while their extra keys are the same. LOAD and EXPAND replace the static
 * currentPlaylist on success; EXPAND and SAVE read it. A CANCEL intent sets flags from
 * onStartCommand on the main thread while the worker thread may still be busy.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140767_PlaylistManager extends IntentService {
    /**
     * Written only by EXPAND on the worker thread and read by onStartCommand and onDestroy on the
     * main thread; volatile lets a cancel see the builder now in use.
     */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Last status set; broadcastError and the NOT_LOADED broadcast copy it, which is why each
     * caller sets the status first.
     */
    private volatile PlaylistStatus status;
    /**
     * File task of the latest load or save; each new job replaces it, so cancellation only reaches
     * the most recent task.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Static and shared across instances of this class through getCurrentPlaylist and
     * setCurrentPlaylist; not volatile, unlike the instance fields.
     */
    private static Playlist currentPlaylist;
    /**
     * Once a CANCEL sets this it stays true, so any later LOAD or EXPAND on the same instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;

    public Audio140767_PlaylistManager() {
        super("Audio140767_PlaylistManager");
        // The stored preference is not reset here, so getStatus may still report a status left by
        // an earlier instance.
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only when the file loads and is within the age limit, otherwise null
     * with the reason in the status. Example: limit 3,600,000 ms and a file written 20 minutes ago
     * gives 1,200,000 ms elapsed, so FRESH; 2 hours gives 7,200,000 ms, so STALE. Zero or a
     * negative limit turns the check off, and a timestamp ahead of now counts as stale.
     */
    private Playlist loadPlaylist(String filename, long staleAfterMilliSecs) {
        Playlist playlist = null;

        // Create PlaylistFile object and check to see if file exists
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Read before loading so the load time itself is not counted in the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A load that ends cancelled or failed without an exception leaves the status at
                // LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long elapsedMilliSecs = now - playlistFile.timestamp;
                    if (staleAfterMilliSecs <= 0 || (elapsedMilliSecs >= 0 && elapsedMilliSecs <= staleAfterMilliSecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Checked before the general IOException because FileNotFoundException is its
                // subclass, giving a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static lookup of the status saved by setStatus in this service's own preferences file (mode
     * 0); gives UNKNOWN until anything has been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.CYNEREN.SABAH.Audio140767.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // The enum is rebuilt from the name string written by setStatus.
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets callers provide the playlist that EXPAND and SAVE then use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist passed in, which shadows the static field, so EXPAND can save its freshly
     * built playlist. Missing playlist or a null or empty filename reports ERROR_SAVING instead,
     * with the filename attached only if not null.
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {
        if(currentPlaylist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // Save the Playlist to a file
            playlistFile = new PlaylistFile(currentPlaylist);
            if(playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast INTENT to say file has been saved
                    Intent intent = new Intent();
                    // Sent only after save completes without throwing.
                    intent.setAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch(IOException e) {
                    // Broadcast an error message
                    e.printStackTrace();
                    // The error status has to be stored first since broadcastError reads it into
                    // the intent.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so a static getStatus call straight afterwards reads the new
     * status; the caller waits for the write.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences("com.CYNEREN.SABAH.Audio140767.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Shared error action for every job; the STATUS extra carries the cause, and filename and
     * playlist ID appear only when not null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(intent);
    }

    /**
     * Based on the stored status, so the answer reflects the last value written even if no
     * instance is running now.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only other pending or running file tasks are
        // marked cancelled.
        if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            // Request cancellation of the file operation unless a save is in progress
            playlistFile.state = TaskState.CANCELLED;
        }

        if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            // Request cancellation of the expansion if it is still going
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles one intent at a time on the worker thread, so jobs of this instance run in order and
     * never overlap; other actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.LOAD".equals(action)) {
                // Load playlist from file
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                // Without the extra the age limit is 86,400,000 ms, that is 24 hours.
                long staleAfterMilliSecs = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename ends as ERROR_LOADING before any file access.
                if(filename != null && !("".equals(filename))) {
                    Playlist loadedPlaylist = loadPlaylist(filename, staleAfterMilliSecs);

                    // A set cancel flag discards even a playlist that loaded fine; the builder
                    // test only matters for a builder left over from an earlier EXPAND on this
                    // instance.
                    if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        // Broadcast a message if the operation was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(loadedPlaylist != null) {
                        // Add to memory cache so there is no need to load from file next time
                        if(loadedPlaylist!= null) {
                            // Broadcast an INTENT to say loading is complete
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting, so receivers
                            // can read it straight away through getCurrentPlaylist.
                            Audio140767_PlaylistManager.currentPlaylist = loadedPlaylist;
                            // Pass back the required INTENT extras, e.g. the filename
                            broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Broadcast an INTENT to say loading is not complete
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here is NOT_FOUND, STALE, ERROR_LOADING, or LOADING if
                        // the load failed without an exception.
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand partial Playlist into a complete Playlist
                setStatus(PlaylistStatus.EXPANDING);

                Playlist newPlaylist = null;
                // A local reference keeps the source fixed even if setCurrentPlaylist is called
                // while building.
                Playlist playlist = currentPlaylist;
                if(playlist != null) {
                    String playlistID = playlist.getId();
                    // Missing resource ID extras come back as 0.
                    int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
                    // Null filename still yields true here if the flag is set; savePlaylist then
                    // reports ERROR_SAVING for it.
                    boolean saveAfterExpanding =
                            (!"".equals(filename)) && intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Check to see if operation has been cancelled
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if(playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (playlistBuilder != null) {
                                // Catches a cancel that came after the earlier check but before
                                // this builder was assigned, which onStartCommand could not cancel
                                // directly.
                                if(cancelled) {
                                    playlistBuilder.cancel();
                                }
                                // All four arrays are handed to addTracks together;
                                // PlaylistBuilder decides how their entries line up.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Build a complete Playlist from just the file names.
                                newPlaylist =
                                        playlistBuilder.setDescription(playlist.getDescription()).
                                                setCategory(playlist.getCategory()).
                                                setOptions(playlist.getOptions()).
                                                addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Check to see if the operation has been cancelled
                    if(status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported before the build started
                    } else if(playlistBuilder != null && playlistBuilder.isCancelled()) {
                        // A builder cancelled during the build is reported with the ID taken
                        // before building.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if(newPlaylist != null) {
                        // The expanded result is stored and broadcast before any save, so
                        // PLAYLIST_EXPANDED always reaches receivers first.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Add to memory cache so there is no need to load from file next time
                        if(newPlaylist != null) {
                            // Broadcast an INTENT to say expanding is complete
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Later SAVE jobs write this expanded playlist, since it now replaces
                            // the shared one.
                            Audio140767_PlaylistManager.currentPlaylist = newPlaylist;
                            // Pass back the required INTENT extras, e.g. the playlistID
                            broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // Reached when build returned null or getResources gave no object.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // No current playlist means no ID, so the error carries neither filename nor
                    // ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.SAVE".equals(action)) {
                // Save playlist to file
                setStatus(PlaylistStatus.SAVING);
                // SAVING is set again inside savePlaylist; this path does not check the cancelled
                // flag.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
            } else if("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread ahead of queuing, so a CANCEL acts on the job the worker thread is
     * running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the Playlist build if signalled to do so
        if(intent != null && "com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Covers jobs that have not yet created their file task or builder, so the calls below
            // have nothing to cancel.
            cancelled = true;
            if(playlistFile != null) {
                // Request cancellation of the file operation
                playlistFile.state = TaskState.CANCELLED;
            }
            if(playlistBuilder != null) {
                // Request cancellation of the expansion
                playlistBuilder.cancel();
            }

            // Requests the service stop, leading to onDestroy, which again cancels any builder
            // still pending or running.
            stopSelf();
        }

        // The CANCEL intent still goes to the base class as usual.
        return super.onStartCommand(intent, flags, startId);
    }
}
