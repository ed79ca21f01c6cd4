/*
 * Lists the tracks of one playlist and drives their playback through a bound AudioService, with
 * AudioCacheService for downloads and a playlist manager service that loads, expands and saves the
 * playlist in the background. onCreate either builds the playlist at once from resource arrays or,
 * when the playlist is expandable, asks the manager for a saved copy, which
 * PlaylistManagerReceiver installs when it arrives. onStart binds the player service and registers
 * three receivers, and onStop unbinds and unregisters them, so the receivers act only between
 * those calls. The play order and repeat mode are kept in shared preferences and pushed to both
 * the local and the service playlist.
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

/**
 * An activity that lists the audio tracks and controls their playback.
 */
public class Audio140755 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so all instances share one helper; onCreate asks it whether the home icon acts as up
	 * for this screen.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private static boolean enabled = true;

	/**
	 * Name of the shared preferences that hold the play order and repeat mode.
	 */
	private static final String PREFS_NAME = "com.CYNEREN.SABAH.AudioActivity";

	/**
	 * Maximum age of a saved playlist before it is expanded again (one day).
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
	
	/**
	 * Connections to the bound services.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection18(this);
	/**
	 * onStop unbinds while this or bindRequested is true. Together with bindRequested it keeps
	 * onStart from binding twice.
	 */
	boolean serviceConnected = false;
	/**
	 * Set as soon as bindService is called, before the connection callback runs, so a second
	 * onStart does not bind again while the first bind is pending; onStop clears it together with
	 * serviceConnected.
	 */
	private boolean bindRequested = false;

	/**
	 * Holds -1 until the end of onCreate reads the display rotation.
	 */
	private int lastRotation = -1;

	/**
	 * Show the refresh action?
	 */
	private boolean needRefreshAction;

	/**
	 * Flag to start refresh progress spinner when ActionBar is ready.
	 */
	private boolean startProgressWhenReady;

	// Saved UI state
	private boolean retainingConfig;
	/**
	 * Filled by onRestoreInstanceState and applied once in onResume, which then sets it back to
	 * null so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to get a playlist index. Nothing in this class assigns it, so it
	 * stays 0 and a row position equals its playlist index.
	 */
	private int listOffset;

	// Constants for identifying what the context menu selection is.
	private static final int SET_RINGTONE_GROUP_ID = 1;
	private static final int SET_NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int SET_ALARM_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;
	/**
	 * onContextItemSelected handles groups 11 to 19 as well, but onCreateContextMenu adds items
	 * only for groups 1, 2, 3, 4 and 6.
	 */
	private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int DOWNLOAD_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int PLAY_TRACK_GROUP_ID = 14;
	private static final int RESUME_TRACK_GROUP_ID = 15;
	private static final int PAUSE_TRACK_GROUP_ID = 16;
	private static final int STOP_TRACK_GROUP_ID = 17;
	private static final int REWIND_TRACK_GROUP_ID = 18;
	private static final int DELETE_DOWNLOAD_GROUP_ID = 19;

	
	/**
	 * Variables we need to save when doing configuration change.
	 */
	AudioItem pendingItem;
	/**
	 * The running track-info fetch; postTrackInfo clears it when a result is posted, and onDestroy
	 * cancels it.
	 */
	InfoTask infoTask;
	/**
	 * Saved across recreation. onPrepareDialog fills the info dialog only while it is true, and
	 * when it is restored as true onCreate loads the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * These track-info strings are set by setTrackInfo, saved and restored with the instance
	 * state, and shown by onPrepareDialog; an empty string hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Captured from the dialog's scroll view in onSaveInstanceState, only while the dialog is
	 * showing; otherwise the last value is saved again.
	 */
	int trackInfoScrollY;
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it only in that case.
	 */
	int themeId = -1;
	/**
	 * Read from PodcastPreferences again on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Reference back to the services we are bound to.
	 */
	AudioService audioService;
	/**
	 * When this is null, the download and delete menu actions fall back to starting
	 * AudioCacheService with an intent, and cancel does nothing.
	 */
	AudioCacheService cacheService;

	/**
	 * For the context menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring up its provider.
	 */
	private boolean shareProviderEnabled = true;
	/** The share action provider of the options menu; setTrackTitle gives it a fresh intent. */
	private ShareActionProvider shareActionProvider;
	
	/**
	 * Dialog IDs.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	/**
	 * Shown from the track-info context item; onPrepareDialog starts the fetch for pendingItem
	 * each time this dialog is displayed.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * MenuItem we need to save for showing/hiding the refresh action icon.
	 */
	private MenuItem refreshItem;

	/**
	 * The playlist shown in the list.
	 */
	Playlist playlist;

	boolean refreshNeeded;
	/**
	 * onCreate sets it to false. updateList starts track 0 only while it is true, then clears it
	 * so this happens at most once.
	 */
	boolean restoreSelection;
	boolean startUpdatingWhenReady = false;

	/**
	 * Makes the current time display blink while paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable14(this));
	/**
	 * Flipped by BlinkRunnable14 on each tick: the elapsed time blinks while paused.
	 */
	boolean timeVisible;
	
	PlaylistLoader playlistLoader;

	/**
	 * Can the playlist be expanded in the background?
	 */
	private boolean playlistExpandable;

	/**
	 * Created with the activity, so posts run on the activity's thread; track-info results and
	 * errors reach the UI through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Updates the seek bar periodically.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable12(this);

	/**
	 * Toast for displaying messages to the user.
	 */
	private Toast toast = null;
	
	/**
	 * Looked up lazily, here and in updateControls, so both share one reference.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * refreshSeekBar looks this up again on each call. onStop sets it to null, which is why the
	 * receivers check it before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Set to null by onStop and playTrack. refreshSeekBar reloads the title from the service only
	 * while this is null, so clearing it forces the title to be refreshed.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * The current status text.
	 */
	String statusText;

	/**
	 * Declared volatile, so a value written on any thread is seen by the others. isNewHtml skips a
	 * new fetch for a URI equal to it, and it is saved under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState the data most recently supplied in
	 * onSaveInstanceState(Bundle), or null.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below can find their views.
        setContentView(R.layout.audio_list);

        // Inflate music_controls view stub
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// With an inflated id of -1 (View.NO_ID), the inflated controls keep the id given in
        	// their own layout.
        	stub.setInflatedId(-1);
        	View inflated = stub.inflate();
        	if (inflated == null) {
        		// If inflation yields nothing, the stub is hidden so it takes no space.
        		stub.setVisibility(View.GONE);
        	} else {
        		// Set title color
        		TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			try {
        				// A parse failure is ignored and the title keeps its default color.
        				trackTitle.setTextColor(ColorParser.parse("#bebebe"));
        			} catch (IllegalArgumentException e) { /* ignore */ }
        		}
        	}
        }
        
        // Find onClick controls
        if (playButton == null) {
        	// The buttons are looked up only while null, the same lazy lookup that updateControls
        	// uses.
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
        // Get the theme
        if (themeId == -1) {
        	// The theme id is computed only once; the same value is later applied again in
        	// onStart.
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, 
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Without this registration, a long press on a row would not call onCreateContextMenu.
        registerForContextMenu(listView);
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(),
        			R.drawable.audio140755_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7F333333);
        }

        boolean needUpdate = false;
        // Only a recreated activity has a bundle; the keys read here must match the ones written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
        	// Restore whether or not we are in track info mode
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastBadHtml;
        	// Restore the item we are getting info for
        	pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	// A restored pending item means an info fetch was interrupted, so the playlist load
        	// below asks for a maximum age of 0.
        	if (pendingItem != null) {
        		needUpdate = true;
        	}
        	// Restore track info strings
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        // Restore status text
			statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	// setTrackTitle also stores the text back into statusText, so the restored title
	        	// survives the next save.
	        	setTrackTitle(statusText);
	        }

	        // These three flags restore the refresh-action state, so a spinner that was showing
	        // before recreation shows again.
	        startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Build the playlist from the track array resources
        restoreSelection = false;
        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist to PlaylistManagerReceiver.
        if (!Audio140755_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Playlist background load is not in progress
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio140755_track_types,
        			R.array.Audio140755_track_files);
        	// For example, when track info was showing, the maximum age is 0; otherwise it is one
        	// day, 86400000 ms.
        	if (playlistExpandable) {
          		needRefreshAction = true;
        		loadPlaylist(showingTrackInfo || needUpdate ? 
        				0L :
        				MAX_PLAYLIST_AGE_MILLISECS
        			);
        	} else {
		        // Build the playlist now
		        playlist = new PlaylistBuilder(this)
		        	.setPath("Audio140755/playlist_601919_608504_140755")
		        	.setTracks(this,
		        			R.array.Audio140755_track_files,
		        			R.array.Audio140755_track_titles,
		        			R.array.Audio140755_track_descriptions,
		        			R.array.Audio140755_track_types)
		        	.setExpandMode(ExpandMode.AUTOMATIC)
		            .setPlayOrder(getPlayOrder())
		            .setRepeatMode(getRepeatMode())
		            .setOwnerClassName(getClass().getName())
		            .build();
		        // Shows the list only in this branch; the expandable branches show it when the
		        // manager's broadcast arrives.
		        updateList(listView);
        	}
        	
        } else {
        	// Playlist background load is in progress
  			if (savedInstanceState == null) {
  				// App is freshly launched--e.g., not just rotating screen orientation
  	        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio140755_track_types,
  	        			R.array.Audio140755_track_files);
  	        	// On a fresh launch the saved flags do not exist, so whether the refresh action is
  	        	// shown is worked out again here.
  	        	needRefreshAction = playlistExpandable;
  			}

			if (Audio140755_PlaylistManager.isExpanding(this)) {
				// The menu has not been created yet, so refreshItem is still null here and
				// showRefreshProgress only sets startProgressWhenReady; onCreateOptionsMenu shows
				// the spinner later.
				showRefreshProgress();
			}
        }
		
		// Volume keys should control stream music, not ring volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Hands the content layout to LifecycleHelper, which is also called from each lifecycle
		// method below.
		LifecycleHelper.onCreate(this,
				(LinearLayout)findViewById(R.id.contentLayout)
			);
		
		ActivityUtils.setup(this);

		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Remembers the rotation when the activity was created.
			lastRotation = display.getRotation();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

        LifecycleHelper.onStart(this);
        
		// The theme is applied again on every start, not only at creation.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
		// Read stream quality preference
		streamType = PodcastPreferences.getStreamType(this);
		
		// Bind to the AudioService
		if (!serviceConnected && !bindRequested) {
			// The flag is set before bindService, so onStop unbinds even if the connection
			// callback has not run yet.
			bindRequested = true;
			Intent playerIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null,
					this, AudioService.class);
			playerIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(playerIntent, playerConnection,
			        BIND_AUTO_CREATE);
		}

        // Create broadcast receivers
        if (audioReceiver == null) {
        	// Receivers are created only while null. onStop unregisters them and sets them back to
        	// null, so each start registers exactly one fresh set.
        	IntentFilter audioFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
        	audioFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	audioFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
        	audioFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
        	audioFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
        	audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio140755$AudioServiceReceiver(this);
            if (audioReceiver != null) {
            	registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
        	IntentFilter audioFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
        	audioFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
        	audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140755$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, audioFilter);
            }
        }
        
        if (playlistReceiver == null) {
        	// PlaylistManagerReceiver installs the loaded or expanded playlist, asks for an
        	// expansion when no saved copy loaded, and hides the spinner when expansion ends or
        	// fails.
        	IntentFilter playlistFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistFilter.addAction("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistFilter.addAction("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistFilter.addAction("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistFilter.addAction("com.CYNEREN.SABAH.Audio140755.PlaylistManager.broadcast.ERROR");
        	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Audio140755$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        
        // With no service bound yet, refreshSeekBar only disables the seek bar; the bound service
        // is used once audioService is set.
        refreshSeekBar();
        
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the expanded playlist if it is not being saved already
        if (playlistExpandable) {
        	// A save is skipped while the manager is saving or expanding; expandPlaylist already
        	// asks it to save after expanding.
        	if (!Audio140755_PlaylistManager.isSavingOrExpanding(this)) {
        		requestSave();
        	}
        }
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbind when stopped to avoid leaking a connection
		if (serviceConnected || bindRequested) {
			// Unbinding depends on either flag, so a bind still waiting for its callback is
			// released too.
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		// Unregister broadcast receivers
		if (audioReceiver != null) {
			// Unregistering here matches the registration in onStart, so no receiver touches views
			// after the activity stops.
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
		
		// Release references to Views for garbage collector
		trackTitleView = null;
		// Both views are found again on the next refreshSeekBar; with the title view null, that
		// call also reloads the title from the service.
		seekBar = null;
		
		// Also clears startProgressWhenReady, so a spinner requested while stopped does not appear
		// on the next menu creation.
		hideRefreshProgress();
		
        LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService service = audioService;

		// Remove references to this activity
		if (infoTask != null) {
            // Cancels any track-info fetch still running and drops the pending item and the
            // service reference when the activity is destroyed.
            infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			// Clears both drawables of the background image before the view reference is dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Writes the first visible row and its offset to preferences; updateList reads them back
		// to restore the scroll position.
		saveListState();
		// Reset on every pause, so it is true only after onRetainNonConfigurationInstance has run
		// for a configuration change.
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			// Only an expandable playlist is reloaded on restart: EXPANDED expands again, SAVED
			// loads the saved copy if it is at most one day old, and any other status does
			// nothing.
			PlaylistStatus status = Audio140755_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Restores the saved ListView state.
	 * @param savedInstanceState the Bundle containing saved data.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Remember last ListView state
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore last ListView state
		if (listState != null) {
			// The saved state is applied once and then dropped, so later resumes keep the user's
			// current scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        LifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is taken at save time, not from the value kept in the listState field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		// The key must match the one onCreate reads, LastBad7Html.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll position is read only while the info dialog is showing.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Converts the row to a playlist index; a negative result is not played.
		int pos = listOffset + position;
		if (pos >= 0) {
			playTrack(pos);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Called when the user selects a context menu item.<br/>
	 * @param item the MenuItem that the user clicked on.
	 * @return true if the event is handled properly; false otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		// The item id is the list row that onCreateContextMenu used as item id; -1 means no row,
		// so the item goes to the superclass.
		int idx = item.getItemId();
		if (idx != -1) {
			// For example, a long press on row 3 followed by Share gives group 4, id 3 and
			// playlist index 3.
			int pos = listOffset + idx;
			switch (item.getGroupId()) {
			case SET_RINGTONE_GROUP_ID:
				// Each enabled flag is checked again here, so turning one off also blocks its
				// action.
				if (ringtoneEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_SOUND_GROUP_ID:
				if (notificationEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_GROUP_ID:
				if (alarmEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_GROUP_ID:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							String str = describeItem(audioItem);
							// describeItem returns an empty string when the item has neither a
							// title nor a URI, so the share text falls back to the screen title.
							if (str.length() == 0) {
								str = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
								Intent.EXTRA_TEXT,
								str
							);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case TRACK_INFO_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// pendingItem is set before showDialog because onPrepareDialog reads it to
						// start the fetch.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;
			case DOWNLOAD_AND_PLAY_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					// Only cacheable items that are not live streams are downloaded.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							// The last argument differs between the two download groups in the
							// same way as the AUTOPLAY extra of the intent fallback.
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_GROUP_ID:
				// Cancelling needs the bound cache service; no intent fallback is sent.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY_TRACK_GROUP_ID:
				// Play and resume both go through playTrack, which resumes by starting the chosen
				// index.
				playTrack(pos);
				break;
			case RESUME_TRACK_GROUP_ID:
				playTrack(pos);
				break;
			case PAUSE_TRACK_GROUP_ID:
				// Pause and stop act only when the service is playing this list and the chosen row
				// is the current track.
				if (audioService != null && playlist != null
						&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
					audioService.refresh();
					// Auto-resume is turned off before the pause intent is sent.
					audioService.setAutoResume(false);
					startService(new Intent(audioService
							.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case STOP_TRACK_GROUP_ID:
				if (audioService != null && playlist != null
						&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService
							.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case REWIND_TRACK_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean changed;
					// The current track is rewound in the player and its cached progress is set to
					// 0. Any other track has only its cached progress reset, and without a cache
					// service nothing changes.
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						changed = true;
					} else {
						changed = false;
					}
					// Rows show progress, so the list is redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_DOWNLOAD_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// An unknown group goes to the superclass; every handled group returns true.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Called when the user presses an options menu item.<br/>
	 * @param item the MenuItem that the user clicked on.
	 * @return true if the event is handled properly; false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true. Cases that set it to false let ActionBarHelper and then the superclass
		// handle the item.
		boolean result = true;

		int id = item.getItemId();
		switch (id) {
		case R.id.stop:
			// If there is a player service...
			if (audioService != null) {
				// ...tell it to stop playing
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;
		// Saving the list state first lets updateList restore the scroll position after the
		// expansion.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			break;
		case R.id.shuffle_mode_on:
			// Returns false even though it handled the item, so ActionBarHelper and the superclass
			// still see it.
			setPlayOrder(PlayOrder.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Without a playlist the repeat item is not handled here and passes to the helpers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Scrolls to the current track only when the service is active and playing this list;
			// otherwise a toast says there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}

		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/**
	 * Called when a user clicks one of the player control buttons.
	 * @param view The button that the user clicked.
	 */
	@Override
	public void onClick(View view) { 
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets the local playlist and starts at its current index, or at 0
					// when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", 
							playlist == null ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					// Go!
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				// If there is a player service...
				if (audioService != null) {
					// ...tell it to stop playing
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, it moves to the previous track itself;
				// otherwise only the local current index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					// Next is the same as previous, with a manual advance of the local playlist.
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles the play order: SEQUENTIAL becomes SHUFFLE, and any other order becomes
				// SEQUENTIAL.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					// Switch to SHUFFLE mode
					setPlayOrder(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					// Switch to SEQUENTIAL mode
					setPlayOrder(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				// Cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast at each step.
				switch (repeat) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off)
					);
					break;
				default:
					break;
				}
			}
		}
	}

	//*********************************************************************
	//*                           ActionBar                             *
	//*********************************************************************
	
	/**
	 * Checks the current play order and repeat mode in the submenus.
	 * @param menu the Menu being prepared.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Get the current play order
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			PlayOrder order = getPlayOrder();
    			// For example, when SHUFFLE is stored the shuffle_mode_on item is checked; only
    			// the matching item is touched.
    			int id = order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
    				R.id.shuffle_mode_on;
    			item = subMenu.findItem(id);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
        }

        // Get the current repeat mode
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			RepeatMode mode = getRepeatMode();
    			int id;
    			// Maps the stored repeat mode to its submenu item; an unknown mode checks the OFF
    			// item.
    			switch (mode) {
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

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Creates the options menu.
	 * @param menu the Menu being created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
    
        // Share intent provider
        if (shareProviderEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
	        	// The share item's action provider must be a ShareActionProvider for this cast.
	        	ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (shareProvider != null) {
	        		String shareHistory = "share_history.xml";
					// Share choices are remembered in a history file under this name.
					shareProvider.setShareHistoryFileName(shareHistory);
					// The share intent is built when the menu is created; setTrackTitle builds it
					// again whenever the track title changes.
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
					// Kept so setTrackTitle can give the provider a new intent whenever the title
					// changes.
					shareActionProvider = shareProvider;
	        	}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
    	
        // The default menu is inflated after the screen's own items, so its items come after them.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed; a spinner that was requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady) {
        		showRefreshProgress();
        	}
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	/**
     * Called when an activity spawns a dialog.
     * @param dialogId the identifier for the dialog.
     * @return the Dialog the activity created.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
    	Dialog dialog = null;
        switch(dialogId) {
        case DIALOG_ABOUT_ID:
        	dialog = AboutDialogFactory.createAboutDialog(this);
        	break;
        case DIALOG_TRACK_INFO_ID:
        	{
            	// Inflate the layout from the XML layout file
            	LayoutInflater inflater = LayoutInflater.from(this);
            	// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
            	// dialog's views.
            	trackInfoView = inflater.inflate(
        			R.layout.audio_track_info, null);
	        	
        		// Use Builder to create the Dialog
        		dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogDismissListener3(this))
        		.setOnCancelListener(new ResetLoadingOnCancel(this))
                .create();
        	}
        	break;
        case DIALOG_GETTING_TRACK_INFO_ID:
        	{
			    // An indeterminate spinner, shown while onPrepareDialog fetches the info in the
			    // background.
			    ProgressDialog progress = new ProgressDialog(this);
			    dialog = progress;
		        progress.setMessage(getString(
			        R.string.getting_track_info)
			    );
		        progress.setIndeterminate(true);
			    progress.setOnCancelListener(new CancelLoadListener5(this));
        	}
        	break;
        default:
        	// Any other id, such as the about dialog's, is left to the superclass.
        	dialog = super.onCreateDialog(dialogId);
        	break;
        }
        return dialog;
    }
    
    /**
     * Set only when the track info dialog is created, and null before that.
     */
    private View trackInfoView;
    
    /**
     * Called when an activity is about to display an existing dialog.
     * @param dialogId the identifier for the dialog.
     * @param dialog the Dialog the activity showed.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
    	super.onPrepareDialog(dialogId, dialog);
    	switch(dialogId) {
    	case DIALOG_TRACK_INFO_ID:
        	// Each section is shown only when its string is non-empty; its heading, line and text
        	// are hidden together otherwise.
        	if (showingTrackInfo && trackInfoView != null) {
        		// Title
        		TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
        		if (title != null) {
	        		// An empty title shows a placeholder instead of a blank line.
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			title.setText(trackInfoTitle);
	        		} else {
	        			title.setText(getString(
	    	        		R.string.track_has_no_title
	        			));
	        		}
        		}
        		// Artist
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.VISIBLE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.VISIBLE);
        			}
        			if (artist != null) {
        				artist.setText(trackInfoArtist);
        				artist.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.GONE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.GONE);
        			}
        			if (artist != null) {
        				artist.setVisibility(View.GONE);
        			}
        		}
        		// Album
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.VISIBLE);
        			}
        			if (album != null) {
        				album.setText(trackInfoAlbum);
        				album.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.GONE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.GONE);
        			}
        			if (album != null) {
        				album.setVisibility(View.GONE);
        			}
        		}
        		// Year
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
        		TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.VISIBLE);
        			}
        			if (year != null) {
        				year.setText(trackInfoYear);
        				year.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.GONE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.GONE);
        			}
        			if (year != null) {
        				year.setVisibility(View.GONE);
        			}
        		}
        		// Shoutcast
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
        			if (shoutcast != null) {
        				shoutcast.setText(trackInfoShoutcast);
        				shoutcast.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.GONE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.GONE);
        			}
        			if (shoutcast != null) {
        				shoutcast.setVisibility(View.GONE);
        			}
        		}
        		// Description
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
        			if (description != null) {
        				description.setText(trackInfoDescription);
        				description.setVisibility(View.VISIBLE);
        				// Scroll down to the saved position
        				ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        				if (sv != null) {
        					// Posted to the view's queue, so it runs after this method returns and
        					// the description text has been set.
        					sv.post(new ScrollRunnable11(this, sv));
        				}
        			}
        		} else {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.GONE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.GONE);
        			}
        			if (description != null) {
        				description.setVisibility(View.GONE);
        			}
        		}
        	}
    		break;
    	case DIALOG_GETTING_TRACK_INFO_ID:
    		AudioItem item = pendingItem;
    		if (item != null) {
    			// For a live stream the page is fetched only when its URI differs from the last
    			// bad one; otherwise empty metadata is posted right away.
    			if (item.getType().isLiveStream()) {
					// Only download the page again if it was not the last bad one
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackLoadCallback callback = new TrackLoadCallback(this, item);
					    MetadataFetchTask downloadTask = new MetadataFetchTask(callback);
					    infoTask = downloadTask;
					    downloadTask.execute(item.getUri());
					} else {
						// With empty metadata, setTrackInfo uses only the item's own title and
						// description.
						postTrackInfo(item, TrackMetadata.empty());
					}
    			} else {
			        pendingItem = item;
			        TrackInfoCallback8 callback = new TrackInfoCallback8(this, item);
				    // Asset tracks are read through a file descriptor; any other track that is not
				    // a live stream goes to StreamInfoTask by URI.
				    if (item.isAsset()) {
				        MetadataTask metadataTask = new MetadataTask(callback);
					    infoTask = metadataTask;
					    try {
					    	String filename = item.getUri();
			        		String folder = playlist != null ? playlist.getFolder() : null;
			        		// For example, folder music and URI a.mp3 give music/a.mp3.
			        		if (folder != null && ! "".equals(folder)) {
			        			// File is in a directory under ASSETS
			        			filename = folder + '/' + filename;
			        		}
				        	AssetFileDescriptor afd = getAssets().openFd(filename);
					        metadataTask.execute(afd);
					    } catch (IOException e) {
					    	// If the asset cannot be opened, the state is cleared and
					    	// TrackInfoRunnable4 is posted instead of a result.
					    	e.printStackTrace();
						    infoTask = null;
						    pendingItem = null;
						    if (handler != null) {
						        handler.post(new TrackInfoRunnable4(this, item));
						    }
				        }
				    } else {
					    StreamInfoTask streamTask = new StreamInfoTask(callback);
	                    infoTask = streamTask;
					    streamTask.execute(item.getUri());
				    }
    			}
    		} else {
    			// With no pending item, the error runnable is posted.
    			if (handler != null) {
    				handler.post(new ToastErrorRunnable(this));
    			}
    		}
    		break;
    	}
    }

	/**
	 * Called when a context menu for the view is about to be shown.
	 * @param menu the context menu that is being built.
	 * @param v the view for which the context menu is being built.
	 * @param menuInfo Extra information about the item for which the context menu
	 * is being displayed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// menuInfo is an AdapterContextMenuInfo because the context menu was registered on the
		// ListView.
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// Only valid playlist indexes get a menu; for any other row no items are added.
		int pos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The row position, not the playlist index, is the item id; onContextItemSelected
				// adds listOffset back.
				menu.add(
					TRACK_INFO_GROUP_ID,
					info.position,
					0,
					R.string.audio_context_menu_track_info
				);
			} else {
				// A null item still gets the ringtone and share entries under a generic header.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices with a phone radio.
			if (ringtoneEnabled && isCellularDevice()) {
				menu.add(
					SET_RINGTONE_GROUP_ID,
					info.position,
					0,
					R.string.audio_context_menu_ringtone
				);
			}
			if (notificationEnabled) {
				menu.add(
					SET_NOTIFICATION_SOUND_GROUP_ID,
					info.position,
					0,
					R.string.audio_context_menu_notification_sound
				);
			}
			if (alarmEnabled) {
				menu.add(
					SET_ALARM_GROUP_ID,
					info.position,
					0,
					R.string.audio_context_menu_alarm_sound
				);
			}
			if (shareEnabled) {
				menu.add(
					SHARE_GROUP_ID,
					info.position,
					0,
					R.string.audio_context_menu_share
				);
			}
		}
	}
    
    /**
     * Clears the task and pending item before posting, so a new request can start at once; the
     * result reaches the UI through LoadTrackRunnable3 on the handler.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
    	infoTask = null;
    	pendingItem = null;
        if (handler != null) {
            handler.post(new LoadTrackRunnable3(this, item, metadata));
        }
    }

    /**
     * Fills the track info strings from an item and its stream metadata.
     * @param item the AudioItem to describe.
     * @param metadata the stream metadata, if any.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
    	// empty() is compared by identity, so only that exact value counts as having no stream
    	// data.
    	if (metadata != null && metadata != TrackMetadata.empty()) {
    		// For example, title Radio and song Hit give Radio, two line breaks and then Hit.
    		String newline = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// A non-zero status counts as online, and each of the following lines holds a listener
    		// count or the bitrate.
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(newline)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()),
    						Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners()))).append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners()))).append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are set to empty, so onPrepareDialog hides those sections.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
     * @param uri the location of a track.
     * @return true if the track has been downloaded to the cache.
     */
    boolean isCached(String uri) {
    	// True only when a cache service is bound, the URI is non-empty and a file exists at its
    	// cache path.
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * Hands a playlist to the AudioService, keeping the current track
     * if the service was already playing the same tracks.
     * @param newPlaylist the playlist to hand over.
     */
    void setServicePlaylist(Playlist newPlaylist) {
    	// Does nothing without a service or a playlist.
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.prepareComparison();
    			// This compares with the playlist field; PlaylistManagerReceiver sets that field
    			// to newPlaylist before calling, so an equal service list is handed over
    			// unchanged.
    			if (!servicePlaylist.equalsPlaylist(playlist)) {
    				// When the service holds a list of other tracks, newPlaylist is not handed
    				// over at all.
    				if (!servicePlaylist.isSameList(newPlaylist)) {
    					return;
    				}
    				// The service's index is kept while the item at that index is still the one
    				// playing. Otherwise the playing item is searched for in newPlaylist, first as
    				// an item and then by URI; if it is not found the index stays -1 and is not
    				// applied.
    				int index = servicePlaylist.getCurrentIndex();
    				if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
    						audioService.getCurrentItem())) {
    					// Try to recover the current track from the service
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						index = newPlaylist.indexOf(item);
    						if (index == -1) {
    							// Try to match by the location alone
    							index = newPlaylist.indexOfUri(item.getUri());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// Copies the player state so the new rows show what the service is doing.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		// The playlist is handed over and refreshed even when the service had no playlist
    		// before.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

	//*********************************************************************
	//*                            Broadcasts                           *
	//*********************************************************************
	
	private Audio140755$AudioServiceReceiver audioReceiver;
	private Audio140755$SetRingtoneReceiver ringtoneReceiver;
	private Audio140755$PlaylistManagerReceiver playlistReceiver;

	//*********************************************************************
	//*                        Get/set properties                         *
	//*********************************************************************

	/**
	 * @return the repeat mode, read from the preferences if possible.
	 */
	final RepeatMode getRepeatMode() {
		// Load it from the preferences if possible
		RepeatMode result = null;
		// The fallbacks below are reached only when getSharedPreferences returns null.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString("REPEAT_MODE", 
		    		RepeatMode.OFF.name());
		    // Enum.valueOf throws if the stored name is not a RepeatMode constant.
		    result = RepeatMode.valueOf(name);
		}
		// If the preference failed, fall back on the playlist
		if (result == null) {
		    if (playlist != null) {
		        result = playlist.getRepeatMode();
		    } else if (audioService != null) {
		        result = audioService.getRepeatMode();
		    } else {
		    	result = RepeatMode.OFF;
		    }
		}
		return result;
	}

	final PlayOrder getPlayOrder() {
		// Load it from the preferences if possible
		PlayOrder result = null;
		// Works the same way as getRepeatMode, with SEQUENTIAL as the default.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString("PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(name);
		}
		// If the preference failed, fall back on the playlist
		if (result == null) {
		    if (playlist != null) {
		        result = playlist.getPlayOrder();
		    } else if (audioService != null) {
		        result = audioService.getPlayOrder();
		    } else {
		    	result = PlayOrder.SEQUENTIAL;
		    }
		}
		return result;
	}

	private void setPlayOrder(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// Shuffles the local list whenever SHUFFLE is chosen, even if it was already
				// shuffled.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service list is shuffled only when it is not already in the same order as the
			// local list, so a list shared with the screen is not shuffled a second time.
			if (order == PlayOrder.SHUFFLE
					&& (playlist == null || !servicePlaylist.isSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		
		// Save the play order in the preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", order.name());
				// commit writes at once, so getPlayOrder reads the new value straight away.
				edit.commit();
			}
		}
        // Menu selections pass null, so only the indicator taps show a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
	}

	private void updateShuffleIndicator(PlayOrder order) {
		// Any order other than SHUFFLE shows the off icon.
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Updates the service and the local playlist, then the indicator and the preference that
	 * getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		// Save the repeat mode in the preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
        if (message != null && message.length() > 0) {
            // Alert the user
            showToast(message);
        }
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Both indicators are set from the stored preferences, not from the playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Shows either the play or the pause button.
	 * @param playing true if the service is playing.
	 */
	void updateControls(boolean playing) {
		// For example, a playing service on another playlist still shows the play button here.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * @return true if the AudioService is using this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False whenever no service is bound or there is no playlist.
		boolean result = audioService != null 
				&& playlist != null
				&& playlist.isSameList(audioService.getPlaylist());
		return result;
	}
	
	//*********************************************************************
	//*                            Utilities                              *
	//*********************************************************************
	
	boolean isNewHtml(String html) {
		// A null URI never counts as new.
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Plays a track of the playlist.
	 * @param pos the index of the track.
	 */
	void playTrack(int pos) {
		// Save track index
		if (playlist != null) {
			// The index is set first, so the service starts at this track of the handed-over
			// playlist.
			playlist.setCurrentIndex(pos);
		}
		if ((AudioItem)getListAdapter().getItem(pos) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-resume is turned off before the play intent is sent, as in the pause, stop and
			// rewind actions.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), 
					null, this, audioService.getClass());
			// TRACK_INDEX tells the service which track to start.
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", pos);
			// Go!
			startService(intent);
			// Clearing the title view makes the next refreshSeekBar reload the title from the
			// service.
			trackTitleView = null;
			// If not connected yet, the same intent is used to bind; the seek bar is refreshed
			// only when already connected.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, this.playerConnection,
				        BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	private void showToast(String text) {
    	if (text != null && text.length() > 0) {
	        // One Toast is created and reused, so each new message replaces the one on screen.
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
	            toast.setText(text);
	            toast.show();
	        }
    	}
	}

	/**
	 * Returns a one-line description of an AudioItem.
	 * @param item The AudioItem to describe.
	 * @return a one-line description of an AudioItem.
	 */
	private String describeItem(AudioItem item) {
        // For example, title "T", album "A" and year "1999" give "T (A, 1999)". Without a title
        // only the URI is used. A non-empty result is wrapped in listening_to.
        String str = "";
        if (item != null) {
            str = item.getTitle(); // title
            if (str != null && str.length() > 0) { 
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    str += " (";
                    if (haveAlbum) {
                    	str += album;
                    	if (haveArtist) {
                    		str += ", ";
                    		str += artist;
                    	}
                    	if (haveYear) {
                    		str += ", ";
                    		str += year;
                    	}
                    } else if (haveArtist) {
                    	str += artist;
                    	if (haveYear) {
                    		str += ", ";
                    		str += year;
                    	}
                    } else if (haveYear) {
                    	str += year;
                    }
                    str += ")";
                }
                // When the item shows its URI, it is appended after a space.
                if (item.showsUri()) {
                	if (str.length() > 0) {
                		str += " ";
                	}
                	str += item.getUri();
                }
            } else {
            	// Without a title only the URI is used; a null or empty URI gives an empty result.
            	str = item.getUri();
            	if (str == null || str.length() <= 0) {
            		str = "";
            	} else {
            		str = item.getUri();
            	}
            }
        }
        return (str.length() == 0) ? "" : getString(R.string.listening_to, str);
	}
	
	private void setRingtone(int pos, int type) {
		String state = Environment.getExternalStorageState();
		// Needs mounted external storage; otherwise a toast names the sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(pos)
					? playlist.getItem(pos)
					: null;
				if (audioItem != null) {
					// Live streams cannot be set as a sound.
					if (audioItem.getType().isLiveStream()) {
						 Toast.makeText(this, getString(
								    R.string.unable_to_set_live_stream,
								            typeName(type)
							    ), Toast.LENGTH_LONG
						    ).show();
					} else if (!isCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						 Toast.makeText(this, 
							    R.string.unable_to_set_ringtone_on_wifi, 
							    Toast.LENGTH_LONG
						    ).show();
					} else {
				        // SetRingtoneService gets the item, its folder and the type; its result
				        // comes back as a broadcast to SetRingtoneReceiver.
				        Intent intent = new Intent(this, SetRingtoneService.class);
				        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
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
			 Toast.makeText(this, 
				    getString(
				            R.string.unable_to_set_no_external_storage,
				            typeName(type)
				        ),
				    Toast.LENGTH_LONG
			    ).show();
		}
	}
	
	private String typeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types have names; setRingtone's callers pass only
			// those.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/*************************************************************
	 *                          Refresh                          *
	 *************************************************************/

	private RefreshTask refreshTask;

    /**
     * Asks the playlist manager to load the saved playlist.
     * @param maxAgeMillis the maximum age of the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.LOAD", null,
    			this, Audio140755_PlaylistManager.class);
    	// The same file name is used by expandPlaylist and requestSave. The result arrives as
    	// PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
    	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140755_playlist.json");
    	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }

	final void expandPlaylist() {
		// Expand the playlist asynchronously
		final Intent startServiceIntent = new Intent(
			"com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio140755_PlaylistManager.class
		);
		// The playlist is built without tracks; the manager fills it from the four resource array
		// ids added to the intent.
		Playlist newPlaylist = new PlaylistBuilder(this)
		    	.setPath("Audio140755/playlist_601919_608504_140755")
		    	.setExpandMode(ExpandMode.AUTOMATIC)
		        .setPlayOrder(getPlayOrder())
		        .setRepeatMode(getRepeatMode())
		        .setOwnerClassName(getClass().getName())
		        .build();
	    if (newPlaylist != null) {
	    	// The manager reads this current playlist, so it must be set before the service is
	    	// started.
	    	Audio140755_PlaylistManager.setCurrentPlaylist(newPlaylist);
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio140755_track_files);
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio140755_track_titles);
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio140755_track_descriptions);
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio140755_track_types);
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", 
					"Audio140755_playlist.json");
			// The expanded playlist is saved after expanding, which is why onStop does not request
			// a save during expansion.
			startServiceIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startServiceIntent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
	    } else {
	    	Toast.makeText(
    			this, 
    			R.string.unable_to_expand_playlist, 
    			Toast.LENGTH_LONG
	    	).show();
	    	// Show the old list
	    	updateList(getListView());
	    }
	}

	/**
	 * Removes the refresh progress spinner from the action bar.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also cancels a spinner that is waiting for the menu.
		startProgressWhenReady = false;
	}

	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// With the menu ready, the spinner is shown now; otherwise onCreateOptionsMenu shows
			// it when it creates the menu.
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
    
    /**
     * Updates the seek bar, using parameters from the AudioService
     * if it is currently running.
     */
	final void refreshSeekBar() {
        // The seek bar is looked up on each call because onStop clears the reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
	    if (seekBar != null) {
	    	if (audioService != null 
	    			&& isPlayingPlaylist()) {
	    		seekBar.setEnabled(true);
	    		if (audioService.hasTrack()) {
	    			// Initialize the seek bar
	    			seekBar.setMax(audioService.getDuration());
	    			if (trackTitleView == null) {
	    				setTrackTitle(audioService.getNowPlayingText());
	    			}
		    		int position = audioService.getPosition();
		    		// A position of -1 counts as 0:00, and the same applies to the duration below.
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
		    		// Update the seek bar periodically
		    		if (audioService.isPlaying()) {
        				// The periodic update is started only while the service is playing, one
        				// second from now.
        				seekBar.postDelayed(progressRunnable, 1000L);
		    		}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
	    		// Set the seek bar change listener
		        seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
		        updateControls(audioService.isPlaying());
	    	} else {
        		// Seekbar not in use
	    		seekBar.setEnabled(false);
	    	}
	    }
    }

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is reset even if no seek bar exists.
		setCurrentTime("0:00");
	}

	/**
	 * Stops the current time display from blinking and shows it.
	 */
	void stopTimeBlinking() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
		if (currentTimeView != null) {
			// Makes the time visible again, so stopping never leaves it hidden halfway through a
			// blink.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the current time display blink.
	 */
	void startTimeBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
    /**
     * Changes the "current time" TextView to display the given string.
     * @param value the String to display on the screen.
     */
    final void setCurrentTime(String value) {
    	// The view is looked up only once; setTotalTime below works the same way.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(value);
    	}
    }
    
    /**
     * Changes the "total time" TextView to display the given string.
     * @param value the String to display on the screen.
     */
    private void setTotalTime(String value) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(value);
    	}
    }

    final void setTrackTitle(String value) {
    	// statusText keeps the text even when no title view exists, so it can be saved and
    	// restored.
    	statusText = value;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(value);
    	}
    	if (shareActionProvider != null) {
    		// The share intent is rebuilt, because its text depends on the title now playing.
    		shareActionProvider.setShareIntent(createShareIntent());
    	}
    }

    /**
     * Shows the playlist in the list and restores the scroll position.
     * @param listView The ListView to update.
     */
    void updateList(ListView listView) {

    	// Initialize ListView with new contents
        if (listView != null) {
        	// The first call creates the adapter; later calls give the new playlist to the
        	// existing one.
        	if (getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(
		            	this, playlist,
		            	R.layout.audio_list_row_audio140755
		            ));
        	} else {
        		// Update the existing adapter
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            	if (adapter != null) {
                	adapter.setPlaylist(playlist);
                }
        	}
        	
    		// Restore previous scroll position
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
	    		// Restores the row and pixel offset saved by saveListState, or the top of the list
	    		// when none is stored.
	    		int selection = prefs.getInt("listIndex", 0);
	    		int topOffset = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(selection, topOffset);
        	}
        	
        	// Start the first track if the service is not playing this playlist
        	if (restoreSelection && playlist != null && audioService != null) {
        		boolean samePlaylist = playlist.isSameList(audioService.getPlaylist());
        		// && binds tighter than ||, so playback starts when the service is idle, or when
        		// it is paused on a different list.
        		if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
        			playTrack(0);
        		}
        		restoreSelection = false;
        	}
        }
    }

    private Intent createShareIntent() {
    	String subject = "";
    	// The subject comes from the service's now-playing text, leaving out the no-track
    	// placeholder, and the item's URI is added when the item shows it.
    	if (audioService != null && audioService.hasTrack()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null
    				&& title.length() > 0
    				&& !title.equals(getString(R.string.no_track))
    		    ) {
    			subject = getString(
    				R.string.listening_to,
    				title
    			);
    		}
    		AudioItem item = audioService.getCurrentItem();
	    	if (item != null && item.showsUri()) {
	            if (subject.length() > 0) {
	                subject += " ";
	            }
	            subject += item.getUri();
	        }
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
            subject = describeItem(playlist.getCurrentItem());
    	}
    	// The screen title is the last fallback, so the text is never empty.
    	if (subject.length() == 0) {
    		subject = getString(
    			R.string.listening_to,
    			ActionBarHelper.getTitle(this, themeId)
    		);
    	}
		// Send text intent
		Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
		intent.putExtra(
			Intent.EXTRA_TEXT,
			subject
		);
		return intent;
    }
    
    private boolean isCellularDevice() {
    	TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	// When the TelephonyManager is missing, the device counts as a phone.
    	return mgr == null ? true : mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void requestSave() {
    	Intent saveIntent = new Intent("com.CYNEREN.SABAH.Audio140755.PlaylistManager.action.SAVE",
    			null, this, Audio140755_PlaylistManager.class);
    	saveIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140755_playlist.json");
        // The playlist is set as current before the service is started, because the manager saves
        // the current playlist.
        Audio140755_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void saveListState() {

    	// Save the first visible ListView item
    	ListView view = getListView();
    	// For example, if row 5 is first and scrolled 12 pixels up, listIndex is 5 and listTop is
    	// -12.
    	int lastListIndex = view.getFirstVisiblePosition();
    	int lastListTop = 0;
    	View v = getListView().getChildAt(0);
    	if (v != null) {
    		lastListTop = v.getTop();
    	}
    	
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
    			edit.putInt("listIndex", lastListIndex);
    			edit.putInt("listTop", lastListTop);
    			if (playlist != null) {
    				// The player state name and current index are stored too, but only with a
    				// playlist.
    				edit.putString("playerState", playlist.getPlayerState().name());
    				edit.putInt("currentTrack", playlist.getCurrentIndex());
    			}
				edit.commit();
    		}
    	}
    }
}
