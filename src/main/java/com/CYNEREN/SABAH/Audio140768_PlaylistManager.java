/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast carrying the file name, playlist ID or status name. A
 * cancel request is caught earlier, in onStartCommand on the main thread, which sets the volatile
 * flag and task states that the worker checks after a load or expand finishes. Every state change
 * goes through setStatus, which keeps the instance field and a private SharedPreferences entry in
 * step, so the static query methods can answer from any ContextWrapper. The static currentPlaylist
 * links the steps: a load or setCurrentPlaylist must fill it before an expand or save can succeed,
 * and a successful expand replaces it.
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

// A service to handle Playlist operations
public class Audio140768_PlaylistManager extends IntentService {
	/**
	 * Start actions handled by onHandleIntent; CANCEL is also intercepted in onStartCommand before
	 * it is queued, so it can act on work already running.
	 */
	static final String ACTION_PLAYLIST_LOAD = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.action.LOAD";
	static final String ACTION_PLAYLIST_SAVE = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.action.SAVE";
	static final String ACTION_PLAYLIST_EXPAND = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.action.EXPAND";
	static final String ACTION_PLAYLIST_CANCEL = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.action.CANCEL";
	
	/**
	 * Result actions, each sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED also carry
	 * EXTRA_STATUS so receivers can tell why.
	 */
	static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_ERROR = "com.CYNEREN.SABAH.Audio140768.PlaylistManager.broadcast.ERROR";
	
	static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAXAGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	
	/**
	 * Age limit used when a load intent gives none: 1000 × 60 × 60 × 24 = 86,400,000 ms, one day;
	 * the int product fits because it is below 2^31.
	 */
	static final long DEFAULT_MAXAGE_MILLISECS = 1000 * 60 * 60 * 24;

