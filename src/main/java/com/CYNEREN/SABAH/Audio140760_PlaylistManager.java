/*
 * Runs as a background IntentService that loads, expands and saves one shared playlist in response
 * to LOAD, EXPAND, SAVE and CANCEL intents, and reports each outcome by broadcast. Queued intents
 * are handled one at a time on the worker thread in onHandleIntent, while onStartCommand sees
 * CANCEL first on the main thread so it can flag work already running. Every state change goes
 * through setStatus, which keeps it in a field and in SharedPreferences so other components can
 * poll it through the static getStatus helpers. The loaded or expanded playlist lives in a static
 * field that EXPAND and SAVE read as input, so they need a prior LOAD or setCurrentPlaylist.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Audio140760_PlaylistManager extends IntentService
{

	public Audio140760_PlaylistManager()
	{
		super("Audio140760_PlaylistManager");
	}

	/**
	 * Returns the playlist stored by the last successful LOAD or EXPAND or by setCurrentPlaylist;
	 * null until one of those has run.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the file loaded without being cancelled or failing and is no
	 * older than maxAgeMillis; otherwise returns null with the reason left in the status. The
	 * PlaylistFile is kept in fileStore so onStartCommand and onDestroy can mark it cancelled from
	 * the main thread.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		fileStore = new PlaylistFile();
		if (fileStore != null)
		{
			try
			{
				// Captured before the load, so the age is measured from when the request started.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// Cancelled and failed loads set no status here, so it stays LOADING and
				// onHandleIntent decides what to report.
				if ( fileStore.isCancelled() )
				{
					// Cancelled.
				}
				else if ( fileStore.isFailed() )
				{
					// Error.
				}
				else
				{
					// Success
					long fileStoreAgeMillis = now - fileStore.timestamp;
					// A maxAgeMillis of zero or less turns the age check off, and a negative age
					// (timestamp in the future) also counts as stale. With the default 86,400,000,
					// a file written 90,000,000 ms ago gives 90,000,000 > 86,400,000, so it is
					// STALE and null is returned.
					if ( maxAgeMillis > 0L && (fileStoreAgeMillis < 0L || fileStoreAgeMillis > maxAgeMillis))
					{
						// File is stale.
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (java.io.FileNotFoundException fnfex)
			{
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (java.io.IOException ioex)
			{
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	* @return The type of PlaylistStatus last recorded in SharedPreferences
	*/
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when no STATUS key has been written yet, for example before this
		// service has ever run.
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		PlaylistStatus status = defaultStatus;
		SharedPreferences prefs = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
		if ( prefs != null )
		{
			if ( prefs.contains("STATUS") )
			{
				String siName = prefs.getString("STATUS", defaultStatus.name());
				// The stored string is an enum name written by setStatus, so valueOf maps it back
				// to the same constant.
				status = PlaylistStatus.valueOf(siName);
			}
		}
		return status;
	}

	/**
	 * Preferences file holding the STATUS key, written by the instance method setStatus and read
	 * by the static helpers.
	 */
	static final String sharedPrefs = "com.CYNEREN.SABAH.Audio140760.PlaylistManager";

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist under filename and broadcasts PLAYLIST_SAVED on success. A null
	 * playlist, a null or empty filename, or an IOException each end in ERROR_SAVING plus an ERROR
	 * broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean errorSaving = false;
		if (playlist != null && filename != null && !"".equals(filename) )
		{
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFile(playlist);
			if (fileStore != null)
			{
				try
				{
					fileStore.save(this, filename);
					// Status is set before the broadcast so a receiver calling getStatus already
					// sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(playlistSavedIntent);
				}
				catch (java.io.IOException ioex)
				{
					ioex.printStackTrace();
					errorSaving = true;
				}
			}
		}
		else
		{
			errorSaving = true;
		}
		if (errorSaving)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field read by broadcastError and onDestroy, then persists the name under STATUS;
	 * commit() writes synchronously, so the value is stored before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is the current field value; filename and playlist id extras are added only
	 * when non-null, so receivers must treat them as optional.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
		if ( filename != null )
		{
			errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
		}
		if ( playlist_id != null )
		{
			errorIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		this.sendBroadcast(errorIntent);
	}

	/**
	 * These static checks read the persisted status, so any component with a ContextWrapper can
	 * query them without a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; only a pending or running load is marked
		// CANCELLED, which onHandleIntent then reports.
		if (status != PlaylistStatus.SAVING)
		{
			if (fileStore != null)
			{
				if (fileStore.isPending() || fileStore.isRunning())
				{
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		// An unfinished expansion is cancelled whenever the service is destroyed.
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread for each queued intent in turn and dispatched on the action
	 * string; null intents and other actions do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is recorded first so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// Without the extra the maximum age is 86,400,000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000l);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation outranks the result: even if a playlist was read,
					// CANCELLED_LOADING is reported and the playlist is not stored.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// If any object responds to the cancel request, send notification.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if ( playlist != null )
					{
						if (playlist != null)
						{
							// Notify broadcast subscribers that the requested playlist has been loaded.
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending so receivers that call getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(playlistLoadedIntent);
						}
					}
					else if ( playlist == null )
					{
						// Notify broadcast subscribers that the playlist has failed to load.
						Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
						// still LOADING when the file store reported failure.
						playlistLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
						playlistLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(playlistLoadedIntent);
					}
				}
			}
			else if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Local copy of the static field, so the whole expansion works on the same
				// playlist object.
				Playlist currentPlaylist = Audio140760_PlaylistManager.currentPlaylist;
				// Taken up front so the error broadcasts below can name the playlist being
				// expanded.
				String playlistId = currentPlaylist != null ? currentPlaylist.getId() : null;
				if (currentPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// Resource ids of four string arrays describing the tracks to add; each
					// defaults to 0 when the extra is absent.
					int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a missing filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that arrived before this intent was handled ends it here, before
					// any builder exists.
					if (cancelled)
					{
						// Cancelled before starting. Send notification.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (currentPlaylist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null)
							{
								// Catches a cancel that arrived after the earlier check but before
								// the builder was assigned to expander, when onStartCommand had no
								// builder to cancel.
								if (cancelled)
								{
									expander.cancel();
								}
								String[] filenames = null;
								String[] titles = null;
								String[] descriptions = null;
								String[] types = null;
								filenames = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								types = res.getStringArray(typesResId);
								// The new playlist keeps the current one's id, name, tracks,
								// description, category and options, then gets the tracks read
								// from the four resource arrays.
								playlist = expander.setTracks(currentPlaylist.getTracks()).setDescription(currentPlaylist.getDescription()).setCategory(currentPlaylist.getCategory()).setOptions(currentPlaylist.getOptions()).addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}

					// Checked before the result, so a cancel during the build wins even if build
					// returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						// Expansion has been cancelled. Send notification.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							// Notify broadcast subscribers that the current playlist has been expanded.
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so receivers see the expanded playlist.
							Audio140760_PlaylistManager.currentPlaylist = playlist;
							playlistExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(playlistExpandedIntent);
						}
						// The save follows the EXPANDED broadcast; its own status then moves
						// through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is set here and again inside savePlaylist; a null current playlist ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = Audio140760_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.CANCEL".equals(action))
			{
				// Nothing to do here; cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach a LOAD or
	 * EXPAND already running on the worker thread. The CANCEL intent is still passed to super, is
	 * queued, and later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.CANCEL".equals(action))
			{
				// Set first, so the worker thread sees it at its next check even when no file
				// store or builder exists yet.
				cancelled = true;
				if (fileStore != null)
				{
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// Asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Volatile because these are written on the worker thread and read on the main thread in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile fileStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives any one service instance and is reachable from the static
	 * accessors.
	 */
	private static Playlist currentPlaylist;

}
