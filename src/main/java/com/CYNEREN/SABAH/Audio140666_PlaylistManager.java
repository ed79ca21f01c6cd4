/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once in onStartCommand. Loading reads a PlaylistFile and
 * keeps the playlist only if it is younger than a maximum age. Expanding feeds the current
 * playlist plus four string-array resources through a PlaylistBuilder, and saving writes the
 * current playlist back through a PlaylistFile. Each step records its status both in a volatile
 * field and in a private SharedPreferences entry that the static helpers read from any context,
 * and most outcomes are announced by a broadcast. Results live in the static currentPlaylist, so
 * expand and save have input only after a load or setCurrentPlaylist has filled it.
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
public class Audio140666_PlaylistManager extends IntentService
{

	/**
	 * Action names, broadcast names and the preference file name carry this class's number, but
	 * the extra keys further down share one unnumbered prefix, so both managers in this package
	 * read the same extra names.
	 */
	private static final  String ACTION_LOAD =  "com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.LOAD";
	private static final  String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.EXPAND";
	private static final  String ACTION_SAVE =   "com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.SAVE";
	private static final  String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.CANCEL";

	/**
	 * Shared by every instance and thread: written by a successful load or expand and by
	 * setCurrentPlaylist, and read as the input of expand and save.
	 */
	private static Playlist currentPlaylist;           
	private static final  String BROADCAST_PLAYLIST_LOADED =  "com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final  String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final  String BROADCAST_PLAYLIST_EXPANDED =    "com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final  String BROADCAST_PLAYLIST_SAVED =       "com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final  String BROADCAST_ERROR =        "com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Private preference file holding the single PREF_STATUS entry, which lets readStatus answer
	 * for any context without a running service instance.
	 */
	private static final  String STATUS_PREF_FILE = "com.CYNEREN.SABAH.Audio140666.PlaylistManager";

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
	 * broadcastError and the not-loaded broadcast copy this field's name, so setStatus must run
	 * before them; onDestroy reads it to leave a save alone.
	 */
	private   volatile PlaylistStatus status       = PlaylistStatus.UNKNOWN;
	/**
	 * Set by onStartCommand on the main thread while the worker may be mid-request; volatile so
	 * the worker's later checks see it.
	 */
	private   volatile boolean        cancelRequested = false;

	/**
	 * Hold the file task and builder of the request in progress so that onStartCommand and
	 * onDestroy, on the main thread, can cancel them.
	 */
	private   volatile PlaylistFile      storage;
	private   volatile PlaylistBuilder  expander;

	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Audio140666_PlaylistManager() 
	{
		super("Audio140666_PlaylistManager");
	}

