package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads playlists from file,
 * expands a template playlist into a new playlist, and saves playlists
 * to file.
 */
public class Audio140653_PlaylistManager extends IntentService
{
	// broadcast tags
	public static final String TAGBROADCAST_PLAYLIST_MANAGER_PREFS = "com.CYNEREN.SABAH.Audio140653.PlaylistManager";				// required for SharedPreferences
	/**
	 * Actions are built from the per-class prefix, so each manager class has its own set, e.g.
	 * "com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_LOADED". Receivers must filter
	 * on this class's constants.
	 */
	public static final String TAGBROADCAST_PLAYLIST_LOADED = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_LOADED";
	public static final String TAGBROADCAST_PLAYLIST_NOT_LOADED = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String TAGBROADCAST_PLAYLIST_EXPANDED = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_EXPANDED";
	public static final String TAGBROADCAST_PLAYLIST_SAVED = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_SAVED";
	public static final String TAGBROADCAST_ERROR = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".broadcast.ERROR";

	/**
	 * Extra keys use a prefix without the class number, so they are identical across manager
	 * classes. Only the actions tell the senders apart.
	 */
	public static final String TAGEXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";						// used for broadcasting the status value after an attempt to load, expand or save a playlist fails
	public static final String TAGEXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";					// used for passing and broadcasting the filename of a playlist
	public static final String TAGEXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";			// used for broadcasting the id of a Playlist instance

	// intent tags
	public static final String TAGACTION_LOAD = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".action.LOAD";
	public static final String TAGACTION_SAVE = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".action.SAVE";
	public static final String TAGACTION_EXPAND = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".action.EXPAND";
	public static final String TAGACTION_CANCEL = TAGBROADCAST_PLAYLIST_MANAGER_PREFS + ".action.CANCEL";

	public static final String TAGEXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";	// used for passing age in milliseconds of when a playlist is deemed to be stale
	public static final String TAGEXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";	// used for passing the resource id of a string array of filenames for expanding a playlist
	public static final String TAGEXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";	// used for passing the resource id of a string array of titles for expanding a playlist
	public static final String TAGEXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	// used for passing the resource id of a string array of track descriptions for expanding a playlist
	public static final String TAGEXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";	// used for passing the resource id of a string array of audio track types for expanding a playlist
	public static final String TAGEXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	// used to indicate that an expanded playlist should be saved
	
