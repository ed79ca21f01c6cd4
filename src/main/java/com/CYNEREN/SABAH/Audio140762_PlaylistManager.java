/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist file and rejects it when it is older than a maximum age, EXPAND adds tracks from four
 * string-array resources to the current playlist, and SAVE writes the current playlist to a file.
 * The loaded or expanded result is kept in the static currentPlaylist, so LOAD or
 * setCurrentPlaylist must come before EXPAND or SAVE. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, which the static status helpers read from any context.
 * Outcomes reach listeners only as broadcasts. A CANCEL intent is handled in onStartCommand on the
 * main thread, where it flags and cancels the work in flight.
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

public class Audio140762_PlaylistManager extends IntentService
{
	/**
	 * One day: 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening
	 * to long; it is the LOAD max age when the intent carries none.
	 */
	private static final long PLAYLIST_FILE_TTL = 1000 * 60 * 60 * 24;	// millisecs
	
	/**
	 * Actions handled by onHandleIntent; CANCEL is acted on in onStartCommand instead, so it takes
	 * effect without waiting in the queue behind running work.
	 */
	private static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions, each sent with CATEGORY_DEFAULT; every failure uses ERROR except a LOAD
	 * that finds no usable playlist, which uses NOT_LOADED.
	 */
	private static final String AE_PLAYLIST_LOADED_BROADCAST = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String AE_PLAYLIST_NOT_LOADED_BROADCAST = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String AE_PLAYLIST_EXPANDED_BROADCAST = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String AE_PLAYLIST_SAVED_BROADCAST = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String AE_PLAYLIST_ERROR_BROADCAST = "com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys shared by requests and broadcasts; the four EXPAND resource ids default to 0 when
	 * absent.
	 */
	private static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Preferences file and key where persistStatus stores the status name, so readStatus can see
	 * it from outside this service instance.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.CYNEREN.SABAH.Audio140762.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Set only by a CANCEL in onStartCommand on the main thread and read on the worker thread,
	 * hence volatile; nothing here clears it, so it lasts for the life of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest status, mirrored in preferences by persistStatus; broadcastError and the NOT_LOADED
	 * broadcast send its name, so it must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The file and builder tasks in flight are kept in fields so onStartCommand and onDestroy can
	 * cancel them from the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so the playlist outlives this service instance and is shared through
	 * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;


