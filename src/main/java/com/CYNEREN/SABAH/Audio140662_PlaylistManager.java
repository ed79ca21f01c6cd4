/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a saved playlist
 * and checks its age, EXPAND appends tracks from four string-array resources to the in-memory
 * playlist, SAVE writes that playlist to a file, and CANCEL stops work in progress. LOAD and
 * EXPAND leave their result in the static currentPlaylist, which SAVE and the static getter read.
 * Each step records a PlaylistStatus in a field and in SharedPreferences, so the static checks can
 * query it from any context. Each outcome is announced by a broadcast, and CANCEL acts in
 * onStartCommand through volatile fields that the worker thread checks.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140662_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance in the process; only a successful LOAD or EXPAND,
	 * or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand marks it cancelled from the main thread while the worker
	 * thread loads or saves through it; holds whichever PlaylistFile was created last.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by CANCEL and never cleared, so every later LOAD or EXPAND on this instance reports
	 * cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * broadcastError and PLAYLIST_NOT_LOADED read this field, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio140662_PlaylistManager() {
		super("Audio140662_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the file loads without being cancelled or failing and is
	 * young enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
	 * with status still LOADING when the store reports cancel or failure without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Taken before the load, so the age is measured from the start of the read.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long gap = now - store.timestamp;
					// A maxAgeMillis of 0 or less turns the check off. Example: now 10000 and
					// timestamp 4000 give a gap of 6000, which exceeds a max of 5000, so the file
					// is STALE. A timestamp after now gives a negative gap and is STALE too.
					if (maxAgeMillis > 0 && (gap < 0 || gap > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, and gives UNKNOWN when none is stored. valueOf
	 * throws IllegalArgumentException if the stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences store = context.getSharedPreferences("com.CYNEREN.SABAH.Audio140662.PlaylistManager", 0);
		if (store != null) {
			if (store.contains("STATUS")) {
				status =
					PlaylistStatus.valueOf(
						store.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it writes
	 * through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the filename, or ERROR_SAVING
	 * on an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// The status stays SAVING during the write, which tells onDestroy not to cancel it.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences store = getSharedPreferences("com.CYNEREN.SABAH.Audio140662.PlaylistManager", 0);
		if (store != null) {
			SharedPreferences.Editor editor = store.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * The error carries whatever status was set last, and null arguments are left out of the
	 * extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == readStatus(context);
	}

	/**
	 * These checks read the persisted value, so callers need no reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked cancelled, but a save is left to finish; the builder
		// is cancelled either way.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename =
					intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// Without this extra the age limit is 86400000 ms, which is 24 hours.
				long maxAgeMillis =
					intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
										86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation, whether from the flag or from either task, wins over the load
					// result and is reported as CANCELLED_LOADING.
					if (!cancelled
					&&
					(store == null || !store.isCancelled())
					&&
					(expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result here means STALE, NOT_FOUND or ERROR_LOADING, or
							// LOADING when the store failed without throwing; the status extra
							// lets receivers tell these apart.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A missing or empty filename is reported without trying to load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// Each id defaults to 0 and must name a string-array resource, because
					// getStringArray throws Resources.NotFoundException for an id that does not.
					int audioFilesResId =
						intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
										   0);
					int audioTitlesResId =
						intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
										   0);
					int audioDescriptionsResId =
						intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
										   0);
					int audioTypesResId =
						intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
										   0);
					String filename =
						intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so if the flag is set, savePlaylist later
					// rejects it with ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(filename)
						&&
						intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											   false);
					// A CANCEL that arrived earlier is reported here, and the status check below
					// keeps it from being reported twice.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (expander != null) {
								// A CANCEL that lands after the check above may find expander
								// still null in onStartCommand, so it reaches the builder only
								// here.
								if (cancelled) {
									expander.cancel();
								}
								String[] audioFiles =
									resources.getStringArray(audioFilesResId);
								String[] audioTitles =
									resources.getStringArray(audioTitlesResId);
								String[] audioDescriptions =
									resources.getStringArray(audioDescriptionsResId);
								String[] audioTypes =
									resources.getStringArray(audioTypesResId);
								// Builds a playlist with the same id and name from the current
								// tracks, category, description and options, then appends the
								// tracks from the resources.
								playlist =
									expander.setTracks(playlist.getTracks()).setCategory(playlist.getCategory()).setDescription(playlist.getDescription()).setOptions(playlist.getOptions()).addTracks(audioFiles, audioTitles, audioDescriptions, audioTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// Order matters: an early cancel is reported once, a builder cancelled during
					// the build wins over its result, and only then is a non-null playlist
					// published.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported above
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast, so receivers of PLAYLIST_EXPANDED
							// can fetch it through getCurrentPlaylist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds; if nothing was loaded or expanded,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// This runs on the main thread as each intent arrives, before the worker thread reaches
		// it, so CANCEL can interrupt a job in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still queued by the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
