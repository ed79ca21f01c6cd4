/*
 * Runs a playlist screen for one fixed set of tracks: it lists them, controls playback through a
 * bound AudioService, and loads, expands and saves the playlist through
 * Audio140664_PlaylistManager. Work goes out as started service intents and comes back as
 * broadcasts to the three receivers registered in onStart and removed in onStop, which call the
 * package-private methods here. Shuffle and repeat choices are kept in shared preferences and
 * applied to both this screen's playlist and the service's. Track info comes from background tasks
 * started by the progress dialog, and dialog text, scroll and list positions are saved for
 * rotation and restarts.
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

public class Audio140664 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Name of the saved playlist file handed to the playlist manager on load, save and expand.
	 */
	private static final String PLAYLIST_FILENAME = "Audio140664_playlist.json";
	/**
	 * Path given to PlaylistBuilder both when the list is built directly in onCreate and when a
	 * shell is built for expansion.
	 */
	private static final String PLAYLIST_PATH = "Audio140664/playlist_601919_608504_140664";
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, well within int range; passed as the maximum age of a
	 * saved list that may be reused.
	 */
	private static final int REFRESH_PERIOD_MILLIS = 24*60*60*1000;  // one day
	/**
	 * Colour string for the track title; onCreate ignores a parse failure and keeps the layout's
	 * colour.
	 */
	private static final String DEFAULT_THEME = "#bebebe";
	/**
	 * Shared preferences file for the repeat mode and play order; scroll position and player state
	 * go to getPreferences instead.
	 */
	private static final String PREF_NAME = "com.CYNEREN.SABAH.AudioActivity";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	/**
	 * Written by savePlaybackState with the playlist's player state name and its current index.
	 */
	private static final String PLAYER_STATE_PREF = "playerState";
	private static final String CURRENT_TRACK_PREF = "currentTrack";
	
	// Context menu groups
	private static final int SET_RINGTONE = 1;
	/**
	 * The group id picks the action in onContextItemSelected, while the item id carries the list
	 * position.
	 */
	private static final int UPDATE_NOTIFICATION_SOUND = 2;
	private static final int UPDATE_ALARM_SOUND = 3;
	private static final int SHARE_TRACK = 4;
	private static final int GET_METADATA = 6;
	private static final int CACHE_AUDIO = 11;
	private static final int PREFETCH_METADATA = 12;
	private static final int CANCEL_CACHE_AUDIO = 13;
	private static final int PLAY_TRACK = 14;
	private static final int STREAM_AUDIO = 15;
	private static final int PAUSE_TRACK = 16;
	private static final int STOP_TRACK = 17;
	private static final int RESET_POSITION = 18;
	private static final int DELETE_CACHED_AUDIO = 19;
	
	/**
	 * Keys in getPreferences for the first visible row and its top offset, written by
	 * savePlaybackState and read by refreshList.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Key in the instance state bundle for the list view's own saved state.
	 */
	private static final String LIST_STATE = "listState";
	
	private static boolean logEnabled = true;
	/**
	 * Static, so one helper serves every instance of this activity; its shouldUseHomeAsUp result
	 * is passed to setupActionBar.
	 */
	private static HomeUpHelper activityHelper = new HomeUpHelper();
	
	/**
	 * Created with the activity, so posted runnables run on the thread that built it; task results
	 * reach the UI through it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Made once by showToast and reused, so a new message replaces the text of the one on screen
	 * instead of queueing another toast.
	 */
	private Toast toast = null;
	// volatile in case read and write happen at the same time in different threads
	volatile String lastBadHtml;
	/**
	 * When set, the next refreshList that finds a playlist and a bound service may start track 0,
	 * then clears it; onCreate resets it to false.
	 */
	boolean refreshPending;
	/**
	 * Remembers a refresh-progress request made before the refresh menu item exists;
	 * onCreateOptionsMenu replays it, and it is kept across rotation.
	 */
	private boolean progressPending;
	/**
	 * List view state from the bundle, restored once in onResume and then cleared so later resumes
	 * keep the user's scroll.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indexes in list clicks and in both
	 * context menu methods.
	 */
	private int listOffset;
	boolean blinkVisible = false;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * -1 means no theme has been resolved yet; onCreate reads it once from ActionBarHelper.
	 */
	int themeIndex = -1;
	/**
	 * Whether the options menu keeps its refresh item; set whenever the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Ticker running BlinkRunnable8; startTimeBlink runs it while paused, and stopTimeBlink stops
	 * it for the preparing, playing and stopped states.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new BlinkRunnable8(this));
	
	/**
	 * bindRequested is set before each bindService call so onStart does not bind twice; onStop
	 * unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	/**
	 * All start true; each gates both its context menu entry and the matching action in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * Computed in onCreate from the track type and file arrays, or restored from the bundle; it
	 * gates the load on create, the reload on restart and the save on stop.
	 */
	private boolean playlistIsExpandable;
	private boolean showShareAction = true;  // uses ShareActionProvider
	/**
	 * Captured in onCreateOptionsMenu; while it is non-null, setTrackTitle refreshes its share
	 * intent so sharing uses the current title.
	 */
	private ShareActionProvider shareActionProvider;
	/**
	 * Null until the menu is built, or when the refresh item was removed; showRefreshProgress then
	 * defers through progressPending.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Looked up lazily and cleared in onStop, so the first update after a restart finds the view
	 * again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; the service receiver compares it with the no_track
	 * string, and it survives rotation.
	 */
	String statusText;
	
	/**
	 * Item whose track info is being fetched; non-null means the progress dialog's work is
	 * pending, and it is saved so a rotation can resume the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * This screen's playlist; the playlist receiver replaces it on load or expansion, and the
	 * service may hold the same list.
	 */
	Playlist playlist;
	CacheStatusTask2 expandTask;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStatusTask2 loadTask;
	
	// The following fields are used for restoring the track info dialog after rotating the 
	// screen
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoYear;
	boolean ringtoneSetPending;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	/**
	 * The running track info task; onDestroy cancels it, and showTrackMetadata clears it when
	 * results arrive.
	 */
	InfoTask metadataTask;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers test it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	// Used to refresh the progress bar while a song is playing
	Runnable progressRunnable = new ProgressUpdateRunnable7(this);
	private Audio140664$AudioServiceReceiver audioReceiver;
	private Audio140664$SetRingtoneReceiver ringtoneReceiver;
	private Audio140664$PlaylistManagerReceiver playlistReceiver;
	int trackInfoScrollY;
	
	/**
	 * The same instance must be passed to bindService and unbindService for the unbind to match
	 * the bind.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection8(this);

	private ServiceConnection playlistConnection = new CacheServiceConnection12(this);

	/**
	 * Builds the share text for an item: the title, then year, album and genre in parentheses,
	 * each only when non-empty, then the URI when the item allows sharing it. For title "Song",
	 * year "1999", no album and genre "Jazz" the label is "Song (1999, Jazz)". An untitled item
	 * falls back to its URI alone. A non-empty label goes through R.string.listening_to; an empty
	 * label or a null item gives "".
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String year = item.getYear();
				String album = item.getAlbum();
				String genre = item.getArtist();
				boolean haveYear = (year != null && year.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveGenre = (genre != null && genre.length() > 0);
				if (haveYear || haveAlbum || haveGenre) {
					trackLabel += " (";
					if (haveYear) {
						trackLabel += year;
						if (haveAlbum) {
							trackLabel += ", " + album;
						}
						if (haveGenre) {
							trackLabel += ", " + genre;
						}
					} else if (haveAlbum) {
						trackLabel += album;
						if (haveGenre) {
							trackLabel += ", " + genre;
						}
					} else if (haveGenre) {
						trackLabel += genre;
					}
					trackLabel += ")";
				}
				if (item.showsUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				// the track has no title, so use its URI
				String trackUri = item.getUri();
				if (trackUri != null && trackUri.length() > 0) {
					trackLabel = item.getUri();
				} else {
					trackLabel = "";
				}
			}
		}
		String beginning = trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
		return beginning;
	}
	
	/**
	 * Hands one track to SetRingtoneService once every check passes: external storage mounted, a
	 * playlist present, a valid index, and an item that is not a live stream. Each failed check
	 * shows a long toast naming the problem, and the service's result comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// It's not possible to set a live stream as a ringtone 
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isWifiOnly() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, its playlist folder and the RingtoneManager type all travel to
						// the service as extras.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName accepts only the three RingtoneManager types and throws for any
			// other, so callers must pass one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the default playlist.
	 * @param maxAgeMillis the maximum age of a saved playlist that may be reused
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the playlist receiver
		// applies the first and starts an expansion on the second.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.LOAD", null, this, Audio140664_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Shows the current playlist in the list and restores the saved scroll position. The first
	 * call builds a PlaylistAdapter, and later calls swap the playlist into the existing adapter.
	 * The listView argument only serves as a null check; the scrolling itself uses getListView.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140664));
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        	
			// Index and pixel offset come from savePlaybackState; both default to 0, the top of
			// the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Auto-play waits until both the playlist and the service exist; the flag stays set
			// otherwise, so a later call can still start playback.
			if (refreshPending && playlist != null && audioService != null) {
				boolean playServicePlaylist = playlist.isSameList(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is inactive and holds
				// another list, so a service reporting isActive is left alone.
				if (audioService.isIdle() || (!audioService.isActive() && !playServicePlaylist)) {
            		playTrack(0);
            	}
				refreshPending = false;
			}
        }
	}

	/**
	 * Fills the track info fields from the given item and its stream metadata.
	 */
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// Only the exact object returned by TrackMetadata.empty counts as empty here, since the
		// check compares references.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Radio" and stream song "Song", the title becomes "Radio", a blank
			// line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current and unique listeners,
			// peak listeners, maximum listeners, then bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for any item filled this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the task and pending item before posting, so a later rotation does not restart the
	 * fetch; the display itself runs later on the handler's thread through PlayTrackRunnable4.
	 */
	void showTrackMetadata(AudioItem audioItem, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable4(this, audioItem, metadata));
		}
	}

	void updateShuffleIcon(PlayOrder playOrder) {
   		ImageView iconView = (ImageView)findViewById(R.id.indicator_shuffle);
   		if (iconView != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
   		}
	}
	
	/**
	 * Applies a play order to this screen's list and to the service's list, then persists it and
	 * shows the toast. Switching to shuffle reshuffles the local list; the service's list is
	 * reshuffled only when isSameOrder reports that its order differs from the local one, so a
	 * list they share is not shuffled twice. A null or empty toast text shows nothing.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean shuffleListsMatch = (playlist != null) ? audioServicePlaylist.isSameOrder(playlist) : false;
				if (!shuffleListsMatch) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playOrder);

		// Stored as the enum name, which getPlaylistMode reads back with valueOf.
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREF, playOrder.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
	   	ImageView iconView = (ImageView)findViewById(R.id.indicator_repeat);
	   	if (iconView != null) {
			switch (repeatMode) {
			case OFF:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
	   			iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
	   	}
	}

	/**
	 * Pushes the repeat mode to the service and to this screen's playlist, updates the icon and
	 * persists it under REPEAT_MODE_PREF; a null or empty toast text shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF, repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The pause button shows only when playback is on and the service holds this screen's list; in
	 * every other case the play button shows. Both buttons are found lazily and then kept.
	 */
	void updatePlayButtons(boolean playing) {
		boolean togglePlayPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (togglePlayPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (togglePlayPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

	/**
	 * Returns true if the given URI has a cached copy on disk.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is empty, so an unbound cache reads
		// as nothing cached.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * A null string is never new; any other value that differs from lastBadHtml counts as new,
	 * including when lastBadHtml is null.
	 */
	boolean isNewBadHtml(String badHtml) {
		return (badHtml != null && !badHtml.equals(lastBadHtml));
	}

	/**
	 * Plays the specified track. 
	 * @param trackIndex the index of the track in the current list
	 */
	void playTrack(int trackIndex) {
		// The index is set on the local list first, so the service receives a list that already
		// points at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The adapter supplies the item; nothing is started when it is null or no service is bound
		// yet.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			// The service gets this screen's list, and auto-resume is turned off before the play
			// intent starts.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// Clear the old title view so the new title is shown when the UI is updated
			trackTitleView = null;
			
			// Without a binding, the play intent doubles as the bind intent, and bindRequested
			// keeps onStart from binding again; with a binding, the UI is updated now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Syncs the playlist held by the audio service with the given, newly loaded playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Callers set playlist to newPlaylist first, so this compares the service's list
				// with the new one; prepareComparison is called before each such comparison.
				Playlist.prepareComparison();
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					// The service holds a different list, so it keeps that list and nothing is
					// handed over.
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only when it points at its current item;
					// otherwise the item is looked up in the new list, first by identity and then
					// by URI. For example, if index 3 holds another track while the current item
					// sits at 5 in the new list, the result is 5.
					if (servicePlaylistIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						if (serviceAudioItem != null) {
							servicePlaylistIndex = newPlaylist.indexOf(serviceAudioItem);
							// If the item wasn't found, look it up by its URI
							if (servicePlaylistIndex == -1) {
								servicePlaylistIndex = newPlaylist.indexOfUri(serviceAudioItem.getUri());
							}
						} else {
							servicePlaylistIndex = -1;
						}
					}
					// An index of -1 from a failed lookup is invalid, so the new list keeps its
					// own current index.
					if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
						newPlaylist.setCurrentIndex(servicePlaylistIndex);
					}
				}
				// The new list takes the service's player state, so its rows show what the service
				// is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached when the service held no list, an equal list or the same list; refresh
			// follows every hand-over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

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
	 * Maps a RingtoneManager type to its display name for the toasts in setRingtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Looks the view up lazily; a missing view makes the call do nothing.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Asks the playlist manager to rebuild the full list from the track resource arrays and to
	 * save it afterwards. A shell playlist with the current path, modes and owner class goes to
	 * the manager through its static setter, and the refresh progress shows until the playlist
	 * receiver gets PLAYLIST_EXPANDED or an expansion error. If the builder gives null, a toast
	 * says so and the current list is redisplayed.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140664_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setPath(PLAYLIST_PATH).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				
		if (newPlaylist != null) {
			Audio140664_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140664_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140664_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140664_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140664_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
		   	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		   	refreshList(getListView());
		}
	}
	
	/**
	 * Records the text as statusText and refreshes the share intent, since buildShareIntent may
	 * now see different now-playing text.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}
	
	/**
	 * Reads the persisted repeat mode, defaulting to OFF when none was stored. The fallback to the
	 * playlist, the service or OFF is reached only if preferences are unavailable, and a stored
	 * string that is not a RepeatMode name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Saves the first visible row and its top offset in pixels, 0 when the list has no children,
	 * plus the playlist's player state and index. It runs on every pause and before a refresh, and
	 * refreshList reads the scroll values back.
	 */
	private void savePlaybackState() {
		// Save the scroll position
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View item = listView.getChildAt(0);
		int listTop = item == null ? 0 : item.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save the position in the list
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				
				if (playlist != null) {
					// Save the playback state and track index
					editor.putString(PLAYER_STATE_PREF, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service is bound, a playlist exists and isSameList matches it with the
	 * service's list; the receivers use it to ignore playback of other lists.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
	}
	
	/**
	 * Returns true when no TelephonyManager is available or its phone type is not 0, which
	 * TelephonyManager defines as PHONE_TYPE_NONE; a reported type of 0 gives false.
	 */
	private boolean isWifiOnly() {
		TelephonyManager telephonyManager =	(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != 0);
	}
	
	/**
	 * Builds a text/plain ACTION_SEND intent describing what is playing. The service's now-playing
	 * text wins unless it is empty or the no_track string, with the item's URI appended when the
	 * item shows it. Without a service track, the local current item is described by
	 * buildTrackLabel. If both give nothing, the text names the action bar title from
	 * ActionBarHelper.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
 		if (audioService != null && audioService.hasTrack()) {
	    	String currentTitle = audioService.getNowPlayingText();
	    	if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
	    		trackLabel = getString(R.string.listening_to, currentTitle);
	    	}
	    	AudioItem audioItem = audioService.getCurrentItem();
 	    	if (audioItem != null && audioItem.showsUri()) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += audioItem.getUri();
 	    	}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
    		trackLabel = buildTrackLabel(item);
    	}
	    if (trackLabel.length() == 0) {
  			trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
    	}
    	
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
	    return intent;
	}
	
	/**
	 * When the menu is not built yet, the request is remembered in progressPending and
	 * onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also cancels a deferred request, so a menu built later shows no progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Stops the blinking of the current time and makes it visible.
	 */
	void stopTimeBlink() {
		// The ticker is stopped even before currentTimeView has been found.
		if (positionUpdater != null) {
			positionUpdater.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used while paused; stopTimeBlink stops the same ticker.
	 */
	void startTimeBlink() {
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}
	
	/**
	 * Puts the seek bar at 0 and the time at 0:00, finding the seek bar first if needed.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Both icons come from the persisted modes, not from the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Refreshes the seek bar, times, title and buttons from the service. The seek bar is found
	 * afresh on every call and is enabled only while the service holds this screen's list. A
	 * position or duration of -1 shows 0:00, and a title is set only when trackTitleView was
	 * cleared, as playTrack and onStop do.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
			        	seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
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
						// start a timer to update the time/progress fields
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
		        	seekBar.setProgress(0);
				}
				// A new listener is attached on each call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
				
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Saves the default playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140664.PlaylistManager.action.SAVE", null, this, Audio140664_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The list reaches the manager through its static setter before the SAVE intent starts,
		// not inside the intent.
		Audio140664_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentTrackIndex = 0;
					if (playlist != null) {
						currentTrackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
		    	if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
		    	} else {
			    	if (playlist != null) {
			    		playlist.previous();
		    	    	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    	    	if (adapter != null) {
			    	    	adapter.notifyDataSetChanged();
		    	    	}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
			} else if (id == R.id.next) {
		    	if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
		    	} else {
		    		if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
		    	    	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    	    	if (adapter != null) {
	    	    			adapter.notifyDataSetChanged();
		    	    	}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
			} else if (id == R.id.indicator_shuffle_box) {
		   		PlayOrder playOrder = getPlaylistMode();
		   		// Any order other than SEQUENTIAL counts as shuffle here, so a press turns it off.
		   		if (playOrder == PlayOrder.SEQUENTIAL) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected = false;
		
		int menuItemPosition = item.getItemId();
		if (menuItemPosition != -1) {
			int trackIndex = listOffset + menuItemPosition;
			
			switch (item.getGroupId()) {
				case SET_RINGTONE:
					// The allowed flags are checked again here, not only when the menu is built.
					if (ringtoneAllowed) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				    }
			    	selected = true;
			    	break;
			    	
				case UPDATE_NOTIFICATION_SOUND:
					if (notificationAllowed) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			    	}
			    	selected = true;
					break;
			    	
				case UPDATE_ALARM_SOUND:
					if (alarmAllowed) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			    	}
			    	selected = true;
					break;
					
				case SHARE_TRACK:
					if (shareAllowed) {
						Intent intent = null;
				    	if (playlist != null) {
					    	AudioItem audioItem = playlist.getItem(trackIndex);
					    	if (audioItem != null) {
					    		String trackLabel = buildTrackLabel(audioItem);
						    	// An item with neither a title nor a URI still shares a line
						    	// naming the action bar title.
						    	if (trackLabel.length() == 0) {
						  			trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
						    	}
						    	intent = new Intent(android.content.Intent.ACTION_SEND);
			    			    intent.setType("text/plain");
			    			    intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
							} else {
		    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
				    	} else {
	    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				    	}
				    	if (intent != null) {
				    		startActivity(intent);
				    	}
			    	}
			    	selected = true;
			    	break;
				    	
				case GET_METADATA:
			    	if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(trackIndex);
				    	if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// reads it to pick and start the fetch task.
							pendingItem = audioItem;
							showDialog(PROGRESS_DIALOG);
				    	}
			    	}
			    	selected = true;
					break;
					
				case CACHE_AUDIO:
			    	if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(trackIndex);
				    	// Only cacheable items that are not live streams are downloaded; with the
				    	// cache service bound the call is direct, otherwise a DOWNLOAD intent
				    	// starts it with autoplay on.
				    	if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
						    	startService(intent);
							}
			    		}
			    	}
			    	selected = true;
					break;
					
				case PREFETCH_METADATA:
			    	if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(trackIndex);
				    	if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// Same as CACHE_AUDIO, but with autoplay off.
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
						    	startService(intent);
							}
			    		}
			    	}
			    	selected = true;
			    	break;
			    	
				case CANCEL_CACHE_AUDIO:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
				    	if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
			    	selected = true;
			    	break;
					
				case PLAY_TRACK:
					playTrack(trackIndex);
			    	selected = true;
					break;
					
				case STREAM_AUDIO:
					playTrack(trackIndex);
			    	selected = true;
					break;
				
				case PAUSE_TRACK:
					if (audioService != null && playlist != null) {
						boolean playServicePlaylist = playlist.isSameList(audioService.getPlaylist());
						// Pause acts only when the service holds this list and the chosen row is
						// its current track; stop below follows the same rule.
						if (playServicePlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoResume(false);
					
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
			    	selected = true;
					break;
					
				case STOP_TRACK:
					if (audioService != null && playlist != null) {
						boolean playServicePlaylist = playlist.isSameList(audioService.getPlaylist());
						if (playServicePlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoResume(false);
					
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
			    	selected = true;
					break;
					
				case RESET_POSITION:
					if (audioService != null && playlist != null) {
						boolean listChanged;
						boolean playServicePlaylist = playlist.isSameList(audioService.getPlaylist());
						// For the current track of the service's list, it also seeks to 0. In
						// either case the cached progress is reset when the cache service is
						// bound, and the rows redraw only if something changed.
						if (playServicePlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
							}
							listChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
							listChanged = true;
						} else {
							listChanged = false;
						}
						if (listChanged) {
							BaseAdapter adapter = ((BaseAdapter)getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
			    	selected = true;
					break;
	    	
				case DELETE_CACHED_AUDIO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletes the cached copy directly, or through a DELETE intent
								// when the cache service is not bound.
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							    intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							    startService(intent);
							}
						}
					}
			    	selected = true;
			    	break;
	    	
				default:
					selected = super.onContextItemSelected(item);
					break;
			}
		} else {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        // -1 is View.NO_ID, so the inflated layout keeps its own id.
	        stub.setInflatedId(-1);
	        View inflated = stub.inflate();
	        if (inflated == null) {
		        stub.setVisibility(View.GONE);
	        } else {
	            TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// A colour string that ColorParser rejects leaves the layout's text colour.
					try {
						textView.setTextColor(ColorParser.parse(DEFAULT_THEME));
					} catch (IllegalArgumentException e) {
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
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

        boolean showRestoredTrackInfoDialog = false;
		// Resolved once; a value that is already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, activityHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140664_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB 0x7F333333: dark grey at about half opacity over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		long refreshRate = 0;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String restoredMessage = "got mLastBad7Html: " + lastBadHtml;
			
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// The dialog is restored when it was showing, or when a fetch was pending, at the time
			// the state was saved.
			showRestoredTrackInfoDialog = (showingTrackInfo || pendingItem != null);
			
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	// setTrackTitle puts the saved text back on screen and records it again as
	        	// statusText.
	        	setTrackTitle(statusText);
	        }
	        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }

	    refreshPending = false;
	    
	    if (!Audio140664_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140664_track_types, R.array.Audio140664_track_files);
    		if (playlistIsExpandable) {
	    		needRefreshAction = true;
    			// When a track info dialog is coming back, the load passes a maximum age of 0
    			// instead of one day.
    			if (showingTrackInfo || showRestoredTrackInfoDialog) {
        			refreshRate = 0;
    			} else {
					// Reload if the saved list is older than a day
					refreshRate = REFRESH_PERIOD_MILLIS;
    			}
        		
    			loadPlaylist(refreshRate);
    		} else {
    			// A list that cannot expand is built straight from the four track arrays and shown
    			// without the manager.
    			playlist = new PlaylistBuilder(this).setPath(PLAYLIST_PATH).setTracks(this, R.array.Audio140664_track_files, R.array.Audio140664_track_titles, R.array.Audio140664_track_descriptions, R.array.Audio140664_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();

    			refreshList(lv);
    		}
    	} else {
    		// The playlist manager is still loading or expanding
    		if (savedInstanceState == null) {
    			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140664_track_types, R.array.Audio140664_track_files);
    	    	needRefreshAction = playlistIsExpandable;
    		}
    		// An expansion in progress shows the refresh progress now, or once the menu exists.
    		if (Audio140664_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
	    
    	// The volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Get the selected item.
		int trackIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
		    	menu.setHeaderTitle(audioItem.getTitle());
		    	menu.add(GET_METADATA, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed && isWifiOnly()) {
				menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationAllowed) {
				menu.add(UPDATE_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed) {
				menu.add(UPDATE_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
	    	if (shareAllowed) {
	    		menu.add(SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
	    	}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog dialog;
		
        switch (id) {
    	case ABOUT_DIALOG:
    		dialog = AboutDialogFactory.createAboutDialog(this);
        	break;
        	
        case TRACK_INFO_DIALOG:
    		LayoutInflater factory = LayoutInflater.from(this);
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		
    		builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
		
            // Set up the button click handler
            builder.setPositiveButton(android.R.string.ok, new DialogClickListener6(this));

            builder.setOnCancelListener(new DismissCancelListener3(this));
            dialog = builder.create();
        	break;
        	
        case PROGRESS_DIALOG:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            // Cancelling the dialog should cancel the task
            progressDialog.setOnCancelListener(new CancelTaskListener6(this));
        	break;
        	
        default:
    		dialog = super.onCreateDialog(id);
        	break;
        }
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);

    	// The share intent is built here, once each time the menu is created, and again by
    	// setTrackTitle.
    	if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
    		if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
				if (provider != null) {
					// ShareActionProvider keeps its record of chosen share targets in this file.
					String historyFileName = "share_history.xml";
					provider.setShareHistoryFileName(historyFileName);
	    	    	Intent shareIntent = buildShareIntent();
	    			provider.setShareIntent(shareIntent);
	    			shareActionProvider = provider;
				}
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    		
	    inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressPending) {
	    		showRefreshProgress();
	    	}
    	} else {
    		refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService tempAudioService = audioService;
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
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean selected = false;
		switch (id) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				selected = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it after the
				// expansion.
				savePlaybackState();
				expandPlaylist();
				selected = true;
				break;
				
			case R.id.share:
		    	Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				selected = true;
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
		    		selected = true;
		    	}
		    	break;
		    	
			case R.id.repeat_mode_single:
		    	if (playlist != null) {
		    		setRepeatMode(RepeatMode.ONE_TRACK, null);
		    		selected = true;
		    	}
				break;
				
			case R.id.repeat_mode_all:
		    	if (playlist != null) {
		    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
		    		selected = true;
		    	}
				break;
				
			case R.id.goto_current_track:
		    	if (playlist != null) {
		    		AudioService service = audioService;
		    	}
				if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	selected = true;
		    	break;
		    	
		    default:
		    	break;
		}
		if (!selected) {
			selected = ActionBarHelper.handleOptionsItem(this, item);
			if (!selected) {
				selected = super.onOptionsItemSelected(item);
			}
		}
		return selected;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Scroll position and player state are saved on every pause.
		savePlaybackState();
		
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Fields are shown only while showingTrackInfo is set and the view from onCreateDialog
			// exists.
			if (showingTrackInfo && trackInfoView != null) {
		        // Show the title
		        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
		        if (textView != null) {
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        	textView.setText(trackInfoTitle);
		        	} else {
				        textView.setText(getString(R.string.track_has_no_title));		        		
		        	}
		        }

		        // Make the artist info appear
	        	View artistLabelView = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistDividerView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (artistLabelView != null) {
	        			artistLabelView.setVisibility(View.VISIBLE);
	                }
	        		if (artistDividerView != null) {
	        			artistDividerView.setVisibility(View.VISIBLE);
	                }
				    if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
	        	} else {
					// The track has no artist info, so get rid of the label
	        		if (artistLabelView != null) {
	    				artistLabelView.setVisibility(View.GONE);
	                }
	        		if (artistDividerView != null) {
	        			artistDividerView.setVisibility(View.GONE);
	                }
				    if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
	        	}
	        	
		        // Make the album info appear
	        	View albumLabelView = trackInfoView.findViewById(R.id.album_heading);
	        	View albumDividerView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (albumLabelView != null) {
	        			albumLabelView.setVisibility(View.VISIBLE);
	                }
	        		if (albumDividerView != null) {
	        			albumDividerView.setVisibility(View.VISIBLE);
	                }
	        		if (albumTextView != null) {
			            albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
	        		}
				} else {
					// The track has no album info, so get rid of the label
	        		if (albumLabelView != null) {
	    				albumLabelView.setVisibility(View.GONE);
	                }
	        		if (albumDividerView != null) {
	        			albumDividerView.setVisibility(View.GONE);
	                }
	        		if (albumTextView != null) {
			            albumTextView.setVisibility(View.GONE);
	        		}
				}
		        
		        // Make the year info appear
	        	View yearLabelView = trackInfoView.findViewById(R.id.year_heading);
	        	View yearDividerView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (yearLabelView != null) {
	        			yearLabelView.setVisibility(View.VISIBLE);
	                }
	        		if (yearDividerView != null) {
	        			yearDividerView.setVisibility(View.VISIBLE);
	                }
	        		if (yearTextView != null) {
			            yearTextView.setText(trackInfoYear);
			            yearTextView.setVisibility(View.VISIBLE);
	        		}
				} else {
					// The track has no year info, so get rid of the label
	        		if (yearLabelView != null) {
	    				yearLabelView.setVisibility(View.GONE);
	                }
	        		if (yearDividerView != null) {
	        			yearDividerView.setVisibility(View.GONE);
	                }
	        		if (yearTextView != null) {
			            yearTextView.setVisibility(View.GONE);
	        		}
				}
		        
		        // Make the Shoutcast info appear
	        	View shoutcastLabelView = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastDividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (shoutcastLabelView != null) {
	        			shoutcastLabelView.setVisibility(View.VISIBLE);
	                }
	        		if (shoutcastDividerView != null) {
	        			shoutcastDividerView.setVisibility(View.VISIBLE);
	                }
	        		if (shoutcastTextView != null) {
			            shoutcastTextView.setText(trackInfoShoutcast);
			            shoutcastTextView.setVisibility(View.VISIBLE);
	        		}
				} else {
					// The track has no Shoutcast info, so get rid of the label
	        		if (shoutcastLabelView != null) {
	    				shoutcastLabelView.setVisibility(View.GONE);
	                }
	        		if (shoutcastDividerView != null) {
	        			shoutcastDividerView.setVisibility(View.GONE);
	                }
	        		if (shoutcastTextView != null) {
			            shoutcastTextView.setVisibility(View.GONE);
	        		}
				}
		
		        // Make the description info appear
	        	View descriptionLabelView = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionDividerView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (descriptionLabelView != null) {
	        			descriptionLabelView.setVisibility(View.VISIBLE);
	                }
	        		if (descriptionDividerView != null) {
	        			descriptionDividerView.setVisibility(View.VISIBLE);
	                }
	        		if (descriptionTextView != null) {
			            descriptionTextView.setText(trackInfoDescription);
		                descriptionTextView.setVisibility(View.VISIBLE);

						// Restore the scroll position once the view is laid out
		        		ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
	        		}
				} else {
					// The track has no description info, so get rid of the label
	        		if (descriptionLabelView != null) {
	    				descriptionLabelView.setVisibility(View.GONE);
	                }
	        		if (descriptionDividerView != null) {
	        			descriptionDividerView.setVisibility(View.GONE);
	                }
	        		if (descriptionTextView != null) {
				        descriptionTextView.setVisibility(View.GONE);
	        		}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// A URI equal to lastBadHtml skips the network fetch and shows empty metadata
					// straight away.
					if (isNewBadHtml(audioItem.getUri())) {
						pendingItem = audioItem;
						TrackLoadListener3 listener = new TrackLoadListener3(this, audioItem);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
						metadataTask = metadataFetchTask;
						metadataFetchTask.execute(audioItem.getUri());
					} else {
						showTrackMetadata(audioItem, TrackMetadata.empty());
					}
				} else {
					pendingItem = audioItem;
					TrackInfoListener2 listener = new TrackInfoListener2(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask assetTask = new MetadataTask(listener);
						metadataTask = assetTask;
						try {
							String filename = audioItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							String assetPath = filename;
							// With folder "music" and file "a.mp3" the asset path is
							// "music/a.mp3"; a null or empty folder leaves the file name alone.
							if (audioFolder != null && !"".equals(audioFolder)) {
								assetPath = audioFolder + "/" + filename;
							}
							AssetFileDescriptor assetFd = this.getAssets().openFd(assetPath);
							assetTask.execute(assetFd);
						} catch (IOException e) {
							// An asset that cannot be opened clears the task and the pending item,
							// then posts TrackInfoUpdateRunnable2 for the item.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
						    if (handler != null) {
								handler.post(new TrackInfoUpdateRunnable2(this, audioItem));
						    }
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						metadataTask = streamInfoTask;
						streamInfoTask.execute(audioItem.getUri());
					}
				}
		    } else {
			    if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
			    }
		    }
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if (subMenu != null) {
		    	PlayOrder playOrder = getPlaylistMode();
		    	MenuItem subMenuItem = subMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu subMenu = repeatMenu.getSubMenu();
			if (subMenu != null) {
		    	RepeatMode repeatMode = getRepeatMode();
   			    int repeatId = R.id.repeat_mode_off;
			    switch (repeatMode) {
			    case OFF:
			    	repeatId = R.id.repeat_mode_off;
			    	break;
			    	
			    case ONE_TRACK:
			    	repeatId = R.id.repeat_mode_single;
			    	break;
			    	
			    case ALL_TRACKS:
			    	repeatId = R.id.repeat_mode_all;
			    	break;
			    	
			    default:
			    	repeatId = R.id.repeat_mode_off;
			    	break;
			    }
		    	MenuItem repeatMenuItem = subMenu.findItem(repeatId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
	 		LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio140664_PlaylistManager.readStatus(this);
	        if (playlistStatus == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	        } else if (playlistStatus == PlaylistStatus.SAVED) {
	        	long refreshRate = REFRESH_PERIOD_MILLIS;
	        	loadPlaylist(refreshRate);
	        }
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable(LIST_STATE);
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		listState = getListView().onSaveInstanceState();
		savedState.putParcelable(LIST_STATE, listState);
		
        if (pendingItem != null) {
            savedState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        savedState.putString("LastBad7Html", lastBadHtml);
        
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
				
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
	    if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			// Each filter adds CATEGORY_DEFAULT, so broadcasts carrying no category or only that
			// category match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio140664$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
	    }
	    if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio140664$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
	    }
	    if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140664.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio140664$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
	    }
	    updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Audio140664_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || bindRequested) {
		    unbindService(audioConnection);
		    serviceBound = false;
		    bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
	    if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
	    if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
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