	public Audio140762_PlaylistManager()
	{
		// The name given to IntentService labels its worker thread.
		super(Audio140762_PlaylistManager.class.getSimpleName());
		
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	/**
	 * Returns the playlist in filename only when it is fresh, else null with the reason in status:
	 * STALE, NOT_FOUND or ERROR_LOADING; a cancelled or failed file task returns null and leaves
	 * status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		this.playlistFile = new PlaylistFile();
		if (playlistFile != null)
		{
			try
			{
				// Time is taken before load, so the time spent reading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
				// PlaylistFile reports cancellation and failure through its state, not only by
				// throwing, so both are checked before its timestamp is used.
				if (playlistFile.isCancelled() || playlistFile.isFailed())
					return null;
				long fileAge = now - this.playlistFile.timestamp;	// age of the saved playlist file
				// A maxAgeMillis of 0 or less turns the age check off; a negative age, from a
				// timestamp later than now, counts as stale. With the default 86,400,000, a file
				// saved 90,000,000 ms ago is STALE and no playlist is returned.
				if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis))
			    {
			    	persistStatus(PlaylistStatus.STALE);
			    }
			    else
			    {
			    	playlist = this.playlistFile.getPlaylist(this);
			    	persistStatus(PlaylistStatus.FRESH);
			    }
			}
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException is caught ahead of IOException, its superclass, so a
				// missing file gets NOT_FOUND rather than ERROR_LOADING.
				persistStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				persistStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	

	/**
	 * While status is SAVING the file task is left alone so a write under way is not marked
	 * cancelled; otherwise a pending or running file task, and any pending or running builder, are
	 * cancelled.
	 */
	@Override
	public void onDestroy()
	{
		
		if (status != PlaylistStatus.SAVING &&
				playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = TaskState.CANCELLED;
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	

	/**
	 * Runs on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE never
	 * overlap within one instance; each of these branches persists a status first and ends with a
	 * broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
	    {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action))
	        {
            	// LOADING is stored before the filename is checked, so isLoadingOrExpanding reads
            	// true for the whole branch.
            	persistStatus(PlaylistStatus.LOADING);
            	
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_FILE_TTL);
	        	
        		if (filename == null || "".equals(filename))
        		{
        			persistStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
        		}
        		else
        		{
	        		Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	        		
        			// Cancellation wins over a result: a playlist read before the CANCEL arrived
        			// is still dropped and currentPlaylist is kept.
        			if (cancelled || (playlistFile != null && playlistFile.isCancelled())
        					|| (expander != null && expander.isCancelled()))
	    			{
	    				persistStatus(PlaylistStatus.CANCELLED_LOADING);
					
						broadcastError(filename, null);
	    			}
	    			else if (playlist != null)
	        		{
	    				// notify listeners that the playlist has been loaded
	    				if (playlist != null)
	        	    	{
	        	    	    final Intent broadcast = new Intent();
	        	    	    broadcast.setAction(AE_PLAYLIST_LOADED_BROADCAST);
	        	    	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        	    	    // currentPlaylist is replaced before the broadcast is sent, so a
	        	    	    // receiver calling getCurrentPlaylist sees the new playlist.
	        	    	    currentPlaylist = playlist;
	        	    	    broadcast.putExtra(EXTRA_FILENAME, filename);
	        	    	    sendBroadcast(broadcast);

	        	    	}
	        		}
	        		else	// playlist == null
	        		{
	        			// notify listeners that the playlist has not been loaded
	        			final Intent broadcast = new Intent();
	        	   	    broadcast.setAction(AE_PLAYLIST_NOT_LOADED_BROADCAST);
	        	   	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);	
	        	   	    // The status name tells receivers why nothing was loaded, such as STALE or
	        	   	    // NOT_FOUND, or LOADING when the file task failed without throwing.
	        	   	    broadcast.putExtra(EXTRA_STATUS, status.name());
	        	   	    broadcast.putExtra(EXTRA_FILENAME, filename);
	        	   	    sendBroadcast(broadcast);

	        		}
        		}
	        }
	        else if (ACTION_EXPAND.equals(action))
	        {
	        	persistStatus(PlaylistStatus.EXPANDING);
	        	
	        	// The static is read once into a local so the whole expansion works on one
	        	// playlist even if setCurrentPlaylist runs meanwhile.
	        	final Playlist t_playlist = currentPlaylist;
	        	
	        	if (t_playlist != null)
	        	{
	        		String playlistId = t_playlist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving afterwards needs SAVE_AFTER_EXPANDING true and a non-empty filename;
					// savePlaylist also rejects a null one.
					boolean writeToFile = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					
					if (cancelled)
		        	{
	        			persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, t_playlist.getId());
		        		return;
		        	}
					else if (t_playlist != null)
					{	
						Resources resources = getResources();
						if (resources != null)
						{
							// The builder goes into the field so a CANCEL during build can reach
							// it; if the flag is already set it is cancelled at once and its
							// result is discarded below.
							expander = new PlaylistBuilder(t_playlist.getId(), t_playlist.getName());
							if (expander != null)
							{
								if (cancelled)
									expander.cancel();
								// The four arrays are passed to addTracks after the builder takes
								// the current playlist's tracks, description, category and
								// options.
								final String[] t_files = resources.getStringArray(filesResId);
								final String[] t_titles = resources.getStringArray(titlesResId);
								final String[] t_descriptions = resources.getStringArray(descriptionsResId);
								final String[] t_trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.setTracks(t_playlist.getTracks())
										.setDescription(t_playlist.getDescription())
										.setCategory(t_playlist.getCategory())
										.setOptions(t_playlist.getOptions())
										.addTracks(t_files, t_titles, t_descriptions, t_trackTypes)
										.build();
							}
						}
					}
					
					// Checked before the result, so a cancel during build discards even a built
					// playlist and currentPlaylist stays as it was.
					if (expander != null && expander.isCancelled())
		        	{
		        		// the asynchronous task was cancelled and the 'currentPlaylist' has not been overwritten
		        		
		        		persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		
			        	// notify listeners that the playlist has not been expanded
			     	    broadcastError(null, playlistId);
		        	}
		        	else if (playlist != null)
		        	{
		        		persistStatus(PlaylistStatus.EXPANDED);
		        		
			        	// notify listeners that the playlist has been expanded
			        	if (playlist != null)
			        	{
			        	    final Intent broadcast = new Intent();
			        	    broadcast.setAction(AE_PLAYLIST_EXPANDED_BROADCAST);
			        	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);	
			        	    // Replaced before the broadcast so receivers reading
			        	    // getCurrentPlaylist get the expanded playlist.
			        	    currentPlaylist = playlist;
			        	    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			        	    sendBroadcast(broadcast);

			        	}
			        	
			        	// The save runs on this same worker thread after EXPANDED is broadcast,
			        	// moving status to SAVING, then SAVED or ERROR_SAVING.
			        	if (writeToFile)
			        		savePlaylist(playlist, filename);
		        	}
		        	else	// playlist == null
		        	{
		        		persistStatus(PlaylistStatus.ERROR_EXPANDING);
		        		
		        		// notify listeners that the playlist has not been expanded
		        		broadcastError(null, playlistId);
		        	}
		        }
		        else	// currentPlaylist == null
		        {
		        	persistStatus(PlaylistStatus.ERROR_EXPANDING);

		        	// notify listeners that the playlist has not been expanded
			        broadcastError(null, null);
		        	
		        }
			}
	        else if (ACTION_SAVE.equals(action))
	        {
	        	// Stored before savePlaylist checks its inputs, so isSavingOrExpanding reads true
	        	// from the start of this branch.
	        	persistStatus(PlaylistStatus.SAVING);
	        	
	        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        	
	        }
	        else if (ACTION_CANCEL.equals(action))
	        {
	        	// handled in onStartCommand()
	        }
			    
		}
	}
	

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL acts while
	 * the worker is busy: it sets the flag, cancels the file task and builder, and calls
	 * stopSelf(), which ends the service and leads to onDestroy. The intent still goes to super,
	 * which queues it; the CANCEL branch in onHandleIntent does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
	    {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action))
	        {
	        	cancelled = true;
	        	
	        	if (playlistFile != null)
	        		playlistFile.state = TaskState.CANCELLED;
	    		if (expander != null)
	    			expander.cancel();
	        	
	        	stopSelf();
			}
	    }
		
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Reads the stored status through any ContextWrapper, giving UNKNOWN when nothing has been
	 * stored; the value is the last one persisted, even by an instance no longer running.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	
	/**
	 * Updates the field and the preference together; commit() writes on the calling thread before
	 * returning, so a readStatus right after sees the new value.
	 */
	private void persistStatus(PlaylistStatus status)
	{
		this.status = status;
			SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
			if (sharedPrefs != null)
			{
				SharedPreferences.Editor editor = sharedPrefs.edit();
				if (editor != null)
				{
					editor.putString(PREF_STATUS, status.name());
					editor.commit();	// save value now
				}
			}
	}
	

	/**
	 * Lets a caller supply the playlist that EXPAND and SAVE work on without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	
	/**
	 * These checks read preferences, not the field, so they work without a service instance; a
	 * status left by a destroyed instance still counts.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Writes playlist to filename and broadcasts SAVED; a null playlist, a null or empty filename,
	 * or an IOException ends instead in ERROR_SAVING and an ERROR broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			persistStatus(PlaylistStatus.SAVING);
			// The new file task replaces the field while status is SAVING, so onDestroy leaves it
			// running.
			this.playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					
					persistStatus(PlaylistStatus.SAVED);
					
					// inform listeners that the playlist has been saved to the storage
	        	    final Intent broadcast = new Intent();
		    	    broadcast.setAction(AE_PLAYLIST_SAVED_BROADCAST);
		    	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	    broadcast.putExtra(EXTRA_FILENAME, filename);
		    	    sendBroadcast(broadcast);
		    	    return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		persistStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);		// notify listeners that the playlist has not been saved
        	
	}
	
	
	/**
	 * The ERROR broadcast carries the current status name and adds the filename and playlist id
	 * only when non-null, so receivers can tell which request failed.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent broadcast = new Intent();
	    broadcast.setAction(AE_PLAYLIST_ERROR_BROADCAST);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null)
	    	broadcast.putExtra(EXTRA_FILENAME, filename);
	    if (playlistId != null)
	    	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    sendBroadcast(broadcast);
	}
	
	
}
