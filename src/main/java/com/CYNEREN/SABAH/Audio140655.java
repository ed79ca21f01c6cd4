/*
 * A list screen that plays a fixed set of audio tracks through a bound audio service. The playlist
 * is built straight from resource arrays, or, when it is expandable, loaded and expanded by a
 * playlist manager service that answers with broadcasts. The receivers registered in onStart route
 * those answers, and the audio service's state broadcasts, back into this activity. The fields
 * playlist and audioService are the shared state, and most controls check isPlayingPlaylist so
 * they drive the service only when it holds this screen's list. Shuffle and repeat live in shared
 * preferences and are pushed into both playlists, and the list position is saved on pause.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Audio140655 extends SherlockListActivity
     implements View.OnClickListener
 {
    /**
     * Static, so every instance shares one helper. onCreate uses it to decide whether the action
     * bar shows home as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Keys in the activity's private preferences. saveListPosition writes all four, and
	 * updateListView reads the list index and top back.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * File name sent with every load, expand and save request to the playlist manager.
	 */
	private static final String PLAYLIST_JSON_FILENAME = "Audio140655_playlist.json";
	/**
	 * Path handed to each PlaylistBuilder. onPrepareDialog opens asset tracks relative to the
	 * built playlist's folder.
	 */
	private static final String PLAYLIST_BASE_DIR = "Audio140655" + "/playlist_601919_608504_140655";
	/**
	 * Ids of parallel resource arrays that describe the tracks. The manager receives only the ids,
	 * while PlaylistBuilder.setTracks and Playlist.isExpandable read them here.
	 */
	private static final int PLAYLIST_FILES_RESID = R.array.Audio140655_track_files;
	private static final int PLAYLIST_DESCRIPTIONS_RESID = R.array.Audio140655_track_descriptions;
	private static final int PLAYLIST_TITLES_RESID = R.array.Audio140655_track_titles;
	private static final int PLAYLIST_TYPES_RESID = R.array.Audio140655_track_types;

	// One day in milliseconds
	private static final long ONE_DAY = 86400000L;

    private static boolean enabled = true;

    /**
     * onCreateDialog builds these three dialogs, and onPrepareDialog fills the stream info and
     * progress ones each time they are shown.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int STREAM_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	/**
	 * onCreateContextMenu never adds the groups from here down, but onContextItemSelected still
	 * handles them by id.
	 */
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_DOWNLOAD_ONLY = 12;
	private static final int GROUP_PIN = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_CACHED = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REMOVE_FROM_CACHE = 18;
	private static final int GROUP_DELETE = 19;

	/**
	 * Instance state key for pendingItem, the item whose info was being fetched when the activity
	 * was torn down.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";

    /**
     * Keys that carry the info dialog's contents and its description scroll offset across
     * recreation.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String STATUS_TEXT = "StatusText";

	private static final String LIST_STATE = "listState";

	/**
	 * Saves actionProgressPending, so a progress spinner asked for before the menu existed is
	 * still shown after recreation.
	 */
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Preference keys in CURRENT_SETTINGS_NAME that hold the enum names of the saved play order
	 * and repeat mode.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String REPEAT_MODE = "REPEAT_MODE";

	private static final String CURRENT_SETTINGS_NAME = "com.CYNEREN.SABAH.AudioActivity";

	/**
	 * -1 means not read yet; onCreate fills it from ActionBarHelper on first creation.
	 */
	private int themeId = -1;

	private StreamType playbackMode = StreamType.STREAM;

	/**
	 * Builds the "listening to" text used for sharing. Album, artist and year follow the title in
	 * parentheses, comma-separated, and empty ones are skipped: title "T", artist "B", year "Y"
	 * gives "T (B, Y)". Link items get their URI appended after a space. Without a title the URI
	 * alone is used, and with neither an empty string is returned.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String trackArg = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String trackName = title;
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					// Build trackName (album, artist, year)
					trackName = trackName + " (";
					// Example: album "A" and year "Y" with no artist give "T (A, Y)"; artist "B"
					// alone gives "T (B)".
					if (hasAlbum) {
						trackName = trackName + album;
						if (hasArtist) {
							trackName = trackName + ", " + artist;
						}
						if (hasYear) {
							trackName = trackName + ", " + year;
						}
					} else {
						if (hasArtist) {
							trackName = trackName + artist;
							if (hasYear) {
								trackName = trackName + ", " + year;
							}
						} else {
							if (hasYear) {
								trackName = trackName + year;
							}
						}
					}
					trackName = trackName + ")";
				}
				// trackName is never empty at this point because the title was non-empty, so the
				// URI always follows a space.
				if (audioItem.showsUri()) {
					String uri = audioItem.getUri();
					if (trackName.length() > 0) {
						trackName = trackName + " ";
					}
					trackName = trackName + uri;
				}
				trackArg = trackName;
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackArg = audioItem.getUri();
				}
			}
		}
		// An empty label stays empty rather than being wrapped, so each caller can pick its own
		// fallback text.
		return trackArg.length() == 0 ? "" : getString(R.string.listening_to, trackArg);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item
	 * type. Live streams are refused for every type. The ringtone type alone is refused on devices
	 * without telephony, while notification and alarm sounds still go ahead. The actual work is
	 * handed to SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		final String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An invalid index leaves audioItem null and leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}

				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// getTypeLabel throws for anything but the three RingtoneManager types,
						// and every call site here passes one of them.
						Toast.makeText(Audio140655.this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio140655.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Tell the service to copy & set ringtone
						Intent serviceIntent = new Intent(Audio140655.this, SetRingtoneService.class);
						serviceIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
						serviceIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(Audio140655.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio140655.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio140655.this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * All three receivers are created and registered in onStart only while null, and unregistered
	 * and nulled in onStop, so each is registered at most once.
	 */
	private Audio140655$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * At most one refresh task is kept: finishServiceSetup cancels the old one before starting
	 * another, and onStop cancels and clears it.
	 */
	private RefreshTask loadTask;

	private ImageView backgroundImage;

	private View trackInfoView;

	/**
	 * When true, updateListView starts track 0 if the service is idle, or inactive on another
	 * list, and then clears it. onCreate resets it to false.
	 */
	boolean needsRefresh;

	/**
	 * Chooses the playlist source: true means the manager service loads, expands and saves it, and
	 * false means it is built from resources in onCreate.
	 */
	private boolean playlistExpandable;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Started while playback is paused and stopped in every other state; its runnable is bound to
	 * this activity.
	 */
	ProgressTicker ticker = new ProgressTicker(new Audio140655BlinkRunnable(this));

	private Toast toast = null;

	/**
	 * Added to list positions to get playlist indexes. It is never assigned in this class, so it
	 * stays 0 and the two match.
	 */
	private int listOffset;

	Playlist playlist;

	PlaylistLoader pendingRequest;

	/**
	 * Item whose info the progress dialog is fetching. It is saved across recreation and cleared
	 * when the result is posted or the asset cannot be opened.
	 */
	AudioItem pendingItem;

	/**
	 * The running info task; onDestroy cancels it.
	 */
	InfoTask currentTask;

	/**
	 * isDifferentFromLastHtml compares URIs against it to skip a metadata fetch. volatile makes a
	 * write from another thread visible to the UI thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Set through the service connection. It is null before binding and after onDestroy, which is
	 * why nearly every use checks it first.
	 */
	AudioService audioService;

	AudioCacheService cacheService;

	boolean cacheServiceBound;

	/**
	 * serviceBindRequested covers the gap between bindService and the connection callback, so
	 * onStart does not bind twice and onStop still unbinds.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;

	/**
	 * All true in this class. The ringtone, notification, alarm and share flags gate both the
	 * context menu entries and their handlers, and shareActionEnabled gates the action bar share
	 * item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Kept from onCreateOptionsMenu so refreshShareIntent can update the share target later.
	 */
	private ShareActionProvider shareActionProvider;

	/**
	 * Looked up lazily by updatePlayPauseButtons and onCreate, and kept for reuse.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	boolean blinkVisible;
	private TextView trackTitleView;
	private TextView totalTimeView;
	SeekBar seekBar;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdateRunnable(this);
	private boolean actionProgressPending;
	private boolean needsRefreshAction;
	String statusText; // Restored when Activity state is restored
	/**
	 * Taken from the bundle in onRestoreInstanceState and applied once in onResume, which then
	 * clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Null unless the refresh action is in the menu. When it is null, showExpandProgress records
	 * the request in actionProgressPending instead.
	 */
	private MenuItem refreshMenuItem;

	private Audio140655$AudioServiceReceiver audioServiceReceiver;
	private Audio140655$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * The audio connection is used with bindService and unbindService in onStart, playTrack and
	 * onStop.
	 */
	private ServiceConnection serviceConnection = new Audio140655AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio140655CacheServiceConnection(this);

	/**
	 * Created with the activity on the UI thread, so the runnables posted from info callbacks run
	 * there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Asks the manager to load the stored playlist file, passing maxAgeMillisecs as the max age.
	 * The answer comes back to the manager receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent serviceIntent = new Intent("com.CYNEREN.SABAH.Audio140655.PlaylistManager.action.LOAD",
				null, Audio140655.this,
				Audio140655_PlaylistManager.class);
		serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
		serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, so the list view keeps a
	 * single adapter. It then restores the scroll saved by saveListPosition, or row 0 at offset 0
	 * when nothing was saved.
	 */
	void updateListView(ListView list) {
		if (list == null) {
			return;
		}

		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(Audio140655.this, playlist, R.layout.audio_list_row_audio140655);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt(LIST_INDEX, 0);
			int listTop = prefs.getInt(LIST_TOP, 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// Example: if the service is idle, track 0 starts. If it is inactive on another list,
		// track 0 also starts. If it is active on another list, nothing starts. needsRefresh is
		// cleared in all three cases.
		if (needsRefresh && playlist != null && audioService != null) {
			boolean playingOurPlaylist = playlist.isSameList(audioService.getPlaylist());
			if (audioService.isIdle()
					|| (!audioService.isActive() && !playingOurPlaylist)) {
				playTrack(0); // Play first track
			}
			needsRefresh = false;
		}
	}

	/**
	 * Fills the fields that onPrepareDialog shows in the stream info dialog. With metadata, the
	 * song title goes two line breaks below the item title, and the stream text gives status,
	 * current and unique listeners, peak, max and bitrate, one per line. With null or the shared
	 * empty metadata, only the title and description are kept. Artist, album and year are cleared
	 * in every case.
	 */
	void setTrackInfo(AudioItem audioItem, TrackMetadata metaData) {
		if (metaData != null && metaData != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metaData.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + metaData.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Any nonzero status counts as online.
			String status = (metaData.getStatus() != 0 ?
					getString(R.string.metadata_status_online) :
					getString(R.string.metadata_status_offline));
			String listeners = getString(R.string.metadata_current_listeners,
					Integer.valueOf(metaData.getCurrentListeners()), Integer.valueOf(metaData.getUniqueListeners()));
			String peakListeners = getString(R.string.metadata_peak_listeners, Integer.valueOf(metaData.getPeakListeners()));
			String maxListeners = getString(R.string.metadata_max_listeners, Integer.valueOf(metaData.getMaxListeners()));
			String bitRate = getString(R.string.metadata_bitrate, Integer.valueOf(metaData.getBitrate()));
			trackInfoShoutcast = status + newline +
					listeners + newline +
					peakListeners + newline +
					maxListeners + newline +
					bitRate;
		} else {
			// Invalid, show title without Shoutcast info
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoYear = "";
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the in-flight request first, so onSaveInstanceState no longer records the item, then
	 * hands the result to the UI thread through TrackLoadRunnable.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata metaData) {
		currentTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, audioItem, metaData));
		}
	}

	/**
	 * Contents of the stream info dialog. They are saved and restored with instance state, and
	 * trackInfoScrollY brings back the description's scroll position.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Applies the order to this screen's playlist and to the service's playlist, saves it, and
	 * shows message when it is non-empty. Shuffle reshuffles the local list on every call. The
	 * service list is reshuffled only when there is no local list, or isSameOrder says the two
	 * orders differ, so a service already holding the local list is not shuffled twice.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE &&
					(playlist != null ?
					 !servicePlaylist.isSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(order);

		// Save current shuffle mode
		SharedPreferences prefs = getSharedPreferences(CURRENT_SETTINGS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, and getPlaylistMode reads this value on every call.
				editor.putString(PLAYLIST_MODE, order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off image.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Unknown modes fall back to the repeat-off image.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Both modes are read through the preference getters, so the indicators follow the saved
	 * settings rather than either playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Unlike play order, repeat is set on the service itself as well as on this screen's playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Save repeat mode
		SharedPreferences prefs = getSharedPreferences(CURRENT_SETTINGS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is made visible, once each button is found. Pause shows only
	 * when playing is true and the service holds this list, so playback of another list leaves
	 * play showing here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty, and the file at its cache path
	 * exists.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * False for null html. Otherwise it is true unless html equals lastBadHtml, so a null
	 * lastBadHtml makes every non-null html count as different.
	 */
	boolean isDifferentFromLastHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Sets the playlist's current index even when no service is bound. The rest needs a list
	 * adapter, an item at index and a service. The service gets this playlist and a play intent
	 * for the index. If it is not connected yet, the same intent is used to bind it; otherwise the
	 * seek bar is synced right away.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(i);
			// Clearing the cached view makes the next updateSeekBar write the service's
			// now-playing text as the title.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Replaces the text of the playlist's current service playlist with the
	// newly loaded one, keeping the currently playing track selected.
	void updateServicePlaylist(Playlist newPlaylist) {
		// The service is left alone when it holds some other playlist that does not match the new
		// one. When the service holds this activity's playlist in the same order at the same
		// index, no index is remapped. Otherwise the service's stored index is kept if it still
		// names the item being played. If it does not, that item is searched for in the new
		// playlist, first as an item, then by URI. An index that fails isValidIndex leaves the new
		// playlist's index as it was. The player state is copied over whenever the service has a
		// playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before equalsPlaylist and isSameList are used on the two playlists.
				Playlist.prepareComparison();
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service's index 3 no longer names the item it is playing, and
					// that item sits at 5 in the new list, so indexOf gives 5. If the item is
					// missing, its URI is tried, and a final -1 fails isValidIndex below.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						if (serviceAudioItem != null) {
							index = newPlaylist.indexOf(serviceAudioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(serviceAudioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied whenever the service had a playlist, including when the index step was
				// skipped because it matched this activity's list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist at all, which then takes the new one
			// with no index mapping.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A single Toast is created on first use and reused, with its text replaced for each message;
	 * null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for the refusal toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Both time setters look their view up lazily, and do nothing while the view is absent from
	 * the layout.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds a playlist without tracks, using the saved modes and this class as owner, and stores
	 * it as the manager's current playlist. The manager is then asked to fill it from the resource
	 * arrays and save it, and answers with PLAYLIST_EXPANDED or ERROR. If the builder returns
	 * null, a toast is shown and the current list is shown again.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.CYNEREN.SABAH.Audio140655.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio140655_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setPath(PLAYLIST_BASE_DIR)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio140655_PlaylistManager.setCurrentPlaylist(newPlaylist);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", PLAYLIST_FILES_RESID);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", PLAYLIST_TITLES_RESID);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", PLAYLIST_DESCRIPTIONS_RESID);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", PLAYLIST_TYPES_RESID);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
			serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			// The spinner stays until the manager receiver calls hideExpandProgress, or onStop
			// does.
			showExpandProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * statusText keeps the text even when the view is missing, so it survives in the saved state
	 * and the receivers can compare against it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Preferences take priority, and OFF is the stored default, so the playlist, service and OFF
	 * fallbacks are reached only when getSharedPreferences returns null. A stored name that is not
	 * a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(CURRENT_SETTINGS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the stored default; an unknown stored name
	 * makes valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences(CURRENT_SETTINGS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Saves the first visible row and its pixel offset, so updateListView can restore the exact
	 * scroll. Example: row 12 scrolled 30 px above the top saves index 12 and top -30. With a
	 * playlist, its player state and current index are saved too.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Whether the service's list is this screen's is left to isSameList; a missing service or
	 * playlist gives false.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	/**
	 * Stops the ticker even before the current-time view has been looked up. After stopping, the
	 * view, once looked up, is left visible.
	 */
	void stopTicker() {
		if (ticker != null) {
			ticker.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony manager counts as having telephony, so the ringtone option is then still
	 * offered.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * With a track loaded in the service, the text is the now-playing text, with the no-track
	 * placeholder skipped, plus the item's URI when it shows one. Otherwise it is the local
	 * current item's label from buildTrackLabel. When both are empty, the activity's action bar
	 * title is shared through listening_to.
	 */
	private Intent createShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (trackName.length() > 0) {
					trackName = trackName + " ";
				}
				trackName = trackName + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackName = buildTrackLabel(playlist.getCurrentItem());
		}
		String shareText = trackName.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : trackName;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered and
	 * replayed in onCreateOptionsMenu.
	 */
	private void showExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			actionProgressPending = false;
		} else {
			actionProgressPending = true;
		}
	}

	/**
	 * Looks the seek bar up only if needed, then shows position 0 and 0:00.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears the pending flag, so a request made before the menu existed is not replayed
	 * later.
	 */
	final void hideExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		actionProgressPending = false;
	}

	/**
	 * Looks the seek bar up on every call, because onStop clears it. The bar is enabled only while
	 * the service holds this list. Its maximum is then the duration, the position and both time
	 * labels are filled, with -1 shown as 0:00, and a one-second update is posted while playing.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						// The title is written only when the title view has not been found yet,
						// which playTrack and onStop force by clearing it.
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on each call.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Only the file name goes in the intent; the playlist itself is placed in the manager's
	 * current slot just before the request is sent.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.CYNEREN.SABAH.Audio140655.PlaylistManager.action.SAVE", null, this,
				Audio140655_PlaylistManager.class);
		serviceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
		Audio140655_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	void startTicker() {
		// Null-checked like stopTicker.
		if (ticker != null) {
			ticker.start();
		}
	}

	/**
	 * True when key names the item the service holds as its current track.
	 */
	static boolean isCurrentItem(Audio140655 activity, String key) {
		AudioItem item = activity.audioService != null ? activity.audioService.getCurrentItem() : null;
		return item != null && key != null && key.equals(item.getKey());
	}

	/**
	 * Once the audio service is connected, the rows' cache states are brought in line with it.
	 */
	static void finishServiceSetup(Audio140655 activity) {
		// Any earlier refresh task is cancelled before its replacement starts, so at most one
		// runs.
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
		}
		activity.loadTask = new RefreshTask();
		activity.loadTask.owner = activity;
		activity.loadTask.execute();
	}

	// Called by listener
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this screen's playlist to the service and starts it at the playlist's
			// current index, or index 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(audioService.getPlayAction(),
							null, Audio140655.this, audioService.getClass());
					i.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					i.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(),
							null, Audio140655.this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(),
							null, Audio140655.this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// Prev and next drive the service only while it plays this list. Otherwise they
				// just move the local selection and redraw the rows, so the next play starts from
				// there.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, Audio140655.this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio140655.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, Audio140655.this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio140655.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the saved mode, not either playlist's.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// Turn shuffle on
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Turn shuffle off
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF, with a toast for each.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	boolean placeInBackgroundAfterBack = false;

	@Override
    public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Menu item ids carry the list position, and adding listOffset turns it into a playlist index.
	 * An id of -1, or an unknown group, goes to the superclass. Every known group reports handled
	 * even when its flag or a null check made it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;

		int index = item.getItemId();
		if (index != -1) {
			index = index + listOffset;
			handled = true; // assume
			switch (item.getGroupId()) {

				case GROUP_RINGTONE:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case GROUP_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case GROUP_ALARM:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				case GROUP_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							// onCreateContextMenu only offers entries for indexes that pass
							// isValidIndex.
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String trackName = buildTrackLabel(audioItem);
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
							} else {
								Toast.makeText(Audio140655.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Audio140655.this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingItem = audioItem;
							// onPrepareDialog starts the fetch for pendingItem when the progress
							// dialog appears.
							showDialog(PROGRESS_DIALOG);
						}
					}
					break;

				case GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isCacheable() &&
									!audioItem.getType().isLiveStream()) {
								// The bound cache service is called directly. Without it, an
								// intent starts the service with the same URI, and AUTOPLAY is
								// true here and false for download-only.
								if (cacheService != null) {
									cacheService.startDownload(audioItem.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent(
											"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;

				case GROUP_DOWNLOAD_ONLY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isCacheable() &&
									!audioItem.getType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(audioItem.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent(
											"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;

				case GROUP_PIN:
		    		// Pinning here only cancels any running download of the item's URI.
		    		if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
		    		break;

				case GROUP_PLAY:
		    		playTrack(index);
		    		break;

				case GROUP_PLAY_CACHED:
		    		playTrack(index);
		    		break;

				case GROUP_PAUSE:
		    		if (audioService != null && playlist != null) {
						if (playlist.isSameList(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index)) {
							// Same playlist and requested index is the current one
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent i = new Intent(audioService.getPauseAction(),
									null, Audio140655.this, audioService.getClass());
							startService(i);
						}
		    		}
		    		break;

				case GROUP_STOP:
		    		if (audioService != null && playlist != null) {
						if (playlist.isSameList(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index)) {
							// Same playlist and requested index is the current one
		    				audioService.refresh();
		    				audioService.setAutoResume(false);
		    				Intent i = new Intent(audioService.getStopAction(),
		    						null, Audio140655.this, audioService.getClass());
		    				startService(i);
		    			}
		    		}
		    		break;

				case GROUP_REMOVE_FROM_CACHE:
		    		// Resets the item's cache progress to 0. When it is the current track of the
		    		// list the service plays, the player is first sought to 0 with auto-resume
		    		// off. The rows are redrawn only if something was reset.
		    		if (audioService != null && playlist != null) {
		    			boolean listRefresh;
						if (playlist.isSameList(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index)) {
							// Same playlist and requested index is the current one
		    				audioService.refresh();
		    				audioService.setAutoResume(false);
		    				audioService.seekTo(0);
		    				if (cacheService != null) {
		    					cacheService.setProgress(playlist.getItem(index).getUri(), 0);
		    				}
		    				listRefresh = true;
		    			} else if (cacheService != null) {
		    				cacheService.setProgress(playlist.getItem(index).getUri(), 0);
		    				listRefresh = true;
		    			} else {
		    				listRefresh = false;
		    			}
		    			if (listRefresh) {
		    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
		    			}
		    		}
		    		break;

				case GROUP_DELETE:
		    		// Deletes the item's cached file, through the bound service when present and
		    		// otherwise through a DELETE intent.
		    		if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(index);
		    			if (audioItem != null) {
		    				if (cacheService != null) {
		    					cacheService.deleteCache(audioItem.getUri());
		    				} else {
		    					Intent removeIntent = new Intent(
		    							"com.CYNEREN.SABAH.AudioCache.action.DELETE",
		    							null, getApplicationContext(), AudioCacheService.class);
		    					removeIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
		    					startService(removeIntent);
		    				}
		    			}
		    		}
		    		break;

				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the controls stub, wires the buttons, sets up the action bar and background, and
	 * restores the track info state. It then picks the playlist source. While the manager is busy,
	 * its broadcasts will deliver the list. An expandable playlist is requested with a load, and
	 * any other is built from the resource arrays right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their layout's own root id.
			controlStub.setInflatedId(-1);
			View music_controls = controlStub.inflate();
			if (music_controls != null) {
				// Set audio title text color
				TextView title = (TextView) music_controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// OK -- Ignore
					}
				}
			} else {
				controlStub.setVisibility(View.GONE);
			}
		}

		// Play
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		// Pause
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Previous
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		// Next
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		// Shuffle
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		// Repeat
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
					false,
					homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// For context menu
		ListView theList = getListView();
		registerForContextMenu(theList);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140655_background_image);
		}
		// Semi-transparent frosting behind the list
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// 0x7F alpha is 127 of 255, roughly half opacity over dark grey.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean wasShowing = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			String logMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A fetch in progress counts as showing info, which affects the max age passed to
			// loadPlaylist below.
			wasShowing = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// Only restore the title text if one was saved
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			actionProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needsRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		needsRefresh = false; // Don't put in savedInstanceState

		// No new request is sent while the manager is busy. The expandable flag is computed only
		// on a fresh start, since after recreation it comes from the bundle.
		if (Audio140655_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
				PLAYLIST_TYPES_RESID, PLAYLIST_FILES_RESID);
				needsRefreshAction = playlistExpandable;
			}
			if (Audio140655_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
			PLAYLIST_TYPES_RESID, PLAYLIST_FILES_RESID);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// A max age of 0 is passed when the info dialog was showing or its fetch was
				// pending; otherwise ONE_DAY is passed.
				loadPlaylist(!showingTrackInfo && !wasShowing ? ONE_DAY : 0 /* now */);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath(PLAYLIST_BASE_DIR)
					.setTracks(this, PLAYLIST_FILES_RESID, PLAYLIST_TITLES_RESID,
					PLAYLIST_DESCRIPTIONS_RESID, PLAYLIST_TYPES_RESID)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				updateListView(theList);
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the list position, decoded back in onContextItemSelected. Nothing is
	 * added for an index outside the playlist, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(GROUP_TRACK_INFO,
						info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * STREAM_INFO_DIALOG keeps its inflated view in trackInfoView, so onPrepareDialog and
	 * onSaveInstanceState can reach its fields and scroll view.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case STREAM_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(Audio140655.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio140655.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Audio140655DialogButtonListener(this))
			.setOnCancelListener(new Audio140655DialogDismissListener(this))
			.create();
			break;

			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
			}
			return dialog;
	}

	// Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The list menu goes first and the default menu is appended after it, so both sets of
		// items appear.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share is backed by a ShareActionProvider whose intent is built when the menu is created
		// and renewed when the now-playing text changes.
		if (shareActionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                    this.shareActionProvider = shareActionProvider;
                }
            }
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh stays only when needsRefreshAction is set, and a progress request made before
		// the menu existed is applied now.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (actionProgressPending) {
				showExpandProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info task in flight, and drops the pending item, the service reference and the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService state = audioService;

        if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays it through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	// Options Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh saves the scroll position first, so updateListView can restore it after the
		// expansion. The shuffle items leave handled false, so they also reach ActionBarHelper and
		// the superclass. The repeat items count as handled only with a playlist.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null,
						Audio140655.this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist(); // refresh == expand
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
            case R.id.shuffle_mode_on:
                    setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                    setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
			if (playlist != null) {
				AudioService state = audioService;
			}
			// Scrolls to the current track only when the service is active on this list; otherwise
			// a toast says there is none.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(Audio140655.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	private int displayRotation = -1;

	/**
	 * The list position and player state are saved on every pause, so updateListView can restore
	 * them later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Runs each time a dialog is shown. For the stream info dialog, each optional field's heading,
	 * divider and text are shown or hidden together. For the progress dialog, the fetch for
	 * pendingItem starts. Live streams fetch stream metadata, asset tracks read their asset file,
	 * and other tracks are read from their URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case STREAM_INFO_DIALOG: {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View trackInfoArtistHeading =
						trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoArtistLine =
						trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.GONE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View trackInfoAlbumHeading =
						trackInfoView.findViewById(R.id.album_heading);
				View trackInfoAlbumLine =
						trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.GONE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View trackInfoYearHeading =
						trackInfoView.findViewById(R.id.year_heading);
				View trackInfoYearLine =
						trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.GONE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View trackInfoShoutcastHeading =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackInfoShoutcastLine =
						trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				final View trackInfoDescriptionHeading =
					trackInfoView.findViewById(R.id.description_heading);
				View trackInfoDescriptionLine =
						trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView)
					trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		case PROGRESS_DIALOG: {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// Live stream
					if (isDifferentFromLastHtml(audioItem.getUri())) {
						pendingItem = audioItem;
						ItemTrackLoadListener metaDataCallback = new ItemTrackLoadListener(this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(metaDataCallback);
						currentTask = fetchTask;
						fetchTask.execute(new String[] {
							audioItem.getUri(),
						});
					} else {
						postTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					pendingItem = audioItem;
					ItemTrackInfoListener trackInfoCallback = new ItemTrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
						currentTask = metadataTask;
						try {
							String filename = audioItem.getUri();
							String assetPath = playlist != null ? playlist.getFolder() : null;
							// Example: folder "f" and file "a.mp3" open "f/a.mp3"; a null or empty
							// folder opens the file name as it is.
							String fullPath = assetPath != null && !"".equals(assetPath)
									? assetPath + "/" + filename : filename;
							metadataTask.execute(new AssetFileDescriptor[] {
								getAssets().openFd(fullPath),
							});
						} catch (IOException ioe) {
							// A missing asset clears the request and posts
							// Audio140655TrackInfoRunnable for the item.
							ioe.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio140655TrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoCallback);
						currentTask = streamInfoTask;
						streamInfoTask.execute(new String[] {
								audioItem.getUri(),
						});
					}
				}
			} else {
				// With no pending item, UnableToastRunnable is posted.
				if (handler != null) {
					handler.post(new UnableToastRunnable(this));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks the submenu entries that match the saved modes, so the menu reflects preferences
	 * rather than either playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffle = item.getSubMenu();
			if (shuffle != null) {
				MenuItem check = shuffle.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (check != null) {
					check.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int checkId;
				switch (repeat) {
	                case OFF:
	                    checkId = R.id.repeat_mode_off;
	                    break;
	                case ONE_TRACK:
	                    checkId = R.id.repeat_mode_single;
	                    break;
	                case ALL_TRACKS:
	                    checkId = R.id.repeat_mode_all;
	                    break;
	                default:
	                    checkId = R.id.repeat_mode_off;
	                    break;
				}
				MenuItem check = repeatMenu.findItem(checkId);
				if (check != null) {
					check.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Expandable playlists are refreshed on return. An EXPANDED status triggers another expansion
	 * and SAVED a load with ONE_DAY; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140655_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	/**
	 * The list state is kept until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list position
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The info dialog's scroll is read from the live view only while the dialog shows; otherwise
	 * no scroll value is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save list state, used by onRestoreInstanceState()
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE, savedListState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		savedInstanceState.putString(LAST_BAD_7_HTML, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, actionProgressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needsRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service at most once per start and registers the three receivers. It then
	 * syncs the seek bar and share intent with any service that is already connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getStreamType(this);

		if (!serviceConnected && !serviceBindRequested) {
			// Bind to the audio service
			serviceBindRequested = true;
			Intent bindIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140655$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140655$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140655.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140655$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateSeekBar();
		refreshShareIntent();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
	 * what onStart set up. The service is unbound and the three receivers are unregistered.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio140655_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding happens once a bind has been requested, even if the callback has not fired yet.
		if (serviceConnected || serviceBindRequested) {
			unbindService(this.serviceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// updateSeekBar and setTrackTitle look these views up again after a restart.
		trackTitleView = null;
		seekBar = null;

		hideExpandProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService state = audioService;
	}
}
