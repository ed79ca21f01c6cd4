/*
 * Runs a list screen for one fixed audio playlist, with play, pause, previous, next, seek bar,
 * shuffle and repeat controls. The controls command a bound background audio service through start
 * intents, and the screen follows the service through its broadcasts. The playlist is either built
 * at once from resource arrays or, when expandable, obtained from a playlist manager service that
 * loads a saved JSON file or expands the arrays; the manager hands the result back through a
 * static slot and a broadcast that PlaylistManagerReceiver turns into list, service and indicator
 * updates. Shuffle and repeat modes are kept in a shared preferences file and pushed to both the
 * activity's and the service's playlist. onStart binds the service and registers three receivers,
 * onStop saves, unbinds and unregisters them, and list rows map to playlist indexes by adding
 * listOffset.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio140771 extends SherlockListActivity implements android.view.View.OnClickListener {

	private static boolean debugEnabled = true;

	/** Helper used to determine the parent activity of this list. */
	private static HomeUpHelper helper = new HomeUpHelper();

	/** Receiver for playlist manager broadcasts. */
	private PlaylistManagerReceiver playlistManagerReceiver;

	/** Task that is cancelled when the activity stops. */
	private InfoTask loadTask;

	/** Track info dialog layout. */
	private View trackInfoView;

	/** Scroll amount in track info dialog, saved across orientation changes. */
	int trackInfoScrollY;

	/** Title, album, etc. shown in the track info dialog. */
	String trackInfoTitle;

	/**
	 * setTrackInfo always blanks album, artist and year, and onPrepareDialog hides the row,
	 * heading and rule of any of these fields that is null or empty.
	 */
	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	/**
	 * Multi-line stream summary built by setTrackInfo from stream metadata (status, listeners,
	 * peak, max, bitrate); it is an empty string when there is no metadata, which hides that
	 * section of the dialog.
	 */
	String trackInfoShoutcast;

	/**
	 * Copied from the item's description by setTrackInfo and restored from the saved state in
	 * onCreate; a non-empty value also triggers the scroll restore in onPrepareDialog.
	 */
	String trackInfoDescription;

	/** Item whose track info is being fetched, saved across orientation changes. */
	AudioItem pendingTrack;

	/** Task used to get track info. */
	InfoTask infoTask;

	/** Last inline track info HTML of a live stream. */
	volatile String lastHtml;

	/** True if the playlist can be expanded. */
	private boolean playlistExpandable;

	/** True to start playing the first track once the list has been refreshed. */
	boolean restorePending;

	/** True if activity is restarting after a configuration change. */
	private boolean configRetained;

	/** Saved list position, restored in onResume(). */
	private Parcelable listState;

	/** Refresh item in the action bar. */
	private MenuItem refreshItem;

	/** True to show refresh progress as soon as the refresh item is available. */
	private boolean refreshInProgress;

	/** True if the refresh action is shown. */
	private boolean needRefreshAction;

	/** True to show track info dialog, saved across orientation changes. */
	boolean showingTrackInfo;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/** Playlist of audio tracks. */
	Playlist playlist;

	InfoTask metadataTask;

	/** Track position in seekbar. */
	SeekBar seekBar;

	/** Track position text. */
	TextView currentTimeView;

	/** Track duration text. */
	private TextView totalTimeView;

	/** Status text of the currently playing track. */
	private TextView trackTitleView;

	/** The background image view. */
	private ImageView backgroundImage;

	/**
	 * Looked up lazily because it may be read before or after onCreate; updatePlayPauseButtons
	 * keeps exactly one of the play and pause buttons visible when both are found.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Text to display while playing audio track. This string is saved in
	 * {@link #onSaveInstanceState(Bundle)}.
	 */
	String statusText;

	/** Background audio service. */
	AudioService audioService;

	/** Receiver for broadcasts from background audio service. */
	private AudioServiceReceiver audioServiceReceiver;

	boolean playerReady;

	/** Background audio cache service. */
	AudioCacheService audioCacheService;

	/**
	 * Receiver for broadcasts when {@link SetRingtoneService} completes or
	 * fails.
	 */
	private SetRingtoneReceiver ringtoneReceiver;

	/** Saved theme setting. */
	int themeIndex = -1;

	/** Stream type from preferences. */
	private StreamType streamType = StreamType.STREAM;

	/** Toast instance, reused for each message. */
	private Toast toast = null;

	/** True if the audio service has been bound to the activity. */
	boolean serviceBound = false;

	/** True if service binding has been requested. */
	private boolean bindRequested = false;

	/** True to turn on &quot;Set as Ringtone&quot; in the context menu. */
	private boolean ringtoneEnabled = true;

	/** True to turn on &quot;Set as Notification Sound&quot; in the context menu. */
	private boolean notificationEnabled = true;

	/** True to turn on &quot;Set as Alarm Sound&quot; in the context menu. */
	private boolean alarmEnabled = true;

	/** True to turn on the share item in the context menu. */
	private boolean shareEnabled = true;

	/** True to show the share action provider in the options menu. */
	private boolean shareProviderEnabled = true;

	/** The options menu's share provider; a new now-playing text gives it a fresh intent. */
	private ShareActionProvider shareProvider;

	boolean trackInfoRequested = false;

	/** Handler used to post work to the main thread. */
	private final Handler handler = new Handler();

	/** Display rotation when the activity was created. */
	private int lastRotation = -1;

	/** Connection to the audio service. */
	private ServiceConnection audioConnection = new Audio140771AudioServiceConnection(this);

	/** Connection to the audio cache service. */
	private ServiceConnection cacheConnection = new Audio140771CacheServiceConnection(this);

	/** Ticker for the current time display. */
	ProgressTicker positionUpdater = new ProgressTicker(new Audio140771ProgressTickRunnable(this));

	/** Periodically updates the seek bar while playing. */
	Runnable seekUpdateRunnable = new Audio140771SeekUpdateRunnable(this);

	/**
	 * Builds the "listening to" text for an item.
	 * 
	 * @param item the AudioItem to show as now playing.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Starts empty so that a null item, or an item with neither title nor URI, falls through
		// to the final check and yields an empty result.
		String nowPlaying = "";
		if (item != null) {
			String s = item.getTitle();
			// With an empty title only the URI is used. For example, title "Show", year
			// "1999", artist "Band" and no album give "Show (1999, Band)"; a stream then adds " "
			// and its URI.
			if (s != null && s.length() > 0) {
				nowPlaying = s;
				String year = item.getYear();
				String artist = item.getArtist();
				String album = item.getAlbum();
				boolean haveYear = (year != null && year.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				// The parenthesised part appears only when at least one of year, artist and album
				// is non-empty, and the parts always come in the order year, artist, album. For
				// example, artist "Band" and album "LP" with no year give "Show (Band, LP)".
				if (haveYear || haveArtist || haveAlbum) {
					nowPlaying += " (";
					if (haveYear) {
						nowPlaying += year;
						if (haveArtist) {
							nowPlaying += ", " + artist;
						}
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
					} else if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
					} else if (haveAlbum) {
						nowPlaying += album;
					}
					nowPlaying += ")";
				}
				if (item.showsUri()) {
					/*
					 * If stream, append stream name.
					 */
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				// Without a title the URI is used bare: no year, artist or album is added and
				// nothing is appended twice.
				s = item.getUri();
				if (s != null && s.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// A null item, or one with no title or URI, gives an empty string.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Sets selected track as ringtone, notification sound, or alarm sound.
	 * 
	 * @param position position of track in playlist.
	 * @param type ringtone type: 1 (ringtone), 2 (notification) or 4 (alarm).
	 */
	private void setRingtone(int position, int type) {
		// Checks run in this order: external storage mounted, playlist present, index valid, item
		// not a live stream, and ringtone type allowed on this device. Only when every check
		// passes is SetRingtoneService started; each failure shows a long toast. The outcome comes
		// back as a broadcast to SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null, which leads to the "could not get
				// selected item" toast below.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// ringtoneTypeName throws IllegalArgumentException for any type other than
						// 1, 2 or 4, so callers must pass only those values; onContextItemSelected
						// maps menu groups 1, 2 and 3 to them.
						CharSequence cs = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == 1) {
						CharSequence cs = getText(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the type as
						// extras; the folder is passed along with the item rather than looked up
						// again by the service.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					CharSequence cs = getText(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
				}
			} else {
				CharSequence cs = getText(R.string.error_no_playlist);
				Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
			}
		} else {
			CharSequence cs = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis maximum age of the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
		// PlaylistManagerReceiver; NOT_LOADED leads to expandPlaylist. onCreate passes one day as
		// the maximum age, or 0 when a track info dialog is being restored.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140771.PlaylistManager.action.LOAD", null, this,
				Audio140771_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140771_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Called after the playlist is loaded or reloaded.
	 * 
	 * @param lv list view.
	 */
	private void refreshList(ListView lv) {
		// The first call installs a PlaylistAdapter; later calls swap the new playlist into the
		// existing adapter, so the ListView keeps its adapter across reloads and expansions.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140771));
			} else {
				PlaylistAdapter arrayAdapter = (PlaylistAdapter) getListAdapter();
				if (arrayAdapter != null) {
					arrayAdapter.setPlaylist(playlist);
				}
			}
			// These are the activity-private preferences written by savePosition, so the scroll
			// position saved before a refresh or pause is applied again once the list is filled.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved, both values default to 0, which puts the first row at the
				// top of the list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Playback can start only when a playlist, the service and the restore flag are all
			// present at the time the list is refreshed.
			if (restorePending && playlist != null && audioService != null) {
				/*
				 * Check if current playlist is audio playlist.
				 */
				boolean isAudioPlaylist = playlist.isSameList(audioService.getPlaylist());
				// This parses as isIdle() || (isActive() && !isAudioPlaylist). Playback restarts
				// from track 0 when the service is idle, or when it is active with a different
				// playlist, but never while it plays this one.
				if (audioService.isIdle() || audioService.isActive() && !isAudioPlaylist) {
					/*
					 * Start playing from first track.
					 */
					playTrack(0);
				}
				// The flag is cleared after the check, whether or not playback started, so later
				// refreshes never restart the first track.
				restorePending = false;
			}
		}
	}

	/**
	 * Stores the track info shown in the track info dialog.
	 * 
	 * @param item audio item.
	 * @param metadata stream metadata, or null.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The comparison with TrackMetadata.empty() is by reference, so only that exact instance
		// counts as "no metadata"; onPrepareDialog passes it for a live stream whose URL is not
		// new.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title becomes the item title, a blank line and the
				// song title; for example "Show", then an empty line, then "Song".
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The summary has five lines joined by the platform line separator with none at the
			// end: status (online when the status value is non-zero), current and unique
			// listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These three fields are cleared on every call, so values from an earlier track never
		// reach the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, whether or not stream metadata was found.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the main
	 * thread.
	 * 
	 * @param item audio item.
	 * @param metadata track metadata.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing infoTask and pendingTrack first means a later onSaveInstanceState no longer
		// saves this item as a pending fetch.
		infoTask = null;
		pendingTrack = null;
		if (handler != null) {
			// The display work is posted to the handler, which was created with the activity on
			// the main thread, so callers on a background task thread can use this method.
			handler.post(new Audio140771ShowTrackInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * Updates shuffle indicator, which turns on or off depending on current
	 * playback mode.
	 * 
	 * @param mode shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			// Any mode other than SHUFFLE, including SEQUENTIAL, shows the "off" icon.
			switch (mode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets shuffle mode and saves the preference for next time.
	 * 
	 * @param mode shuffle mode.
	 * @param msg message to show in a toast notification, or null.
	 */
	private void setShuffleMode(PlayOrder mode, String msg) {
		// The activity's playlist is reordered first; the service's playlist is handled separately
		// below because it may be a different object.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service's playlist is read fresh on each call, so a null service or a service with
		// no playlist simply skips this part.
		Playlist backgroundPlaylist = null;
		if (audioService != null) {
			backgroundPlaylist = audioService.getPlaylist();
		}
		if (backgroundPlaylist != null) {
			backgroundPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				/*
				 * Shuffle the background playlist unless it is the same
				 * object, which has already been shuffled.
				 */
				if (playlist != null ? !backgroundPlaylist.equalsPlaylist(playlist) : true) {
					backgroundPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		/*
		 * Save shuffle mode for next time.
		 */
		SharedPreferences sharedMode = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		// Shuffle and repeat modes share the "com.CYNEREN.SABAH.AudioActivity" preferences file,
		// which getShuffleMode and getRepeatMode read back. commit writes synchronously before the
		// toast.
		if (sharedMode != null) {
			final SharedPreferences.Editor editor = sharedMode.edit();
			if (editor != null) {
				// The enum name is stored so that PlayOrder.valueOf in getShuffleMode can rebuild
				// the same constant.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Updates repeat indicator, which shows repeat off, single-track repeat,
	 * or repeat all.
	 * 
	 * @param mode repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets repeat mode and saves the preference for next time.
	 * 
	 * @param mode repeat mode.
	 * @param msg message to show in a toast notification, or null.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// Repeat mode is set on the service itself and on the activity's playlist; unlike shuffle,
		// nothing is reordered, so no equality check is needed.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		/*
		 * Save repeat mode for next time.
		 */
		SharedPreferences sharedMode = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		// Stored under REPEAT_MODE in the same file as the shuffle mode, as the enum name that
		// getRepeatMode parses.
		if (sharedMode != null) {
			final SharedPreferences.Editor editor = sharedMode.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Updates the play/pause button to show the correct button depending on
	 * whether audio is playing.
	 * 
	 * @param playing true if audio is playing.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		// Pause is shown only if audio is playing and the service is playing this activity's
		// playlist; playback of some other playlist shows the play button here.
		final boolean playingPlaylist = playing && isPlayingPlaylist();
		// Buttons are looked up on first use and then cached in the fields.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service holds a cached file for the URI.
	 * 
	 * @param uri track URI.
	 */
	boolean isCached(String uri) {
		// Returns false when the cache service is not bound or the URI is null or empty; otherwise
		// it checks that the file at the cache service's path exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Returns true if url is non-null and does not equal {@link #lastHtml}.
	 * 
	 * @param url url of the web page to check.
	 */
	boolean hasNewHtml(String url) {
		// A null lastHtml makes any non-null URL count as new. onPrepareDialog uses this test to
		// choose between starting a metadata fetch and showing empty metadata at once.
		return url != null && !url.equals(lastHtml);
	}

	/**
	 * Start playing track at given position.
	 * 
	 * @param trackIndex track index to play.
	 */
	void playTrack(int trackIndex) {
		// The activity's playlist index is set first, so the playlist handed to the service below
		// already points at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read from the list adapter at the same index, so refreshList must already
		// have installed an adapter. A null item or an unbound service makes the call do nothing
		// beyond moving the playlist index.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			// The service gets this playlist, refreshes, and has auto-resume turned off before the
			// play command is sent.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			/*
			 * Command player to start playing the selected item.
			 */
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The service is told which track to start by index, not by item.
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			/*
			 * Force the track title to be refreshed on the next seek bar update.
			 */
			trackTitleView = null;
			// When the service is not yet bound, the same play intent is used to bind;
			// bindRequested stops onStart from binding a second time while the connection is
			// pending.
			if (!serviceBound) {
				/*
				 * Defer seek bar update until service is bound.
				 */
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the activity's playlist to the audio service, keeping the current
	 * track if the service is playing the same playlist.
	 * 
	 * @param newPlaylist playlist to hand over.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist. When the service has no
		// playlist, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist backgroundPlaylist = audioService.getPlaylist();
			if (backgroundPlaylist != null) {
				// prepareComparison is called before equalsPlaylist, so any state the comparison
				// needs is set up first.
				Playlist.prepareComparison();
				// The comparison uses the activity's playlist field, which both
				// PlaylistManagerReceiver branches set to newPlaylist before calling; when the
				// service already holds that object, the index search is skipped.
				if (!backgroundPlaylist.equalsPlaylist(playlist)) {
					// A service playing a different list keeps its own playlist, and the method
					// returns without handing anything over.
					if (!backgroundPlaylist.isSameList(newPlaylist)) {
						return;
					}
					// The service's current index is kept if it still points at the service's
					// current item; otherwise the track is searched for again.
					int trackIndex = backgroundPlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSame(backgroundPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						/*
						 * Find the service's current track in the new playlist,
						 * first by item and then by URI.
						 */
						AudioItem currentItem = audioService.getCurrentItem();
						// The service's current item is looked up by item first and then by URI;
						// with no current item the index becomes -1.
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// Only a valid index is applied, so a track missing from the new playlist
					// leaves the new playlist's own current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's player state before it replaces the
				// service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// The service is refreshed after every hand-over, including the case where it had no
			// playlist before.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows a message in a reused toast.
	 * 
	 * @param msg message.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// A single Toast is created on first use and then reused with new text, so a new
			// message replaces the old one rather than queueing a second toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Returns the display name of a ringtone type.
	 * 
	 * @param type 1 (ringtone), 2 (notification) or 4 (alarm).
	 */
	private String ringtoneTypeName(int type) {
		String name;
		// The accepted values match those in the setRingtone documentation and the type arguments
		// onContextItemSelected passes.
		switch (type) {
		case 1:
			name = getString(R.string.ringtone);
			break;
		case 2:
			name = getString(R.string.notification_sound);
			break;
		case 4:
			name = getString(R.string.alarm_sound);
			break;
		// The exception is not caught in setRingtone, so an invalid type escapes to whichever menu
		// handler called it.
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the total time text.
	 * 
	 * @param time formatted time.
	 */
	private void setTotalTime(String time) {
		// Looked up on first use; unlike the seek bar and the title view, this field is not
		// cleared in onStop.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Updates current track position text.
	 * 
	 * @param time Formatted time value such as &quot;2:35&quot;.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		// The manager reads the playlist description from its static current slot rather than from
		// the intent, so setCurrentPlaylist must run before startService.
		final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140771.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio140771_PlaylistManager.class);
		// The description uses the fixed asset path, automatic expansion, the saved shuffle and
		// repeat modes, and this class's name as owner.
		Playlist savedPlaylist = new PlaylistBuilder(this).setPath("Audio140771/playlist_601919_608504_140771")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName()).build();
		// The intent names the resource arrays for files, titles, descriptions and track types,
		// and asks the manager to save to the JSON file once expansion is done.
		if (savedPlaylist != null) {
			Audio140771_PlaylistManager.setCurrentPlaylist(savedPlaylist);
			// The arrays are passed as resource IDs, and the manager resolves them itself.
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140771_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140771_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140771_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140771_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140771_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays up until PlaylistManagerReceiver handles PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// When the builder returns null, the list is redrawn with whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Sets track title text.
	 * 
	 * @param title the track title.
	 */
	final void setTrackTitle(String title) {
		// statusText is saved in onSaveInstanceState and restored in onCreate, and the receivers
		// compare it with the "no track" text to decide whether to blank the title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Gets repeat mode. Returns the saved value; if there is none, the mode of
	 * the playlist or of the audio service, or RepeatMode.OFF.
	 */
	final RepeatMode getRepeatMode() {
		// Because the stored default is OFF's name, valueOf yields a mode whenever the preferences
		// object exists; the fallback chain runs only if getSharedPreferences returns null.
		RepeatMode repeatMode = null;
		SharedPreferences sharedMode = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (sharedMode != null) {
			// A stored string that is not a RepeatMode constant name makes valueOf throw
			// IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(sharedMode.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// The fallback prefers the activity's playlist, then the service, then OFF.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Gets shuffle mode. Returns the saved value; if there is none, the mode of
	 * the playlist or of the audio service, or PlayOrder.SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		// Works like getRepeatMode: the PLAYLIST_MODE entry defaults to SEQUENTIAL's name, and an
		// unknown stored name makes valueOf throw.
		PlayOrder shuffleMode = null;
		SharedPreferences sharedMode = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (sharedMode != null) {
			shuffleMode = PlayOrder.valueOf(sharedMode.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Saves the list position and player state.
	 */
	private void savePosition() {
		// The first visible row and its top pixel offset are saved so that refreshList can restore
		// the exact scroll; for example, row 12 scrolled up by 30 px saves listIndex 12 and
		// listTop -30.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		// These are activity-private preferences, separate from the "com.CYNEREN.SABAH.AudioActivity"
		// file that holds the modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// These activity-private preferences are distinct from the file that holds the modes, so
		// the two sets of keys cannot collide.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Player state and current track are written only when a playlist exists; the list
				// position is saved either way.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the audio service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False when the service is unbound or no playlist is loaded. The seek bar, the play/pause
		// buttons, previous/next and the service receiver all gate on this check.
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	/** Stops the time display ticker and shows the current time. */
	private void stopPositionTicker() {
		// Called on Preparing, Stopped and Playing; the ticker is started only for Paused and when
		// a loaded playlist finds the service paused.
		if (positionUpdater != null) {
			positionUpdater.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Returns true unless the device reports that it has no phone radio. */
	private boolean hasPhoneService() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having a phone, so the ringtone option stays
		// offered.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Constructs the share intent for the current track.
	 */
	private Intent buildShareIntent() {
		// There are three sources, tried in order: the service's now-playing text when it has a
		// track, then the activity playlist's current item, then a generic "listening to" line
		// with the action bar title.
		String nowPlaying = "";
		// The service branch is taken whenever the service has a track, even if that track belongs
		// to another playlist.
		if (audioService != null && audioService.hasTrack()) {
			final String s = audioService.getNowPlayingText();
			// The "no track" placeholder is not shared; nowPlaying stays empty in that case, but a
			// stream URI can still be appended, giving the bare URI.
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, s);
			}
			AudioItem currentAudioTrack = audioService.getCurrentItem();
			if (currentAudioTrack != null) {
				// Streams add their URI after a space, or alone when there is no text; for example
				// "Listening to X" becomes "Listening to X" followed by a space and the URI.
				if (currentAudioTrack.showsUri()) {
					/*
					 * If stream, append stream name.
					 */
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += currentAudioTrack.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// buildNowPlayingText already wraps the result in the "listening to" string, so it is
			// not wrapped again here.
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		CharSequence cs;
		// An empty result from every source falls back to the action bar title so the share text
		// is never blank.
		if (nowPlaying.length() == 0) {
			cs = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		} else {
			cs = nowPlaying;
		}
		// A plain-text ACTION_SEND intent, used both for the share action provider and for the
		// share menu item.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, cs);
		return shareIntent;
	}

	/**
	 * Shows refresh progress. If refreshItem is not available, just sets state
	 * so refresh item will start progress when available.
	 */
	private void showRefreshProgress() {
		// The refresh item can be missing when expansion starts in onCreate, before the options
		// menu exists.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// The flag is also saved across rotation, and onCreateOptionsMenu calls this method
			// again once the item exists.
			refreshInProgress = true;
		}
	}

	/** Resets the seek bar and current time to zero. */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Hides refresh progress.
	 */
	final void hideRefreshProgress() {
		// The flag is cleared even when there is no menu item, so a later onCreateOptionsMenu does
		// not start a spinner for a finished refresh.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Initializes the seek bar from the state of the audio service.
	 */
	final void updateSeekBar() {
		// Unlike the other views, the seek bar is looked up on every call, because onStop sets the
		// field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this activity's playlist; otherwise
			// it is disabled and left as it was.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The duration is used as the maximum, so the position progress and the
					// duration share the same units before TimeFormat formats both.
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null after playTrack and onStop, which forces the title to
					// be reloaded from the service here.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position or duration of -1 is treated as unknown and shown as 0:00.
					int cp = audioService.getPosition();
					if (cp != -1) {
						seekBar.setProgress(cp);
						setCurrentTime(TimeFormat.format(cp));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int tp = audioService.getDuration();
					if (tp != -1) {
						setTotalTime(TimeFormat.format(tp));
					} else {
						setTotalTime("0:00");
					}
					// A single delayed run of seekUpdateRunnable is posted one second ahead, and
					// only while the service reports playing.
					if (audioService.isPlaying()) {
						/*
						 * Update seek bar while playing.
						 */
						seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new Audio140771SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar is disabled whenever the service is playing some other playlist or is
				// unbound.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// Only the file name travels in the intent; the playlist itself goes through the manager's
		// static slot.
		final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140771.PlaylistManager.action.SAVE", null, this,
				Audio140771_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140771_playlist.json");
		// The current playlist is stored before startService, because the manager reads that slot
		// when it handles SAVE.
		Audio140771_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Starts the time display ticker. */
	void startPositionTicker() {
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}

	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateModeIndicators() {
		// Both indicators come from the saved preferences through the getters, not from the
		// playlist objects.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is called before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// The view's ID selects the control; IDs that match none of the branches are ignored.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands over this playlist and starts at its current index, or at 0 when
				// there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The index comes from the activity's playlist even though the service's
					// playlist was just replaced by it.
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist it moves to the previous track itself;
				// otherwise only the list's current index moves and no playback starts.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					// notifyDataSetChanged redraws the rows so the new current track is shown.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, read from the saved mode rather
				// than from the playlist.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// each new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the raw list row as the item ID and the action as the group
		// ID.
		int itemId = item.getItemId();
		boolean handled;
		// An ID of -1 means no row was recorded, so the item goes to the superclass.
		if (itemId != -1) {
			// The row is shifted by listOffset to get the playlist index; with listOffset 0, row 5
			// is playlist index 5.
			int position = listOffset + itemId;
			// onCreateContextMenu adds groups 6, 1, 2, 3 and 4; the remaining cases act on cache,
			// playback and progress.
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here, not only when the menu is built.
				if (ringtoneEnabled) {
					setRingtone(position, 1);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, 2);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, 4);
				}
				break;
			case 4:
				if (shareEnabled) {
					// The intent stays null on any failure, and then no share activity is started.
					Intent intent;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String text = buildNowPlayingText(selected);
							// An item that yields no text is shared as the generic "listening to"
							// line with the action bar title.
							String shareText = text.length() == 0
									? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)) : text;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// A null item does nothing and shows no toast, unlike the share case.
					if (selected != null) {
						selected.getType().isLiveStream();
						// pendingTrack must be set before showDialog(3), because onPrepareDialog
						// reads it to start the fetch.
						pendingTrack = selected;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent starts it with
					// FROM_URI and AUTOPLAY set to true.
					if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Same as the previous case, with the last argument and AUTOPLAY set to false.
					if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; there is no intent fallback as there is
				// for download and delete.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start playback of the row's track.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause and stop act only when the service plays this playlist and the row is its
				// current track; other rows are ignored.
				if (audioService != null && playlist != null
						&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Needs both the service and a playlist, even for the cache-only path.
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track, playback seeks to 0 and the cached progress is
					// cleared; for other rows only the cached progress is cleared.
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						// Without a bound cache service, a non-current row has nothing to reset,
						// so changed stays false and the list is not redrawn.
						audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
						changed = true;
					} else {
						changed = false;
					}
					// The rows are redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selected.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result at once and skip the handled flag below.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before any view lookups, and the options below depend on those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The control stub is inflated with the music controls layout; with the inflated ID set to
		// NO_ID, the inflated root keeps its own ID.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// If inflation yields no view, the stub is hidden and the control lookups below find
			// nothing.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// -1 marks the theme as not loaded yet, so the theme lookup happens once per instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140771_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean gettingTrackInfo;
		// Dialog and title state are restored before the playlist is loaded, because the maximum
		// age passed to loadPlaylist depends on them.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress counts as "getting track info" even when no dialog was
			// showing.
			gettingTrackInfo = pendingTrack != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Refresh progress and the expandable flag come back with the saved state, so a
			// spinner started before rotation reappears once the menu is built.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		// Auto-play of the first track stays off for this load.
		restorePending = false;
		// If the manager is not already busy for this activity, the playlist is started here;
		// otherwise the screen waits for the manager's broadcast.
		if (!Audio140771_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140771_track_types,
					R.array.Audio140771_track_files);
			// An expandable playlist is loaded from the saved file with a maximum age of one day,
			// or 0 when a track info dialog is being restored; the refresh action is turned on for
			// it.
			if (playlistExpandable) {
				needRefreshAction = true;
				/*
				 * Accept a saved playlist up to one day old, unless the track
				 * info dialog is being restored.
				 */
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				// A fixed playlist is built straight from the resource arrays with the saved
				// modes, then shown at once without going through the manager.
				playlist = new PlaylistBuilder(this).setPath("Audio140771/playlist_601919_608504_140771")
						.setTracks(this, R.array.Audio140771_track_files, R.array.Audio140771_track_titles,
								R.array.Audio140771_track_descriptions, R.array.Audio140771_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// Only on a fresh start is the expandable flag recomputed; after a rotation the saved
			// values are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio140771_track_types, R.array.Audio140771_track_files);
			}
			// A spinner is shown when the manager is in the middle of expanding, since its
			// broadcast will hide it later.
			if (Audio140771_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu info is taken to be adapter menu info for the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist index adds listOffset, but the menu item IDs below carry the raw row, and
		// onContextItemSelected adds listOffset again.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the ringtone and other entries
				// are still added without it.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is hidden on devices without a phone radio, the same case
			// setRingtone refuses.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about dialog (0), the track info dialog (2) and the
	 * "getting track info" progress dialog (3).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The managed dialog IDs are 0 (about), 2 (track info) and 3 (progress); other IDs go to
		// the superclass.
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio140771TrackInfoOkListener(this))
					.setOnCancelListener(new Audio140771TrackInfoCancelListener(this));
			dialog = builder.create();
			break;

		// Indeterminate, with a cancel listener, so the user can abandon a slow fetch.
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Audio140771TrackInfoProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The audio menu is inflated before the default menu, so its items come first.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The provider gets a share intent now; the service receiver gives it a new one whenever
		// the now-playing text changes.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The provider is kept in shareProvider so that AudioServiceReceiver can
					// update its intent.
					provider.setShareIntent(buildShareIntent());
					shareProvider = provider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item comes from the default menu, so it can be looked up only after this
		// inflate.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// A track info fetch still running is cancelled, and the pending item and service
		// references are dropped.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		// The background image loses both its drawable and its background.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is shifted by listOffset to get the playlist index, and negative results are
		// skipped.
		int trackIndex = listOffset + position;
		// playTrack reads the adapter at this index, so it must be in range for the adapter.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The selected IDs come from the two inflated menus; unknown IDs fall through to the
		// helpers below.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList can restore it after the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle items change the mode but report false, so ActionBarHelper and the
		// superclass still see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Unlike the repeat items, the shuffle items are applied even without a playlist.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items act only with a loaded playlist; without one they report false.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			// Jumps only when the service is active on this playlist, and returns directly;
			// otherwise a "no current track" toast is shown.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// The short-circuit stops at the first handler that accepts the item.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so refreshList can restore it on the next
		// load.
		savePosition();
		configRetained = false;
	}

	/**
	 * Fills the track info dialog (2) or starts fetching track info for the
	 * progress dialog (3).
	 * 
	 * @param id dialog ID.
	 * @param dialog dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// ID 2 fills the inflated track info view; ID 3 starts the fetch whose result later fills
		// it.
		if (id == 2) {
			// Nothing is filled unless the dialog is flagged as showing and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				View headingView;
				View lineView;
				// A missing or empty title shows the "no title" text instead of a blank.
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist, album, year, stream summary and description each follow the same
				// pattern: heading, rule and text are shown when the value is non-empty and all
				// hidden otherwise.
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						/*
						 * Restore the previous scroll position once the
						 * dialog has been laid out.
						 */
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Audio140771ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The fetch is chosen by item type: a live stream with a new URL gets a metadata fetch
			// task, any other live stream gets empty metadata at once, an asset is read through
			// its file descriptor, and anything else goes to a stream info task.
			final AudioItem item = pendingTrack;
			if (item != null) {
				// Each branch leaves infoTask set to the running task, so onDestroy can cancel it.
				if (item.getType().isLiveStream()) {
					// A URL equal to lastHtml skips the network fetch.
					if (hasNewHtml(item.getUri())) {
						/*
						 * Start task to fetch live stream metadata.
						 */
						pendingTrack = item;
						// The listener carries the item, so the result can be matched to the track
						// that was asked for.
						Audio140771StreamMetadataListener listener = new Audio140771StreamMetadataListener(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						infoTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						// showTrackInfo clears the pending state and posts the display to the main
						// thread.
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrack = item;
					// One listener serves both the asset task and the stream info task.
					Audio140771FileMetadataListener listener = new Audio140771FileMetadataListener(this, item);
					// Assets are read locally through a file descriptor; other file items are
					// fetched by URI.
					if (item.isAsset()) {
						/*
						 * Read track tags from the asset file.
						 */
						MetadataTask loader = new MetadataTask(listener);
						infoTask = loader;
						try {
							String filename = item.getUri();
							// For example, folder "Audio" and URI "a.mp3" give "Audio/a.mp3"; a
							// null or empty folder uses the URI alone.
							String prefix = playlist != null ? playlist.getFolder() : null;
							String path = prefix != null && !"".equals(prefix) ? prefix + "/" + filename : filename;
							// openFd throws IOException when the asset cannot be opened, which
							// leads to the error branch.
							AssetFileDescriptor fd = getAssets().openFd(path);
							loader.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the task and pending item are cleared before the error is
							// posted, so a saved state does not retry the same fetch.
							infoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Audio140771TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						/*
						 * Use background task to get stream track information.
						 */
						StreamInfoTask loader = new StreamInfoTask(listener);
						// The task is stored before execute, so a cancel from onDestroy can reach
						// it.
						infoTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item, a runnable is posted to report that no track info is
				// available.
				handler.post(new Audio140771TrackInfoMissingRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked submenu entry is set from the saved modes each time the menu is prepared.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// Any mode other than SEQUENTIAL checks the "on" entry.
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				// Unknown repeat modes check "off", matching the indicator's default.
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded when the activity restarts.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			// The manager's saved status picks the action: EXPANDED expands again, SAVED reloads
			// with a one-day maximum age, and any other status does nothing.
			PlaylistStatus status = Audio140771_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is kept until onResume applies it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and then cleared, so later resumes do not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The same list state is also kept in the field, although onRestoreInstanceState replaces
		// it on restore.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// The key is absent when no fetch is pending, and onCreate then reads null.
		if (pendingTrack != null) {
			state.putParcelable("GettingTrackInfo", pendingTrack);
		}
		// Saved unconditionally, so a null value is restored as null.
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is showing; otherwise no value is
		// written and onCreate defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The field is updated too, so the scroll restore runnable can use it without a
				// restart.
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		// The refresh spinner and refresh action flags survive rotation and are applied when the
		// menu is rebuilt.
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service and registers receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// The service is bound at most once: bindRequested covers the time between the request and
		// the connection callback.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// A START intent for the audio service is used to bind with BIND_AUTO_CREATE.
			final Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		/*
		 * Receive messages from AudioService.
		 */
		if (audioServiceReceiver == null) {
			// onStop sets each receiver to null after unregistering it, so every start registers
			// fresh receivers.
			final IntentFilter audioStreamingIntentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			audioStreamingIntentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioStreamingIntentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			audioStreamingIntentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			audioStreamingIntentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			audioStreamingIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioStreamingIntentFilter);
			}
		}
		// Receives the results of SetRingtoneService.
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneBroadcastIntentFilter = new IntentFilter(
					"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			ringtoneBroadcastIntentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			ringtoneBroadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneBroadcastIntentFilter);
			}
		}
		// Receives load, save, expand and error results from the playlist manager for this
		// activity.
		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerIntentFilter = new IntentFilter(
					"com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntentFilter.addAction("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntentFilter.addAction("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntentFilter.addAction("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntentFilter.addAction("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.ERROR");
			playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
			}
		}
		/*
		 * Update seek bar in case the audio service is already connected.
		 */
		updateSeekBar();
	}

	/**
	 * Saves the playlist if needed, unbinds the audio service and unregisters
	 * receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop only when it is expandable and the manager is not already
		// saving or expanding.
		if (playlistExpandable && !Audio140771_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Any load task still running is cancelled.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		/*
		 * Call unbindService() when bound or when a bind is pending.
		 */
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached title view and seek bar are cleared so the next updateSeekBar looks them up
		// again and reloads the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/** Receiver for audio cache service broadcasts; broadcasts are ignored. */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio140771 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Foreground activity listener for broadcasts from background audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio140771 activity;

		public AudioServiceReceiver(Audio140771 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action matches none of the branches below.
			final String action = intent.getAction();
			// Broadcasts are ignored unless the service plays this activity's playlist, so
			// playback started elsewhere leaves this screen alone.
			if (activity.isPlayingPlaylist()) {
				if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
					// The STATE extra must name a PlayerState constant, because valueOf below
					// throws otherwise.
					final String playerState = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
					@SuppressWarnings("unused")
					final int playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(playerState)) {
					// Preparing shows the pause button, stops the ticker and resets the position
					// to 0:00 while keeping the bar's maximum.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopPositionTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;

					// Stopped clears the title unless it already shows the "no track" text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopPositionTicker();
						// The comparison uses the saved status text, not the view, so it still
						// works after the view is set to null.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					// Playing calls updateSeekBar again, which also schedules the next seek bar
					// update.
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopPositionTicker();
						break;

					// Paused shows the play button and starts the time ticker.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startPositionTicker();
						break;

					default:
						break;
					}
					// The rows are redrawn after every state change, including unknown states.
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped while the seek bar is null, for example after
					// onStop.
					if (activity.seekBar != null) {
						final int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormat.format(position));
					}
				} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// An empty or missing text becomes the "no track" text.
					String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
					// While the service is stopped and the title is not already "no track", a new
					// text blanks the title instead; this matches the Stopped case above.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
					// setTrackTitle also stores the text in statusText.
					activity.setTrackTitle(text);
					// The share provider gets a freshly built intent for the new text.
					if (activity.shareProvider != null) {
						activity.shareProvider.setShareIntent(activity.buildShareIntent());
					}
				} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
					// A missing error message leaves the title unchanged.
					final String s = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
					if (s != null) {
						activity.setTrackTitle(s);
					}
				}
			}
		}
	}

	/** Foreground activity listener for broadcasts from playlist manager service. */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio140771 activity;

		public PlaylistManagerReceiver(Audio140771 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch reads the result from the manager's static slot rather than from the
			// intent.
			final String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				/*
				 * Hand the new playlist to the service only if the service has
				 * no playlist or plays this one.
				 */
				boolean sameList = true;
				// sameList is computed against the old playlist before it is replaced.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
					sameList = false;
				}
				// The saved modes override whatever modes the loaded playlist carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				// The loaded playlist is read from the manager's static slot.
				Playlist playlist = Audio140771_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					// The field is set before syncServicePlaylist, which compares the service's
					// playlist with it.
					activity.playlist = playlist;
					// The saved modes are applied to the loaded playlist before it is shown or
					// handed to the service.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					// The service keeps its track if it plays the same list; the list, indicators
					// and saved file follow.
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					// The playlist is saved right after loading, using the modes just applied.
					activity.savePlaylist();
					// A service that had no playlist, or had this one, is given the new object
					// again and refreshed.
					if (sameList) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					// updateSeekBar runs after the hand-over, so isPlayingPlaylist sees the new
					// playlist.
					activity.updateSeekBar();
					// A service already paused on this playlist starts the ticker, as the Paused
					// broadcast would.
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						activity.startPositionTicker();
					}
				}
			} else if ("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				/*
				 * No saved playlist, expand the one from assets.
				 */
				activity.expandPlaylist();
			} else if ("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load, without saving, because the expand request already
				// asked the manager to save afterwards.
				boolean sameList = true;
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSameList(activity.playlist)) {
					sameList = false;
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				// The expanded playlist comes from the manager's static slot, like a loaded one.
				Playlist expandedPlaylist = Audio140771_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					// The service gets the expanded playlist, keeping its current track when the
					// list matches.
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					// As in the load branch, the service is given the playlist again only when
					// sameList held before the replacement.
					if (sameList) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do once the playlist has been saved.
			} else if ("com.CYNEREN.SABAH.Audio140771.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing STATUS extra is ignored; a value that is not a PlaylistStatus name
				// makes valueOf throw.
				String s = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
				if (s != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					// Only ERROR_EXPANDING has an effect: it hides the refresh spinner.
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/** Foreground activity listener for broadcasts from ringtone service. */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio140771 activity;

		public SetRingtoneReceiver(Audio140771 activity) {
			this.activity = activity;
		}

		/**
		 * No action is taken when the ringtone has been set or has failed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
