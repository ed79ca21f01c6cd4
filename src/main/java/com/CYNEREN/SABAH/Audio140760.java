/*
 * Shows one playlist as a list with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback through a bound AudioService. onStart binds the service and registers receivers
 * for playback, ringtone and playlist-manager broadcasts, and onStop unbinds and unregisters them.
 * A non-expandable playlist is built directly from resource arrays in onCreate. An expandable one
 * is loaded, expanded and saved by the Audio140760_PlaylistManager service, whose results arrive
 * through the playlist manager receiver. Shuffle and repeat modes are stored in the
 * "com.CYNEREN.SABAH.AudioActivity" preferences and reapplied to each new playlist. Context menu
 * items carry the list position as their item ID and the action as their group ID.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

/**
 * An activity that plays audio files and displays a list of available
 * audio tracks.
 */
public class Audio140760 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The same file name goes with every load, save and expand request, so all three work on one
	 * stored playlist.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Audio140760_playlist.json";
	
	/**
	 * This path is given to PlaylistBuilder for both the directly built playlist and the empty one
	 * sent for expansion.
	 */
	private static final String PLAYLIST_ID = "Audio140760/playlist_601919_608504_140760";
	
	private static boolean sAutoPlayEnabled = true;

	/**
	 * Shared by all instances. onCreate asks it whether the action bar should use home-as-up for
	 * the "list" screen.
	 */
	private static HomeUpHelper sHomeUpHelper = new HomeUpHelper();
	
	/** About dialog */
	private static final int DIALOG_ABOUT = 0;
		
	/** Dialog that appears when Track Info menu selected */
	private static final int DIALOG_TRACK_INFO = 2;
	
	/** Dialog that appears when loading Track Info for menu */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * PLAYER_STATE and CURRENT_TRACK are preference keys written by savePlaybackPosition. The keys
	 * that follow are Bundle keys for onSaveInstanceState and onCreate.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String SAVED_TRACK_INFO_HTML = "LastBad7Html";
	private static final String TRACK_INFO_AVAILABLE = "ShowingTrackInfo";
	private static final String LOADING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PRESERVED_LIST = "listState";
	
	/**
	 * History file that onCreateOptionsMenu gives the share action provider.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	
	/** Selected theme */
	int themeIndex = -1;
	
	/**
	 * Null until the service connection supplies it, and cleared again in onDestroy, so code here
	 * tests it for null before use.
	 */
	AudioService audioService;
	
	/**
	 * When this is null, download and delete requests fall back to starting AudioCacheService with
	 * an intent. Cancelling a download and resetting progress need the bound instance.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceActive;
	
	/**
	 * Replaced whenever the playlist manager reports a loaded or expanded playlist. It may stay
	 * null while an expandable playlist is still loading.
	 */
	Playlist playlist;
	private StreamType playlistMode = StreamType.STREAM;
	/**
	 * Created once and reused by showToast, so a new message replaces the text of the last one
	 * instead of queuing another toast.
	 */
	private Toast toast = null;
	
	/**
	 * bindPending is set as soon as bindService is called and stops onStart from binding twice.
	 * onStop unbinds if either flag is set, then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	
	/** Ringtone set broadcast receiver */
	private Audio140760$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Each flag gates both adding the matching context menu entry and acting on it when it is
	 * selected.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Captured in onCreateOptionsMenu. refreshShareIntent pushes a new intent to it whenever the
	 * playback text changes.
	 */
	private ShareActionProvider shareActionProvider;
	
	/** Audio service broadcast receiver */
	private Audio140760$AudioServiceReceiver audioServiceReceiver;
	
	/** Acquires the track metadata in the background */
	InfoTask trackInfoLoader;
	
	/**
	 * Compared by isNewTrackInfo and kept across recreation in the Bundle. volatile makes a write
	 * from one thread visible to reads on another.
	 */
	volatile String lastTrackInfoHtml;
	
	/**
	 * The item whose info is being fetched. It is set before the loading dialog opens and cleared
	 * by applyTrackInfo, and saved as LOADING_TRACK_INFO so a fetch can resume after recreation.
	 */
	AudioItem trackInfoItem;
	
	/** Offset added to list positions to get playlist indices */
	private int listOffset;
	
	private Audio140760$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Audio140760CacheRefreshTask backgroundTask;
	
	InfoTask pendingOperation;
	
	/** Track title above progress bar */
	private TextView trackTitleView;
	
	/** The current track's progress bar */
	SeekBar seekBar;
	
	/**
	 * Only one of the two buttons is visible at a time; updatePlayPauseButtons looks them up
	 * lazily and swaps them.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/** Content view of the track info dialog */
	private View trackInfoView;
	/**
	 * Filled by setTrackInfo, saved across recreation, and shown by onPrepareDialog. Each field's
	 * section in the dialog is hidden when the field is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	boolean blinkVisible = false;
	/**
	 * True while the track info dialog content is valid. onPrepareDialog fills the dialog only
	 * when it is set, and onCreate uses it to decide whether to reload the saved playlist with no
	 * age limit.
	 */
	boolean showingTrackInfo;
	
	private ImageView backgroundImage;
	
	/** Total track duration */
	private TextView totalTimeView;
	
	/** TextView for current elapsed time */
	TextView currentTimeView;
	
	/** Blinks the elapsed time while playback is paused */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkTaskB(this));
	
	/**
	 * Both connections receive this activity. audioServiceConnection is the one bound in onStart
	 * and playTrack, and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
	private ServiceConnection playlistServiceConnection = new CacheServiceConnectionB(this);
	
	/**
	 * Created when the activity is constructed, so it is tied to that thread's Looper. Runnables
	 * posted from fetch callbacks therefore run there and can touch views.
	 */
	private final Handler uiHandler = new Handler();
	
	/** This Activity's rotation */
	private int displayRotation = -1;
			
	/** Make progress bar track current position */
	Runnable seekUpdateTask = new ProgressUpdateRunnableB(this);

	/**
	 * Null when the refresh item has been removed from the menu, or before the menu exists.
	 * showProgressAction then records the request in progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed. onCreateOptionsMenu replays it,
	 * and the flag is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh menu item is kept. It is set for expandable playlists.
	 */
	private boolean refreshNeeded;
	/**
	 * Whether the track list is expanded by the playlist manager instead of being built from
	 * resources. It gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/** Stored list state during rotation */
	private Parcelable savedListState;
	
	private boolean retainingInstance;
	
	/** When set, playback starts from the first track once the list has been updated */
	boolean needsActionRefresh;

	/**
	 * A copy of the last text given to setTrackTitle, kept even when the title view is missing. It
	 * is saved across recreation and compared with the no_track string by the playback receiver.
	 */
	String statusText;
	
	/**
	 * Gets description of specified track.
	 * If track does not have a title, the Uri is returned instead.
	 * @param item AudioItem representing the track to describe
	 * @return description
	 */
	private String getTrackDescription(AudioItem item) {
		// Example: title "Song", artist "A", no album, year "1999" and Uri "u" give "Song (A,
		// 1999) u" inside listening_to. With an empty title only the Uri is used, and when there
		// is no text at all an empty string is returned.
		String desc = "";
		if (item != null) {
			if (item.getTitle() != null && item.getTitle().length() > 0) {
				desc = item.getTitle();
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					// Whichever of artist, album and year are present are joined with ", " in that
					// fixed order, so album and year alone give "(Album, 2001)".
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) desc += ", " + album;
						if (hasYear) desc += ", " + year;
					} else if (hasAlbum) {
						desc += album;
						if (hasYear) desc += ", " + year;
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				if (item.showsUri()) {
					if (desc.length() > 0) desc += " ";
					desc += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					desc = item.getUri();
				}
			}
		}
		// The listening_to format string wraps the text. An empty description returns "" and not
		// the format applied to nothing, so callers can test the length.
		return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
	}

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
     * Handles click events.
     * @param view The view that was clicked on
     */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// The playlist is handed to the service and refreshed before the play intent, so the
			// service plays this list. The track index falls back to 0 without a playlist, and the
			// player type is always 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service is on this playlist, previous and next are delegated to it.
				// Otherwise only the local playlist's current index moves and the rows redraw, and
				// nothing starts playing.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle flips between SEQUENTIAL and SHUFFLE, and toasts the new state.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast for the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						mode = RepeatMode.ONE_TRACK;
						setRepeatMode(mode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						mode = RepeatMode.ALL_TRACKS;
						setRepeatMode(mode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						mode = RepeatMode.OFF;
						setRepeatMode(mode, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}				
			}
		}
	}

    /**
     * Handles an item selected within the context menu.
     * @param menuItem MenuItem that was selected by the user
     * @return true if MenuItem was handled
     */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		// The item ID holds the list row position set in onCreateContextMenu, and -1 marks an item
		// this code did not create. Adding listOffset turns the row position into a playlist index
		// before the group ID selects the action.
		int position = menuItem.getItemId();
		if (position != -1) {
			handled = true;
			position += listOffset;
			switch (menuItem.getGroupId()) {
				case 1: { // Set as ringtone
					if (ringtoneMenuEnabled) setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: { // Set as notification sound
					if (notificationMenuEnabled) setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: { // Set as alarm sound
					if (alarmMenuEnabled) setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				}
				case 4: { // Share
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							// The share text is the track description. When that is empty it falls
							// back to listening_to with the action bar title.
							AudioItem item = playlist.getItem(position);
							if (item != null) {
					            String shareText = getTrackDescription(item);
					            if (shareText.length() == 0) {
					            	shareText = getString(R.string.listening_to,
					            			ActionBarHelper.getTitle(this, themeIndex));
					            }

					            shareIntent = new Intent(Intent.ACTION_SEND);
					            shareIntent.setType("text/plain");
					            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
					    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						// Start an Activity that supports ACTION_SEND
				        if (shareIntent != null) startActivity(shareIntent);
					}
					break;
				}
				case 6: { // Track info
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							item.getType().isLiveStream();
							// The item is stored before the dialog opens, because onPrepareDialog
							// for DIALOG_GETTING_TRACK_INFO reads it to start the fetch.
							trackInfoItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				case 11: { // Download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded. Group 11 asks for
						// autoplay after the download and group 12 does not; both pass the item's
						// URI.
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
										item.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: { // Download only
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
										item.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: { // Cancel download
					// Cancelling needs the bound cache service, and there is no intent fallback,
					// so nothing happens while it is unbound.
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
				}
				case 14:
				case 15: { // Play
					playTrack(position);
					break;
				}
				case 16: { // Pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the row is the current track of the
						// playlist the service is using. Auto-resume is switched off first so the
						// service does not restart it.
						boolean handledPlaylist =
								playlist.isSameList(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(position);
						if (handledPlaylist) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17: { // Stop
					if (audioService != null && playlist != null) {
						boolean handledPlaylist =
								playlist.isSameList(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(position);
						if (handledPlaylist) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 18: { // Replay
					if (audioService != null && playlist != null) {
						boolean handledPlaylist =
								playlist.isSameList(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(position);
						// For the service's current track, playback seeks to 0 and the cached
						// progress resets. For any other row only the stored progress resets, and
						// that needs the cache service. The rows redraw only if something changed.
						boolean refresh = false;
						if (handledPlaylist) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							}
							refresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							refresh = true;
						}
						if (refresh) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) listAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19: { // Delete cached file
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(item.getUri());
							} else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
										item.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					// Items in unknown groups go to the superclass.
					handled = super.onContextItemSelected(menuItem);
					break;
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

    /**
     * Initializes the activity.
     * @param savedInstanceState Activity's previous instance data, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The music controls are inflated from a ViewStub. NO_ID keeps the ids set in the
        // music_controls layout, so later findViewById calls for the buttons and seek bar still
        // work.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View viewStubInflatedView = stub.inflate();
			if (viewStubInflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView itemTitle = (TextView) viewStubInflatedView.findViewById(R.id.track_title);
				if (itemTitle != null) {
					try {
						// If ColorParser rejects the string with IllegalArgumentException, the
						// title keeps its layout color.
						itemTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignore) {
				    }
				}
			}
		}
        // The fields are checked first so the buttons are looked up only once;
        // updatePlayPauseButtons uses the same lazy lookup.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) box.setOnClickListener(this);
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) box.setOnClickListener(this);
        
        // -1 means no theme has been chosen yet, so the helper picks one on the first create.
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setupActionBar(ab, false,
        			sHomeUpHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, ab, themeIndex);
		}
        
        ListView lv = getListView();
        
        // Initialize the ListView context menu
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
    				R.drawable.audio140760_background_image);
    	}
    	View frosting = findViewById(R.id.background_frosting);
    	// An ARGB color: alpha 0x7f lays a roughly half-transparent dark grey over the background
    	// image.
    	if (frosting != null) frosting.setBackgroundColor(0x7f333333);
    	
    	// Restore instance state
    	boolean restoringPreviousState = false;
    	// Track info state, title, spinner state and expandability are restored before any
    	// playlist work, because the code below reads them.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_AVAILABLE);
    		lastTrackInfoHtml = savedInstanceState.getString(SAVED_TRACK_INFO_HTML);
    		String debugStatusText = "got mLastBad7Html: " + lastTrackInfoHtml;
			
    		trackInfoItem = savedInstanceState.getParcelable(LOADING_TRACK_INFO);
    		// A pending fetch counts as restoring state even when the dialog was not showing.
    		restoringPreviousState = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
    		statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) setTrackTitle(statusText);
    		progressPending = savedInstanceState.getBoolean(TRACK_PROGRESS_PENDING);
    		refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH);
    		playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
    	}
    	// Auto-play from the first track is never carried over from a previous instance.
    	needsActionRefresh = false;
    	boolean loadingOrExpanding = Audio140760_PlaylistManager.isLoadingOrExpanding(this);
		// While the manager is already loading or expanding, no new load starts here, because its
		// broadcast will deliver the playlist. A fresh start still works out whether the list is
		// expandable, and shows the spinner only for an expansion.
		if (loadingOrExpanding) {
    		// NOTE: Expandable playlist is loading or expanding, don't reload yet
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this,
    	    			R.array.Audio140760_track_types,
    	    			R.array.Audio140760_track_files);
    			refreshNeeded = playlistExpandable;
    		}
    		boolean expanding = Audio140760_PlaylistManager.isExpanding(this);
    		if (expanding) showProgressAction();
    	} else {
    		// NOTE: No expansion is in progress
    		playlistExpandable = Playlist.isExpandable(this,
    				R.array.Audio140760_track_types,
    				R.array.Audio140760_track_files);
    		if (playlistExpandable) {
    			// Initialize the playlist
    			refreshNeeded = true;
    			
    			boolean statusSaved = showingTrackInfo || restoringPreviousState;
    			// The saved playlist's maximum age is 0 when restoring dialog state and otherwise
    			// 24 hours, which is 24 × 3,600,000 = 86,400,000 ms. The value is passed to the
    			// manager as MAX_AGE_MILLISECS.
    			long threshold = statusSaved ? 0 : 24L * DateUtils.HOUR_IN_MILLIS;
    			
    			loadPlaylist(threshold);
    		} else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // with the stored shuffle and repeat modes, and is shown at once.
                playlist = new PlaylistBuilder(this)
						.setPath(PLAYLIST_ID)
						.setTracks(this,
								R.array.Audio140760_track_files,
								R.array.Audio140760_track_titles,
	    						R.array.Audio140760_track_descriptions,
	    						R.array.Audio140760_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();

    			updateListAdapter(lv);
    		}
    	}
		
		// Make volume keys adjust the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentView);
        
        ActivityUtils.setup(this);
        
        // The rotation is read once here and kept in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       	if (display != null) displayRotation = display.getRotation();
	}

    /**
     * Builds the context menu.
     * @param menu ContextMenu that needs to be filled in before being shown
     * @param view View that requested the context menu
     * @param menuInfo Additional information about the item for which the context menu should be shown
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the context menu being registered only on the ListView in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Set the context menu header
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			// The track info entry is offered only when the row resolves to an item.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a device with telephony. Notification and alarm
			// entries do not.
			if (ringtoneMenuEnabled && isPhoneDevice()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Creates dialogs.
     * @param id Dialog ID
     * @return Dialog created
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT: {
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO: {
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can reach its children.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio140760DialogClick(this))
					.setOnCancelListener(new Audio140760DialogCancel(this))
					.create();
				break;
			}			
			case DIALOG_GETTING_TRACK_INFO: {
				// An indeterminate spinner. The fetch itself is started in onPrepareDialog, not
				// here.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Audio140760TaskCancel(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
    
    /**
     * Creates options menus.
     * @param menu Menu to be created
     * @return true if menu was created
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The provider gets the history file and an initial intent. Without the share action, the
		// item is removed from the menu.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
					(ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					shareProvider.setShareIntent(createShareIntent());
					shareActionProvider = shareProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists. A spinner requested before the
		// menu existed is applied now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) showProgressAction();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Performs final cleanup.
	 */
    @Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
    	super.onDestroy();
		AudioService service = audioService;
		if (trackInfoLoader != null) {
			// Any track info fetch still running is cancelled so it does not report back into a
			// destroyed activity.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;

		// Remove the current background
		if (backgroundImage != null) {
			// Clearing the image and background drops the view's references to the background
			// drawable.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
	    }
	}

	/**
     * Plays the selected track.
     * @param listView ListView containing track list
     * @param view View containing this item's visual representation
     * @param position Index of the item that was clicked on
     * @param id Row ID of the item selected
     */
    @Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
    	int trackIndex = listOffset + position;
    	// Negative indexes are ignored; the superclass is still notified either way.
    	if (trackIndex >= 0) playTrack(trackIndex);
    	
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles an item selected in the options menu.
     * @param menuItem MenuItem that was selected by the user
     * @return true if MenuItem was handled
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false; 
		switch (menuItem.getItemId()) {
			case R.id.stop: {
				// Stop playback
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The list position is stored before expanding, so updateListAdapter can restore
				// it once the expanded playlist arrives.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				handled = true;
				break;
			}
			// The shuffle items leave handled false, so the chain below also offers them to
			// ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on: {
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				// The list jumps to the current track only when the service is active on this same
				// list. Otherwise the user gets a toast.
				if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
	    // Unhandled items go first to ActionBarHelper and then to the superclass.
	    return handled || ActionBarHelper.handleOptionsItem(this, menuItem)
	    		|| super.onOptionsItemSelected(menuItem);
	}
	    	
    /**
     * Saves the list position when the activity is paused.
     */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll position, player state and current index are written to preferences on every
		// pause.
		savePlaybackPosition();
		retainingInstance = false;
	}
	
    /**
     * Prepares a dialog for display.
     * @param id Dialog ID
     * @param dialog Object representing the dialog
     */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Restore the track info
		if (id == DIALOG_TRACK_INFO) {
			// Each section — artist, album, year, Shoutcast and description — shows its heading,
			// divider and text only when its field is non-empty. An empty title shows the
			// track_has_no_title text instead.
			if (showingTrackInfo && trackInfoView != null) {
				// Restore track title
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						String noTitle = getString(R.string.track_has_no_title);
						textView.setText(noTitle);
					}
				}
				
				// Restore artist name
				View topDivider = trackInfoView.findViewById(R.id.artist_heading);
				View bottomDivider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (topDivider != null) topDivider.setVisibility(View.VISIBLE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (topDivider != null) topDivider.setVisibility(View.GONE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Restore album name
				topDivider = trackInfoView.findViewById(R.id.album_heading);
				bottomDivider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (topDivider != null) topDivider.setVisibility(View.VISIBLE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (topDivider != null) topDivider.setVisibility(View.GONE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Restore year
				topDivider = trackInfoView.findViewById(R.id.year_heading);
				bottomDivider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (topDivider != null) topDivider.setVisibility(View.VISIBLE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (topDivider != null) topDivider.setVisibility(View.GONE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Restore Shoutcast name
				topDivider = trackInfoView.findViewById(R.id.shoutcast_heading);
				bottomDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (topDivider != null) topDivider.setVisibility(View.VISIBLE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (topDivider != null) topDivider.setVisibility(View.GONE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);					
				}
								
				// Restore description
				topDivider = trackInfoView.findViewById(R.id.description_heading);
				bottomDivider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (topDivider != null) topDivider.setVisibility(View.VISIBLE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Audio140760ScrollToBottom(
									this, scrollView));
						}
					}
				} else {
					if (topDivider != null) topDivider.setVisibility(View.GONE);
					if (bottomDivider != null) bottomDivider.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// For live streams, the metadata fetch runs only when the stream URI differs from
				// lastTrackInfoHtml; otherwise empty metadata is applied straight away.
				if (item.getType().isLiveStream()) {
					if (isNewTrackInfo(item.getUri())) {
						trackInfoItem = item;
						Audio140760TrackListener callback = new Audio140760TrackListener(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoLoader = task;
						task.execute(item.getUri());
					} else {
						applyTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					Audio140760InfoCallback callback = new Audio140760InfoCallback(
							this, item);
					if (item.isAsset()) {
						// Start local audio item
						MetadataTask task = new MetadataTask(callback);
						trackInfoLoader = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset URIs are relative to the playlist folder, so folder "music"
							// and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !("".equals(folder))) {
								uri = folder + '/' + uri;
							}
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Audio140760TrackUpdater(
										this, item));
							}
						}
					} else {
						// Start remote audio item
						StreamInfoTask task = new StreamInfoTask(callback);
						// Non-asset, non-live items are fetched by URI with StreamInfoTask. All
						// three fetch kinds store their task in trackInfoLoader so onDestroy can
						// cancel it.
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to describe, a failure runnable is posted instead of starting a
				// fetch.
				if (uiHandler != null) {
					uiHandler.post(new Audio140760LoadFailure(
							this));
				}				
			}
		}
	}

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.
     *
     * @see #onCreateOptionsMenu
     */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Select the correct shuffle mode
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        // The checked submenu item follows the stored shuffle mode, not the playlist.
        if (shuffleMenu != null) {
        	SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
            	MenuItem item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
            			? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) item.setChecked(true);
			}
        }

        // Select the correct repeat mode
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
            	int itemId;
    			switch (getRepeatMode()) {
    				case OFF: itemId = R.id.repeat_mode_off; break;
    				case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
    				case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
    				// Any unexpected mode marks "off" as checked.
    				default: itemId = R.id.repeat_mode_off; break;
    			}
            	MenuItem item = subMenu.findItem(itemId);
				if (item != null) item.setChecked(true);
			}
        }

		return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restarts the activity (onStop was called).
     */
	@Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists resync after a restart. EXPANDED triggers a fresh expansion,
        // SAVED reloads with a 24-hour age limit, and any other status leaves the list alone.
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
    		PlaylistStatus status = Audio140760_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(24L * DateUtils.HOUR_IN_MILLIS);
    		}
        }
    }
    
    /**
     * Restores the saved instance state.
     * @param savedInstanceState Bundle containing the instance state
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    	// The list state is only held here. onResume applies it once the list is in place.
    	savedListState = savedInstanceState.getParcelable(PRESERVED_LIST);
	}

    /**
     * Resumes the activity.
     */
    @Override
	protected void onResume() {
		super.onResume();

        // Restore saved list state
        if (savedListState != null) {
        	getListView().onRestoreInstanceState(savedListState);
        	// Cleared after use so a later resume does not jump back to this position.
        	savedListState = null;
        }
        
        LifecycleHelper.onResume(this);
    }

    /**
     * Retains instance data between configuration changes.
     * @return Object containing saved instance data
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is being recreated for a configuration change. onPause clears
    	// the flag.
    	retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called by the system if the activity is killed in the background.
     * @param outState Bundle in which to save the activity state
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field as well as in the Bundle.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(PRESERVED_LIST, savedListState);
		
		if (trackInfoItem != null) outState.putParcelable(LOADING_TRACK_INFO, trackInfoItem);
		
		outState.putString(SAVED_TRACK_INFO_HTML, lastTrackInfoHtml);
		outState.putBoolean(TRACK_INFO_AVAILABLE, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// Saved track info
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The dialog's scroll offset is recorded only while the dialog shows; otherwise
				// TRACK_INFO_SCROLL_Y is left out of the Bundle.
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
		outState.putBoolean(TRACK_PROGRESS_PENDING, progressPending);
		outState.putBoolean(NEED_REFRESH, refreshNeeded);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
	
	/**
     * Called when the activity has become visible.
     */
    @Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		// Get theme
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    
		// The stream type is read from preferences on every start.
		playlistMode = PodcastPreferences.getStreamType(this);
		
        // Bind to Service
        if (!serviceBound && !bindPending) {
	    	// The bind intent also starts the service with START and player type 0, and
	    	// BIND_AUTO_CREATE creates the service if it is not running.
	    	bindPending = true; // bind request submitted but not completed yet
	        Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
	        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        
        // Create receiver for broadcasts from Service
        if (audioServiceReceiver == null) {
        	// Each receiver is created and registered only if its field is null. onStop
        	// unregisters it and nulls the field, so registrations pair with unregistrations.
        	IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
        	filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
        	filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140760$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Create receiver for ringtone broadcasts
        if (ringtoneReceiver == null) {
        	// The ringtone receiver listens for both the success and the error broadcasts of the
        	// ringtone service.
        	IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140760$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create receiver for playlist manager broadcasts
        if (playlistManagerReceiver == null) {
        	// The playlist manager receiver also listens for PLAYLIST_SAVED, although its handler
        	// does nothing for that action.
        	IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140760.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140760$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Refreshes the controls from the service state; this only takes effect once audioService
        // has been set.
        updatePlaybackUi();
    }

    /**
     * Saves the playlist, unbinds from the service and unregisters the receivers.
     */
    @Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding, so an
		// expansion that saves its own result is not overtaken.
		if (playlistExpandable && !Audio140760_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbinds once a bind has been requested or completed; unbindService on a connection that
		// is not bound throws IllegalArgumentException.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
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
		// Clearing the cached title view forces the next updatePlaybackUi to look it up again and
		// set the title. The seek bar is also found again on the next lookup.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
	    LifecycleHelper.onStop(this);
	}
    
    /**
     * Called when the user decides to leave the program
     */
    @Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
    
	/**
	 * Decides whether the specified track info differs from the last one.
	 * @param html Track info to check
	 * @return true if the track info is not null and not the last one
	 */
	boolean isNewTrackInfo(String html) {
		// Called with a stream URI. A null argument always counts as not new, and the first
		// non-null value is new while lastTrackInfoHtml is null.
		return html != null && !html.equals(lastTrackInfoHtml);
	}

	/**
	 * Decides whether the specified track has been downloaded to the cache.
	 * @param uri Uri of the track
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, returns false without touching the
		// file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * Starts playing the specified track.
	 * @param trackIndex Index of the track in the playlist
	 */
	void playTrack(int trackIndex) {
		// The current index is set before the service gets the playlist, so the service sees the
		// chosen track. The adapter position is used directly as the playlist index.
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the title view makes updatePlaybackUi set the title again. If the service
			// is not bound yet, the same intent binds it, and the UI refreshes once the connection
			// arrives.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
    /**
     * Shows a toast message on the screen.
     * @param message Message to be displayed in the toast
     */
	private void showToast(String message) {
        if (message != null && message.length() > 0) {
	        // The toast is created once with empty text and then reused with setText.
	        if (toast == null) {
	        	int duration = Toast.LENGTH_SHORT;
	            toast = Toast.makeText(this, "", duration);
	        }
	        if (toast != null) {
		        toast.setText(message);
		        toast.show();
	        }
        }
	}
	
	/**
	 * Gets the name of the specified ringtone type as a string.
	 * @param type Ringtone type (one of ringtone, notification or alarm)
	 * @return name of the specified ringtone type
	 */
	private String getRingtoneTypeName(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types are accepted; any other value throws
				// IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	/**
	 * Sets the specified track as a ringtone/notification/alarm sound
	 * by starting the SetRingtoneService.
	 * @param position Track to set, use position in Playlist
	 * @param type Type of ringtone to set (ringtone/notification/alarm)
	 */
	private void setTrackAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
        // Setting a sound needs mounted external storage. Live streams are refused, and
        // TYPE_RINGTONE also needs a telephony device, while notification and alarm sounds do not.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
	    		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	    		if (item != null) {
	    			boolean rtsp = item.getType().isLiveStream();
	    			if (rtsp) {
	    				String typeName = getRingtoneTypeName(type);
	    	        	int duration = Toast.LENGTH_LONG;
	    	        	String message = getString(R.string.unable_to_set_live_stream, typeName);
	    	        	Toast.makeText(this, message, duration).show();
	    			} else if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
	    				// The service gets the item, the playlist folder and the sound type; its
	    				// result comes back through the ringtone broadcasts.
	    				Intent intent = new Intent(this, SetRingtoneService.class);
	    				intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
	    				intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    		        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
	    	    		startService(intent);
	    			} else {
	        			int duration = Toast.LENGTH_LONG;
	        			String message = getString(R.string.unable_to_set_ringtone_on_wifi);
	        			Toast.makeText(this, message, duration).show();
	    			}
	    		} else {
	    			int duration = Toast.LENGTH_LONG;
	    			String message = getString(R.string.error_could_not_get_selected_item);
	    			Toast.makeText(this, message, duration).show();
	    		}
        	} else {
    			int duration = Toast.LENGTH_LONG;
    			String message = getString(R.string.error_no_playlist);
    			Toast.makeText(this, message, duration).show();
        	}
        } else {
    		String typeName = getRingtoneTypeName(type);
        	int duration = Toast.LENGTH_LONG;
        	String message = getString(R.string.unable_to_set_no_external_storage, typeName);
        	Toast.makeText(this, message, duration).show();
        }
	}
	
	/**
	 * Loads the playlist.
	 * @param maxAge Maximum age of the saved playlist (in milliseconds)
	 */
	private void loadPlaylist(long maxAge) {
		// The loaded playlist comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// the playlist manager receiver.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.LOAD", null,
				this, Audio140760_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}
	
	/**
	 * Updates the playlist view.
	 * @param listView ListView containing track list
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls just give it the new playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio140760);
		        setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// Restore the list view position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The position saved by savePlaybackPosition is reapplied, defaulting to row 0
				// with offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// A pending auto-play starts track 0 only if the service is idle, or paused on a
			// different playlist. The flag is cleared once checked, but only when both a playlist
			// and a service exist.
			if (needsActionRefresh && playlist != null && audioService != null) {
				boolean sameTrack = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !sameTrack)) {
					playTrack(0);
				}
				needsActionRefresh = false;
			}
		}
	}
	
	/**
	 * Decides whether the device associated with the current Activity has
	 * telephony (voice) support.
	 * @return true if device is voice-capable
	 */
	private boolean isPhoneDevice() {
		boolean isPhone = false;
		final TelephonyManager TELEPHONY_MANAGER =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (TELEPHONY_MANAGER != null) {
			int type = TELEPHONY_MANAGER.getPhoneType();
			if (type != TelephonyManager.PHONE_TYPE_NONE) isPhone = true;
		} else {
			// Without a TelephonyManager the device is treated as a phone.
			isPhone = true;
		}
		return isPhone;
	}
	
	/**
	 * Applies fetched metadata for the specified track on the UI thread.
	 * @param item Current playlist entry
	 * @param meta Metadata for current playlist entry
	 */
	void applyTrackInfo(AudioItem item, final TrackMetadata meta) {
		// The loader fields are cleared on the calling thread. The view update is posted to the UI
		// handler.
		trackInfoLoader = null;
		trackInfoItem = null;
		if (uiHandler != null) uiHandler.post(new TrackLoadRunnableB(
				this, item, meta));	
	}
	
	/**
	 * Fills in the track info fields from the specified track and metadata.
	 * @param item Current playlist entry
	 * @param meta Metadata for current playlist entry
	 */
	void setTrackInfo(AudioItem item, TrackMetadata meta) {
		// Empty metadata is recognised by identity with TrackMetadata.empty(). A song title is
		// appended after a blank line, so "Radio" with song "Hit" becomes "Radio", an empty line,
		// then "Hit".
		if (meta != null && meta != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (a nonzero status means online), current listeners and
			// unique listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(meta.getCurrentListeners()),
							Integer.valueOf(meta.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so their dialog sections stay hidden.
		// The description comes from the playlist item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Hands the specified playlist to the audio service, keeping the current track.
	 * @param newPlaylist Playlist to be used by the service
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		// Nothing happens without both a service and a playlist. A service with no playlist simply
		// takes the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service's list differs from the activity's, the service is only updated
				// if it is the same list as the new one; otherwise the method returns early.
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					// Preserve current track in the playlist
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept if it still points at the item being played.
					// Otherwise that item is looked up in the new playlist, first as an item and
					// then by URI. For example, a track that moved to position 5 becomes current
					// index 5, and an index that is not found (-1) is not applied.
					if (trackIndex == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's player state is copied into the new playlist before the service
				// takes it over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Stops blinking the elapsed time and shows it.
	 */
	void stopTimeBlink() {
		if (progressUpdater != null) {
			// Stopping the ticker and then forcing the label visible leaves the elapsed time
			// shown, whatever state the blink left it in.
			progressUpdater.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts blinking the elapsed time.
	 */
	void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}
	
	/**
	 * Resets the progress bar and the elapsed time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			// The seek bar is looked up again if onStop cleared it.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Updates the shuffle and repeat indicators.
	 */
	void updateIndicators() {
		// Both indicators follow the stored modes from preferences.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Updates the shuffle indicator.
	 * @param order Current play order
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (order) {
				case SEQUENTIAL:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies a new shuffle mode to the currently loaded playlist.
	 * @param order Current play order
	 * @param message Toast message
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			// Choosing SHUFFLE reshuffles the activity's playlist each time.
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
				
		Playlist servicePlaylist = audioService != null ?
				audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled separately only when it is not the same list
				// as the activity's, or when the activity has none.
				boolean shuffleNeeded = playlist != null ?
						!servicePlaylist.isSameList(playlist) : true;
				if (shuffleNeeded) servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(order);
		
		// Store shuffle mode in SharedPreferences
		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The enum name is stored so getShuffleMode can read it back with valueOf. commit
				// writes synchronously.
				String name = order.name();
				editor.putString("PLAYLIST_MODE", name);
				editor.commit();
			}
		}
				
		if (message != null && message.length() > 0) showToast(message);
	}
	
	/**
	 * Updates the repeat indicator.
	 * @param mode Current repeat mode
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
				case OFF:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Applies a new repeat mode to the currently loaded playlist.
	 * @param mode Current repeat mode
	 * @param message Toast message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service and the activity's playlist get the mode before it is stored, and the
		// indicator is updated from the argument.
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		
		// Store repeat mode in SharedPreferences
		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String name = mode.name();
				editor.putString("REPEAT_MODE", name);
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) showToast(message);
	}
	
	/**
	 * Creates a new share intent.
	 * @return Share intent
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			// Narrow down text to track that is playing or queued
            String title = audioService.getNowPlayingText();
    		
    		// The no_track placeholder is never quoted as the song. The URI is appended when the
    		// current item shows its URI.
    		if (title != null && title.length() > 0 &&
    				!title.equals(getString(R.string.no_track))) {
    			text = getString(R.string.listening_to, title);
    		}
    		
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.showsUri()) {
    			if (text.length() > 0) text += " ";
    			text += item.getUri();
    		}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Narrow down text to current track
			text = getTrackDescription(playlist.getCurrentItem());
		}
		
		// When neither the service nor the playlist gives text, the share message falls back to
		// listening_to with the action bar title.
		if (text.length() == 0) {
			String title = ActionBarHelper.getTitle(this, themeIndex);
        	text = getString(R.string.listening_to, title);
		}
        
        // Create a share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
	}
	
	/**
	 * Shows an indeterminate spinner in the refresh item. Before that item exists, the request is
	 * kept in progressPending.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
	       	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Clears the spinner and drops any pending request, even when there is no refresh item.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
	       	refreshMenuItem.setActionView(null);
		}
    	progressPending = false;
	}
	
	/**
	 * Updates the playback UI.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if (seekBar != null) {
		    // The seek bar is disabled unless the service is using this playlist. A position or
		    // duration of -1 shows 0:00.
		    if (audioService == null || !isPlayingThisPlaylist()) {
		    	seekBar.setEnabled(false);
		    } else {
			    seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());	
					int p = audioService.getPosition();
					if (p != -1) {
						seekBar.setProgress(p);
						setCurrentTimeText(TimeFormat.format(p));
					} else {
						seekBar.setProgress(0);
				        setCurrentTimeText("0:00");
					}
					int d = audioService.getDuration();
					if (d != -1) {
				        setTotalTimeText(TimeFormat.format(d));
					} else {
					    setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
				        // While playing, the position updater is first run one second later.
				        seekBar.postDelayed(seekUpdateTask, 1000);
				    }
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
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
	 * Saves the playlist to internal memory.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.SAVE", null,
				this, Audio140760_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		// The playlist is handed over through the manager's static slot, because the intent
		// carries only the file name.
		Audio140760_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Expands the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140760.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio140760_PlaylistManager.class);
		// The new playlist has no tracks yet. The manager fills it from the resource arrays named
		// in the intent, saves it, and broadcasts PLAYLIST_EXPANDED.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setPath(PLAYLIST_ID)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();

		if (newPlaylist != null) {
			Audio140760_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140760_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140760_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140760_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140760_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
					SAVED_PLAYLIST_FILENAME);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
    		// If the builder returns null, the user is told and the list is rebound to the
    		// existing playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		ListView listView = getListView();
    		updateListAdapter(listView);		
		}
	}

	/**
	 * Sets the text to be displayed as the current track's title.
	 * @param text Text to be displayed above the progress bar
	 */
	final void setTrackTitle(String text) {
		// statusText is updated even when no title view is found, so the text is still saved and
		// restored.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) trackTitleView.setText(text);
	}

	/**
	 * Gets the current audio repeat mode.
	 * @return RepeatMode enumeration
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// Read repeat mode from SharedPreferences
		SharedPreferences pref =
			getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (pref != null) {
			// The stored name defaults to OFF. valueOf throws on a stored name that is not a
			// RepeatMode constant.
			String name = pref.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(name);
		}
		if (mode == null) {
			// Without a preferences object, the mode comes from the playlist, then the service,
			// then OFF.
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
	 * Gets the current audio play order.
	 * @return PlayOrder enumeration
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		// Read play mode from SharedPreferences
		SharedPreferences pref =
			getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (pref != null) {
			// The stored name defaults to SEQUENTIAL, and the same fallback chain as getRepeatMode
			// applies.
			String name = pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(name);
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
	 * Makes a note of the list position and the current playback state.
	 */
	private void savePlaybackPosition() {
		// Stores the first visible row and its top offset. For example, row 12 scrolled 30 pixels
		// up stores index 12 and top -30, which updateListAdapter passes to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Determines if the specified playlist is currently playing.
	 * @return true if playlist is playing
	 */
	final boolean isPlayingThisPlaylist() {
		// This means the service holds the same list, whether it is playing, paused or stopped.
		return audioService != null && playlist != null && 
				playlist.isSameList(audioService.getPlaylist());
	}
	
	/**
	 * Updates the UI controls reflecting the current audio track's play time.
	 * @param time Formatted elapsed time
	 */
	final void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			// The label is looked up lazily, so the call is harmless before the controls exist.
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) currentTimeView.setText(time);
	}
	
	private void setTotalTimeText(String time) {
		// Display total time
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) totalTimeView.setText(time);
	}

	void updatePlayPauseButtons(boolean show) {
		// Pause shows only when requested and the service is on this playlist; in every other case
		// play is visible.
		show = show && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
}
