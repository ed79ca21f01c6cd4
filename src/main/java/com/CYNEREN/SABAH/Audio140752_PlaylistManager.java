/*
 * Runs playlist jobs queued on one IntentService worker thread: LOAD reads a saved playlist file
 * and checks its age, EXPAND rebuilds the current playlist with more tracks from string-array
 * resources, and SAVE writes the current playlist to a file. Jobs record progress through
 * setStatus, which keeps the status in a field and in this class's own shared preferences so the
 * static query helpers can report it, and they end with a result or error broadcast. The static
 * currentPlaylist links the jobs, so LOAD or setCurrentPlaylist must fill it before EXPAND or
 * SAVE. CANCEL acts in onStartCommand on the main thread, flagging whatever store or builder
 * exists.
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

/**
 * Jobs run in onHandleIntent on the worker thread one intent at a time, while onStartCommand and
 * onDestroy run on the main thread; the fields both sides touch are volatile for that reason.
 */
public class Audio140752_PlaylistManager extends IntentService
{	
	/**
	 * Action names carry the Audio140752 prefix, but the extra keys below do not, so senders must
	 * use exactly these strings.
	 */
	private static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.CANCEL";

	/**
	 * Every result broadcast is sent with CATEGORY_DEFAULT, so a receiver's IntentFilter must list
	 * that category too, because an intent only matches filters that contain all of its
	 * categories.
	 */
	private static final String ACTION_PLAYLIST_LOADED_BROADCAST = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED_BROADCAST = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR_BROADCAST = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.ERROR";

	/**
	 * EXTRA_FILENAME is both input (the file for LOAD and SAVE, the save target for EXPAND) and
	 * output in the result and error broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Last status set by setStatus; broadcastError and the NOT_LOADED broadcast copy it out, and
	 * onDestroy reads it to leave a save in progress alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Hold the builder and file store of the latest job so the main-thread cancel path can reach
	 * them while the worker is using them; each new job replaces them.
	 */
	private volatile PlaylistBuilder expander;	
	private volatile PlaylistFile fileStore;

