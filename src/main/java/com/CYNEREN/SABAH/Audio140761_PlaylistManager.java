/*
 * Runs as a background IntentService that loads, expands and saves one shared playlist in response
 * to LOAD, EXPAND, SAVE and CANCEL intents, and reports each outcome by broadcast. The worker
 * thread takes queued intents one at a time in onHandleIntent, while onStartCommand intercepts
 * CANCEL on the main thread so it can flag work already in progress. Each state change passes
 * through setStatus, which stores it in a field and in SharedPreferences so the static getStatus
 * helpers can report it to other components. The playlist produced by LOAD or EXPAND is held in a
 * static field that EXPAND and SAVE use as input, so they depend on a prior LOAD or
 * setCurrentPlaylist.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Audio140761_PlaylistManager extends IntentService
{

	public Audio140761_PlaylistManager()
	{
		super("Audio140761_PlaylistManager");
	}

	/**
	 * Gives the playlist stored by the most recent successful LOAD or EXPAND or by
	 * setCurrentPlaylist; null before any of those.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Yields the playlist only if the file loaded, was neither cancelled nor failed, and is within
	 * maxAgeMillis; in every other case returns null and leaves the reason in the status. The
	 * PlaylistFile goes into fileStore so the main thread can mark it cancelled through
	 * onStartCommand or onDestroy.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		fileStore = new PlaylistFile();
		if (fileStore != null)
		{
			try
			{
				// Taken before loading, so age is measured from the start of the request.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// No status is set for cancelled or failed loads, so it remains LOADING and
				// onHandleIntent chooses the report.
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
					// Zero or a negative maxAgeMillis disables the check, and a negative age
					// (timestamp ahead of now) is stale as well. With the default 86,400,000, a
					// file aged 90,000,000 ms exceeds the limit, so the status becomes STALE and
					// null is returned.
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
				// Being a subclass of IOException, FileNotFoundException is caught first, giving a
				// missing file NOT_FOUND instead of ERROR_LOADING.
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
		// Falls back to UNKNOWN while no STATUS key exists, such as before the service has ever
		// run.
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		PlaylistStatus status = defaultStatus;
		SharedPreferences prefs = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
		if ( prefs != null )
		{
			if ( prefs.contains("STATUS") )
			{
				String siName = prefs.getString("STATUS", defaultStatus.name());
				// The string is an enum name written by setStatus, so valueOf turns it back into
				// the same constant.
				status = PlaylistStatus.valueOf(siName);
			}
		}
		return status;
	}

	/**
	 * Preferences file for the STATUS key, shared by the instance method setStatus and the static
	 * readers.
	 */
	static final String sharedPrefs = "com.CYNEREN.SABAH.Audio140761.PlaylistManager";

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist under filename and broadcasts PLAYLIST_SAVED on success. A null playlist,
	 * a null or empty filename, or an IOException each lead to ERROR_SAVING and an ERROR broadcast
	 * with the filename.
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
					// Status changes before the broadcast so a receiver calling getStatus already
					// reads SAVED.
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Sets the field used by broadcastError and onDestroy, then stores the name under STATUS;
	 * commit() is synchronous, so the value is persisted before any later broadcast.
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
	 * STATUS comes from the current field; the filename and playlist id extras are present only
	 * when non-null, so receivers must handle their absence.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.ERROR");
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
	 * Reading the persisted status lets any component with a ContextWrapper ask these questions
	 * without holding the service itself.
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
		// A running save is allowed to finish; only a pending or running load is marked CANCELLED,
		// which onHandleIntent later reports.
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
		// An unfinished expansion is cancelled whenever the service is torn down.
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
	 * Invoked on the worker thread for each queued intent in turn and dispatched on the action;
	 * null intents and other actions are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.LOAD".equals(action))
			{
				// Recorded first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// Missing extra means a maximum age of 86,400,000 ms, that is 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000l);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation comes before the result: even a playlist that was read is
					// dropped and CANCELLED_LOADING reported.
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
							playlistLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so receivers calling getCurrentPlaylist obtain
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
						playlistLoadedIntent.setAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Explains the empty result: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// when the file store reported failure.
						playlistLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
						playlistLoadedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(playlistLoadedIntent);
					}
				}
			}
			else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Local reference to the static field, so the expansion keeps using one playlist
				// object throughout.
				Playlist currentPlaylist = Audio140761_PlaylistManager.currentPlaylist;
				// Captured early so the error broadcasts below can identify the playlist being
				// expanded.
				String playlistId = currentPlaylist != null ? currentPlaylist.getId() : null;
				if (currentPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// Resource ids of four string arrays describing the tracks to add, each 0 when
					// its extra is absent.
					int filesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving; a missing filename still reads the flag,
					// and savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL received before this intent was handled stops it here, before any
					// builder is created.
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
								// Handles a cancel that came after the earlier check but before
								// expander was assigned, when onStartCommand had no builder to
								// cancel.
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
								// The result keeps the current playlist's id, name, tracks,
								// description, category and options, then receives the tracks read
								// from the four resource arrays.
								playlist = expander.setTracks(currentPlaylist.getTracks()).setDescription(currentPlaylist.getDescription()).setCategory(currentPlaylist.getCategory()).setOptions(currentPlaylist.getOptions()).addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}

					// Tested before the result, so a cancel during the build prevails even when
					// build returned a playlist.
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
							playlistExpandedIntent.setAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced ahead of the broadcast so receivers see the expanded
							// playlist.
							Audio140761_PlaylistManager.currentPlaylist = playlist;
							playlistExpandedIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(playlistExpandedIntent);
						}
						// Saving happens after the EXPANDED broadcast; status then moves through
						// SAVING to SAVED or ERROR_SAVING.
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
			else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is set here and again in savePlaylist; with no current playlist the
				// result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = Audio140761_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.CANCEL".equals(action))
			{
				// Nothing to do here; cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Executes on the main thread before the intent is queued, so CANCEL can reach a LOAD or
	 * EXPAND already running on the worker thread. The CANCEL intent still goes to super, gets
	 * queued, and reaches onHandleIntent, where nothing happens.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.CANCEL".equals(action))
			{
				// Set first so the worker thread notices it at its next check even if no file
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
				// Requests that the system stop the service, which results in onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Volatile since they are written on the worker thread and read on the main thread by
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile fileStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Static so the playlist survives individual service instances and is visible to the static
	 * accessors.
	 */
	private static Playlist currentPlaylist;

}
