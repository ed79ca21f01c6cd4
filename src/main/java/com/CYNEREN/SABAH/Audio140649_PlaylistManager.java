/*
 * Handles playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the work by the intent action, and answers each with a broadcast. A static playlist
 * field links the steps: a load fills it, an expand rebuilds it with extra entries from
 * string-array resources and stores the result back, and a save writes it out. Every status change
 * is stored both in a field and in a private preferences file that the static query methods read.
 * Cancel requests are intercepted as they arrive and flag the running file task or builder.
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

public class Audio140649_PlaylistManager extends IntentService 
{
	/**
	 * Name of the preferences file that holds the last status; readStatus and setStatus must use
	 * the same name.
	 */
	public static final String PREFS_FILE = "com.CYNEREN.SABAH.Audio140649.PlaylistManager";
	public static final String PREFS_STATUS = "STATUS";
	
	public static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.CANCEL";
	
	public static final String ACTION_PLAYLIST_LOADED = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Default maximum age of a saved playlist: one day
	public static final long BACKSTAGE_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Shared across instances and callers; EXPAND and SAVE fail with an error status unless a LOAD
	 * or setCurrentPlaylist call filled it first.
	 */
	private static Playlist currentPlaylist = null;	
	/**
	 * These fields are volatile because the main thread (onStartCommand, onDestroy) and the worker
	 * thread (onHandleIntent) both touch them.
	 */
	private volatile PlaylistFile fileTask;
	private volatile PlaylistBuilder expander;
	/**
	 * Once set by a cancel, it stays set for the life of this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio140649_PlaylistManager() 
	{
		super("Audio140649_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, not the field, so any context can ask without a
	 * reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus STATUS = readStatus(context);
		
		return (STATUS == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus STATUS = readStatus(context);
		
		return (STATUS == PlaylistStatus.SAVING || 
				STATUS == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus STATUS = readStatus(context);
		
		return (STATUS == PlaylistStatus.LOADING || 
				STATUS == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored; otherwise valueOf maps the stored enum name
	 * back to its constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREFS_STATUS))
		{
			String statusStr = prefs.getString(PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name());
			
			status = PlaylistStatus.valueOf(statusStr);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	/**
	 * Called on the main thread as each intent arrives, ahead of the worker queue, so a cancel
	 * takes effect while a load or expand is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		final String ACTION = (intent != null ? intent.getAction() : null);

		if (intent != null && Audio140649_PlaylistManager.ACTION_CANCEL.equals(ACTION))
		{
			this.cancelled = true;
			
			if (this.fileTask != null)
			{
				this.fileTask.state = TaskState.CANCELLED;
			}
			
			if (this.expander != null)
			{
				this.expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		// A save in progress is not interrupted; only a pending or running load and an unfinished
		// expand are cancelled.
		if (this.status != PlaylistStatus.SAVING && this.fileTask != null && 
				(this.fileTask.isPending() || this.fileTask.isRunning()))
		{
			this.fileTask.state = TaskState.CANCELLED;
		}
		
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
			final String ACTION = intent.getAction();
			String filename = null;
			
			if (ACTION_LOAD.equals(ACTION))
			{
				// An empty or missing filename ends as ERROR_LOADING without touching any file.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; zero or less disables the age
				// check in loadPlaylist.
				final long MAX_AGE_MILLISECS = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, BACKSTAGE_MAX_AGE_MILLISECS);
				
				if (filename != null && !"".equals(filename)) 
				{
					final Playlist PLAYLIST = this.loadPlaylist(filename, 
							MAX_AGE_MILLISECS);
					
					// Any cancel seen after the load overrides the result, so even a loaded
					// playlist is dropped.
					if (cancelled || (fileTask != null && fileTask.isCancelled()) || 
							(this.expander != null && this.expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (PLAYLIST != null) 
					{ 
						if (PLAYLIST != null) 
						{
							Intent resultIntent = new Intent();
							resultIntent.setAction(ACTION_PLAYLIST_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);							
							
							Audio140649_PlaylistManager.setCurrentPlaylist(PLAYLIST);
							
							resultIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(resultIntent);
						}
					}
					else 
					{
						// The status left by loadPlaylist, such as STALE or NOT_FOUND, tells the
						// receiver why nothing was loaded.
						Intent resultIntent = new Intent();
						resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra(EXTRA_STATUS, status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(resultIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(ACTION))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist PLAYLIST = Audio140649_PlaylistManager.getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistId = null;
			 
				if (PLAYLIST != null)
				{
					playlistId = PLAYLIST.getId();
				
					// Each id must name a string-array resource; an absent extra defaults to 0.
					final int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
					final int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0x0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0x0);
					boolean saveAfterExpanding = false;
					filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test too; the later save then fails with
					// ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, PLAYLIST.getId());
						// Returning here keeps the checks below from sending a second error for
						// the same cancel.
						return;
					}
					else if (PLAYLIST != null)
					{
						Resources res = this.getResources();
						
						if (res != null)
						{						
							this.expander = new PlaylistBuilder(PLAYLIST.getId(), PLAYLIST.getName());
							
							if (this.expander != null)
							{
								// Catches a cancel that arrived before the builder was assigned,
								// when onStartCommand had no builder to cancel.
								if (cancelled)
								{
									this.expander.cancel();
								}
								String[] filenames = res.getStringArray(FILES_RES_ID); 
								String[] titles = res.getStringArray(TITLES_RES_ID);
								String[] descriptions = res.getStringArray(
										DESCRIPTIONS_RES_ID);
								String[] trackTypes = res.getStringArray(
										TRACK_TYPES_RES_ID);
								// Copies description, options, category and tracks from the
								// current playlist, then adds the resource arrays before building.
								expandedPlaylist = this.expander.setDescription(PLAYLIST.getDescription()).setOptions(
										PLAYLIST.getOptions()).setCategory(PLAYLIST.getCategory()).setTracks(
												PLAYLIST.getTracks()).addTracks(filenames, titles, 
														descriptions, trackTypes).build();
							}
						}
					}
					
					// The builder may have been cancelled during build() from the main thread.
					if (this.expander != null && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						// The shared playlist is swapped before the broadcast, so receivers that
						// read getCurrentPlaylist get the expanded one.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) 
						{
							Intent resultIntent = new Intent();
							resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							Audio140649_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(resultIntent);
						}
						
						// The save runs after the expanded broadcast and sends its own saved or
						// error broadcast.
						if (saveAfterExpanding)
						{
							this.savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						// A null result without a cancel, for example when getResources returned
						// null, counts as ERROR_EXPANDING.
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
			else if (ACTION_SAVE.equals(ACTION))
			{
				// SAVING is set here and again inside savePlaylist; a missing playlist or filename
				// ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(Audio140649_PlaylistManager.getCurrentPlaylist(), 
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(ACTION))
			{
				// Cancellation is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * The start time is taken before the load and compared with the file's timestamp: with the
	 * default 86,400,000 ms limit, a file from 3 hours earlier (age 10,800,000) is FRESH and
	 * returned, and one from 2 days earlier is STALE and gives null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		this.fileTask = new PlaylistFile();
		
		if (this.fileTask != null)
		{
			try 
			{
				final long NOW = System.currentTimeMillis();
				this.fileTask.load(this, filename);
				
				// A cancelled or failed load returns null and sets no status, leaving LOADING in
				// place.
				if (this.fileTask.isCancelled() || this.fileTask.isFailed())
				{
					// Do nothing
				}
				else
				{
					final long AGE = NOW - this.fileTask.timestamp;
						
					// A negative age, from a timestamp ahead of the clock, counts as STALE unless
					// the check is disabled.
					if (maxAgeMillisecs <= 0 || (AGE >= 0 && AGE <= 
							maxAgeMillisecs))
					{	
						playlist = this.fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex) 
			{
				// FileNotFoundException is caught first, so a missing file is reported as
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}  
		
		return playlist;
	}
	
	/**
	 * Only a successful write returns early with SAVED; a null playlist, a null or empty name, or
	 * an IOException all end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename)) 
		{
			setStatus(PlaylistStatus.SAVING);
			this.fileTask = new PlaylistFile(playlist);
			
			if (this.fileTask != null)
			{
				try 
				{
					this.fileTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent resultIntent = new Intent();
					resultIntent.setAction(ACTION_PLAYLIST_SAVED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra(EXTRA_FILENAME, filename); 
					sendBroadcast(resultIntent);						
					return;
				}
				catch (IOException ex) 
				{
					ex.printStackTrace();
				}
			}			
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit() stores the value synchronously, so readStatus sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, 
				Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREFS_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, so the error status must be set before calling; the filename
	 * and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(resultIntent);
	}	
}