	/**
	 * Set only by a CANCEL intent and never cleared in this class, so once set, every later LOAD
	 * or EXPAND handled by this instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives the service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;	

	public Audio140752_PlaylistManager()
	{
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audio140752_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
	    	final String action = intent.getAction();
	    	
	    	// Status becomes LOADING before the file is read so isLoadingOrExpanding reports the
	    	// job while it runs.
	    	if (Audio140752_PlaylistManager.ACTION_LOAD.equals(action))
			{
	    		setStatus(PlaylistStatus.LOADING);

	    		final String jsonPlaylistFileName = intent.getStringExtra(Audio140752_PlaylistManager.EXTRA_FILENAME);
	    		// The default 24*60*60*1000 equals 86,400,000 ms, which fits in int before being
	    		// widened to long.
	    		final long maxAgeMillisecs = intent.getLongExtra(
	    				Audio140752_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);  // Default (one day)

	    		// A null or empty name skips loading and reports ERROR_LOADING; the error
	    		// broadcast then omits EXTRA_FILENAME when the name is null.
	    		if (jsonPlaylistFileName != null && !"".equals(jsonPlaylistFileName))
	    		{
	    	    	Playlist playlistFromFile = loadPlaylist(jsonPlaylistFileName, maxAgeMillisecs); 

					// Cancellation may show up in the flag or in either worker object, since
					// onStartCommand marks all three; any one of them turns the result into
					// CANCELLED_LOADING even when a playlist was read.
					if ( ! cancelled && 
						 (fileStore == null || ! fileStore.isCancelled()) && 
						 (expander == null || ! expander.isCancelled()) )
					{
						if (playlistFromFile != null)
						{
							Playlist savedPlaylist = playlistFromFile;
				    		if (savedPlaylist != null)
				    		{
				    			final Intent broadcastIntent = new Intent();
				    			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
				    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    			// The static playlist is set before sending so a receiver that
				    			// calls getCurrentPlaylist on this broadcast sees the loaded one.
				    			currentPlaylist = savedPlaylist;
				    			broadcastIntent.putExtra(EXTRA_FILENAME, jsonPlaylistFileName);
				    			sendBroadcast(broadcastIntent);
				    		}						
						}
						else  // No saved playlist loaded
						{						
							final Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			// EXTRA_STATUS carries the status loadPlaylist left, such as STALE,
			    			// NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
			    			// loaded.
			    			broadcastIntent.putExtra(EXTRA_STATUS, status.name()); 
			    			broadcastIntent.putExtra(EXTRA_FILENAME, jsonPlaylistFileName); 
			    			sendBroadcast(broadcastIntent);
						}						
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(jsonPlaylistFileName, null);				
					}
	    		}
	    		else {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(jsonPlaylistFileName, null);
	    		}
			}
	    	else if (Audio140752_PlaylistManager.ACTION_EXPAND.equals(action))
		    {
	    		// Without a current playlist from an earlier LOAD or setCurrentPlaylist, EXPAND
	    		// ends in ERROR_EXPANDING with neither file name nor id.
	    		setStatus(PlaylistStatus.EXPANDING);
	    		
	    		Playlist playlist = currentPlaylist;
	    		
	    		if (playlist != null)
	    		{
		    		Playlist expandedPlaylist = null;
		    		// Captured before building so every error broadcast below names the playlist
		    		// that was asked for.
		    		String requestedPlaylistId = playlist.getId();

		    		// All four IDs must be supplied: a missing one defaults to 0, which
		    		// getStringArray rejects with Resources.NotFoundException.
		    		int filesResourceId = intent.getIntExtra(Audio140752_PlaylistManager.EXTRA_FILES_RES_ID, 0);
		    		int titlesResourceId = intent.getIntExtra(Audio140752_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
		    		int descriptionsResourceId = intent.getIntExtra(Audio140752_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		int trackTypesResourceId = intent.getIntExtra(Audio140752_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

		    		String saveOnceExpandedFileName = "";
		    		boolean saveAfterExpanding = false;
		    		saveOnceExpandedFileName = intent.getStringExtra(
		    			Audio140752_PlaylistManager.EXTRA_FILENAME);
		    		// getStringExtra returns null when the extra is absent; null is not equal to
		    		// "", so the save flag is still read, and savePlaylist then rejects the null
		    		// name with ERROR_SAVING.
		    		if (! "".equals(saveOnceExpandedFileName))
		    		{
			    		saveAfterExpanding = intent.getBooleanExtra(
				    		Audio140752_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
		    		}

		    		// A cancel seen before any work reports CANCELLED_EXPANDING and skips the
		    		// build entirely.
		    		if (cancelled)
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlist.getId());
		    			return;
		    		}
		    		else
					{		
	    				Resources resources = getResources();
	    				
	    				if (resources != null)
	    				{
	    					// The builder goes into the field before building so onStartCommand
	    					// can cancel it mid-build; the flag check right after covers a cancel
	    					// that arrived after the check above but before this assignment, when
	    					// there was no builder to reach.
	    					expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
	    					if (cancelled) expander.cancel();
	    			    	if (expander != null)
	    			    	{
	    		    			String[] filesArray = resources.getStringArray(filesResourceId);
	    		    			String[] titlesArray = resources.getStringArray(titlesResourceId);
	    		    			String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
	    		    			String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);

	    		    			// The result starts from the current playlist's id, name, tracks,
	    		    			// description, category and options, then adds the tracks
	    		    			// described by the four resource arrays.
	    		    			Playlist playlistFromBuilder = expander
	    		    				.setTracks(playlist.getTracks())
	    		    				.setDescription(playlist.getDescription())
	    		    				.setCategory(playlist.getCategory())
	    		    				.setOptions(playlist.getOptions())
	    		    				.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
	    		    				.build();
	    		    			if (playlistFromBuilder != null)
	    		    			{
	    		    				expandedPlaylist = playlistFromBuilder;			    		    				
	    		    			}
	    			    	}
	    				}
					}
		    		// A cancel can reach the builder from the main thread while build runs, so a
		    		// finished result is dropped in favour of CANCELLED_EXPANDING.
		    		if (expander != null && expander.isCancelled()) // Check after expansion too
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, requestedPlaylistId);							
		    		}
		    		else {
			    		// A null build result, or null resources, leaves expandedPlaylist null and
			    		// gives ERROR_EXPANDING.
			    		if (expandedPlaylist != null)
			    		{
			    			setStatus(PlaylistStatus.EXPANDED);

			    			Playlist expandedPlaylistForSaving = expandedPlaylist;
			    			if (expandedPlaylistForSaving != null)
			    			{
				    			final Intent broadcastIntent = new Intent();
				    			broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
				    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    			// Replacing the static playlist before broadcasting lets receivers
				    			// and a later SAVE use the expanded version.
				    			currentPlaylist = expandedPlaylistForSaving;
				    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistForSaving.getId());
				    			sendBroadcast(broadcastIntent);
			    			}
			    			
			    			// Status then moves EXPANDED, SAVING, and SAVED or ERROR_SAVING, each
			    			// step with its own broadcast.
			    			if (saveAfterExpanding)
			    			{
			    				// Save expanded playlist
			    				savePlaylist(expandedPlaylistForSaving, saveOnceExpandedFileName);
			    			}
			    		}
			    		else {
				    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    			broadcastError(null, requestedPlaylistId);				
			    		}
		    		}
	    		}
	    		else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
	    		}
		    }			
	    	else if (Audio140752_PlaylistManager.ACTION_SAVE.equals(action))
		    {
	    		// Set here and again inside savePlaylist; a null current playlist or file name
	    		// goes straight to ERROR_SAVING.
	    		setStatus(PlaylistStatus.SAVING);

	    		Playlist playlistForSaving = Audio140752_PlaylistManager.currentPlaylist;	    		
	    		final String jsonPlaylistFileName = intent.getStringExtra(Audio140752_PlaylistManager.EXTRA_FILENAME);
	    		
	    		savePlaylist(playlistForSaving, jsonPlaylistFileName);
	    	}
	    	else if (Audio140752_PlaylistManager.ACTION_CANCEL.equals(action))
		    {
	    		// Cancellation is handled in onStartCommand
		    }
		}
	}
	
	/**
	 * Returns the playlist only when the file loads without exception, the store is neither
	 * cancelled nor failed, and the age check passes; otherwise it returns null with the reason in
	 * status, and a cancelled or failed store leaves status unchanged.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		// A new store per call, kept in the field so a cancel or onDestroy can mark it while load
		// runs.
		fileStore = new PlaylistFile();
    	if (fileStore != null)
    	{
			try {
				// Time is taken before loading, so the load's own duration does not add to the
				// age.
				long millisecsNow = System.currentTimeMillis();

				fileStore.load(this, fileName);
				
				if (! fileStore.isCancelled() && ! fileStore.isFailed()) 
				{
					long millisecsSaved = fileStore.timestamp;
					// Example: saved two hours ago under the one-day default gives 7,200,000 ≤
					// 86,400,000, so FRESH; a timestamp in the future gives a negative age and
					// STALE; a limit of 0 or less skips the age check.
					long ageMillisecs = millisecsNow - millisecsSaved;
					if (maxAgeMillisecs > 0                                     // Check maximum age, only if specified. 
						&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))  // If playlist is too old, don't continue loading.
					{
						setStatus(PlaylistStatus.STALE);
					}
					else {
		    			playlist = fileStore.getPlaylist(this);
			    		setStatus(PlaylistStatus.FRESH);			    			
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must precede the IOException one because FileNotFoundException is its
				// subclass; a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);   			
			}
    	}
    	return playlist;
	}

	/**
	 * Lets other components in the package read the shared playlist after a LOADED or EXPANDED
	 * broadcast.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Checks whether a playlist-expanding operation is in progress.
	 * @param contextWrapper
	 * @return true if a playlist expansion is in progress, else <b>false</b>.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// Works from any component because the status is read from shared preferences rather than
		// from a service instance.
		return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether a playlist-loading or expanding operation is in progress.
	 * @param contextWrapper
	 * @return <b>true</b> if a playlist loading or expansion is in progress, else <b>false</b>.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
		return storedStatus == PlaylistStatus.LOADING || 
			   storedStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether a playlist-saving or expanding operation is in progress.
	 * @param contextWrapper
	 * @return true if a playlist saving or expansion is in progress, else <b>false</b>.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
		return storedStatus == PlaylistStatus.SAVING || 
			   storedStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns the persisted status, or UNKNOWN if none was stored.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		
		// Must match the preference name in setStatus, or this method only ever returns UNKNOWN.
		final String PREFS = "com.CYNEREN.SABAH.Audio140752.PlaylistManager";
		SharedPreferences preferences = 
			contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
		{
			// valueOf accepts only exact constant names; setStatus stores status.name(), which
			// meets that.
			storedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return storedStatus;
	}

	/**
	 * Seeds the playlist that EXPAND and SAVE work on without going through LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist to the named file and reports SAVED, or ERROR_SAVING when the playlist
	 * or name is null or empty or the write throws IOException.
	 */
	private void savePlaylist(Playlist playlistForSaving, String jsonPlaylistFileName)
	{
		if (playlistForSaving != null && 
			jsonPlaylistFileName != null && 
			(! "".equals(jsonPlaylistFileName)))
		{
    		setStatus(PlaylistStatus.SAVING);
    		
    		// Replacing the field lets onStartCommand reach this store; onDestroy leaves it
    		// untouched while status is SAVING.
    		fileStore = new PlaylistFile(playlistForSaving);
    		if (fileStore == null)
    		{
    			return;
    		}
			try {
				fileStore.save(this, jsonPlaylistFileName);

	    		setStatus(PlaylistStatus.SAVED);

	    		Intent broadcastIntent = new Intent();
	    		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
	    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		broadcastIntent.putExtra(EXTRA_FILENAME, jsonPlaylistFileName);
	    		sendBroadcast(broadcastIntent);
				
				// Returning here skips the error tail, which runs only for invalid input or an
				// IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
    		}					
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(jsonPlaylistFileName, null);				
	}
	
	/**
	 * Stores the status in this instance and persists it in the shared preferences.
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status)
	{
		// commit writes to storage before returning; in this class it is called only from job code
		// on the worker thread, so the main thread does not wait on it.
		this.status = status;
		final String PREFS = "com.CYNEREN.SABAH.Audio140752.PlaylistManager";
		SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor preferenceEditor = preferences.edit();
			if (preferenceEditor != null)
			{
				preferenceEditor.putString("STATUS", status.name());
				preferenceEditor.commit();
			}
		}
	}

	private void broadcastError(String jsonPlaylistFileName, String playlistId)
	{
		// Copies the status field, so callers set the status first; file name and id extras are
		// added only when non-null.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (jsonPlaylistFileName != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, jsonPlaylistFileName);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId)
	{
		// Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes
		// effect while the worker is still busy with an earlier job.
		if (startIntent != null)
		{
			String action = startIntent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (fileStore != null)
				{
					// The store's state is set directly; loadPlaylist checks isCancelled after
					// load returns.
					fileStore.state = TaskState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}
				// stopSelf asks the service to stop; the CANCEL intent is still handed to super
				// and queued, where onHandleIntent does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(startIntent, flags, startId);
	}

	@Override
	public void onDestroy()
	{	
		// A pending or running load is marked cancelled, but a store in use while status is SAVING
		// is left to finish.
		if (status != PlaylistStatus.SAVING &&
			fileStore != null &&
			(fileStore.isPending() || fileStore.isRunning()))
		{
			fileStore.state = TaskState.CANCELLED;
		}
		
		// A builder still pending or running is cancelled so expansion results are not reported
		// after shutdown.
		if (expander != null &&
			(expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
}