	/**
	 * Static so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty. It is replaced both through the static accessors and on the worker thread.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	// constructor
	public Audio140653_PlaylistManager()
	{
		// The name is given to the worker thread, on which onHandleIntent handles one intent at a
		// time.
		super("Audio140653_PlaylistManager");
	}

	// getter for current playlist from other classes
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	// loads a saved playlist
	private Playlist loadPlaylist(String filename, long maxAgeMillSecs)
	{
		Playlist playlist = null;

		// create the playlist store
		playlistStore = new PlaylistFile();

		if (playlistStore != null)
		{
			try
			{
				// The time is taken before loading, so the time spent reading does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				// check that the task didn't get cancelled or fail within the playlist file load method
				if (playlistStore.isCancelled() || playlistStore.isFailed())
				{
					// No status is set on this path, so the caller still has LOADING. The caller
					// then picks CANCELLED_LOADING or NOT_LOADED from the store's own state.
					return null;
				}
				else
				{
					// check to see if the file is stale
					long fileAge = now - playlistStore.timestamp;

					// A maxAge of zero or less turns the check off, and a timestamp in the future
					// (negative age) counts as stale. With the default of 1000 * 60 * 60 * 24 =
					// 86,400,000 ms, a file written 25 hours earlier has an age of 90,000,000 ms
					// and is STALE. The playlist is then not read and null is returned.
					if ((maxAgeMillSecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillSecs)))
					{
						// the file is older than we want to use / accept in this case
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// the file is recent enough to be used
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// This catch must stay before the IOException one, because FileNotFoundException
				// is its subclass and Java rejects the reverse order.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	// getter for status from other classes
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Status is read back from preferences rather than the instance field, so callers need
		// only a context, not the service instance.
		SharedPreferences prefs = context.getSharedPreferences(TAGBROADCAST_PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				// valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	// setter for current playlist from other classes
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// saves a playlist to file
	private void savePlaylist(Playlist playlist, String saveFilename)
	{
		if ((playlist == null) || (saveFilename == null) || ("".equals(saveFilename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			// setStatus must come before broadcastError, which sends the status field. A null
			// filename is left out of the broadcast.
			broadcastError(saveFilename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistFile(playlist);

			if (playlistStore == null)
			{
				return;
			}
			else
			{
				try
				{
					playlistStore.save(this, saveFilename);

					setStatus(PlaylistStatus.SAVED);

					// broadcast the result of saving the playlist
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(TAGBROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(TAGEXTRA_FILENAME, saveFilename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(saveFilename, null);
				}
			}
		}
	}

	// sets the status value
	private void setStatus(PlaylistStatus status)
	{
		// The field is set first so a following broadcastError reports this status.
		this.status = status;	// updates instance variable

		// write status value to preferences so that other classes can read it
		SharedPreferences prefs = getSharedPreferences(TAGBROADCAST_PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus from another component sees the new
				// value once this returns.
				editor.commit();
			}
		}
	}

	// broadcast an error to the UI
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(TAGBROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent by name, and receivers can turn it back with PlaylistStatus.valueOf.
		broadcastIntent.putExtra(TAGEXTRA_STATUS, status.name());

		if (filename != null)
		{
			broadcastIntent.putExtra(TAGEXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			broadcastIntent.putExtra(TAGEXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

	// Method called from other classes to obtain the current processing state - returns true if it is currently expanding a playlist, otherwise false.
	static boolean isExpanding(ContextWrapper wrapper)
	{
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	// Method called from other classes to obtain the current playlist-loading state - returns true if a playlist is currently being loaded from file or expanded, otherwise false.
	static boolean isLoading(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		// EXPANDING counts as both loading and saving, since an expand request may end with a
		// save.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	// Method called from other classes to obtain the current playlist-saving state - returns true if a playlist is currently being saved or expanded, otherwise false.
	static boolean isSaving(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	// called when this IntentService is created
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	// called when this IntentService is destroyed
	@Override
	public void onDestroy()
	{
		// This runs on the main thread. A save in progress is left to finish; only a pending or
		// running load is marked CANCELLED, by writing the store's state directly.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning()))
		{
			// cancel playlist loading if it is currently underway, unless it is being saved
			playlistStore.state = TaskState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			// cancel playlist expansion if it is currently underway
			expander.cancel();
		}

		super.onDestroy();
	}

	// handles the load, expand and save requests sent to this IntentService
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String intentAction = intent.getAction();

			// if the intent was to load an existing playlist
			if (TAGACTION_LOAD.equals(intentAction))
			{
				Playlist playlist = null;
				// LOADING is stored before the filename is checked, so a bad request still passes
				// through LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				// get the playlist file path / name to load
				String filename = intent.getStringExtra(TAGEXTRA_FILENAME);

				// get the period in milliseconds beyond which a playlist will be deemed to be stale
				long maxAgeMillSecs = intent.getLongExtra(TAGEXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

				// Null and "" are both rejected. broadcastError then omits a null filename but
				// sends "".
				if ((filename == null) || ("".equals(filename)))
				{
					// the filename was not passed as expected
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// load the playlist from file
					playlist = loadPlaylist(filename, maxAgeMillSecs);

					// ensure that the task hasn't been cancelled or partially cancelled before informing other app components
					if (cancelled || ((playlistStore != null) && (playlistStore.isCancelled())) || ((expander != null) && (expander.isCancelled())))
					{
						// A cancel wins over a successful load. The loaded playlist is dropped and
						// currentPlaylist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// the playlist was loaded successfully
						if (playlist != null)
						{
							// broadcast the result
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(TAGBROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// store locally so that it is available from other classes without having to re-load it
							currentPlaylist = playlist;

							// broadcast the filename of the playlist to the UI
							broadcastIntent.putExtra(TAGEXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// a playlist could not be loaded from file
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(TAGBROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells why nothing was loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store reported failure.
						broadcastIntent.putExtra(TAGEXTRA_STATUS, status.name());
						broadcastIntent.putExtra(TAGEXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (TAGACTION_EXPAND.equals(intentAction))
			{
				Playlist playlist = null;

				setStatus(PlaylistStatus.EXPANDING);

				// This holds the template's id so error broadcasts name the playlist being
				// expanded. It stays null when there is no template.
				String playlistId = null;

				// the playlist used as template for the new playlist
				Playlist template = currentPlaylist;

				if (template != null)
				{
					// the ID of the template
					playlistId = template.getId();

					// resource ids of the string arrays used to expand the playlist
					int filesResourceId = intent.getIntExtra(TAGEXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(TAGEXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(TAGEXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(TAGEXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(TAGEXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename still allows a save request.
					// savePlaylist then rejects it with ERROR_SAVING after EXPANDED has been
					// broadcast.
					boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(TAGEXTRA_SAVE_AFTER_EXPANDING, false)));

					// ensure that the task hasn't been cancelled before expanding the playlist
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					}
					else
					{
						if (template != null)
						{
							Resources resources = getResources();

							if (resources != null)
							{
								// create the playlist builder object
								expander = new PlaylistBuilder(template.getId(), template.getName());

								if (expander != null)
								{
									if (cancelled)
									{
										expander.cancel();
									}
									// obtain the arrays of filenames etc
									String[] filenames = resources.getStringArray(filesResourceId);
									// A missing resource-id extra reads as 0, which is never a
									// valid resource id, and getStringArray then throws
									// Resources.NotFoundException.
									String[] titles = resources.getStringArray(titlesResourceId);
									String[] descriptions = resources.getStringArray(descriptionsResourceId);
									String[] trackTypes = resources.getStringArray(trackTypesResourceId);

									playlist = expander.setTracks(template.getTracks())
											.setCategory(template.getCategory())
											.setDescription(template.getDescription())
											.setOptions(template.getOptions())
											.addTracks(filenames, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// ensure that the task hasn't been cancelled during playlist expansion before informing other app components
					if ((expander != null) && (expander.isCancelled()))
					{
						// The cancelled flag is checked only before expansion. A cancel during
						// building is seen only through the builder's own state.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						if (playlist != null)
						{
							// the playlist was generated successfully
							setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null)
							{
								// broadcast the result
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(TAGBROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// store locally so that it is available from other classes without having to re-load it
								currentPlaylist = playlist;

								// broadcast the new ID so that it can be used from external classes
								broadcastIntent.putExtra(TAGEXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcastIntent);
							}

							// The save comes after the EXPANDED broadcast, so receivers get that
							// first, and currentPlaylist is already replaced even if the save
							// fails.
							if (saveAfterExpanding)
							{
								savePlaylist(playlist, filename);
							}
						}
						else
						{
							// unspecified error
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// there is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Neither filename nor id is sent, since there is no template to name.
					broadcastError(null, null);
				}
			}
			else if (TAGACTION_SAVE.equals(intentAction))
			{
				// savePlaylist sets SAVING again, and with no current playlist it ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				String saveFilename = intent.getStringExtra(TAGEXTRA_FILENAME);
				
				savePlaylist(currentPlaylist, saveFilename);
			}
			else if (TAGACTION_CANCEL.equals(intentAction))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	// called when the service is started
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String intentAction = intent.getAction();
			if (TAGACTION_CANCEL.equals(intentAction))
			{
				// onStartCommand runs on the main thread before the intent is queued, so a cancel
				// takes effect at once instead of waiting behind the intent being handled. The
				// flag is never cleared, so later load and expand intents handled by this instance
				// report a cancel.
				cancelled = true;

				if (playlistStore != null)
				{
					// cancel the task gracefully
					playlistStore.state = TaskState.CANCELLED;
				}

				if (expander != null)
				{
					// cancel the task gracefully
					expander.cancel();
				}

				// stop the service from running
				this.stopSelf();
			}
		}

		// The super call still queues every intent, including CANCEL, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
