/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job by the action of each incoming Intent, and reports every outcome as a
 * broadcast. A loaded or expanded playlist goes into a static field shared by all instances; the
 * static accessors expose it, and EXPAND and SAVE read it as their input. Every state change
 * passes through setStatus, which also writes the status into SharedPreferences, so the static
 * readStatus helpers can query progress from any ContextWrapper. A CANCEL intent is caught in
 * onStartCommand on the main thread and flags the running job through volatile fields.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio140764_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance and by the static accessors. LOAD and EXPAND replace it only when
	 * they succeed.
	 */
	private static Playlist currentPlaylist;

	/**
	 * File task of the latest load or save. It is written on the worker thread and read by
	 * onStartCommand and onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true only by a CANCEL intent in onStartCommand, and checked by onHandleIntent between
	 * steps.
	 */
	private volatile boolean cancelled;

	public Audio140764_PlaylistManager() {
		super("Audio140764_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the parsed playlist only when the file loads and is young enough. Otherwise it
	 * returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when
	 * the file task ends cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				long makeAge = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if ((!playlistFile.isCancelled()) && (!playlistFile.isFailed())) {
					// With the default maxAge of 86,400,000 ms, a file stamped 25 hours before the
					// read has an age of 90,000,000 and is STALE. A stamp later than the clock
					// gives a negative age, which is also STALE.
					long age = makeAge - playlistFile.timestamp;
					// A non-positive maxAge disables the staleness check
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, because FileNotFoundException
				// is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so a caller needs no service instance. Returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.CYNEREN.SABAH.Audio140764.PlaylistManager", 0);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			Intent i = new Intent();
			i.setAction("com.CYNEREN.SABAH.Audio140764.PlaylistManager.broadcast.PLAYLIST_SAVED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(i);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory status and the stored one in step. commit() writes synchronously, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.Audio140764.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra tells receivers which step failed or was cancelled. The filename and
	 * playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent i = new Intent();
		i.setAction("com.CYNEREN.SABAH.Audio140764.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only a pending or running load task is marked
		// cancelled when the service is torn down.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				boolean needToCancel = false;
				if ((playlistFile.isPending()) || (playlistFile.isRunning())) {
					needToCancel = true;
				}
				if (needToCancel) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			boolean needToCancel = false;
			if ((playlistExpander.isPending()) || (playlistExpander.isRunning())) {
				needToCancel = true;
			}
			if (needToCancel) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE jobs
	 * never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.CYNEREN.SABAH.Audio140764.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
				// Without this extra, files older than one day count as stale. A caller can pass
				// zero or a negative value to accept any age.
				long maxAge = intent.getLongExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);

				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns, because onStartCommand may raise the flag or
					// mark the file task while the load runs.
					if ((cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							Intent i = new Intent();
							i.setAction("com.CYNEREN.SABAH.Audio140764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						} else {
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction("com.CYNEREN.SABAH.Audio140764.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before the broadcast, so receivers
								// that call getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						}
					}
				}
			} else if ("com.CYNEREN.SABAH.Audio140764.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist basePlaylist = currentPlaylist;
				Playlist newPlaylist = null;
				String id = null;

				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					id = basePlaylist.getId();
					int trackResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typeResId = intent.getIntExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME");
					// An empty filename turns off the follow-up save. A missing one leaves the
					// choice to the extra, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {

						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
							if (playlistExpander != null) {
								if (cancelled) {
									playlistExpander.cancel();
								}
								String[] tracks = resources.getStringArray(trackResId);
								String[] titles = resources.getStringArray(titleResId);
								String[] descriptions = resources.getStringArray(descrResId);
								String[] types = resources.getStringArray(typeResId);

								newPlaylist = playlistExpander.setDescription(basePlaylist.getDescription()).setOptions(basePlaylist.getOptions())
										.setTracks(basePlaylist.getTracks()).setCategory(basePlaylist.getCategory())
										.addTracks(tracks, titles, descriptions, types).build();
							}

						}
					}
					// Cancellation outranks a built result, so a playlist finished after a cancel
					// is dropped rather than published.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.CYNEREN.SABAH.Audio140764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(i);
						}
						// Runs after the EXPANDED broadcast, so status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING, each step with its own
						// broadcast.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if ("com.CYNEREN.SABAH.Audio140764.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME"));
			} else if ("com.CYNEREN.SABAH.Audio140764.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach a job already
	 * running on the worker thread instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ("com.CYNEREN.SABAH.Audio140764.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			cancelled = true;

			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