	/**
	 * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}

	/**
	 * Returns the parsed playlist only when load ends without cancellation or failure and the file
	 * is fresh enough; otherwise returns null with the reason in status. If load reports cancelled
	 * or failed without throwing, status stays at the LOADING set by the caller.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) 
	{
		Playlist lp = null;
		storage = new PlaylistFile();
		if (storage != null) 
		{
			try 
			{
				// The clock is read before loading, so the age counts from when the request
				// started, not from when reading ended.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if ( !storage.isCancelled() )
				{	if ( !storage.isFailed() )
					{	long age = now - storage.timestamp;
					// A maxAge of zero or less turns the check off. With the default 86,400,000
					// ms, a file stamped 90,000,000 ms before now is STALE and yields null; a
					// timestamp later than now gives a negative age and is also STALE.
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
				// FileNotFoundException is an IOException, so this catch has to stay ahead of the
				// next one for NOT_FOUND to be reported.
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
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(STATUS_PREF_FILE,Audio140666_PlaylistManager.MODE_PRIVATE);
		if (settings != null)
		{	if (settings.contains(PREF_STATUS)) 
		{
			// setStatus stores ps.name(), which valueOf maps back to the same constant; text that
			// is not a constant name would make valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name() ));
		}

		}
		return status;
	}

	@SuppressWarnings("unused")
	static void setCurrentPlaylist(Playlist playlist) {
		Audio140666_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast that carries the filename only when it is not null.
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
					// Returning here keeps success from falling through to the error handling
					// below.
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
				// commit() writes synchronously on the worker thread, so the stored value is on
				// disk before the next step runs.
				editor.commit();
			}
		}
	}

	/**
	 * Receivers must treat the filename and playlist id extras as optional, since each is attached
	 * only when non-null.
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
	 * These checks use the persisted status, so they reflect the last setStatus of any instance of
	 * this class, even one that has since stopped.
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
		// While status is SAVING the storage task is left running, so only a load is marked
		// cancelled here; the builder is cancelled whenever pending or running.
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
		// IntentService hands over one queued intent at a time, so loads, expands and saves never
		// overlap, while a cancel reaches onStartCommand during one of them.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(INTENT_FILENAME);
				// Default maximum age is 24 hours, 86,400,000 ms, which fits in int before
				// widening to long.
				long maxAge = intent.getLongExtra(INTENT_MAX_AGE_MILLISECS,  24 * 60 * 60 * 1000 );
				if (filename != null && !"".equals(filename) ) 
				{
					Playlist lp = loadPlaylist(filename, maxAge);
					// A cancel flag or a cancelled task wins even when loadPlaylist returned a
					// playlist, so a late cancel still leaves currentPlaylist untouched.
					if (!cancelRequested && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()) ) 
					{
						if (lp != null) 
						{
							if (lp != null) 
							{
								Intent playlistLoaded = new Intent();
								playlistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is set before sending, so a receiver calling
								// getCurrentPlaylist gets the new playlist.
								currentPlaylist = lp;
								playlistLoaded.putExtra(INTENT_FILENAME, filename);
								sendBroadcast(playlistLoaded);
							}
						}
						else 
						{
							// Reached for NOT_FOUND, STALE, ERROR_LOADING or a failed load that
							// left LOADING; the status extra tells receivers which.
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
					// A null or empty filename is rejected before any file access.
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
					// Missing resource-ID extras default to 0, which getStringArray cannot
					// resolve, so callers must supply all four.
					int trackFilesResourceId = intent.getIntExtra(INTENT_FILES_RES_ID, 0 );
					int trackTitlesResourceId = intent.getIntExtra(INTENT_TITLES_RES_ID, 0 );
					int trackDescriptionsResourceId = intent.getIntExtra(INTENT_DESCRIPTIONS_RES_ID, 0 );
					int trackTypesResourceId = intent.getIntExtra(INTENT_TRACK_TYPES_RES_ID, 0 );
					String filename = intent.getStringExtra(INTENT_FILENAME);
					// A null filename passes this test and then fails in savePlaylist with
					// ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) && intent.getBooleanExtra(INTENT_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before work began ends the request here, before any
					// builder exists.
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
								// Re-checks the flag once the builder exists, since a cancel
								// arriving before this assignment found no builder to cancel.
								if (cancelRequested) expander.cancel();
								String[] trackFiles = res.getStringArray(trackFilesResourceId );
								String[] trackTitles = res.getStringArray(trackTitlesResourceId );
								String[] trackDescriptions = res.getStringArray(trackDescriptionsResourceId);
								String[] trackTypes = res.getStringArray(trackTypesResourceId);

								// The result keeps the current playlist's id and name, copies its
								// description, category, options and tracks, then adds the tracks
								// given by the four string arrays.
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

					// Cancellation is tested before the result, so a playlist built while a cancel
					// arrived is dropped and currentPlaylist stays as it was.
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
						// With saving, status moves on from EXPANDED to SAVING and then to SAVED
						// or ERROR_SAVING.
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
					// Nothing has been loaded or set yet, so there is no playlist id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if (ACTION_SAVE.equals(action)) 
			{
				// Marks the attempt even when savePlaylist rejects its input and goes straight to
				// ERROR_SAVING.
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
	 * Runs on the main thread as each start request arrives, before the intent is queued for the
	 * worker, which is why cancellation is handled here.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) 
	{
		if (intent != null) 
		{
			String action = intent.getAction();
			if ( ACTION_CANCEL.equals(action) ) 
			{
				// Flag and tasks are marked so the running worker sees cancellation at its next
				// check; the cancel intent still goes to super below and is queued, where its
				// branch does nothing.
				cancelRequested = true;
				if (storage != null) storage.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
