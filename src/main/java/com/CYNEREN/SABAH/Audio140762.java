/*
 * Runs the audio player's playlist screen. The screen has a track list, play, pause, previous,
 * next, shuffle and repeat controls, a seek bar with elapsed and total time, a share action, and a
 * per-track context menu for ringtones, sharing and track info. Playback is delegated to
 * AudioService through startService intents. Playlists are loaded, expanded and saved by
 * Audio140762_PlaylistManager, whose results return as broadcasts to receivers registered in
 * onStart and removed in onStop. The playlist, service and view fields are package-visible so
 * those receivers and helper objects can update the screen. Shuffle and repeat modes live in
 * shared preferences and are copied into both the activity's list and the service's list.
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

public class Audio140762 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Path given to PlaylistBuilder for both the resource-built and the expanded playlist.
	 */
	private static final String PLAYLIST_NAME = "Audio140762/playlist_601919_608504_140762";
	/**
	 * File name sent with every load, save and expand request to the playlist manager.
	 */
	private static final String PLAYLIST_RESOURCE_FILE = "Audio140762_playlist.json";
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SHOW_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String LIST_STATE_KEY = "listState";
	
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog, and onPrepareDialog fills the
	 * two track-info dialogs.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Each item's own id carries the list position, so
	 * onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CACHE_AND_PLAY_LATER = 12;
	private static final int CONTEXT_MENU_CACHE_CANCEL = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET_POSITION = 18;
	private static final int CONTEXT_MENU_CACHE_ERASE = 19;
	
	private static boolean firstLaunch = true;
	
	/**
	 * Shared by all instances. onCreate asks it whether the action bar shows home-as-up.
	 */
	private static HomeUpHelper analyticsHelper = new HomeUpHelper();
	
	private Audio140762$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private InfoTask pendingExpandTask;
	
	private View trackInfoView;
	
	/**
	 * Scroll offset of the track-info dialog. It is saved in onSaveInstanceState only while the
	 * dialog is showing, and onCreate restores it with 0 as the default.
	 */
	int trackInfoScrollY;
	
	/**
	 * Texts shown by the track-info dialog. setTrackInfo fills them, they survive recreation
	 * through the bundle, and onPrepareDialog hides any row whose text is empty.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Track whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown and
	 * cleared by applyTrackInfo or onDestroy.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * Running metadata task. onDestroy cancels it.
	 */
	InfoTask pendingInfoTask;
	
	/**
	 * isDifferentFromLastHtml compares a live stream's URI with this value. When they are equal,
	 * no fetch is made and empty metadata is shown.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the track resources need expanding through the playlist manager. It gates saving
	 * in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When set, the next bindPlaylistToList may start track 0 and then clears the flag. onCreate
	 * resets it to false.
	 */
	boolean needsPlaylistRefresh;
	
	private boolean configChanging;
	
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable savedListState;
	
	private MenuItem refreshMenuItem;
	
	/**
	 * Set when the spinner is requested before the options menu exists. onCreateOptionsMenu then
	 * shows it.
	 */
	private boolean refreshProgressPending;
	
	/**
	 * Whether the options menu keeps the refresh item. It is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	boolean showingTrackInfo;
	
	/**
	 * Added to list positions to get playlist indexes. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	
	Playlist playlist;
	
	PlayerCacheRefreshTask pendingDownloadTask;
	
	SeekBar seekBar;
	
	TextView timeCurrentView;
	
	private TextView timeTotalView;
	
	private TextView trackTitleView;
	
	private ImageView backgroundImageView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	String statusText;
	
	AudioService audioService;
	
	private Audio140762$AudioServiceReceiver audioServiceReceiver;
	
	boolean cacheServiceBound;
	
	/**
	 * Stays null until connected. While it is null, cache actions fall back to intents sent to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	private Audio140762$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means the theme is not resolved yet. onCreate then asks ActionBarHelper for it.
	 */
	int themeIndex = -1;
	
	private StreamType playerType = StreamType.STREAM;
	
	/**
	 * One Toast is reused by showToast, so each new message replaces the text of the one on
	 * screen.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBindRequested stops onStart from binding twice. onStop unbinds when either flag is
	 * set and then clears both.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBindRequested = false;
	
	/**
	 * Context menu switches. All start true and this class never changes them.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationSoundEnabled = true;
	
	private boolean alarmSoundEnabled = true;
	
	private boolean shareEnabled = true;
	
	private boolean shareActionEnabled = true;
	/**
	 * Kept from onCreateOptionsMenu so refreshShareIntent can replace its intent. It stays null
	 * while sharing is off or the menu has not been built.
	 */
	private ShareActionProvider shareActionProvider;
	
	boolean blinkVisible = false;
	
	/**
	 * Created with the activity, and used to post track-info results to run on its thread.
	 */
	private final Handler uiHandler = new Handler();

	private int lastRotation = -1;
	
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection7(this);
	
	private ServiceConnection cacheServiceConnection = new PlayerCacheConnection(this);

	/**
	 * Drives the paused-time blink through PlayerBlinkTask. startTimeBlink and stopTimeBlink start
	 * and stop it.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new PlayerBlinkTask(this));
	
	/**
	 * updateSeekBar posts this on the seek bar, one second ahead, while the service is playing.
	 */
	Runnable progressUpdater = new PlayerProgressTask(this);

	/**
	 * Builds the "listening to" text for one item, for example title "Song", album "A", no artist,
	 * year "2001" gives "Song (A, 2001)". A visible URI is appended after a space. Without a title
	 * the URI alone is used, and without either the result is an empty string. A null item is
	 * allowed.
	 */
	private String describeItem(AudioItem item) {
		String description;
		
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String withDetails = description + " (";
					if (hasAlbum) {
						withDetails += album;
						if (hasArtist) {
							withDetails += ", " + artist;
						}
						if (hasYear) {
							withDetails += ", " + year;
						}
					} else if (hasArtist) {
						withDetails += artist;
						if (hasYear) {
							withDetails += ", " + year;
						}
					} else if (hasYear) {
						withDetails += year;
					}
					description = withDetails + ")";
				}
				// The URI is appended only on the titled path, because the untitled path below
				// already uses the URI as the whole text.
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		
		// An empty description returns "" instead of a formatted string, so callers can test its
		// length and fall back to the theme name.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for messages. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
    	String fmt;
    	
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		fmt = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		fmt = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		fmt = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return fmt;
    }
	
	/**
	 * True only when the service is connected and its playlist isSameList with this screen's.
	 * Broadcast handling and the play/pause buttons depend on it.
	 */
	final boolean isPlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }
	
	/**
	 * Finds the view on first use and caches it. Without such a view in the layout, nothing
	 * happens.
	 */
	private void setTotalTimeText(String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	final void setCurrentTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * statusText is stored even when no view exists, so it can be saved in the bundle and compared
	 * with no_track by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Applies a play order to the activity's list and the service's list, then stores it under
	 * PLAYLIST_MODE. The message is shown only if it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder newMode, String message) {
		
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newMode);
			
			// The service list is not shuffled again when it isSameList with the activity's list,
			// which was shuffled above. With no activity list, a SHUFFLE order always shuffles it.
			if (newMode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.isSameList(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(newMode);
		
		// Mode 0 is MODE_PRIVATE. getShuffleMode and getRepeatMode read the same file, and commit
		// writes synchronously.
		SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL when the key is unset. valueOf never returns
	 * null, so the playlist and service fallbacks run only when preferences is null. A stored name
	 * that is not a PlayOrder constant throws IllegalArgumentException.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			shuffleMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Only ONE_TRACK and ALL_TRACKS get their own icons; every other mode shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode newMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (newMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's list, updates the icon and stores
	 * REPEAT_MODE. Unlike setPlaylistMode, it goes through the service's own setRepeatMode rather
	 * than the service's playlist.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		
		SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same lookup as getShuffleMode, with OFF as the default. The fallbacks run only when
	 * preferences is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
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
	 * Stores the first visible row and its pixel top as listIndex and listTop, which
	 * bindPlaylistToList uses to restore the scroll. It also records the playlist's player state
	 * and current track. A list without children stores a top of 0. It runs from onPause and
	 * before a refresh.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		
		int index = listView.getFirstVisiblePosition();
		int y = 0;
		
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			y = firstChild.getTop();
		}
		
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Null or empty messages are dropped. The toast is created once with empty text and reused.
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
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and for a ringtone that the device has a phone radio. The first
	 * failed check shows a long toast. Otherwise SetRingtoneService is started with the item, the
	 * playlist folder and the type.
	 */
	private void setItemAsRingtone(int itemIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String fmt = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, fmt, Toast.LENGTH_LONG).show();
					} else if (!hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String fmt = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, fmt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Replaces the refresh item with a spinner. Before the options menu exists, it sets
	 * refreshProgressPending instead.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Always clears the pending flag, so a spinner requested before the menu was built is not
	 * shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * A missing TelephonyManager counts as having a radio. Only a reported PHONE_TYPE_NONE hides
	 * and blocks the ringtone option.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text is chosen in this order. First, the service's now-playing text (unless it is no_track)
	 * plus a visible URI. Next, describeItem for the playlist's current item. Last, listening_to
	 * with the theme title. For example, with no service and a current index of -1, the text is
	 * listening_to of the theme title.
	 */
	private Intent createShareIntent() {
		Intent intent;
		String description = "";
		
		if (audioService != null && audioService.hasTrack()) {
			
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			description = describeItem(this.playlist.getCurrentItem());
		}
		
		if (description.length() == 0) {
			String themeName = ActionBarHelper.getTitle(this, themeIndex);
			description = getString(R.string.listening_to, themeName);
		}
		
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		
		return intent;
	}

	/**
	 * Finds the seek bar if onStop cleared it, then rewinds it and the elapsed text to 0:00.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops the blink of the elapsed time and shows it once the current-time view has been looked
	 * up.
	 */
	final void stopTimeBlink() {
		if (progressHelper != null) {
			progressHelper.stop();
		}
		if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blinks the elapsed time while playback is paused.
	 */
	final void startTimeBlink() {
		if (progressHelper != null) {
			progressHelper.start();
		}
	}
	
	/**
	 * Looks the seek bar up on every call because onStop clears it. With the service playing this
	 * list, it enables the bar, sets its max to the duration, shows the position and duration
	 * (0:00 for -1), and attaches a new PlayerSeekListener. Otherwise the bar is disabled. The
	 * share intent is refreshed either way.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					
					int max = audioService.getDuration();
					seekBar.setMax(max);
					
					// onStop also clears trackTitleView, so a restart reloads the title from the
					// service as well.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seek = audioService.getPosition();
					if (seek != -1) {
						seekBar.setProgress(seek);
						setCurrentTimeText(TimeFormat.format(seek));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {
						// Posted only while playing, so a paused service leaves the position
						// fixed.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
		refreshShareIntent();
	}
	
	// Gives the action bar share provider an intent with the current now-playing text.
	final void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Pause is shown and play hidden only when fromService is true and this screen's list is the
	 * one playing. Otherwise play is shown. When both views exist, exactly one is visible.
	 */
	void updatePlayPauseButtons(boolean fromService) {
		boolean isPlaying = fromService && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call, otherwise swaps in the current playlist. It
	 * then restores the scroll saved by savePlaybackState, at 0,0 when nothing was saved. If
	 * needsPlaylistRefresh is set and the service is connected, track 0 starts when the service is
	 * idle, or inactive with a different list, and the flag is cleared. Without a service the flag
	 * stays set for a later call.
	 */
	void bindPlaylistToList(ListView listView) {
		
		if (listView != null) {
			
			PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140762);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
			    getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSameList(audioService.getPlaylist());
				
				if (audioService.isIdle() || (!audioService.isActive() && !isSamePlaylist)) {
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Builds a playlist with the path, the stored modes and the owner but no setTracks call, and
	 * hands it to the manager with setCurrentPlaylist. It then starts the EXPAND action with the
	 * track resource array ids and SAVE_AFTER_EXPANDING. The spinner shows until
	 * hideRefreshProgress runs. If build returns null, a toast shows and the current list is
	 * rebound.
	 */
	final void expandPlaylist() {
		Context context = getApplicationContext();
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.EXPAND",
				null, context,
				Audio140762_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
		.setPath(PLAYLIST_NAME)
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClassName(getClass().getName());
		Playlist tempPlaylist = builder.build();
		if (tempPlaylist != null) {
			Audio140762_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140762_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140762_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140762_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140762_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_RESOURCE_FILE);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}

	/**
	 * Fills the dialog texts from the item and the stream metadata, and item must not be null.
	 * Metadata that is not the TrackMetadata.empty() instance adds the song title after two line
	 * separators, plus a five-line status block of online state, listeners, peak, max and bitrate.
	 * Artist, album and year are always blanked, so onPrepareDialog hides those rows.
	 */
	final void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item, then posts PlayerTrackLoader through uiHandler so the
	 * loader runs on the handler's thread whichever thread calls this.
	 */
	void applyTrackInfo(AudioItem trackItem, TrackMetadata metadata) {
		pendingInfoTask = null;
		pendingTrackItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new PlayerTrackLoader(this, trackItem, metadata));
		}
	}

	/**
	 * False for null and for the URI stored in lastBadHtml.
	 */
	boolean isDifferentFromLastHtml(String nextHtml) {
		return nextHtml != null && !nextHtml.equals(lastBadHtml);
	}

	/**
	 * True only when the cache service is connected and the file at its cache path exists. A null
	 * or empty URI gives false.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * Moves the list's current index, hands the service this playlist with auto-resume off, and
	 * sends its play action with TRACK_INDEX. The item is read from the list adapter, which must
	 * already be set. With no service connected, nothing is sent. The play intent is also used to
	 * bind when no binding exists; otherwise the seek bar is refreshed at once.
	 */
	void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			AudioService service = audioService;
			service.setPlaylist(playlist);
			service.refresh();
			service.setAutoResume(false);
			Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// makes updateSeekBar() refresh the title
			trackTitleView = null;
			
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// hands a loaded playlist to the service, keeping the service's current track where possible
	final void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The comparison is with the activity's current list, not loadedPlaylist. When
				// they differ and the service holds some other list, the service is left
				// untouched.
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					if (!servicePlaylist.isSameList(loadedPlaylist)) {
						return;
					}
					// Finds the service's track in the loaded list. The service list's own index
					// is used if it still points at the service's current item; otherwise the item
					// is looked up, then its URI. A result of -1 leaves the loaded list's index
					// unchanged.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = loadedPlaylist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = loadedPlaylist.indexOfUri(trackItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(trackIndex)) {
						loadedPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied whenever the service has a list, including when the
				// lists were equal.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			// This also runs when the service had no list at all.
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing maxAgeMillis through. onCreate
	 * passes 86400000 ms (24 h), or 0 when restoring track-info state, and onRestart passes 24 h.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.LOAD",
				null, this,
				Audio140762_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_RESOURCE_FILE);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	final void savePlaylist() {
		Intent intent = new Intent(
			"com.CYNEREN.SABAH.Audio140762.PlaylistManager.action.SAVE",
			null, this,
			Audio140762_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_RESOURCE_FILE);
		// The playlist is published to the manager before the SAVE request starts.
		Audio140762_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	// ------------------------------------------------------------------------
	// overrides
	// ------------------------------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	/**
	 * Play resends the whole playlist and starts at its current index, or at 0 without a list.
	 * Pause and stop go straight to the service. Previous and next go through the service when it
	 * plays this list; otherwise they only move the list's index and redraw the rows. Shuffle
	 * toggles between the two orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					AudioService service = audioService;
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
	
	/**
	 * The item id is the list position and the group id is the action, as set up in
	 * onCreateContextMenu. listOffset turns the position into a playlist index. Unknown groups go
	 * to the superclass, and a known group returns true even when its own checks fail.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		
		int position = item.getItemId();
		// An id of -1 carries no position, so the superclass handles it.
		if (position != -1) {
			int index = listOffset + position;
			int menuId = item.getGroupId();
			switch (menuId) {
				case CONTEXT_MENU_RINGTONE:
					if (ringtoneEnabled) {
						setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_NOTIFICATION_SOUND:
					if (notificationSoundEnabled) {
						setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_ALARM_SOUND:
					if (alarmSoundEnabled) {
						setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_MENU_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(index);
							if (trackItem != null) {
								String description = describeItem(trackItem);
								// An item with neither title nor URI is shared as listening_to
								// with the theme title, matching createShareIntent's fallback.
								if (description.length() == 0) {
									String themeName = ActionBarHelper.getTitle(this, themeIndex);
									description = getString(R.string.listening_to, themeName);
								}
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case CONTEXT_MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							trackItem.getType().isLiveStream();
							pendingTrackItem = trackItem;
							// onPrepareDialog for this dialog starts the metadata fetch for
							// pendingTrackItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_MENU_CACHE_AND_PLAY:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						// Live streams and non-cacheable tracks are ignored. A connected cache
						// service is called directly; otherwise an intent starts AudioCacheService
						// with AUTOPLAY true.
						if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(trackItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_CACHE_AND_PLAY_LATER:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						// Same as above, except the intent carries AUTOPLAY false.
						if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(trackItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_CACHE_CANCEL:
					if (playlist != null && audioCacheService != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							audioCacheService.cancelDownload(trackItem.getUri());
						}
					}
					break;
				case CONTEXT_MENU_PLAY:
					playTrackAt(index);
					break;
				case CONTEXT_MENU_RESUME:
					playTrackAt(index);
					break;
				case CONTEXT_MENU_PAUSE:
					// Pause and stop act only on the track the service is currently playing from
					// this list.
					if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						AudioService service = audioService;
						service.refresh();
						service.setAutoResume(false);
						Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_MENU_STOP:
					if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						AudioService service = audioService;
						service.refresh();
						service.setAutoResume(false);
						Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_MENU_RESET_POSITION:
					// For the track playing from this list, the service also seeks to 0. For any
					// track, the stored cache progress is set to 0 when the cache service is
					// connected. Rows are redrawn only when one of these happened.
					if (audioService != null && playlist != null) {
						boolean update;
						if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
							}
							update = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
							update = true;
						} else {
							update = false;
						}
						
						if (update) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_MENU_CACHE_ERASE:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							if (audioCacheService != null) {
								// Falls back to a DELETE intent for AudioCacheService when not
								// connected.
								audioCacheService.deleteCache(trackItem.getUri());
							} else {
								Intent intent = new Intent(
										"com.CYNEREN.SABAH.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
    }
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the controls and action bar, then restores state from the bundle, then either
		// starts a playlist load, builds the list from resources, or waits for a running manager
		// job.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			
			// NO_ID makes the inflated root keep its own id from the layout.
			stub.setInflatedId(View.NO_ID);
			
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView)inflated.findViewById(R.id.track_title);
				if (view != null) {
					try {
						// An IllegalArgumentException from ColorParser leaves the title at its
						// layout colour.
						view.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignored
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
					false,
					analyticsHelper.shouldUseHomeAsUp(this, "list"));
			
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// look for the background image
		backgroundImageView = (ImageView)findViewById(R.id.background_image);
		if (backgroundImageView != null) {
			ImageLoader.load(backgroundImageView, getResources(), R.drawable.audio140762_background_image);
		}
		
		view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB colour with alpha 0x7f, so the dark grey frosting is about half transparent
			// over the background image.
			view.setBackgroundColor(0x7f333333);
		}
		
		boolean restoredPlayer;
		// restoredPlayer is true when a track-info fetch or dialog was in progress, which makes
		// the playlist load below ask for a maximum age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOW_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			restoredPlayer = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		} else {
			restoredPlayer = false;
		}
		
		needsPlaylistRefresh = false;

		// While the manager is already loading or expanding, no new request is made and the list
		// waits for its broadcast. The flags are recomputed only on a fresh start, and a running
		// expansion shows the spinner.
		if (!Audio140762_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140762_track_types, R.array.Audio140762_track_files);
			// Expandable track sets are loaded from the saved file; all others are built straight
			// from the four resource arrays and bound at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoredPlayer ? 86400000L : 0L);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
						.setTracks(this,
								R.array.Audio140762_track_files,
								R.array.Audio140762_track_titles,
								R.array.Audio140762_track_descriptions,
								R.array.Audio140762_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName());
				playlist = builder.build();
				bindPlaylistToList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio140762_track_types, R.array.Audio140762_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140762_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// switch to music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		
		ActivityUtils.setup(this);
		
		// remember the initial rotation
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Kept for rotation checks; getDefaultDisplay may return null, which leaves -1.
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Only valid playlist rows get a menu. Each item's id is the row position, not the playlist
	 * index, and its group is the action. Ringtone is offered only with a phone radio, and track
	 * info only for a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				
				menu.add(CONTEXT_MENU_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasCellularRadio()) {
				menu.add(CONTEXT_MENU_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach it. DIALOG_GETTING_TRACK_INFO is an indeterminate spinner with
	 * a cancel listener bound to this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		AlertDialog.Builder builder;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerClickListener(this));
			builder.setOnCancelListener(new PlayerCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerLoadCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = this.getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider is kept so its intent can be renewed when the now-playing text
		// changes.
		if (shareActionEnabled) {
			ShareActionProvider provider = null;
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
					shareActionProvider = provider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info task and drops the service and background image references. Unbinding
	 * and receiver removal happen in onStop, not here.
	 */
	@Override
    protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingTrackItem = null;
		
		audioService = null;
		
		ImageView view = backgroundImageView;
		if (view != null) {
			view.setImageDrawable(null);
			view.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
    }
	
    /**
     * Tapping a row plays it. listOffset maps the position, and negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long row) {
    	int index = listOffset + position;
    	if (index >= 0) {
    		playTrackAt(index);
    	}
    	
    	super.onListItemClick(listView, view, position, row);
    }
    
    /**
     * Handled cases set result, and anything else goes to ActionBarHelper and then the superclass.
     * The shuffle items and repeat items with no playlist leave result false, so they also reach
     * those handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		result = true;
    		break;
    	case R.id.refresh:
    		// The scroll position is saved first so bindPlaylistToList can restore it once the
    		// expanded list arrives.
    		savePlaybackState();
    		expandPlaylist();
    		result = true;
    		break;
    	case R.id.share:
    		startActivity(createShareIntent());
			result = true;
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
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Jumps only when the service is active on this same list; otherwise a toast says
			// there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}

    	result = result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    	
    	return result;
    }
    
    /**
     * Saves the scroll and playback state whenever the screen pauses and clears the
     * configuration-change flag.
     */
    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
    	
    	super.onPause();
    	
		savePlaybackState();
		
		configChanging = false;
    }
    
    /**
     * While showingTrackInfo is set, each optional row (artist, album, year, shoutcast,
     * description) shows its heading, divider and text only when its field is non-empty, and is
     * hidden otherwise. An empty title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

    			textView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (textView != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					textView.setText(trackInfoTitle);
    				} else {
    					textView.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			
    			View view1;
    			View view2;
    			
    			view1 = trackInfoView.findViewById(R.id.artist_heading);
    			view2 = trackInfoView.findViewById(R.id.artist_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (view1 != null) {
    					view1.setVisibility(View.VISIBLE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoArtist);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (view1 != null) {
    					view1.setVisibility(View.GONE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			view1 = trackInfoView.findViewById(R.id.album_heading);
    			view2 = trackInfoView.findViewById(R.id.album_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (view1 != null) {
    					view1.setVisibility(View.VISIBLE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoAlbum);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (view1 != null) {
    					view1.setVisibility(View.GONE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			view1 = trackInfoView.findViewById(R.id.year_heading);
    			view2 = trackInfoView.findViewById(R.id.year_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (view1 != null) {
    					view1.setVisibility(View.VISIBLE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoYear);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (view1 != null) {
    					view1.setVisibility(View.GONE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			view1 = trackInfoView.findViewById(R.id.shoutcast_heading);
    			view2 = trackInfoView.findViewById(R.id.shoutcast_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (view1 != null) {
    					view1.setVisibility(View.VISIBLE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoShoutcast);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (view1 != null) {
    					view1.setVisibility(View.GONE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			view1 = trackInfoView.findViewById(R.id.description_heading);
    			view2 = trackInfoView.findViewById(R.id.description_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (view1 != null) {
    					view1.setVisibility(View.VISIBLE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoDescription);
    					textView.setVisibility(View.VISIBLE);
    					
    					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
    						// Posted so the scroll offset is applied after the dialog has been
    						// laid out.
    						scrollView.post(new PlayerScrollTask(this, scrollView));
    					}
    				}
    			} else {
    				if (view1 != null) {
    					view1.setVisibility(View.GONE);
    				}
    				if (view2 != null) {
    					view2.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts the fetch for pendingTrackItem. A live stream uses MetadataFetchTask on its
			// URI unless the URI matches lastBadHtml. A bundled asset is opened from the playlist
			// folder for MetadataTask, and other tracks use StreamInfoTask. Results return through
			// the callbacks. An asset that cannot be opened posts PlayerTrackStarter, and a
			// missing item posts PlayerInfoFailedTask.
			AudioItem pending = pendingTrackItem;
			if (pending != null) {
				if (pending.getType().isLiveStream()) {
					if (isDifferentFromLastHtml(pending.getUri())) {
						pendingTrackItem = pending;
						
						PlayerLoadCallback callback = new PlayerLoadCallback(this, pending);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingInfoTask = task;
						task.execute(new String[] { pending.getUri() });
					} else {
						applyTrackInfo(pending, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = pending;
					
					PlayerInfoCallback callback = new PlayerInfoCallback(this, pending);
					if (pending.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						pendingInfoTask = task;
						
						try {
							String url = pending.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// For example, folder "audio" and uri "a.mp3" open "audio/a.mp3". A
							// null or empty folder opens the uri alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException ioException) {
							ioException.printStackTrace();
							
							pendingInfoTask = null;
							pendingTrackItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new PlayerTrackStarter(this, pending));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingInfoTask = task;
						task.execute(new String[] { pending.getUri() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new PlayerInfoFailedTask(this));
			}
    	}
    }
    
    /**
     * Each time the menu is shown, checks the submenu items that match the stored shuffle and
     * repeat modes, with repeat_mode_off for unknown modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean result = false;
    	
    	MenuItem menuItem;
    	
    	SubMenu subMenu;
    	
    	menuItem = menu.findItem(R.id.shuffle_mode);
    	if (menuItem != null) {
    		subMenu = menuItem.getSubMenu();
    		if (subMenu != null) {
    			MenuItem item;
    			
    			item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}
    	
    	menuItem = menu.findItem(R.id.repeat_mode);
    	if (menuItem != null) {
    		subMenu = menuItem.getSubMenu();
    		if (subMenu != null) {
    			MenuItem item;
    			
    			int id;
    			
    			RepeatMode repeatMode = getRepeatMode();
    			switch (repeatMode) {
    			case OFF:
    				id = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				id = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				id = R.id.repeat_mode_all;
    				break;
    			default:
    				id = R.id.repeat_mode_off;
    				break;
    			}
    			
    			item = subMenu.findItem(id);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}
    	
    	result = super.onPrepareOptionsMenu(menu);
    	
    	return result;
    }

    /**
     * For expandable lists, reacts to the manager's last status. EXPANDED runs the expansion
     * again, and SAVED reloads with a one-day maximum age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio140762_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
    }
    
    /**
     * The list state is applied in onResume and then cleared.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		LifecycleHelper.onResume(this);
    }
    
    /**
     * Marks a configuration change, and onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	configChanging = true;
    	
		return super.onRetainNonConfigurationInstance();
    }
    
	/**
	 * Saves the list scroll, the pending info item, lastBadHtml, the track-info texts, and the
	 * refresh, expandable and title state that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		}
		
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);
		
		outState.putBoolean(SHOW_TRACK_INFO, showingTrackInfo);
		
		// The dialog scroll offset is written only while the dialog is showing; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

    /**
     * Binds to AudioService once, since serviceBindRequested blocks repeats until onStop.
     * Registers the three receivers when they are not already registered, then syncs the seek bar
     * with the service.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	LifecycleHelper.onStart(this);
    	
    	ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			
			// The START action and PLAYER_TYPE 0 travel on the bind intent.
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio140762$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio140762$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140762.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio140762$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
    }
    
    /**
     * Reverses onStart. Saves an expandable list unless the manager is busy, unbinds, unregisters
     * the receivers, and forgets the cached title and seek bar views so they are looked up again
     * on the next start.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	if (playlistExpandable && !Audio140762_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}
    	
    	if (pendingExpandTask != null) {
    		pendingExpandTask.cancel(true);
    		pendingExpandTask = null;
    	}
    	
    	// Unbinding a connection that was never bound throws IllegalArgumentException, hence the
    	// flag check.
    	if (serviceBound || serviceBindRequested) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBindRequested = false;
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

		// Cleared so updateSeekBar looks both views up again and reloads the title after a
		// restart.
		trackTitleView = null;
		seekBar = null;
    	
    	hideRefreshProgress();
    	
    	LifecycleHelper.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
