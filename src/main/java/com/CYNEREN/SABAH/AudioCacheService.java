/*
 * Holds the app's in-memory audio cache map, downloads items into it and persists it to files
 * through helper services. PlaylistLoader calls on the service are forwarded to the current map
 * while it is non-null, and return empty or neutral values otherwise. Downloading, saving and
 * loading run in other services started by intent. Their results return as broadcasts to the three
 * receivers registered in onCreate, which update the fields here and re-announce the outcome under
 * AudioCache actions. The loading, saving and pending fields link save and load: requestCache
 * saves the current file before loading another, and the saver receiver starts the pending load
 * once that save ends.
 */
package com.CYNEREN.SABAH;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader {
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    /**
     * The current map. A finished load replaces the whole map, and onDestroy sets the field to
     * null, so each delegating method checks for null first.
     */
    PlaylistLoader cache;
    /**
     * Name of the file the current map came from. It stays empty until a load succeeds, decides
     * whether requestCache must save first, and is the file onDestroy saves to.
     */
    String cacheFileName;
    CacheListener listener;
    private final Handler handler;
    boolean loading;
    /**
     * With savingFileName, names the load or save in flight; the receivers ignore results carrying
     * any other name.
     */
    String loadingFileName;
    boolean saving;
    String savingFileName;
    /**
     * File to load once the current save ends; empty when nothing is queued.
     */
    String pendingFileName;

    public AudioCacheService() {
        super();
        this.cache = new AudioCacheMap();
        this.cacheFileName = "";
        this.pendingFileName = "";
        this.handler = new Handler();
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
     * cannot deliver broadcasts to it; older versions use the plain overload.
     */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        if(Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent, which needs the map to
     * be an AudioCacheMap. It sets saving and savingFileName so the saver receiver can match the
     * result. A null or empty name, a null map, or a save already running for the same name starts
     * nothing.
     */
    private void saveCache(final String str) {
        if(str != null && str.length() > 0 && this.cache != null) {
            if(!str.equals(this.savingFileName)) {
                final Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.CYNEREN.SABAH.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
                intent.putExtra("com.CYNEREN.SABAH.extra.FILENAME", str);
                this.saving = true;
                this.savingFileName = str;
                this.startService(intent);
            }
        }
    }

    /**
     * Like the other PlaylistLoader methods here, this forwards to the current map and returns a
     * neutral value, here CacheItem.empty(), when the map is null.
     */
    @Override
    public final CacheItem getItem(final String s) {
        if(this.cache != null) {
            return this.cache.getItem(s);
        }
        return CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        if(this.cache != null) {
            return this.cache.getDirectory();
        }
        return "";
    }

    /**
     * Keeps the listener on the service rather than passing it to the map; the map's own listener
     * is set in onCreate and again by the loader receiver.
     */
    @Override
    public final void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(final String s, final int progress) {
        if(this.cache != null) {
            this.cache.setProgress(s, progress);
        }
    }

    @Override
    public final void setProgressStatus(final String s, final int progress, final CacheState cacheState) {
        if(this.cache != null) {
            this.cache.setProgressStatus(s, progress, cacheState);
        }
    }

    @Override
    public final void setStatus(final String s, final CacheState cacheState) {
        if(this.cache != null) {
            this.cache.setStatus(s, cacheState);
        }
    }

    @Override
    public final void setPath(final String s, final String path) {
        if(this.cache != null) {
            this.cache.setPath(s, path);
        }
    }

    /**
     * Re-announces a finished download under the cache's own action with the source URI, local
     * path and autoplay flag.
     */
    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", fromUri);
        intent.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", toPath);
        intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    @Override
    public final void setCached(final String s, final boolean cached) {
        if(this.cache != null) {
            this.cache.setCached(s, cached);
        }
    }

    /**
     * Returns true when the item is already on disk or a download was started, and false when
     * there is no map, no URI, or caching is disabled. Example: with overwrite false, an item
     * marked cached whose file still exists is set READY and announced as ALREADY_IN_CACHE without
     * downloading. If that file was removed, control falls through and the item is downloaded
     * again.
     */
    public final boolean startDownload(final String s, final boolean overwrite, final boolean autoplay) {
        if(this.cache == null) {
            return false;
        }
        if(s == null || s.length() <= 0) {
            return false;
        }
        if(!overwrite && this.cache.isCached(s)) {
            final String path = this.cache.getCachePath(s);
            final File file = new File(path);
            if(file.exists()) {
                this.cache.setStatus(s, CacheState.READY);
                final Intent intent = new Intent();
                intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", s);
                intent.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", path);
                intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", autoplay);
                this.sendBroadcast(intent);
                return true;
            }
        }
        // With caching off in PlaybackPrefs no download starts, even for an item that was marked
        // cached but whose file is gone.
        if(PlaybackPrefs.isCacheEnabled()) {
            this.cache.setStatus(s, CacheState.QUEUED);
            final File file2 = new File(this.cache.getDirectory());
            // Creates the cache directory and any missing parents before the downloader writes
            // into it.
            file2.mkdirs();
            // A new path is made and stored before the intent reads it back through getCachePath.
            final String path2 = this.cache.createPath(s);
            this.cache.setPath(s, path2);
            final Intent intent2 = new Intent(this, FileDownloader.class);
            intent2.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", s);
            intent2.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", this.cache.getCachePath(s));
            intent2.putExtra("com.CYNEREN.SABAH.extra.ACCEPT_HEADER", "audio/*");
            intent2.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", autoplay);
            // The downloader is always told not to overwrite; the caller's overwrite flag only
            // decides whether the cached-copy check above is skipped.
            intent2.putExtra("com.CYNEREN.SABAH.extra.OVERWRITE", false);
            final ArrayList<String> list = new ArrayList<>();
            list.add("text/html");
            intent2.putStringArrayListExtra("com.CYNEREN.SABAH.extra.UNACCEPTABLE_MIME_TYPES", list);
            this.startService(intent2);
            return true;
        }
        return false;
    }

    /**
     * Generic error with an empty FILE extra, used when there is no message or file to report.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    /**
     * The status travels as the enum constant's name, which a listener can turn back with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange(final String str, final CacheState cacheState) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.STATUS", cacheState.name());
        intent.putExtra("com.CYNEREN.SABAH.extra.FILE", str);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", fromUri);
        intent.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    @Override
    public final boolean hasItem(final String s) {
        return this.cache != null && this.cache.hasItem(s);
    }

    final void broadcastDeleted(final String s, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", s);
        intent.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(final String s) {
        return this.cache != null && this.cache.isCached(s);
    }

    @Override
    public final CacheState getStatus(final String s) {
        if(this.cache != null) {
            return this.cache.getStatus(s);
        }
        return CacheState.NONE;
    }

    /**
     * Shares the ERROR action with broadcastError and broadcastFileError; listeners tell them
     * apart by the ERROR_MESSAGE and FILE extras.
     */
    final void broadcastErrorMessage(final String str, final String str2) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE", str2);
        intent.putExtra("com.CYNEREN.SABAH.extra.FILE", str);
        this.sendBroadcast(intent);
    }

    @Override
    public final String getCachePath(final String s) {
        if(this.cache != null) {
            return this.cache.getCachePath(s);
        }
        return "";
    }

    @Override
    public final String getFileName(final String s) {
        if(this.cache != null) {
            return this.cache.getFileName(s);
        }
        return "";
    }

    @Override
    public final String createPath(final String s) {
        if(this.cache != null) {
            return this.cache.createPath(s);
        }
        return "";
    }

    /**
     * Starts AudioCacheLoader for the named file unless a load of that same name is already in
     * flight. The result arrives at the loader receiver, which matches it against loadingFileName.
     * A pending request for the same name is cleared, since this load now serves it.
     */
    final void loadCache(final String str) {
        if(str != null && str.length() > 0 && this.cache != null) {
            if(!str.equals(this.loadingFileName)) {
                final Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.CYNEREN.SABAH.extra.FILENAME", str);
                this.loading = true;
                this.loadingFileName = str;
                this.startService(intent);
                if(str.equals(this.pendingFileName)) {
                    this.pendingFileName = "";
                }
            }
        }
    }

    /**
     * Switches the cache to another file. Example: with cacheFileName "a.dat", a request for
     * "b.dat" is queued behind a save of "a.dat". A repeat request for "a.dat" only empties the
     * pending slot. With no current file, the load starts at once. Null or empty names are
     * ignored.
     */
    public final void requestCache(final String pendingFileName) {
        if(pendingFileName != null && pendingFileName.length() > 0) {
            if(this.cacheFileName != null) {
                if(this.cacheFileName.length() != 0) {
                    // Save the current cache first; the pending one is loaded once saving finishes.
                    if(!pendingFileName.equals(this.cacheFileName)) {
                        this.pendingFileName = pendingFileName;
                        this.saveCache(this.cacheFileName);
                        return;
                    }
                    this.pendingFileName = "";
                    return;
                }
            }
            this.loadCache(pendingFileName);
        }
    }

    /**
     * Sends a cancel request to FileDownloader only when the item's status is DOWNLOADING. The
     * downloader's CANCELLED broadcast then updates the item through the downloader receiver.
     */
    public final void cancelDownload(final String fromUri) {
        if(this.cache == null) {
            return;
        }
        if(fromUri == null || fromUri.length() <= 0) {
            return;
        }
        final CacheState status = this.cache.getStatus(fromUri);
        if(status != CacheState.QUEUED) {
            if(status == CacheState.DOWNLOADING) {
                final Intent intent = new Intent("com.CYNEREN.SABAH.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", fromUri);
                this.startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the map exists, the URI is non-empty, caching is enabled and the item
     * is cached, even if the path turns out empty or the deletion is still running. An existing
     * file is removed by FileDeleteTask with a DeleteCallback holding the URI and path. If the
     * file is already gone, the item is just marked not cached and READY.
     */
    public final boolean deleteCache(final String s) {
        if(this.cache != null && s != null && s.length() > 0 && PlaybackPrefs.isCacheEnabled() && this.cache.isCached(s)) {
            final String path = this.cache.getCachePath(s);
            if(path != null && path.length() > 0) {
                if(new File(path).exists()) {
                    new FileDeleteTask(new DeleteCallback(this, s, path)).execute(new String[] { path });
                } else {
                    this.cache.setCached(s, false);
                    this.cache.setStatus(s, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    final void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    /**
     * Used for both load and save cancellations, so only the FILENAME extra tells listeners which
     * file's operation stopped.
     */
    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    /**
     * The downloader receiver calls this with the error message it received, which is sent in the
     * FILE extra.
     */
    final void broadcastFileError(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.CYNEREN.SABAH.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Prepares the map and registers the three result receivers. Each block runs only while its
     * receiver field is null, which keeps a receiver from being registered twice. The saver and
     * loader blocks reset the saving and loading state, so a save or load of any name can start.
     */
    @Override
    public void onCreate() {
        // Replace a missing or shared empty cache with a fresh one.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // Copies go to the app's cache dir; a map loaded later brings the directory it was saved with.
        ((AudioCacheMap)this.cache).directory = new File(this.getCacheDir(), "audio").getPath();
        // This listener stays on this map only until a load replaces it; the loader receiver then
        // sets a CacheLoadListener on the new map.
        this.cache.setListener(new CacheMapListener(this));
        if(this.downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CYNEREN.SABAH.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.CYNEREN.SABAH.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.CYNEREN.SABAH.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if(this.saverReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, intentFilter2);
                this.saving = false;
                this.savingFileName = "";
            }
        }
        if(this.loaderReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.LOADED");
            intentFilter3.addAction("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter3.addAction("com.CYNEREN.SABAH.AudioCacheLoader.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, intentFilter3);
                this.loading = false;
                this.loadingFileName = "";
            }
        }
    }

    /**
     * The receivers are unregistered before the final save starts, so the saver's result broadcast
     * no longer reaches this service. The save uses cacheFileName and is skipped when that name is
     * empty. The intent already holds the map when the cache field is set to null.
     */
    @Override
    public void onDestroy() {
        if(this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if(this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }
        if(this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }
        this.saveCache(this.cacheFileName);
        if(this.cache != null) {
            this.cache.setListener(null);
        }
        this.cache = null;
    }

    /**
     * Dispatches on the intent's action. SAVE_CACHE and LOAD_CACHE use a default file name when
     * FILENAME is missing or empty. START and SET_ITEM do nothing beyond starting the service.
     * DOWNLOAD and DELETE pass FROM_URI to startDownload and deleteCache.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if(!action.equals("com.CYNEREN.SABAH.AudioCache.action.START")) {
            if(action.equals("com.CYNEREN.SABAH.AudioCache.action.SAVE_CACHE")) {
                String stringExtra = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
                if(stringExtra == null || stringExtra.length() == 0) {
                    stringExtra = "com.CYNEREN.SABAH_cache.dat";
                }
                this.saveCache(stringExtra);
            }
            else if(action.equals("com.CYNEREN.SABAH.AudioCache.action.LOAD_CACHE")) {
                String stringExtra2 = intent.getStringExtra("com.CYNEREN.SABAH.extra.FILENAME");
                if(stringExtra2 == null || stringExtra2.length() == 0) {
                    stringExtra2 = "com.CYNEREN.SABAH_cache.dat";
                }
                this.loadCache(stringExtra2);
            }
            else if(!action.equals("com.CYNEREN.SABAH.AudioCache.action.SET_ITEM")) {
                if(action.equals("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD")) {
                    this.startDownload(intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI"), intent.getBooleanExtra("com.CYNEREN.SABAH.extra.OVERWRITE", false), intent.getBooleanExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false));
                }
                else if(action.equals("com.CYNEREN.SABAH.AudioCache.action.DELETE")) {
                    this.deleteCache(intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY
        return 2;
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        return true;
    }
}
