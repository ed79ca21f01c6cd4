/*
 * Handles playlist load, expand and save requests on the single worker thread of an IntentService,
 * choosing the job by the intent's action string and announcing each result with a broadcast.
 * setStatus stores every status change in a volatile field and in shared preferences, which lets
 * the static query helpers read it from any ContextWrapper. A static field holds the playlist from
 * the last load or expansion, and EXPAND and SAVE read it, so a LOAD or setCurrentPlaylist call
 * has to happen first. CANCEL is handled in onStartCommand on the main thread ahead of the queue:
 * it raises a flag and marks the current file task and builder cancelled, which the worker checks
 * between steps.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140671_PlaylistManager extends IntentService
{
  /**
   * The running expansion's builder, volatile and held in a field so the main-thread handlers
   * onStartCommand and onDestroy can cancel it while the worker thread is using it.
   */
  private volatile PlaylistBuilder expander;
  /**
   * Raised by a CANCEL intent and not cleared anywhere in this class, so it stays raised for as
   * long as this instance lives.
   */
  private volatile boolean cancelled;
  /**
   * Holds the value last passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast
   * send it as the reason.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Current load or save task, replaced by each new one so that cancel and destroy reach the
   * latest.
   */
  private volatile PlaylistFile store;
  
  
  /**
   * Static so the playlist survives when the service stops after draining its queue, ready for a
   * later EXPAND or SAVE.
   */
  private static Playlist currentPlaylist;
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /* Creates a Playlist Manager instance. */
  public Audio140671_PlaylistManager()
  {
    super("Audio140671_PlaylistManager");
  }
  
  /* Load the playlist from a file and return it. */
  private Playlist loadPlaylist(String theFilename, long maxAgeMilliSecs)
  {
    // Remains null on each failure path; the caller learns which failure occurred only from the
    // status set here.
    Playlist result = null;
    
    store = new PlaylistFile();
    if (store == null)
      return result;
    try
    {
      // Read before loading so the load's own duration is not added to the file's age.
      long now = System.currentTimeMillis();
      
      store.load(this, theFilename);
      // On a cancelled or failed load this returns null without setting a status, leaving the one
      // the caller set.
      if (store.isCancelled() || store.isFailed())
        return result;
      
      // Example: maxAge 86400000 and a timestamp 90000000 ms ago give age greater than maxAge, so
      // STALE; a future timestamp makes age negative, also STALE; a maxAge of 0 or below turns the
      // test off.
      long age = now - store.timestamp;
      if ((maxAgeMilliSecs > 0) && 
          ((age < 0) || (age > maxAgeMilliSecs)))
        setStatus(PlaylistStatus.STALE);
      else
      {
        // A playlist is built only from a file young enough to pass the age test.
        result = store.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
      }
    }
    catch (FileNotFoundException e)
    {
      // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND rather
      // than ERROR_LOADING.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return result;
  }
  
  /* Read Playlist Manager status from shared preferences. */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // Uses the preferences name and private mode (0) that setStatus writes, so callers outside the
    // service read its latest status.
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.CYNEREN.SABAH.Audio140671.PlaylistManager", 0);
    if ((sharedPreferences != null) && sharedPreferences.contains("STATUS"))
      result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return result;
  }
  
  /* Set the current playlist that results from a load or expansion operation. */
  static void setCurrentPlaylist(Playlist currentPlaylist)
  {
    Audio140671_PlaylistManager.currentPlaylist = currentPlaylist;
  }
  
  /* Save a playlist to file. */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // Missing playlist or null or empty name gives ERROR_SAVING; the FILENAME extra is then
    // dropped when the name is null.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      // Needed because the EXPAND path reaches this method without passing through the SAVE
      // branch.
      setStatus(PlaylistStatus.SAVING);
      // Status SAVING plus this new store keeps onDestroy from cancelling the save task.
      store = new PlaylistFile(playlist);
      if (store == null)
        return;
      try
      {
        // SAVED and the PLAYLIST_SAVED broadcast happen only if save returns normally.
        store.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();             /* Broadcast Playlist Saved. */
        intent.setAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }
  
  /* Set Playlist Manager status to shared preferences. */
  private void setStatus(PlaylistStatus statusParam)
  {
    // The field is updated before the preferences so broadcastError sends the new status even if
    // the preferences cannot be opened.
    status = statusParam;
    SharedPreferences sharedPreferences =
        getSharedPreferences("com.CYNEREN.SABAH.Audio140671.PlaylistManager", 0);
    if (sharedPreferences != null)
    {
      final SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("STATUS", statusParam.name());
        // commit writes synchronously, so readStatus sees the value before the next broadcast from
        // this service goes out.
        editor.commit();
      }
    }
  }
  
  /* Broadcast Error. */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    // Reports the current status, so every caller sets the matching error status before calling.
    intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    sendBroadcast(intent);
  }

  /* True if playlist is currently expanding. */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    // Reads the persisted status, so it works without a handle on the running service.
    return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
  }
  /* True if playlist is currently loading or expanding. */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }
  /* True if playlist is currently saving or expanding. */
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  /**
   * As the service is destroyed, an unfinished load or expansion is marked cancelled; a task
   * running under SAVING is not touched.
   */
  @Override
  public void onDestroy()
  {
    /* Cancel load or expansion in progress. */
    if ((status != PlaylistStatus.SAVING) && (store != null) && 
        (store.isPending() || store.isRunning()))
      store.state = TaskState.CANCELLED;
    
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread ahead of the queue, so CANCEL acts on work already in progress on
    // the worker thread.
    if ((intent != null) && 
        ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      
      if (store != null)
        store.state = TaskState.CANCELLED;
      
      if (expander != null)
        expander.cancel();
      
      stopSelf();
    }
    
    // Each intent, CANCEL too, is still handed on and queued; onHandleIntent ignores CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Queued intents are handled one after another on one worker thread, so actions never overlap
    // within an instance.
    if (intent != null)
    {
      final String action = intent.getAction();
      if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
        // Default of 86400000 ms (24 hours) applies when the extra is missing; a value of 0 or
        // less accepts any age.
        final long maxAgeMillis =
            intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Tested after the load finishes and given priority, so a CANCEL during loading throws
          // away a playlist that was read.
          if (cancelled || 
              ((store != null) && store.isCancelled()) ||
              ((expander != null) && expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null)
          {
            if (playlist != null)
            {
              Intent intent2 = new Intent();
              intent2.setAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_LOADED");
              intent2.addCategory("android.intent.category.DEFAULT");
              // Assigned before sending so receivers that call getCurrentPlaylist get the
              // just-loaded playlist.
              currentPlaylist = playlist;
              intent2.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(intent2);
            }
          }
          else
          {
            // Status sent here is one of STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the file
            // task reported failure.
            Intent intent2 = new Intent();
            intent2.setAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent2.addCategory("android.intent.category.DEFAULT");
            intent2.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
            intent2.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent2);
          }
        }
      }
      else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion builds on the playlist from a previous LOAD or setCurrentPlaylist; if none is
        // set the result is ERROR_EXPANDING with no id.
        final Playlist emptyPlaylist = currentPlaylist;
        if (emptyPlaylist != null)
        {
          final String playlistId = emptyPlaylist.getId();
          // All four ids have to name string-array resources; getStringArray throws
          // Resources.NotFoundException for an id that does not exist.
          final int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename_ = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
          // A save after expansion requires the SAVE_AFTER_EXPANDING flag and a non-empty
          // filename; a null name is turned away by savePlaylist.
          boolean saveAfterExpanding = (!"".equals(filename_)) &&
              intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          
          Playlist playlist;
          // A CANCEL received before this point stops the request before any resource is read.
          if (cancelled)
          {
            playlist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, emptyPlaylist.getId());
            return;
          }
          else if (emptyPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field before work begins so a cancel from the main thread can find
              // it; created with the source playlist's id and name.
              expander = new PlaylistBuilder(emptyPlaylist.getId(), emptyPlaylist.getName());
              if (expander != null)
              {
                // Handles a CANCEL that lands after the earlier check but before expander was
                // assigned.
                if (cancelled)
                  expander.cancel();
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Existing tracks are set, tracks made from the four arrays are added after them,
                // and build produces the expanded playlist.
                playlist = 
                    expander
                    .setDescription(emptyPlaylist.getDescription())
                    .setOptions(emptyPlaylist.getOptions())
                    .setCategory(emptyPlaylist.getCategory())
                    .setTracks(emptyPlaylist.getTracks())
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
              else playlist = null;
            }
            else playlist = null;
          }
          else playlist = null;
          
          // Cancellation beats a finished build: the result is discarded and currentPlaylist stays
          // the unexpanded playlist.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null)
            {
              Intent intent2 = new Intent();
              intent2.setAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              intent2.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              intent2.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(intent2);
            }
            // Saving follows the EXPANDED broadcast, so the status then becomes SAVING and then
            // SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(playlist, filename_);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.SAVE".equals(action))
      {
        // Writes the static current playlist; if none is set savePlaylist ends with ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
}