	/**
	 * Preferences file name holding the persisted status; the class-specific name keeps this
	 * manager's status apart from any other.
	 */
	private static final String NAME = "com.CYNEREN.SABAH.Audio140768.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it outlives a service instance that stops between intents and is shared with
	 * callers of getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and replaces these on the worker thread.
	 */
	private volatile PlaylistFile fileTask;
	private volatile PlaylistBuilder expandTask;
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast read it,
	 * so setStatus must run before they do.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio140768_PlaylistManager() {
		super("Audio140768_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Load a playlist from file (if not stale; ie. max age millisecs.)
	private Playlist loadPlaylist(String filename, long maxage_millisecs) {
		// Returns a playlist only when the file loads and is fresh enough; otherwise null with
		// status STALE, NOT_FOUND or ERROR_LOADING, or with status unchanged if the task ends
		// cancelled or failed without throwing.
		long now = 0L, age = 0;

		Playlist playlist = null;
		fileTask = new PlaylistFile();
		if (fileTask != null) {
			try {
				// The clock is read before the load, so age is measured from the start of the
				// read.
				now = System.currentTimeMillis();
				fileTask.load(this, filename);
				if (!fileTask.isCancelled() && !fileTask.isFailed()) {
					age = now - fileTask.timestamp;
					// A max age of zero or less turns the check off. Example: a timestamp 1,000 ms
					// before now against the one-day default gives age 1,000, so FRESH; a
					// timestamp later than now gives a negative age and counts as STALE.
					if (maxage_millisecs <= 0L || (age >= 0L && age <= maxage_millisecs)) {
						playlist = fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Static so callers can ask without binding to the service; with no entry stored it gives
	 * UNKNOWN. The stored text must be a PlaylistStatus constant name, as setStatus writes,
	 * because valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		SharedPreferences sharedPref;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		sharedPref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Save a playlist to a file
	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist or a blank name fails at once with ERROR_SAVING and an error
		// broadcast that carries the name when it is not null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		fileTask = new PlaylistFile(playlist);
		if (fileTask == null) {
			return;
		} else {
			try {
				// SAVED and its broadcast follow only if save returns without an IOException.
				fileTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the field, then the preferences entry; commit writes synchronously, so a readStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;

		this.status = status;

		sharedPref = getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	
	/**
	 * The status name comes from the field, so callers set the failure status first; filename and
	 * playlist ID are added only when not null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (PlaylistStatus.EXPANDING == readStatus(context));
	}
	
	/**
	 * These read the persisted value rather than an instance, so they answer even when no service
	 * instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A file task is marked cancelled only when no save is in progress, leaving a write under
		// way to finish; the builder is cancelled whenever it is pending or running.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null) {
				if (fileTask.isPending() || fileTask.isRunning()) {
					fileTask.state = TaskState.CANCELLED;
				}
			}
		}
		if (expandTask != null) {
			if (expandTask.isPending() ||
				expandTask.isRunning()) {
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time, in the order they arrived.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_PLAYLIST_LOAD.equals(action)) {
				Playlist playlist;

				// LOADING is persisted first so isLoadingOrExpanding reports true while the file
				// is read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxage_millisecs = intent.getLongExtra(EXTRA_MAXAGE_MILLISECS, DEFAULT_MAXAGE_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxage_millisecs);
					// Any cancel signal outranks the load result: the flag set by onStartCommand,
					// the file task state, or a builder cancelled by an earlier expand in this
					// same instance.
					if (cancelled || 
					    (fileTask != null && fileTask.isCancelled()) ||
					    (expandTask != null &&  expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null playlist here means stale, missing or unreadable; the status name
						// in the broadcast tells receivers which.
						if (playlist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						} else {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before the broadcast so a receiver
								// calling getCurrentPlaylist sees the new playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						}
					}
				}
			} else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
				// Expanding starts from the current playlist and appends tracks from four
				// string-array resources whose IDs arrive as extras.
				setStatus(PlaylistStatus.EXPANDING);

				String playlist_id = null;
				Playlist unExpandedPlaylist = currentPlaylist;
				int file_named_parms_id = 0, title_parms_id = 0,
					description_parms_id = 0, raga_parms_id = 0;
				String filename = null;
				Playlist playlist = null;
				Resources resources = null;
				String[] track_files, track_titles, track_description, track_rag;
				boolean SaveAfterExpanding = false;
					
				if (unExpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlist_id = unExpandedPlaylist.getId();
				// Each ID defaults to 0; getStringArray throws Resources.NotFoundException for an
				// ID that doesn't resolve, so callers must pass all four.
				file_named_parms_id = intent.getIntExtra(EXTRA_FILES, 0);
				title_parms_id = intent.getIntExtra(EXTRA_TITLES, 0);
				description_parms_id = intent.getIntExtra(EXTRA_DESCRIPTIONS, 0);
				raga_parms_id = intent.getIntExtra(EXTRA_TRACK_TYPES, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The save flag is read only when the file name is not empty; savePlaylist still
				// rejects a null or empty name later.
				if (!"".equals(filename)) {
					SaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unExpandedPlaylist.getId());
					return;
				} else {
					if (unExpandedPlaylist == null ||
						(resources = getResources()) == null) {
						playlist = null;
					} else {
						expandTask = new PlaylistBuilder(unExpandedPlaylist.getId(), unExpandedPlaylist.getName());
						if ((expandTask) == null) {
							playlist = null;
						} else {
							// A cancel that arrived after the check above is passed to the new
							// builder, so the result check below reports it.
							if (cancelled) expandTask.cancel();
							track_files = resources.getStringArray(file_named_parms_id);
							track_titles = resources.getStringArray(title_parms_id);
							track_description = resources.getStringArray(description_parms_id);
							track_rag = resources.getStringArray(raga_parms_id);
							// The builder keeps the current playlist's ID and name, copies its
							// description, category, existing tracks and options, then adds the
							// resource tracks before building.
							playlist = expandTask
								.setDescription(unExpandedPlaylist.getDescription())
								.setCategory(unExpandedPlaylist.getCategory())
								.setTracks(unExpandedPlaylist.getTracks())
								.setOptions(unExpandedPlaylist.getOptions())
								.addTracks(track_files, track_titles, track_description, track_rag)
								.build();
						}
					}
				}
				// Cancellation outranks a built playlist; otherwise a non-null result becomes
				// EXPANDED and replaces currentPlaylist, and null becomes ERROR_EXPANDING.
				if (expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcast);
					}
					// The optional save moves status on from EXPANDED to SAVING, then SAVED or
					// ERROR_SAVING.
					if (SaveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if (ACTION_PLAYLIST_SAVE.equals(action)) {
				String filename;

				// Saves whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_PLAYLIST_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread as each start request arrives, before the intent is queued, so a
	 * cancel reaches work already running on the worker thread; the CANCEL intent is still passed
	 * on and later does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_PLAYLIST_CANCEL.equals(action)) {
				cancelled = true;
				if (fileTask != null) {
					fileTask.state = TaskState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation checks
				// on both tasks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
