/*
 * Handles playlist load, expand and save requests sequentially on the IntentService worker thread
 * and handles cancel requests at once in onStartCommand. A load accepts a PlaylistFile only within
 * a maximum age, an expand runs the current playlist and four string-array resources through a
 * PlaylistBuilder, and a save writes the current playlist back through a PlaylistFile. Each step
 * writes its status to a volatile field and to a private SharedPreferences entry that static
 * helpers read from any context, and most outcomes are broadcast. The static currentPlaylist
 * carries results between requests, so expand and save need a prior load or setCurrentPlaylist to
 * have input.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio140667_PlaylistManager extends IntentService
{

	/**
	 * Actions, broadcasts and the preference file use this class's number, while the extra keys
	 * below share one unnumbered prefix used by both managers in this package.
	 */
	private static final  String ACTION_LOAD =  "com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.LOAD";
	private static final  String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.EXPAND";
	private static final  String ACTION_SAVE =   "com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.SAVE";
	private static final  String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.CANCEL";

	/**
	 * Static and shared by every instance and thread; a successful load or expand and
	 * setCurrentPlaylist write it, and expand and save read it as input.
	 */
	private static Playlist currentPlaylist;           
	private static final  String BROADCAST_PLAYLIST_LOADED =  "com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final  String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final  String BROADCAST_PLAYLIST_EXPANDED =    "com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final  String BROADCAST_PLAYLIST_SAVED =       "com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final  String BROADCAST_ERROR =        "com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Private preference file with the single PREF_STATUS entry, letting readStatus answer for any
	 * context without a running service instance.
	 */
	private static final  String STATUS_PREF_FILE = "com.CYNEREN.SABAH.Audio140667.PlaylistManager";

	private static final  String PREF_STATUS =  "STATUS";
	private static final  String INTENT_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	private static final  String INTENT_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final  String INTENT_FILES_RES_ID =  "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	private static final  String INTENT_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	private static final  String INTENT_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final  String INTENT_TRACK_TYPES_RES_ID =  "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final  String INTENT_PLAYLIST_ID =         "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	private static final  String INTENT_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final  String INTENT_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";

	/**
	 * The error and not-loaded broadcasts copy this field's name, so status must be set first;
	 * onDestroy checks it to avoid cancelling a save.
	 */
	private   volatile PlaylistStatus status       = PlaylistStatus.UNKNOWN;
	/**
	 * Written by onStartCommand on the main thread during a worker request; volatile so the
	 * worker's next check sees it.
	 */
	private   volatile boolean        cancelRequested = false;

	/**
	 * Keep the file task and builder of the current request reachable so the main thread can
	 * cancel them in onStartCommand and onDestroy.
	 */
	private   volatile PlaylistFile      storage;
	private   volatile PlaylistBuilder  expander;

	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Audio140667_PlaylistManager() 
	{
		super("Audio140667_PlaylistManager");
	}

	/**
	 * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}

	/**
	 * Yields the parsed playlist only when load finishes without cancellation or failure and the
	 * file is fresh enough, else null with the reason in status. A load that reports cancelled or
	 * failed without throwing leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) 
	{
		Playlist lp = null;
		storage = new PlaylistFile();
		if (storage != null) 
		{
			try 
			{
				// Taking the time before loading measures age from the start of the request, not
				// from when reading ended.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if ( !storage.isCancelled() )
				{	if ( !storage.isFailed() )
					{	long age = now - storage.timestamp;
					// maxAge of zero or less skips the check. Against 86,400,000 ms, a file
					// 90,000,000 ms old is STALE and returns null; a future timestamp makes age
					// negative and also counts as STALE.
					if ( maxAge <= 0 || (age >= 0 && age <= maxAge) )
					{
						lp = storage.getPlaylist(this); 
						setStatus(PlaylistStatus.FRESH);
					}
					else setStatus(PlaylistStatus.STALE);
					}
				}
			} 
			catch (FileNotFoundException e) 
			{
				// This catch must come before the IOException one, since FileNotFoundException is
				// a subclass and would otherwise be reported as a load error.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		return lp;
	}


	/**
	 * UNKNOWN is returned when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(STATUS_PREF_FILE,Audio140667_PlaylistManager.MODE_PRIVATE);
		if (settings != null)
		{	if (settings.contains(PREF_STATUS)) 
		{
			// setStatus stores ps.name(), which valueOf turns back into the same constant; any
			// other text would throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name() ));
		}

		}
		return status;
	}

	@SuppressWarnings("unused")
	static void setCurrentPlaylist(Playlist playlist) {
		Audio140667_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Null playlist, null or empty filename, or an IOException all lead to ERROR_SAVING and an
	 * error broadcast with the filename attached when non-null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(INTENT_FILENAME, filename);
					sendBroadcast(intent);
					// Without this return, success would fall through to the error handling below.
					return; 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}

	private void setStatus(PlaylistStatus ps) {
		status = ps;
		SharedPreferences settings = getSharedPreferences(STATUS_PREF_FILE,MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor!= null) {
				editor.putString(PREF_STATUS, ps.name() );
				// commit() blocks the worker until the write completes, so the stored value is on
				// disk before the request continues.
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id extras are attached only when non-null, so receivers must treat
	 * both as optional.
	 */
	private void broadcastError(String filename, String playlistId) 
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(INTENT_STATUS, status.name());
		if (filename != null) intent.putExtra(INTENT_FILENAME, filename );
		if (playlistId != null) intent.putExtra(INTENT_PLAYLIST_ID, playlistId );
		sendBroadcast(intent);

	}


	/**
	 * Based on the persisted status, so the answer reflects the last setStatus of any instance of
	 * this class, even one already stopped.
	 */
	static boolean isExpanding( ContextWrapper context) 
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left running; only a pending or running load is marked cancelled,
		// and the builder is cancelled whenever pending or running.
		if (status != PlaylistStatus.SAVING && storage != null) {
			if (storage.isPending() || storage.isRunning()) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// IntentService passes one queued intent at a time, so loads, expands and saves never
		// overlap, but a cancel can reach onStartCommand while one runs.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(INTENT_FILENAME);
				// Default maximum age is 24 hours, 86,400,000 ms, small enough to fit in int
				// before widening.
				long maxAge = intent.getLongExtra(INTENT_MAX_AGE_MILLISECS,  24 * 60 * 60 * 1000 );
				if (filename != null && !"".equals(filename) ) 
				{
					Playlist lp = loadPlaylist(filename, maxAge);
					// Cancellation overrides a returned playlist, so a cancel that lands after
					// loading still keeps currentPlaylist unchanged.
					if (!cancelRequested && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()) ) 
					{
						if (lp != null) 
						{
							if (lp != null) 
							{
								Intent playlistLoaded = new Intent();
								playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// Setting the static field before sending lets receivers read the
								// new playlist through getCurrentPlaylist.
								currentPlaylist = lp;
								playlistLoaded.putExtra(INTENT_FILENAME, filename);
								sendBroadcast(playlistLoaded);
							}
						}
						else 
						{
							// Covers NOT_FOUND, STALE, ERROR_LOADING and a failed load still at
							// LOADING; the status extra distinguishes them.
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoaded.putExtra(INTENT_STATUS, status.name());
							playlistNotLoaded.putExtra(INTENT_FILENAME, filename);
							sendBroadcast(playlistNotLoaded);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

				}
				else 
				{
					// Null or empty filenames are rejected before touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist lp = currentPlaylist;

				if (lp != null) 
				{
					Playlist elp = null;
					String tempPlaylistId = lp.getId();
					// Absent extras give 0, which getStringArray cannot resolve, so all four
					// resource IDs must be sent.
					int trackFilesResourceId = intent.getIntExtra(INTENT_FILES_RES_ID, 0 );
					int trackTitlesResourceId = intent.getIntExtra(INTENT_TITLES_RES_ID, 0 );
					int trackDescriptionsResourceId = intent.getIntExtra(INTENT_DESCRIPTIONS_RES_ID, 0 );
					int trackTypesResourceId = intent.getIntExtra(INTENT_TRACK_TYPES_RES_ID, 0 );
					String filename = intent.getStringExtra(INTENT_FILENAME);
					// A null filename still passes this check and later fails in savePlaylist with
					// ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) && intent.getBooleanExtra(INTENT_SAVE_AFTER_EXPANDING, false);

					// A cancel received before work started stops the request here, before a
					// builder is created.
					if (cancelRequested) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lp.getId());
						return;
					}
					else 
					{
						final Resources res = getResources();
						if (res != null) 
						{
							expander = new PlaylistBuilder(lp.getId(), lp.getName());

							if (expander != null) 
							{
								// A cancel arriving before the builder was assigned had nothing to
								// cancel, so the flag is checked again now.
								if (cancelRequested) expander.cancel();
								String[] trackFiles = res.getStringArray(trackFilesResourceId );
								String[] trackTitles = res.getStringArray(trackTitlesResourceId );
								String[] trackDescriptions = res.getStringArray(trackDescriptionsResourceId);
								String[] trackTypes = res.getStringArray(trackTypesResourceId);

								// The result keeps the current playlist's id and name, copies
								// description, category, options and tracks, then adds tracks from
								// the four string arrays.
								elp = expander
										.setDescription(lp.getDescription())
										.setCategory(lp.getCategory())
										.setOptions(lp.getOptions())
										.setTracks(lp.getTracks())
										.addTracks(trackFiles, trackTitles, trackDescriptions,trackTypes)
										.build();
							}
						}
					}

					// Checking cancellation first means a playlist finished during a cancel is
					// discarded and currentPlaylist is kept.
					if (expander != null && expander.isCancelled()) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tempPlaylistId);

					}
					else if (elp != null) 
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (elp != null) 
						{
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = elp;
							playlistExpanded.putExtra(INTENT_PLAYLIST_ID, elp.getId());
							sendBroadcast(playlistExpanded);
						}
						// Saving moves status past EXPANDED to SAVING and then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) 
						{
							savePlaylist(elp, filename);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, tempPlaylistId );
					}
				}
				else 
				{
					// No playlist has been loaded or set, so no id can be reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if (ACTION_SAVE.equals(action)) 
			{
				// Records the attempt even when savePlaylist rejects its input and sets
				// ERROR_SAVING straight away.
				setStatus(PlaylistStatus.SAVING);
				Playlist lp = currentPlaylist;
				savePlaylist(lp, intent.getStringExtra(INTENT_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) 
			{
				// Cancellation is handled in onStartCommand.
			}


		}
	}

	/**
	 * Called on the main thread for each start request before the intent is queued, so a cancel
	 * takes effect here while the worker is busy.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) 
	{
		if (intent != null) 
		{
			String action = intent.getAction();
			if ( ACTION_CANCEL.equals(action) ) 
			{
				// Marking the flag and tasks lets the running worker see the cancel at its next
				// check; the intent is still queued by super below, and its onHandleIntent branch
				// does nothing.
				cancelRequested = true;
				if (storage != null) storage.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
