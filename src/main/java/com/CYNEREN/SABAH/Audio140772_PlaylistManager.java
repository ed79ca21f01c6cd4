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
	 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread
	 * and reports each outcome by a broadcast with CATEGORY_DEFAULT. Status is mirrored to
	 * SharedPreferences so readStatus() can answer from any context.
	 */
	public class Audio140772_PlaylistManager extends IntentService 
	{
		// constants  --------------------------------------------------

		// actions (intents)   
		private static final String ACTION_LOAD      = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.LOAD";
		private static final String ACTION_SAVE            = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.SAVE";
		private static final String ACTION_EXPAND	  = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.EXPAND";
		private static final String ACTION_CANCEL	   = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.CANCEL";

		// broadcast actions (intents)   
		public static final String BROADCAST_PLAYLIST_LOADED       = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_LOADED";
		public static final String BROADCAST_PLAYLIST_NOT_LOADED	= "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		public static final String BROADCAST_PLAYLIST_SAVED       = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_SAVED";
		public static final String BROADCAST_PLAYLIST_EXPANDED    = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		public static final String BROADCAST_ERROR	                = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.ERROR";

		// extras in intents
		public static final String EXTRA_FILENAME           = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
		/**
		 * These extra keys carry no class-specific prefix, so both playlist manager classes share
		 * them; only the action and broadcast strings differ per class.
		 */
		public static final String EXTRA_MAX_AGE_MILLISECS  = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
		public static final String EXTRA_STATUS 	          = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
		public static final String EXTRA_PLAYLIST_ID	      = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
		public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";      
		public static final String EXTRA_FILES_RES_ID         = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
		public static final String EXTRA_TITLES_RES_ID        = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
		public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

		// Name and Mode of SharedPreferences file where we maintain the status,
		// so that other execution contexts can query it.
		private static final String STATUS_PREFS_NAME = "com.CYNEREN.SABAH.Audio140772.PlaylistManager";
		/**
		 * MODE_PRIVATE keeps the status file inside this app, so readStatus() works only for
		 * callers in the same app.
		 */
		private static final int    STATUS_PREFS_MODE = Context.MODE_PRIVATE;
		private static final String STATUS_PREFS_KEY  = "STATUS";


		// attributes  --------------------------------------------------

		// playlist currently loaded
		// Also read and written through the static getCurrentPlaylist() and
		// setCurrentPlaylist(), i.e., not only from onHandleIntent().
		private static Playlist currentPlaylist;

		// fileStore uses volatile in order to ensure proper synchronization
		// (otherwise one thread may hold a cached copy)
		private volatile PlaylistFile fileStore;
		// for checking status of (or to cancel) long-running expand op.
		private volatile PlaylistBuilder expander;
		// cancelled status
		private volatile boolean cancelled;
		// status of this service
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


		// no-args constructor supports manifest registration
		public Audio140772_PlaylistManager() { super(Audio140772_PlaylistManager.class.getSimpleName() ); }

		/**
		 * @return playlist currently loaded; may be null
		 */
		static Playlist getCurrentPlaylist() { return currentPlaylist; }

		/**
		 * @param playlist
		 */
		static void setCurrentPlaylist( Playlist playlist ) {currentPlaylist = playlist; }


		// ================== IntentService callbacks =====================

		@Override public void onCreate() { super.onCreate(); }

		/**
		 * A running save is left alone: while status is SAVING the file store is not marked
		 * cancelled. A pending or running expander is cancelled in every case.
		 */
		@Override public void onDestroy() 
		{
			// cancel any on-going file transfers / expand operations
			if( this.status != PlaylistStatus.SAVING )
			{
				if( this.fileStore != null && (this.fileStore.isPending() || this.fileStore.isRunning() ) )
				{
					this.fileStore.state = TaskState.CANCELLED;
				}
			}
			if( this.expander != null && (this.expander.isPending() || this.expander.isRunning() ) ) this.expander.cancel();

			super.onDestroy();
		}

		/**
		 * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
		 * instead of waiting behind queued work. The worker thread reads these flags, which is why
		 * the fields are volatile. Nothing clears cancelled, so it stays set for the life of this
		 * instance.
		 */
		@Override public int onStartCommand( Intent intent, int flags, int startId)
		{
			if( intent != null && ACTION_CANCEL.equals( intent.getAction() ) )
			{
				// set cancelled
				this.cancelled = true;
				if( this.fileStore != null ) this.fileStore.state = TaskState.CANCELLED;
				if( this.expander  != null ) this.expander.cancel();
				// stop right here
				stopSelf();
			}

			return super.onStartCommand( intent, flags, startId);
		}


		/**
		 * Runs on the worker thread, one intent at a time; a null intent or an unknown action does
		 * nothing.
		 */
		@Override protected void onHandleIntent(Intent intent) 
		{
			if( intent != null ) 
			{
				final String action = intent.getAction();

				if( ACTION_LOAD.equals( action ) ) 
				{
					// initialize fields
					this.setStatus( PlaylistStatus.LOADING );
					final String filename  = intent.getStringExtra( EXTRA_FILENAME );
					// The default is 24 × 3600 × 1000 = 86,400,000 ms, and the cast makes the
					// product a long. Zero or less disables the age check in loadPlaylist().
					final long maxAgeMillis = intent.getLongExtra(  EXTRA_MAX_AGE_MILLISECS, 
					                                               (long) 24 * 3600 * 1000 ); // 24 hours;
					Playlist playlist = null;

					// do actual work
					if( filename == null || "".equals( filename ) )
					{
						this.setStatus( PlaylistStatus.ERROR_LOADING );
						broadcastError( filename, null );
					}
					else
					{
						playlist = this.loadPlaylist( filename, maxAgeMillis );
						// Cancellation outranks a successful load: the result is dropped and
						// currentPlaylist keeps its previous value.
						if( this.cancelled || 
								( this.fileStore != null && this.fileStore.isCancelled() ) ||
								( this.expander  != null && this.expander.isCancelled() ) )
						{
							this.setStatus( PlaylistStatus.CANCELLED_LOADING );
							this.broadcastError( filename, null );
						}
						else if( playlist == null ) 
						{
							// broadcast failure
							Intent broadcast  = new Intent();
							// EXTRA_STATUS carries whatever loadPlaylist() last set, e.g. STALE or
							// NOT_FOUND. If the file store was cancelled or failed, it is still
							// LOADING.
							broadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							broadcast.addCategory( Intent.CATEGORY_DEFAULT );
							// extras
							broadcast.putExtra( EXTRA_STATUS, this.status.name() );
							broadcast.putExtra( EXTRA_FILENAME, filename );
							// broadcast it
							sendBroadcast( broadcast );
						}
						else
						{
							// broadcast success
							Intent broadcast  = new Intent();
							// Status stays FRESH as loadPlaylist() set it. currentPlaylist is
							// assigned before sending, so receivers can fetch it through
							// getCurrentPlaylist().
							broadcast.setAction( BROADCAST_PLAYLIST_LOADED );
							broadcast.addCategory( Intent.CATEGORY_DEFAULT );
							// store (1) in static then (2) in intent
							currentPlaylist = playlist; // (1)
							// broadcast extras
							broadcast.putExtra( EXTRA_FILENAME, filename );
							// broadcast it
							this.sendBroadcast( broadcast );
						}
					}

				} 
				else if( ACTION_EXPAND.equals( action ) ) 
				{
					// initialize

					this.setStatus( PlaylistStatus.EXPANDING );
					// EXPAND works only on the playlist already held in currentPlaylist, from an
					// earlier LOAD or setCurrentPlaylist().
					Playlist old = currentPlaylist;
					// sanity checks
					if( old == null )
					{
						this.setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, null );
						return;
					}

					String   oldPlaylistId  = old.getId();
					// data
					int filesResId  	    = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
					// An absent resource-id extra leaves 0, which is never a valid resource id, so
					// getStringArray() throws Resources.NotFoundException. All four extras must be
					// supplied.
					int titlesResId        = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId  = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId    = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);
					// optional extras
					String  filename       = intent.getStringExtra( EXTRA_FILENAME );
					// An empty filename turns saving off. A null filename keeps the flag as sent,
					// and savePlaylist() then reports ERROR_SAVING.
					boolean saveAfterExpand = 
							(  "".equals( filename ) ) ? false :
								intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
							Playlist neww  = null;

							// did the user cancel the service while we were waiting to get run?
							if( this.cancelled ) 
							{
								this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
								this.broadcastError( null, old.getId() );
								neww  = null;
								return;
							}
							// sanity checks
							else if( old == null ) neww = null;
							else
							{
								// work it
								final Resources res = getResources();
								if( res == null ) neww = null; 
								else {

									// Held in the field before expanding so onStartCommand() and
									// onDestroy() can cancel it from the main thread.
									expander = new PlaylistBuilder( old.getId(), old.getName() );
									// Options, category and description come from the
									// old playlist. Only the tracks come from the four resource
									// arrays, passed in the order files, titles, descriptions,
									// types.
									if( expander == null ) neww = null;
									else
									{
										if( this.cancelled ) expander.cancel();
										// fill tracks array from resources
										String[] tracks =  res.getStringArray( filesResId );
										// fill titles array from resources
										String[] titlez  =  res.getStringArray( titlesResId );
										// fill descriptions array from resources
										String[] descs  =  res.getStringArray( descriptionsResId );
										// fill track types array from resources
										String[] types  =  res.getStringArray( trackTypesResId );
										// expand the playlist using the data in the string arrays
										neww = expander.setOptions( old.getOptions() )
												.setCategory( old.getCategory() )
												.setDescription( old.getDescription() )
												.addTracks( tracks, titlez, descs, types )
												.build( );

									}
								}
							}

							// A cancelled expansion discards its result. currentPlaylist keeps the
							// old playlist and no save happens.
							if( this.expander != null && this.expander.isCancelled() ) 
							{
								this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
								this.broadcastError( null, oldPlaylistId );
								return;
							}

							// broascast error (if applicable)
							if( neww == null ) 
							{
								this.setStatus( PlaylistStatus.ERROR_EXPANDING );
								this.broadcastError( null, oldPlaylistId );
							}
							else 
							{
								// With saveAfterExpand, savePlaylist() moves the status on to
								// SAVING and then SAVED or ERROR_SAVING, so EXPANDED is not final.
								this.setStatus( PlaylistStatus.EXPANDED );
								// prep success broadcast
								if( neww !=        null ) 
								{
									// prep
									Intent broadcast  = new Intent();
									broadcast.setAction( BROADCAST_PLAYLIST_EXPANDED );
									broadcast.addCategory( Intent.CATEGORY_DEFAULT );
									// store (1) in static var then (2) in broadcast
									currentPlaylist = neww; 
									broadcast.putExtra( EXTRA_PLAYLIST_ID, neww.getId() );
									// broadcast it
									this.sendBroadcast( broadcast );
								}
								// then optionally store in file
								if( saveAfterExpand ) this.savePlaylist( neww, filename ); 
							}

				} 
				else if( ACTION_SAVE.equals( action ) ) 
				{
					// Saves whatever currentPlaylist holds; with none loaded, savePlaylist()
					// reports ERROR_SAVING.
					this.setStatus( PlaylistStatus.SAVING );
					// initialize
					Playlist   playlist = currentPlaylist; // assume that currentlyloaded is what we want
					final String filename = intent.getStringExtra( EXTRA_FILENAME );
					// store it
					this.savePlaylist( playlist, filename );

				} 
				else if( ACTION_CANCEL.equals( action ) ) 
				{
					// nothing to do
					// (cancellation is handled in onStartCommand(..))
				}

			} // end of if 
		}
		// end of onHandleIntent(..)


		/**
		 * This method stores status() for later retrieval by the readStatus() static method.
		 * @param status
		 */
		private void setStatus( PlaylistStatus status )
		{
			// set ivar
			this.status = status;
			// write status to shared prefs
			SharedPreferences prefz = this.getSharedPreferences( 
			                															STATUS_PREFS_NAME, STATUS_PREFS_MODE );
			if( prefz != null )
			{
				SharedPreferences.Editor editor = prefz.edit();
				if( editor != null )
				{
					// commit() writes synchronously, so a readStatus() that follows sees the new
					// value. Only the worker thread calls this, so the blocking write does not
					// stall the main thread.
					editor.putString( STATUS_PREFS_KEY, status.name() );
					// commit changes to disk
					editor.commit();
				}
			}
		}


		/**
		 * @param context
		 * @return the current status of the Playlist Manager, as stored using setStatus().
		 * The returned value is the only way to retrieve the running PlaylistManager's status, 
		 * since a thread executing in another context cannot access the status directly. 
		 */
		static PlaylistStatus readStatus( ContextWrapper context )
		{
			PlaylistStatus status = PlaylistStatus.UNKNOWN;
			SharedPreferences prefz = context.getSharedPreferences( 
			                															STATUS_PREFS_NAME, STATUS_PREFS_MODE );
			// read status from shared prefs
			if( prefz != null )
			{
				if( prefz != null && prefz.contains( STATUS_PREFS_KEY ) )
				{
					// valueOf() throws IllegalArgumentException if the stored name matches no
					// PlaylistStatus constant. The value outlives the service, so this is
					// the last status written, not necessarily a live one.
					status = PlaylistStatus.valueOf( prefz.getString( STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name() ) );
				}
			}
			return status;
		}


		static boolean isLoadingOrExpanding( ContextWrapper context )
		{
			PlaylistStatus status = readStatus( context );
			return( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
		}

		static boolean isExpanding( ContextWrapper context )
		{
			PlaylistStatus status = readStatus( context );
			return( status == PlaylistStatus.EXPANDING );
		}

		static boolean isSavingOrExpanding( ContextWrapper context )
		{
			PlaylistStatus status = readStatus( context );
			return( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
		}


		private void broadcastError( String filename, String playlistId  )
		{
			// make broadcast
			Intent broadcast   = new Intent();
			broadcast.setAction( BROADCAST_ERROR );
			broadcast.addCategory( Intent.CATEGORY_DEFAULT );
			// The current status is sent as is, so callers set it with setStatus() before calling
			// this.
			broadcast.putExtra( EXTRA_STATUS, this.status.name() );
			if( filename != null )   broadcast.putExtra( EXTRA_FILENAME, filename );
			if( playlistId != null ) broadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
			// broadcast it
			this.sendBroadcast( broadcast );

		}


		/**
		 * Loads a playlist from disk
		 * @param filename
		 * @param maxAgeMillis maximum acceptable age of the playlist file; 
		 * 0 or less disables the age check.
		 * @return playlist (may be null)
		 */
		private Playlist loadPlaylist( String filename, long maxAgeMillis )
		{
			this.fileStore = new PlaylistFile();
			Playlist playlist = null;
			if( this.fileStore != null) 
			{				
				try {
					// get current time for age checking
					long now = System.currentTimeMillis();
					// The time is taken before loading, so the age is measured from the start of
					// the load.
					this.fileStore.load( this, filename );
					// handle cancellation by caller
					if(    this.fileStore.isCancelled() 
							|| this.fileStore.isFailed()) 
					{
						playlist = null;
					}
					else
					{
						// is the cached playlist still valid?
						long age =  now - this.fileStore.timestamp;
						// A modification time in the future, which gives a negative age, also
						// counts as stale. Example: maxAgeMillis 86,400,000 and a file modified
						// 90,000,000 ms ago gives STALE, and no playlist is read.
						if( maxAgeMillis > 0
								&& ( age < 0 || age > maxAgeMillis ) ) 
						{
							this.setStatus( PlaylistStatus.STALE );
						}
						else
						{
							// read the playlist from disk
							playlist = this.fileStore.getPlaylist( this );
							this.setStatus( PlaylistStatus.FRESH );
						}
					}
				}
				catch(FileNotFoundException exc) 
				{
					// FileNotFoundException must stay before IOException, its superclass; Java
					// rejects the reverse order.
					this.setStatus( PlaylistStatus.NOT_FOUND );
				}
				catch(IOException exc) 
				{
					exc.printStackTrace();
					this.setStatus( PlaylistStatus.ERROR_LOADING );
				}

			} // end of init
			return playlist;
		} // end of loadPlaylist()


		/**
		 * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error
		 * broadcast, and nothing is written.
		 */
		private void savePlaylist( Playlist playlist, String filename ) 
		{
			// sanity checks
			if(    playlist == null 
					|| filename == null
					|| "".equals( filename ) 
					) 
			{
				this.setStatus( PlaylistStatus.ERROR_SAVING );
				this.broadcastError( filename, null );
			}
			else 
			{
				// do it
				this.setStatus( PlaylistStatus.SAVING );
				// The new store replaces the field, so a CANCEL during the save marks it
				// cancelled, while onDestroy() skips it because status is SAVING.
				this.fileStore =  new PlaylistFile( playlist );

				if( this.fileStore != null )
				{
					try 
					{
						this.fileStore.save(this, filename );
						// saving succeeded
						this.setStatus( PlaylistStatus.SAVED );
						Intent broadcast = new Intent();
						broadcast.setAction( BROADCAST_PLAYLIST_SAVED );
						broadcast.addCategory( Intent.CATEGORY_DEFAULT );
						broadcast.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( broadcast );
					} 
					// saving failed with exception
					catch (IOException exc) 
					{
						exc.printStackTrace();
						this.setStatus( PlaylistStatus.ERROR_SAVING );
						this.broadcastError( filename, null );
					}
				}
			}
		} // end of savePlaylist()

	} // end of class
