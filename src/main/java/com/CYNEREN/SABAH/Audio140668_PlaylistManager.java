/*
 * Loads, expands and saves one playlist on an IntentService worker thread, reporting each outcome
 * by broadcast and recording a status in a per-class SharedPreferences file. onHandleIntent
 * dispatches on the action string. LOAD reads a PlaylistFile and checks its age. EXPAND builds a
 * new playlist from the current one plus tracks taken from four string-array resources, and can
 * save the result. SAVE writes the current playlist. The static currentPlaylist carries the
 * playlist between requests and to callers. A CANCEL is acted on in onStartCommand on the main
 * thread, which sets volatile flags that the worker checks.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140668_PlaylistManager extends IntentService
{
	/**
	 * Static, so the playlist outlives each service instance and is shared by LOAD, EXPAND, SAVE
	 * and outside callers; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile  PlaylistBuilder expander  = null;
	private volatile  PlaylistStatus  status    = PlaylistStatus.UNKNOWN;
	private volatile  boolean         cancelled = false;
	private volatile  PlaylistFile    storage   = null;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audio140668_PlaylistManager()
	{
		super("Audio140668_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the load neither throws nor reports cancelled or failed, and
	 * the file is fresh; otherwise returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
	 * unchanged when storage reports cancelled or failed without throwing. Storing the task in the
	 * field lets a CANCEL reach this load.
	 */
	private Playlist loadPlaylist(String sFileName, long maxAgeMilliseconds)
	{
		Playlist result    = null;
		storage            = new PlaylistFile();

		if (storage != null)
		try
		{
			// Taken before the load, so the age is measured against the moment loading began.
			long now    = System.currentTimeMillis();

			storage.load(this, sFileName);

			if (!(storage.isCancelled() || storage.isFailed()))
			{
				// Example: with the default maximum of 86,400,000 ms, a timestamp 90,000,000 ms
				// old is STALE and returns null; a timestamp later than now gives a negative age,
				// also STALE.
				long age = (now - storage.timestamp);

				// a non-positive maximum age disables the staleness check
				if (maxAgeMilliseconds > 0
				&&  (age < 0 || age > maxAgeMilliseconds))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					result = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		}
		catch (FileNotFoundException eFNF)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException eIO)
		{
			eIO.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Reads what setStatus persisted, so any component holding a ContextWrapper can query it
	 * without a service instance; UNKNOWN when nothing is stored. valueOf throws if the stored
	 * string names no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences
		= contextWrapper.getSharedPreferences(
				"com.CYNEREN.SABAH.Audio140668.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPreferences != null
		&&  sharedPreferences.contains("STATUS"))
		{
			result
			= PlaylistStatus.valueOf(
					sharedPreferences.getString(
						"STATUS",
						PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * Make the caller tell us what the current playlist is.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * On success broadcasts PLAYLIST_SAVED with the filename and returns; a null playlist, a null
	 * or empty filename, or an IOException ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String sFileName)
	{
		if (!(playlist == null
		||    sFileName == null
		||    "".equals(sFileName)))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing storage means a later CANCEL or onDestroy acts on this save rather than on
			// an earlier load.
			storage = new PlaylistFile( playlist );

			if (storage == null)
			{
				// Abandon ship!
				return;
			}

			try
			{
				storage.save(this, sFileName);
				setStatus(PlaylistStatus.SAVED);
				// tell the world
				Intent savedBroadcast = new Intent();
				savedBroadcast.setAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				savedBroadcast.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", sFileName);
				//noinspection ConstantConditions
				{
					sendBroadcast(savedBroadcast);
				}

				return;
			}
			catch (IOException eIO)
			{
				eIO.printStackTrace();
			}
		}

		// Reached both by rejected arguments and by a failed save; the filename extra is omitted
		// when it is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(sFileName, null);
	}

	/**
	 * The field is set first, then the name is written with commit, which is synchronous, so
	 * getStatus elsewhere sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		SharedPreferences sharedPreferences
		= getSharedPreferences(
				"com.CYNEREN.SABAH.Audio140668.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			Editor spe = sharedPreferences.edit();
			if (spe != null)
			{
				spe.putString("STATUS", newStatus.name());
				spe.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the field, so each caller sets the failure status before
	 * calling.
	 */
	private void broadcastError(String sFileName, String sPlaylistID)
	{
		Intent error = new Intent();
		error.setAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());

		if (sFileName != null)
		{
			error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",    sFileName);
		}
		if (sPlaylistID != null)
		{
			error.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", sPlaylistID);
		}
		//noinspection ConstantConditions
		{
			sendBroadcast(error);
		}
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		boolean result = false;
		PlaylistStatus status = getStatus(contextWrapper);
		result = (status == PlaylistStatus.LOADING
		||        status == PlaylistStatus.EXPANDING);

		return result;
	}

	static boolean isSaving(ContextWrapper contextWrapper)
	{
		boolean result = false;
		PlaylistStatus status = getStatus(contextWrapper);
		result = (status == PlaylistStatus.SAVING
		||        status == PlaylistStatus.EXPANDING);

		return result;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * While status is SAVING a running save is left to finish; otherwise an unfinished load is
	 * marked cancelled, and any pending or running expansion is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (storage != null
			&&  (storage.isRunning() || storage.isPending()))
			{
				storage.state = TaskState.CANCELLED;
			}
		}

		if (expander != null
		&& (expander.isRunning()
		|| expander.isPending()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent launchIntent)
	{
		if (!(launchIntent == null))
		{
			String sAction = launchIntent.getAction();

			if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.LOAD".equals(sAction))
			{
				setStatus(PlaylistStatus.LOADING);

				String sFileName           = launchIntent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// The default of one day is 24 × 60 × 60 × 1000 = 86,400,000 ms; zero or a
				// negative value accepts any age.
				long   iMaxAgeMilliseconds = launchIntent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", (24 * 60 * 60 * 1000));

				if (!(sFileName == null
				||  "".equals(sFileName)))
				{
					Playlist pL = loadPlaylist(sFileName, iMaxAgeMilliseconds);

					// True when the flag is set or when storage or expander exists and reports
					// cancelled; a cancel discards even a successfully loaded playlist.
					if (cancelled
					||  !(storage == null
					||    !storage.isCancelled())
					||  !(expander == null
					||    !expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(sFileName, null);
						return;
					}
					else
					if (pL == null)
					{
						// Covers missing, stale and unreadable files; the STATUS extra lets
						// receivers tell them apart.
						Intent notFound = new Intent();
						notFound.setAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notFound.addCategory(Intent.CATEGORY_DEFAULT);
						notFound.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
						notFound.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", sFileName);
						//noinspection ConstantConditions
						{
							sendBroadcast(notFound);
						}
					}
					else
					{
						if (pL != null)
						{
							Intent loaded = new Intent();
							loaded.setAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist see
							// the new playlist.
							currentPlaylist = pL;
							loaded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", sFileName);
							//noinspection ConstantConditions
							{
								sendBroadcast(loaded);
							}
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(sFileName, null);
				}
			}
			else
			if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.EXPAND".equals(sAction))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Works on whatever the last LOAD, EXPAND or setCurrentPlaylist left; with none,
				// it fails with ERROR_EXPANDING and an error broadcast without IDs.
				Playlist pLIn = currentPlaylist;

				if (pLIn != null)
				{
					String sPlaylistID       = pLIn.getId();
					// Absent IDs default to 0, and getStringArray throws
					// Resources.NotFoundException for an ID with no array.
					int  iFilenamesResID     = launchIntent.getIntExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",        0);
					int  iTitlesResID        = launchIntent.getIntExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",       0);
					int  iDescriptionsResID  = launchIntent.getIntExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int  iTrackTypesResID    = launchIntent.getIntExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String sFileName         = launchIntent.getStringExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename passes here; savePlaylist
					// then rejects it with ERROR_SAVING.
					boolean saveAfterExpand  = (!"".equals(sFileName) 
											&&  launchIntent.getBooleanExtra ("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist pLOut 	     = null;

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pLIn.getId());
						return;
					}
					else
					{
						Resources res = this.getResources();
						if (res != null)
						{
							expander = new PlaylistBuilder(pLIn.getId(), pLIn.getName());

							if (expander != null)
							{
								// Catches a CANCEL that arrived before this builder existed, when
								// onStartCommand had no builder to cancel; the check after
								// building reports it.
								if (cancelled)
								{
									expander.cancel();
								}
								String[] filenames    = res.getStringArray(iFilenamesResID);
								String[] titles       = res.getStringArray(iTitlesResID);
								String[] descriptions = res.getStringArray(iDescriptionsResID);
								String[] trackTypes   = res.getStringArray(iTrackTypesResID);

								pLOut = expander.setDescription(pLIn.getDescription()).
										setTracks(pLIn.getTracks()).
										setOptions(pLIn.getOptions()).
										setCategory(pLIn.getCategory()).
										addTracks(filenames, titles, descriptions, trackTypes).
										build();
							}
						}
					}

					// Cancellation is checked before the null result, so a cancelled build reports
					// CANCELLED_EXPANDING even when build returned nothing.
					if (expander != null
					&&  expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sPlaylistID);
						return;
					}
					else if (pLOut == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sPlaylistID);
						return;
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (pLOut != null)
						{
							Intent expanded = new Intent();
							expanded.setAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pLOut;
							expanded.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", pLOut.getId());
							//noinspection ConstantConditions
							{
								sendBroadcast(expanded);
							}
						}

						// The save follows the EXPANDED broadcast and overwrites status with
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpand)
						{
							savePlaylist(pLOut, sFileName);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else
			if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.SAVE".equals(sAction))
			{
				// Setting SAVING here, before savePlaylist checks its arguments, makes isSaving
				// true from the start of the request.
				setStatus(PlaylistStatus.SAVING);

				Playlist pL = currentPlaylist;

				String sFileName = launchIntent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");

				savePlaylist(pL, sFileName);
			}
			else
			if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.CANCEL".equals(sAction))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent startIntent, int iFlags, int iStartID)
	{
		int iResult;

		if (startIntent != null)
		{
			if ("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.CANCEL".equals(
					startIntent.getAction()))
			{
				// Runs before super queues the intent, so the flag and task cancellations take
				// effect while an earlier intent is still being handled. The flag is never
				// cleared, so later LOAD and EXPAND requests to this instance report cancellation.
				cancelled = true;

				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still passed to super and queued; onHandleIntent does nothing with
		// it.
		iResult = super.onStartCommand(startIntent, iFlags, iStartID);

		return iResult;
	}
}
