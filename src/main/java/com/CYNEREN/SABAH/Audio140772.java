/*
 * A list activity that shows tracks built from bundled resource arrays, plays them through a bound
 * AudioService, and mirrors the service's state in a seek bar, time labels, play and pause buttons
 * and shuffle and repeat indicators. Expandable playlists are loaded, expanded and saved by
 * starting Audio140772_PlaylistManager with intents. The resulting Playlist passes through that
 * class's static current-playlist slot and is picked up when the manager's broadcast reaches the
 * playlist receiver. The binding and the three receivers are set up in onStart and removed in
 * onStop, and the views they touch are looked up lazily. Repeat and shuffle choices persist in
 * shared preferences and are reapplied to every new playlist. The track info dialogs fetch
 * metadata with background tasks and post the results to the main thread through a Handler.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio140772 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name under which the manager loads and saves the expandable playlist; every load, save
	 * and expand intent carries it as EXTRA_FILENAME.
	 */
	private static final String PLAYLIST_FILENAME = "Audio140772_playlist.json";
	/**
	 * Asset folder given to PlaylistBuilder.setPath, both for the directly built playlist and for
	 * the one sent for expansion.
	 */
	private static final String ASSETS_PATH = "Audio140772/playlist_601919_608504_140772";
	/**
	 * 86400000 ms is 24 × 60 × 60 × 1000, one day. loadPlaylist sends it as the maximum age,
	 * except from onCreate while track info is showing or pending, where 0 is sent instead.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Preferences file for the repeat and shuffle choices. They are stored as enum names and read
	 * back with valueOf, so renaming a constant makes an old stored value throw
	 * IllegalArgumentException.
	 */
	private static final String PREFS_NAME = "com.CYNEREN.SABAH.AudioActivity";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Actions and extras for intents started on Audio140772_PlaylistManager. The
	 * BROADCAST_PLAYLIST names are exactly the actions the playlist receiver's filter accepts in
	 * onStart, so a broadcast arrives only if its action matches one of them.
	 */
	private static final String ACTION_LOAD = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.action.EXPAND";
	private static final String EXTRA_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
	static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_ERROR = "com.CYNEREN.SABAH.Audio140772.PlaylistManager.broadcast.ERROR";

	/**
	 * Start action and extras for the audio service. The BROADCAST names are the actions the audio
	 * service receiver's filter accepts, and EXTRA_TRACK_INDEX tells a play intent which playlist
	 * index to start.
	 */
	private static final String ACTION_AUDIO_START = "com.CYNEREN.SABAH.audio.action.START";
	private static final String EXTRA_TRACK_INDEX = "com.CYNEREN.SABAH.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.CYNEREN.SABAH.extra.PLAYER_TYPE";
	private static final int PLAYER_MODE_DEFAULT = 0;
	static final String BROADCAST_STATE_CHANGED = "com.CYNEREN.SABAH.broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.CYNEREN.SABAH.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.CYNEREN.SABAH.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.CYNEREN.SABAH.broadcast.ERROR";
	static final String EXTRA_STATE = "com.CYNEREN.SABAH.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.CYNEREN.SABAH.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.CYNEREN.SABAH.extra.ERROR_MESSAGE";

	/**
	 * Extras put on the SetRingtoneService intent by setAsRingtone; RINGTONE_SET and ERROR are the
	 * actions the ringtone receiver's filter accepts.
	 */
	private static final String EXTRA_AUDIO_ITEM = "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_RINGTONE_ERROR = "com.CYNEREN.SABAH.SetRingtoneService.ERROR";

	/**
	 * Cache service action and extras, used when no AudioCacheService instance is held, so the
	 * request goes through startService instead of a direct call.
	 */
	private static final String ACTION_CACHE_DOWNLOAD = "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD";
	private static final String ACTION_CACHE_DELETE = "com.CYNEREN.SABAH.AudioCache.action.DELETE";
	private static final String EXTRA_FROM_URI = "com.CYNEREN.SABAH.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.CYNEREN.SABAH.extra.AUTOPLAY";

	/**
	 * Bundle keys: onSaveInstanceState writes these values and onCreate reads them back when the
	 * activity is recreated.
	 */
	private static final String TAG_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TAG_LAST_BAD7_HTML = "LastBad7Html";
	private static final String TAG_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TAG_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TAG_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TAG_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TAG_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TAG_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TAG_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TAG_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String TAG_STATUS_TEXT = "StatusText";
	private static final String TAG_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String TAG_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String TAG_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Dialog ids for showDialog. onCreateDialog builds the dialog for each id, and onPrepareDialog
	 * fills it before every showing.
	 */
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

	/**
	 * Group ids of context menu items. onContextItemSelected switches on the group, while the item
	 * id carries the row's adapter position.
	 */
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO_ID = 6;
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_PLAY_AGAIN = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_RESET = 18;
	private static final int CONTEXT_DELETE_DOWNLOAD = 19;

	private static boolean defaultFlag = true;
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	private Audio140772$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private InfoTask loadTask;
	private View trackInfoView;
	/**
	 * Contents of the track info dialog. They are filled by setTrackInfo and the fetch callbacks,
	 * shown by onPrepareDialog, and carried across recreation in the Bundle; trackInfoScrollY is
	 * the description's scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. A non-null value is saved in the Bundle,
	 * onPrepareDialog starts the fetch for it, and every fetch path clears it once it finishes.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, if any; onDestroy cancels it.
	 */
	InfoTask metadataTask;
	/**
	 * Last live-stream address whose fetch ended with error -3 or -1. isNewHtml compares against
	 * it, so that address gets the dialog with empty metadata instead of a new fetch. volatile
	 * makes a write from any thread visible to later reads.
	 */
	volatile String lastHtml;
	/**
	 * Whether the track arrays need expansion by the playlist manager; onRestart reloads and
	 * onStop saves only when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next populateList with a service bound may start track 0. It is cleared there,
	 * in onCreate and on disconnect.
	 */
	boolean pendingSync;
	private boolean retainingInstance;
	/**
	 * ListView state restored from the Bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu. Until then showProgress only records
	 * progressPending, and onCreateOptionsMenu shows the spinner once the menu is built.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; its OK button and its cancel listener clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indices in the click and context menu handlers.
	 */
	private int positionOffset;
	Playlist playlist;
	InfoTask pendingTask;
	/**
	 * Looked up again by refreshPlayback on every call, and set to null in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the Bundle, and the receivers compare it with the no_track string.
	 */
	String statusText;
	/**
	 * Bound player. It is set on connect and cleared on disconnect and in onDestroy, but onStop
	 * leaves it set after unbinding.
	 */
	AudioService audioService;
	private Audio140772$AudioServiceReceiver audioServiceReceiver;
	boolean bindingActive;
	AudioCacheService audioCacheService;
	private Audio140772$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means no theme has been read yet; onCreate fills it from ActionBarHelper.
	 */
	int themeColor = -1;
	private StreamType playbackSource = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart from binding twice and tell onStop
	 * whether unbindService is needed.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate the matching context menu entries and their handlers.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;
	private boolean showShareAction = true;
	/** The options menu's share provider; a new now-playing text gives it a fresh intent. */
	ShareActionProvider shareProvider;
	boolean pendingRefresh = false;
	/**
	 * Created with no Looper argument, so it posts to the thread that built the activity, the main
	 * thread; the fetch callbacks use it to touch dialogs and views.
	 */
	final private Handler handler = new Handler();
	private int rotation = -1;

	private ServiceConnection playerConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// The binder is cast to ServiceBinder. Binding this connection to any other
			// service would throw ClassCastException here.
			audioService = (AudioService) ((ServiceBinder) service).getService();
			serviceConnected = true;
			bindRequested = false;
			// With the service known, refreshPlayback enables the seek bar if the service is on
			// this playlist, and populateList rebinds the adapter and runs any pending sync.
			refreshPlayback();
			if (audioService != null) {
				populateList(getListView());
			}
		}

		// Android calls this when the connection to the service is lost, not on unbindService. The
		// blinking ticker stops and the seek bar stays disabled until a new connection.
		public void onServiceDisconnected(final ComponentName name) {
			serviceConnected = false;
			bindRequested = false;
			pendingSync = false;
			audioService = null;
			if (refresher != null) {
				refresher.stop();
			}
			if (seekBar != null) {
				seekBar.setEnabled(false);
			}
		}
	};

	private ServiceConnection playlistConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName name, final IBinder service) {
		}

		public void onServiceDisconnected(final ComponentName name) {
		}
	};

	// Blinks the current time while playback is paused.
	ProgressTicker refresher = new ProgressTicker(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				// Each tick flips the label between VISIBLE and INVISIBLE; stopBlinking forces it
				// back to VISIBLE.
				currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE
						? View.INVISIBLE : View.VISIBLE);
			}
		}
	});

	/**
	 * Posted one second ahead by refreshPlayback while the service plays. Because it calls
	 * refreshPlayback again, it repeats about once a second and ends when playback stops or the
	 * service is gone.
	 */
	Runnable positionUpdater = new Runnable() {
		public void run() {
			if (audioService != null && audioService.isPlaying()) {
				refreshPlayback();
			}
		}
	};

	/**
	 * Shows a short toast, reusing the single Toast; a null or empty message shows nothing.
	 */
	private void showToast(final String message) {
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
	 * Display name of a RingtoneManager type for messages. Any other type throws, and
	 * setAsRingtone is only called with these three.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Stores the text in statusText first, so it survives when the view is missing, then finds the
	 * title view lazily. onStop and playTrack null the cached view so that it is found again.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setTotalTime(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Uses the same lazy lookup as setTotalTime; the blinking ticker works on the view cached
	 * here.
	 */
	final void setCurrentTime(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Reads the repeat mode from preferences, defaulting to OFF when none is stored. valueOf never
	 * returns null, so the fallback to the playlist, then the service, then OFF runs only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final String repeatName = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(repeatName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Uses the same scheme as getRepeatMode for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final String modeName = prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in the activity's own preferences, so
	 * populateList can restore them with setSelectionFromTop. A row 12 scrolled 30 pixels off the
	 * top saves listIndex 12 and listTop -30; with no child view the top saved is 0.
	 */
	private void savePosition() {
		final int position = getListView().getFirstVisiblePosition();
		final View firstChild = getListView().getChildAt(0);
		final int top = (firstChild == null) ? 0 : firstChild.getTop();
		// Save scroll position.
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				// The player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Asks the manager to write the playlist to PLAYLIST_FILENAME. The list itself travels through
	 * the manager's static current-playlist slot, so the slot is set before startService.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(ACTION_SAVE, null,
				this, Audio140772_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
		Audio140772_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load a saved playlist no older than maxAgeMillis. The reply arrives as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent(ACTION_LOAD, null,
				this, Audio140772_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds a playlist from the asset path and the current modes without tracks and puts it in
	 * the manager's static slot. It then passes the four track array resource ids so the manager
	 * fills the list and saves it afterwards. The spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING error arrives.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(ACTION_EXPAND, null,
				getApplicationContext(), Audio140772_PlaylistManager.class);
		final PlaylistBuilder plBuilder = new PlaylistBuilder(this);
		final Playlist expanded = plBuilder.setPath(ASSETS_PATH)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();
		if (expanded != null) {
			Audio140772_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra(EXTRA_FILES_RES_ID, R.array.Audio140772_track_files);
			intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Audio140772_track_titles);
			intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio140772_track_descriptions);
			intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio140772_track_types);
			intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
			intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
			startService(intent);
			showProgress();
		}
		else {
			// When the builder returns null, no service starts and the current playlist is shown
			// as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	// Also called from broadcast receivers, so audioService may be null here.
	void populateList(final ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing adapter, which keeps its row layout.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140772));
			}
			else {
				final PlaylistAdapter plAdapter = (PlaylistAdapter) getListAdapter();
				if (plAdapter != null) {
					plAdapter.setPlaylist(playlist);
				}
			}
			// Restore saved scroll position.
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				// Restores the row and offset written by savePosition; with nothing saved, both
				// default to 0, the top of the list.
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 when the service is idle, or when it is paused on
			// another list. The flag is cleared either way, so this runs once.
			if (pendingSync && playlist != null && audioService != null) {
				final boolean isPlaylist = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !isPlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * True only when a service is bound, a playlist exists and the service holds that same list.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; if TelephonyManager is unavailable, the device
	 * is treated as having telephony.
	 */
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			final int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Plays the row at index: it moves the playlist's current index, hands the list to the service
	 * and sends a play intent carrying the index. The item comes from the adapter set up by
	 * populateList, and nothing is sent when the item or the service is null.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			startService(intent);
			// Clearing the cached title view makes refreshPlayback load the now-playing text
			// again.
			trackTitleView = null;
			// After onStop the service reference can remain while unbound, so the same intent is
			// used to bind again; when connected, the display refreshes at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else {
				refreshPlayback();
			}
		}
	}

	/**
	 * A null string is never new; any other string is new unless it equals lastHtml.
	 */
	private boolean isNewHtml(final String html) {
		boolean isNew = false;
		if (html != null && !html.equals(lastHtml)) isNew = true;
		return isNew;
	}

	/**
	 * Returns false without a cache service or with an empty URI; otherwise it checks that the
	 * cache file for the URI exists.
	 */
	boolean isCachedLocally(final String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Syncs the seek bar, time labels and buttons with the service. Controls are enabled only
	 * while the service holds this playlist; otherwise the seek bar is disabled and nothing else
	 * changes.
	 */
	final void refreshPlayback() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// -1 from the service means no known position, shown as 0:00; a duration of -1
					// is treated the same way below.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// Only a playing service schedules positionUpdater, which keeps this method
					// running about once a second.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A fresh listener is set on every call. Only user drags seek the service, so the
				// setProgress calls above do not move playback.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(final SeekBar seekBar) {}

					public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
						if (fromUser && audioService != null) {
							audioService.seekTo(progress);
						}
					}

					public void onStopTrackingTouch(final SeekBar seekBar) {}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Does nothing while the time view is unknown, leaving the ticker as it was.
	 */
	void stopBlinking() {
		if (refresher != null && currentTimeView != null) {
			refresher.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (refresher != null) {
			refresher.start();
		}
	}

	/**
	 * Rewinds the display to 0:00, looking up the seek bar again if onStop cleared it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Redraws both indicators from the stored preferences, not from the playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Hands the new playlist to the service, keeping its current track where possible.
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Nothing happens without a service or a new list; a service with no playlist simply takes
		// the new one.
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepareComparison();
				// If the service's list differs from the activity's list and is not the same list
				// as the new one, the service keeps its own list and the method returns without
				// handing anything over.
				if (!current.equalsPlaylist(playlist)) {
					if (!current.isSameList(newPlaylist)) {
						return;
					}
					// The service list's index is kept only while it still points at the item the
					// service is playing; otherwise the playing item is looked up in the new list,
					// first as an item, then by URI. For example, with index -1 and the playing
					// item found at position 6, the new list's current index becomes 6. An index
					// that is not valid in the new list is not applied.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes on the service's player state before the service receives it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the item at position as ringtone, notification or alarm sound through
	 * SetRingtoneService. It refuses with a toast when external storage is not mounted, when there
	 * is no playlist, when the index gives no item, when the item is a live stream, or when a
	 * ringtone is requested on a device without telephony.
	 */
	private void setAsRingtone(final int position, final int ringtone_type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						final String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtone_type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtone_type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(EXTRA_AUDIO_ITEM, audioItem);
						intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.getFolder());
						intent.putExtra(EXTRA_RINGTONE_TYPE, ringtone_type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			final String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtone_type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND intent for the share action provider and the share menu
	 * item.
	 */
	Intent createShareIntent() {
		String text = "";
		// If audio is playing, share what's playing.
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			// Append the item's URI when the item asks for it.
			final AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + currentItem.getUri();
			}
		}
		// If nothing is playing, use the currently selected track.
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		// If neither of the above, share the app.
		if (text.length() == 0) {
			// This is also reached when the service's track yields no usable text or URI; the
			// selected playlist track is not used in that case.
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Puts the indeterminate spinner in the refresh action. Before the menu exists it only records
	 * progressPending for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Builds the "listening to" text. With a title, any non-empty artist, album and year are added
	 * in brackets, comma separated: title "Song", artist "Band", album "Live" gives "Song (Band,
	 * Live)". A shareable URI then follows after a space. Without a title, the URI is used alone.
	 * A null item, or one with no title or URI, gives an empty string.
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String trackName = "";
		if (audioItem != null) {
			trackName = audioItem.getTitle();
			if (trackName == null || trackName.length() <= 0) {
				trackName = audioItem.getUri();
				if (trackName == null || trackName.length() <= 0) {
					trackName = "";
				}
				else {
					trackName = audioItem.getUri();
				}
			}
			else {
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				if ((artist != null && artist.length() > 0) || (album != null && album.length() > 0) || (year != null && year.length() > 0)) {
					trackName = trackName + " (";
					boolean addComma = false;
					if (artist != null && artist.length() > 0) {
						trackName = trackName + artist;
						addComma = true;
					}
					if (album != null && album.length() > 0) {
						if (addComma) {
							trackName = trackName + ", ";
						}
						trackName = trackName + album;
						addComma = true;
					}
					if (year != null && year.length() > 0) {
						if (addComma) {
							trackName = trackName + ", ";
						}
						trackName = trackName + year;
					}
					trackName = trackName + ")";
				}
				if (audioItem.showsUri()) {
					if (trackName.length() > 0) {
						trackName = trackName + " ";
					}
					trackName = trackName + audioItem.getUri();
				}
			}
		}
		// The composed name fills the listening_to string; an empty name gives "", so callers fall
		// back to the app title.
		return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and background, and
	 * restores saved state. It then either builds the playlist directly or asks the manager for
	 * it; binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate music controls ViewStub.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			stub.setInflatedId(-1);
			final View mediaView = stub.inflate();
			if (mediaView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// Apply color scheme.
				TextView trackTitleView = (TextView) mediaView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A color string that ColorParser rejects leaves the default color.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}

		// The buttons found here are cached; updatePlayPauseButtons looks them up again if they
		// are still null.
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

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId((Context) this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
					false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140772_background_image);
		}

		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB 0x7F333333 is dark gray at about half opacity, laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		final boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(TAG_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(TAG_LAST_BAD7_HTML);
			final String msg = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(TAG_GETTING_TRACK_INFO);
			// A fetch in progress or an info dialog on screen both count as pending track info.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TAG_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TAG_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TAG_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TAG_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TAG_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TAG_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TAG_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(TAG_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(TAG_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(TAG_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(TAG_PLAYLIST_IS_EXPANDABLE);
		}
		else {
			trackInfoPending = false;
		}
		pendingSync = false;

		// If the manager is already loading or expanding, its broadcast will deliver the playlist;
		// otherwise the choice is made here.
		if (!Audio140772_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140772_track_types, R.array.Audio140772_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally the limit is one day; with track info showing or pending, 0 is sent
				// instead.
				final long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? PLAYLIST_MAX_AGE_MILLISECS : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else {
				// A non-expandable list is built straight from the four resource arrays and shown
				// at once, without the manager or its broadcasts.
				final PlaylistBuilder plBuilder = new PlaylistBuilder(this);
				playlist = plBuilder.setPath(ASSETS_PATH)
						.setTracks(this, R.array.Audio140772_track_files, R.array.Audio140772_track_titles,
								R.array.Audio140772_track_descriptions, R.array.Audio140772_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();
				populateList(listView);
			}
		}
		else {
			// Without a saved Bundle these flags are recomputed; with one, they were restored
			// above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio140772_track_types, R.array.Audio140772_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140772_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);

		// Remember the current screen rotation.
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handle button clicks.
	 */
	@Override
	public void onClick(final View v) {
		// Play hands the list to the service and starts the playlist's current index, or 0 without
		// a playlist. Play, pause and stop do nothing without a bound service.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_MODE_DEFAULT);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this list, the service moves back a track. Otherwise only
				// the local playlist's cursor moves, and the adapter redraws so the highlighted
				// row follows.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				// Same split as for previous; the local list advances with reason MANUAL.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						final BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				final PlayOrder order = getShuffleMode();
				final PlayOrder newOrder;
				// Toggles between SEQUENTIAL and SHUFFLE; any other order turns shuffle off.
				switch (order) {
					case SEQUENTIAL:
						newOrder = PlayOrder.SHUFFLE;
						setShuffleMode(newOrder, getString(R.string.audio_shuffle_is_on));
						break;
					case SHUFFLE:
						newOrder = PlayOrder.SEQUENTIAL;
						setShuffleMode(newOrder, getString(R.string.audio_shuffle_is_off));
						break;
					default:
						newOrder = PlayOrder.SEQUENTIAL;
						setShuffleMode(newOrder, getString(R.string.audio_shuffle_is_off));
						break;
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				final RepeatMode mode = getRepeatMode();
				final RepeatMode newMode;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; any other value changes
				// nothing.
				switch (mode) {
					case OFF:
						newMode = RepeatMode.ONE_TRACK;
						setRepeatMode(newMode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						newMode = RepeatMode.ALL_TRACKS;
						setRepeatMode(newMode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						newMode = RepeatMode.OFF;
						setRepeatMode(newMode, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list, redraws the indicator
	 * and stores the order in preferences. It shows a toast only when a message is given; the menu
	 * passes null.
	 */
	private void setShuffleMode(final PlayOrder shuffleMode, final String toastMesg) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when isSameOrder says its order differs
				// from the activity list's, which was just shuffled, or when there is no activity
				// list.
				if (playlist == null || !currentPlaylist.isSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (toastMesg != null && toastMesg.length() > 0) {
			showToast(toastMesg);
		}
	}

	/**
	 * Sets repeat on the service as well as on the activity's list, then stores it the same way as
	 * setShuffleMode.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastMesg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMesg != null && toastMesg.length() > 0) {
			showToast(toastMesg);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder shuffleMode) {
		final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Any mode outside the three shows the off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (repeatMode) {
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service holds this playlist, so a service playing another list still shows play.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		final boolean isVisible = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Builds each dialog on its first showDialog. The track info view is kept in a field so
	 * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		AlertDialog.Builder alertDialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
			case DIALOG_ID_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_ID_TRACK_INFO:
				final LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dlg, final int which) {
								// Closing the info dialog resets the scroll, so the next one
								// starts at the top.
								showingTrackInfo = false;
								trackInfoScrollY = 0;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(final DialogInterface dlg) {
								showingTrackInfo = false;
								trackInfoScrollY = 0;
							}
						});
				dialog = alertDialog.create();
				break;
			case DIALOG_ID_GETTING_TRACK_INFO:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling forgets the task and the item, so onSaveInstanceState no longer
					// saves the item.
					public void onCancel(final DialogInterface dialog) {
						metadataTask = null;
						pendingItem = null;
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Runs before every showing. For the info dialog it fills each section, hiding the heading,
	 * line and text when that field is empty. For the progress dialog it starts the fetch for
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_ID_TRACK_INFO) {
			// The view is filled only while showingTrackInfo is set; an empty title shows the
			// no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				final View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				final View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				final View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				final View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the text is laid out; the offset
							// comes from trackInfoScrollY, which the Bundle carries across
							// recreation.
							scroller.post(new Runnable() {
								public void run() {
									scroller.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// A live stream fetches metadata only for an address that differs from lastHtml;
				// the remembered address gets the dialog at once, with empty metadata.
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						final TrackLoadListener infoCallback = new TrackLoadListener() {
							public void onTrackLoaded(final TrackMetadata trackInfo) {
								applyMetadata(item, trackInfo);
							}

							public void onError(final String url, final int errorCode) {
								// Only codes -3 and -1 are remembered, so that address is not fetched again.
								if (errorCode == -3 || errorCode == -1) {
									lastHtml = url;
								}
							}
						};
						final MetadataFetchTask fetchTask = new MetadataFetchTask(infoCallback);
						metadataTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					}
					else {
						applyMetadata(item, TrackMetadata.empty());
					}
				}
				else {
					// Other items read artist, album and year from file tags through
					// TrackInfoListener, which fills them after setTrackInfo has cleared them.
					pendingItem = item;
					final TrackInfoListener infoCallback = new TrackInfoListener() {
						public void onTrackInfo(final TrackInfo info) {
							// A file's tags fill artist, album and year after the item's own fields.
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										setTrackInfo(item, null);
										if (info != null) {
											trackInfoArtist = info.getArtist();
											trackInfoAlbum = info.getAlbum();
											trackInfoYear = info.getYear();
										}
										showingTrackInfo = true;
										dismissDialog(DIALOG_ID_GETTING_TRACK_INFO);
										removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
										showDialog(DIALOG_ID_TRACK_INFO);
									}
								});
							}
						}
					};
					if (item.isAsset()) {
						final MetadataTask assetTask = new MetadataTask(infoCallback);
						metadataTask = assetTask;
						try {
							final String fileName = item.getUri();
							final String audioFolder = playlist != null ? playlist.getFolder() : null;
							// Assets open through the playlist folder: folder "music" and file
							// "a.mp3" give "music/a.mp3", and a null or empty folder uses the file
							// name alone.
							final String assetPath = (audioFolder != null && !"".equals(audioFolder))
									? audioFolder + "/" + fileName
									: fileName;
							final AssetFileDescriptor afd = getAssets().openFd(assetPath);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										dismissDialog(DIALOG_ID_GETTING_TRACK_INFO);
										removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
										Toast.makeText(Audio140772.this,
												getString(R.string.no_track_info_because_of_error,
														item.getTitle()),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
					else {
						final StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
						metadataTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no pending item, the progress dialog closes and a no-track toast shows;
				// posting defers the dismissal until onPrepareDialog has returned.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							dismissDialog(DIALOG_ID_GETTING_TRACK_INFO);
							removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
							Toast.makeText(Audio140772.this, getString(R.string.no_track_info_because_no_track),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Fills the dialog fields for item. When metadata is given and is not the
	 * TrackMetadata.empty() instance (compared by reference), the song title follows the item
	 * title after a blank line, and the stream text lists status, listeners, peak, maximum and
	 * bitrate on separate lines. Artist, album and year are always cleared.
	 */
	private void setTrackInfo(final AudioItem item, final TrackMetadata trackInfo) {
		if (trackInfo != null && trackInfo != TrackMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + trackInfo.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(trackInfo.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(trackInfo.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(trackInfo.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the fetch state at once, then posts the dialog swap to the Handler, which runs it on
	 * the main thread: the progress dialog is dismissed and removed, and the track info is shown.
	 */
	private void applyMetadata(final AudioItem item, final TrackMetadata trackInfo) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					setTrackInfo(item, trackInfo);
					showingTrackInfo = true;
					dismissDialog(DIALOG_ID_GETTING_TRACK_INFO);
					removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
					showDialog(DIALOG_ID_TRACK_INFO);
				}
			});
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Item ids hold the adapter position, and
	 * onContextItemSelected adds positionOffset again; the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (allowRingtone && hasTelephony()) {
				menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (allowNotification) {
				menu.add(CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarm) {
				menu.add(CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id; an item id of -1 or an unknown group goes to the superclass.
	 * Every handled group returns true, even when its checks leave nothing done.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			final int position = positionOffset + itemId;
			Intent shareIntent = null;
			switch (item.getGroupId()) {
				case CONTEXT_RINGTONE:
					if (allowRingtone) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_NOTIFICATION_SOUND:
					if (allowNotification) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_ALARM_SOUND:
					if (allowAlarm) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_SHARE:
					// Sharing falls back to the app title when the item yields no label.
					if (allowShare) {
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String text = buildTrackLabel(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case CONTEXT_TRACK_INFO_ID:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Setting pendingItem before showDialog is what makes onPrepareDialog
							// start the fetch.
							pendingItem = audioItem;
							showDialog(DIALOG_ID_GETTING_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							// A held cache service is called directly; otherwise an intent carries
							// the URI and the autoplay flag, true here and false for a plain
							// download.
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
								final Intent intent = new Intent(ACTION_CACHE_DOWNLOAD, null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
								intent.putExtra(EXTRA_AUTOPLAY, true);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_DOWNLOAD:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
								final Intent intent = new Intent(ACTION_CACHE_DOWNLOAD, null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
								intent.putExtra(EXTRA_AUTOPLAY, false);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case CONTEXT_PLAY:
					playTrack(position);
					break;
				case CONTEXT_PLAY_AGAIN:
					playTrack(position);
					break;
				case CONTEXT_PAUSE:
					// Pause and stop act only on the row the service is playing from this list;
					// the service is refreshed and auto resume turned off before the intent goes
					// out.
					if (audioService != null && playlist != null
							&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_STOP:
					if (audioService != null && playlist != null
							&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_RESET:
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the service's current track, playback seeks to 0 as well. For other
						// rows only the stored progress is reset, and only with a cache service;
						// the adapter redraws only after a change.
						if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							final BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_DELETE_DOWNLOAD:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else {
								Intent intent = new Intent(ACTION_CACHE_DELETE, null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// Negative indices are ignored; others play through playTrack.
		final int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent now, and the audio receiver gives it a fresh one
		// whenever the now-playing text changes.
		if (showShareAction) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
					shareProvider = provider;
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		supportMenuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action stays only for expandable playlists, and a spinner requested earlier
		// is shown here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// The metadata task is cancelled and dropped, and the background image's drawables are
		// released.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isConsumed = false;

		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				isConsumed = true;
				break;
			case R.id.refresh:
				// Refresh saves the scroll position before re-expanding, so populateList can
				// restore it.
				savePosition();
				expandPlaylist();
				isConsumed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				isConsumed = true;
				break;
			// The shuffle items leave isConsumed false, so the item still goes to ActionBarHelper
			// and the superclass; the repeat items count as consumed only with a playlist.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					isConsumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isConsumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isConsumed = true;
				}
				break;
			case R.id.goto_current_track:
				// Jumps to the current row only when the service is active on this list; otherwise
				// a toast shows.
				if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				isConsumed = true;
				break;
			default:
				break;
		}

		return isConsumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position on every pause.
		savePosition();
		retainingInstance = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entry matching the stored modes each time the menu is prepared.
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem item;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					item = shuffleMenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					item = shuffleMenu.findItem(R.id.shuffle_mode_on);
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				MenuItem item;
				final RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						item = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						item = repeatMenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						item = repeatMenu.findItem(R.id.repeat_mode_all);
						break;
					default:
						item = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react here: an EXPANDED status re-expands and a SAVED status
		// reloads; other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			final PlaylistStatus status = Audio140772_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Reload the saved playlist if it is less than a day old.
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied to the list in onResume and then cleared.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as written to the Bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable(TAG_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(TAG_LAST_BAD7_HTML, lastHtml);
		outState.putBoolean(TAG_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise it
		// is not written, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TAG_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TAG_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TAG_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TAG_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TAG_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TAG_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TAG_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(TAG_PROGRESS_PENDING, progressPending);
		outState.putBoolean(TAG_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(TAG_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(TAG_STATUS_TEXT, statusText);
	}

	/**
	 * Binds to the audio service unless a connection exists or is pending, registers the three
	 * receivers that onStop removes, and refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

		playbackSource = PodcastPreferences.getStreamType(this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			// The start intent asks for the default player type, and BIND_AUTO_CREATE creates the
			// service if it is not running.
			final Intent intent = new Intent(ACTION_AUDIO_START, null,
					this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_MODE_DEFAULT);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so registrations stay paired with stops.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
			filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(BROADCAST_POSITION_CHANGED);
			filter.addAction(BROADCAST_TRACK_CHANGED);
			filter.addAction(BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140772$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
			filter.addAction(BROADCAST_RINGTONE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140772$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_SAVED);
			filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(BROADCAST_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140772$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Uses whatever service reference is held, which can be the one kept from before the last
		// onStop.
		refreshPlayback();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop, unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio140772_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds a completed or outstanding connection. The flags are reset here because
		// onServiceDisconnected is not called for an explicit unbind.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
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
		// Clearing these makes setTrackTitle and refreshPlayback look the views up again.
		trackTitleView = null;
		seekBar = null;

		// Any spinner is removed when the activity stops.
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
