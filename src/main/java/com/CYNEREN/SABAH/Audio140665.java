/*
 * Shows a list of audio tracks with play, pause, previous and next buttons, a seek bar, time
 * labels and shuffle and repeat indicators, and drives playback through a bound AudioService.
 * onCreate either builds the playlist directly from resource arrays or asks
 * Audio140665_PlaylistManager to load or expand it. Those results arrive later through the
 * registered receivers, which write back into this activity's package-visible fields. onStart
 * binds the service and registers the receivers, and onStop undoes both. Shuffle and repeat modes
 * live in shared preferences and are reread on every query. The track info dialog is filled by
 * background metadata tasks.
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

public class Audio140665 extends SherlockListActivity
	implements View.OnClickListener
{
	PlaylistLoader playlistLoader;
	private Audio140665$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio140665$AudioServiceReceiver audioServiceReceiver;
	private Audio140665$SetRingtoneReceiver setRingtoneReceiver;
	private InfoTask metadataTask;
	private View trackInfoView;
	/**
	 * True when the track resources need expanding by the playlist manager. It is restored from
	 * saved state and decides what onRestart and onStop do with the manager.
	 */
	private boolean playlistIsExpandable;
	private boolean retainingInstance;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows it once the item is there.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu; it is kept across recreation.
	 */
	private boolean needRefreshAction;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
	 * in onResume.
	 */
	private Parcelable savedListState;
	/**
	 * This field is private and never assigned, so it stays 0 and list positions equal playlist
	 * indexes.
	 */
	private int listOffset;

	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private static HomeUpHelper sUiHelper = new HomeUpHelper();
	private static boolean sEnabledFlag = true;

	boolean showingTrackInfo;
	InfoTask infoLoadTask;
	/**
	 * The live-stream uri compared in isNewLastBad7Html; a stream whose uri equals it gets empty
	 * metadata instead of an online fetch. It is saved and restored across recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * The item whose info is being loaded for dialog 3. A non-null value in saved state marks a
	 * pending load after recreation.
	 */
	AudioItem gettingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog shows.
	 */
	int trackInfoScrollY;

	Playlist playlist;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing; the
	 * receivers compare it with the no_track string.
	 */
	String statusText;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	/**
	 * When set, the next updateListAdapter that has a service and a playlist may start the first
	 * track, then clears the flag.
	 */
	boolean needsPlaybackSync;
	boolean pendingUpdate;
	private StreamType streamMode = StreamType.STREAM;
	private Toast toast = null;
	boolean serviceConnected = false;
	/**
	 * bindRequested blocks a second bindService before the connection callback sets
	 * serviceConnected; onStop unbinds when either flag is set.
	 */
	private boolean bindRequested = false;

	/**
	 * These flags start true and no code in this class changes them, so every context menu action
	 * they guard is offered.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareActionEnabled = true;
	private ShareActionProvider shareActionProvider;
	
	boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted by
	 * metadata callbacks run on that thread.
	 */
	private final Handler mainHandler = new Handler();

	private int lastRotation = -1;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection23(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection23(this);

	/**
	 * Started by blinkTime while paused and stopped by showTimeSteady, which also forces the time
	 * label visible.
	 */
	ProgressTicker positionTicker = new ProgressTicker(new BlinkRunnable22(this));
	/**
	 * refreshSeekBar posts this one second after a refresh, but only while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable22(this);

	static String formatTime(int position)
	{
		return TimeFormat.format(position);
	}

	static void applyPlaylistToList(Audio140665 activity, ListView lv)
	{
		activity.updateListAdapter(lv);
	}

	/**
	 * Fills the track info fields from the item and, for live streams,
	 * from the fetched stream metadata.
	 */
	static void fillTrackInfo(Audio140665 activity, AudioItem item, TrackMetadata metadata)
	{
		// A null metadata object, or the TrackMetadata.empty() object, leaves only the item's own
		// title and an empty stream-status block.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title goes under the item title after a blank line; for example,
			// item "Radio" and song "Song" give "Radio", an empty line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			// The status reads online for any non-zero value. The remaining lines are the listener
			// counts and the bitrate, formatted by the string resources and separated by the
			// platform line separator.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so dialog 2 hides those rows; the description
		// comes from the item.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean debugPlayback()
	{
		return true;
	}

	static boolean isCached(Audio140665 activity, String uri)
	{
		// True only when a cache service is bound, the uri is non-empty and the cache path for it
		// exists on disk.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getCachePath(uri)).exists();
	}

	static void postTrackInfoFor(Audio140665 activity, AudioItem item, TrackMetadata metadata)
	{
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current
	 * track and player state if it is playing the same list.
	 */
	static void syncServicePlaylist(Audio140665 activity, Playlist our_playlist)
	{
		if (activity.audioService != null && our_playlist != null) {
			Playlist service_playlist = activity.audioService.getPlaylist();
			if (service_playlist != null) {
				Playlist.prepareComparison();
				if (service_playlist != activity.playlist) {
					// A different list leaves the service untouched, because the method returns
					// before setPlaylist; playback of the other list goes on.
					if (!service_playlist.isSameList(our_playlist)) {
						return;
					}
					// Update current track position
					// by looking at the item that is
					// playing in player's playlist.
					int n = service_playlist.getCurrentIndex();
					// The service list's index is trusted only if its item is the one the service
					// is playing. Otherwise the playing item is searched in our list, first by
					// item and then by uri, so an item re-created with the same uri is still
					// found.
					if (n == -1 || !AudioItem.isSame(service_playlist.getItem(n),
							activity.audioService.getCurrentItem())) {
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null) {
							n = our_playlist.indexOf(audioItem);
							if (n == -1) {
								n = our_playlist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							n = -1;
						}
					}
					// An index of -1, or one out of range, leaves our current index as it was.
					if (our_playlist.isValidIndex(n)) {
						our_playlist.setCurrentIndex(n);
					}
				}
				// The player state is copied whenever the service had a playlist, including when
				// it held our own object.
				our_playlist.setPlayerState(activity.audioService.getState());
			}
			// This is also reached when the service had no playlist at all, so an idle service
			// always receives ours.
			activity.audioService.setPlaylist(our_playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlaying(Audio140665 activity, boolean showPause)
	{
		activity.updatePlayPauseButtons(showPause);
	}

	static boolean debugPosition()
	{
		return false;
	}

	static boolean isNewBadHtml(Audio140665 activity, String uri)
	{
		return activity.isNewLastBad7Html(uri);
	}

	static boolean debugNowPlaying()
	{
		return true;
	}

	static int resetTrackInfoScroll(Audio140665 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean debugCache()
	{
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio140665 activity)
	{
		activity.gettingTrackInfoItem = null;
		return null;
	}

	static InfoTask clearInfoTask(Audio140665 activity)
	{
		activity.infoLoadTask = null;
		return null;
	}

	static void showTimeSteady(Audio140665 activity)
	{
		// Called for every handled player state except Paused, which calls blinkTime instead.
		if (activity.positionTicker != null) {
			activity.positionTicker.stop();
		}
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio140665 activity)
	{
		// The seek bar is looked up again if onStop cleared the field; the label is reset even
		// when no seek bar is found.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	static void blinkTime(Audio140665 activity)
	{
		if (activity.positionTicker != null) {
			activity.positionTicker.start();
		}
	}

	static void updateIndicators(Audio140665 activity)
	{
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio140665 activity)
	{
		activity.playTrackAt(0);
	}

	static boolean clearPlaybackSync(Audio140665 activity)
	{
		activity.needsPlaybackSync = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio140665 activity)
	{
		activity.playlistLoader = null;
		return null;
	}

	final void refreshSeekBar()
	{
		// The seek bar is found again on every call, because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Only the list that the service is playing gets an enabled, live seek bar; any other
			// list, or no service, gets a disabled one.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Max is the raw getDuration value, so positions from getPosition and from
					// POSITION_CHANGED share its unit.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// -1 from getPosition means no position, and the bar and label fall back to 0
					// and 0:00; a duration of -1 likewise shows 0:00 as the total.
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormat.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormat.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// The update Runnable is posted only while playing, so a paused track's
						// bar stays still.
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh, replacing the previous one.
				SeekBar.OnSeekBarChangeListener seeker = new ProgressSeekListener22(this);
				seekBar.setOnSeekBarChangeListener(seeker);
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void updatePlayPauseButtons(boolean showPause)
	{
		// Pause is shown only when it is asked for and the service plays this list. For example,
		// showPause true while the service plays another list still shows the play button. The
		// buttons are looked up lazily, and a missing one is skipped.
		showPause = (showPause && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub; setInflatedId(NO_ID) keeps the inflated
		// root's own id from the layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null)
			{
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// ColorParser.parse may throw IllegalArgumentException, and in that case the
					// layout's color stays.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Leave color as is
					}
				}
			}
			else {
				// If inflation returned no view, the stub is hidden.
				stub.setVisibility(View.GONE);
			}
		}
		
		// Play and pause are cached in fields for updatePlayPauseButtons. Prev, next and the
		// indicator boxes only need this activity as their click listener, and onClick tells them
		// apart by id.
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

		// themeId is -1 on a fresh instance, so the theme is read only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = sUiHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);

			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140665_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean activityStarted = false;
		// Restores the track-info state. An info dialog that was showing, or an item still
		// loading, sets activityStarted, which later lowers maxAge to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String lastBadMessage = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			activityStarted = showingTrackInfo;
			if (gettingTrackInfoItem != null) {
				activityStarted = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle also records statusText and rebuilds the share intent.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaybackSync = false;
		// If the manager is already loading or expanding, no new request is made, and its
		// broadcast will deliver the playlist.
		if (!Audio140665_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140665_track_types,
					R.array.Audio140665_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				boolean skipSavedPlaylist = false;
				// maxAge is one day in milliseconds (24*60*60*1000 = 86,400,000), or 0 when track
				// info was showing or loading before recreation.
				if (showingTrackInfo || activityStarted) {
					skipSavedPlaylist = true;
				}
				long maxAge = 24 * 60 * 60 * 1000;
				if (skipSavedPlaylist) {
					maxAge = 0;
				}
				requestPlaylistLoad(maxAge);
			}
			else {
				// A playlist that needs no expansion is built synchronously from the resource
				// arrays, with modes from preferences, and shown at once.
				playlist = new PlaylistBuilder(this)
						.setPath("Audio140665/playlist_601919_608504_140665")
						.setTracks(this, R.array.Audio140665_track_files, R.array.Audio140665_track_titles,
								R.array.Audio140665_track_descriptions, R.array.Audio140665_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// On a fresh start during a running load, the flags are recomputed; after recreation
			// the restored values are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140665_track_types,
						R.array.Audio140665_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// The spinner is shown only while expanding, not while loading; showProgressAction
			// defers it until the menu exists.
			if (Audio140665_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
						(LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an initial intent here, and setTrackTitle replaces it whenever
		// the title changes.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
					shareActionProvider = actionProvider;
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Without a refresh action the item is removed and refreshMenuItem is nulled, so
		// showProgressAction only records a pending request.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now.
			if (startProgressWhenReady) {
				showProgressAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int shuffleModeId = R.id.shuffle_mode_on;
				// The menu checks the items that match the preference modes each time it opens;
				// any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off item.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					shuffleModeId = R.id.shuffle_mode_off;
				}
				MenuItem paContextItem = subMenu.findItem(shuffleModeId);
				if (paContextItem != null) {
					paContextItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int repeatModeId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
				}
				MenuItem paContextItem = subMenu.findItem(repeatModeId);
				if (paContextItem != null) {
					paContextItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId()) {
			// Stop is sent to the service as a start command carrying its stop action, not as a
			// direct call.
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Refresh first stores the list scroll position, then rebuilds the playlist
				// through the manager.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// Shuffle items leave handled false, so ActionBarHelper and the superclass also see
			// the selection.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			// Repeat items count as handled only with a playlist; without one, setRepeatMode is
			// skipped and the item passes on.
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
					AudioService service = audioService;
				}
				// The list jumps to the current track only if the service is active on this same
				// list; otherwise a toast says there is no current track.
				if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
					getListView().setSelection(playlist.getCurrentIndex());
					return true;
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);

		// Re-set the action bar theme if we are changing between light/dark
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The stream type preference is read again on each start.
		streamMode = PodcastPreferences.getStreamType(this);
		// The service is bound at most once per start cycle. The START action and player type 0
		// travel on the bind intent.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.CYNEREN.SABAH.audio.action.START", null,
					this, AudioService.class);
			i.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it, so registrations stay paired with onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140665$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		IntentFilter filter = null;
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140665$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140665.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140665$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The seek bar is refreshed right away; while the service is still unbound, this leaves
		// the bar disabled.
		refreshSeekBar();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For expandable playlists the manager's stored status is read again: an EXPANDED list is
		// expanded again, and a SAVED one is reloaded with the one-day limit. Any other status
		// does nothing.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio140665_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000;
				requestPlaylistLoad(maxAge);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list scroll state saved earlier is applied once, then dropped so that a later resume
		// does not reapply it.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position, player state and current track are written to preferences on every
		// pause.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistIsExpandable) {
			// The playlist is saved unless the manager is already saving or expanding.
			if (!Audio140665_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// metadataTask is cancelled here, while infoLoadTask is cancelled only in onDestroy.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding when only bindRequested is set covers a bind whose connection has not arrived
		// yet.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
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
		// The view references are dropped so that lookups run again after a restart.
		trackTitleView = null;
		seekBar = null;
		// This clears the spinner and also any pending spinner request.
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioServiceToStop = audioService;
		// A running info task is cancelled and the pending item is cleared.
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		gettingTrackInfoItem = null;

		audioService = null;

		// The background drawables are released and the field is nulled.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	@Override public Object onRetainNonConfigurationInstance()
	{
		// Marks that the instance is being retained for a configuration change; onPause resets the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state is also kept in savedListState, so onResume can reapply it in this same
		// instance.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read from the live view only while it shows; otherwise the
		// key is absent and onCreate restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	private void savePlaybackPosition()
	{
		// Stores the first visible row and its pixel offset so that updateListAdapter can scroll
		// back with setSelectionFromTop. For example, row 5 scrolled 12 px up stores 5 and -12; an
		// empty list stores 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt("listIndex", index);
				prefsEdit.putInt("listTop", top);
				// The player state and current index are stored only when there is a playlist;
				// commit writes synchronously.
				if (playlist != null) {
					prefsEdit.putString("playerState", playlist.getPlayerState().name());
					prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + listOffset;
		// The tapped row is played, and negative indexes are ignored.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id) {
			// Dialog 2 shows the collected track info. Each of artist, album, year, stream status
			// and description shows its heading, line and text only when non-empty, and hides all
			// three otherwise.
			case 2:
				if (showingTrackInfo && trackInfoView != null) {
					TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (v != null) {
						// A null or empty title falls back to track_has_no_title.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							v.setText(trackInfoTitle);
						}
						else {
							v.setText(getString(R.string.track_has_no_title));
						}
					}

					View viewHeading = trackInfoView.findViewById(R.id.artist_heading);
					View viewLine = trackInfoView.findViewById(R.id.artist_line);
					TextView tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					viewHeading = trackInfoView.findViewById(R.id.album_heading);
					viewLine = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					viewHeading = trackInfoView.findViewById(R.id.year_heading);
					viewLine = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					viewHeading = trackInfoView.findViewById(R.id.description_heading);
					viewLine = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							// The scroll runs as a posted Runnable, so it happens after this pass
							// has placed the new text.
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new Audio140665ScrollToTop(this, sv));
							}
						}
					}
					else {
						if (viewHeading != null) {
							viewHeading.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Dialog 3 starts a load for gettingTrackInfoItem each time it is shown.
			case 3: {
				AudioItem item = gettingTrackInfoItem;
				if (item != null) {
					// Live streams are fetched online unless their uri equals lastBad7Html; in
					// that case empty metadata is posted at once.
					if (item.getType().isLiveStream()) {
						String uri = item.getUri();
						if (isNewLastBad7Html(uri)) {
							gettingTrackInfoItem = item;
							Audio140665OnlineMetadataCallback callback = new Audio140665OnlineMetadataCallback(this, item);
							MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
							infoLoadTask = fetchTask;
							fetchTask.execute(item.getUri());
						}
						else {
							postTrackInfo(item, TrackMetadata.empty());
						}
					}
					else {
						gettingTrackInfoItem = item;
						Audio140665FileMetadataCallback callback =
								new Audio140665FileMetadataCallback(this, item);
						// Asset items are opened from the app's assets, inside the playlist folder
						// when it has one; for example, folder "f" and uri "a.mp3" give "f/a.mp3".
						if (item.isAsset()) {
							MetadataTask assetTask = new MetadataTask(callback);
							infoLoadTask = assetTask;
							try {
								String fileName = item.getUri();
								String dirName = playlist != null ? playlist.getFolder() : null;
								if (dirName != null && !"".equals(dirName)) {
									fileName = dirName + "/" + fileName;
								}
								// openFd throws IOException, for example for a missing asset. The
								// task and item are then cleared and an error poster runs on the
								// main handler.
								assetTask.execute(getAssets().openFd(fileName));
							} catch (IOException e) {
								e.printStackTrace();
								infoLoadTask = null;
								gettingTrackInfoItem = null;
								if (mainHandler != null) {
									mainHandler.post(new Audio140665IoErrorPoster(this, item));
								}
							}
						}
						else {
							// Other items are read from their uri by StreamInfoTask.
							StreamInfoTask streamTask = new StreamInfoTask(callback);
							infoLoadTask = streamTask;
							streamTask.execute(item.getUri());
						}
					}
				}
				else {
					// Without an item, Audio140665NoItemPoster is posted instead of starting a
					// task.
					if (mainHandler != null) {
						mainHandler.post(new Audio140665NoItemPoster(this));
					}
				}
				break;
			}
		}
	}
	
	private boolean isNewLastBad7Html(String uri)
	{
		// A null uri counts as not new; any other uri is new unless it equals lastBad7Html, which
		// may itself be null.
		if (uri == null) return false;
		return !uri.equals(lastBad7Html);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Id 3 is an indeterminate progress dialog with a cancel listener, 2 is the track info
		// dialog, and 0 is the about dialog; any other id goes to the superclass.
		switch (id) {
			case 3:
				dialog = new ProgressDialog(this);
				ProgressDialog progress = (ProgressDialog) dialog;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Audio140665ProgressCancelListener(this));
				break;
			case 2:
				// trackInfoView is set only here, so onPrepareDialog and onSaveInstanceState can
				// reach its views only after dialog 2 has been created.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio140665DialogOkListener(this))
					.setOnCancelListener(new Audio140665DialogCancelListener(this))
					.create();
				break;
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	private void postTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// Clears the task and item fields, then hands the item and metadata to PlayTrackRunnable22
		// on the main handler; postTrackInfoFor routes outside callers here.
		infoLoadTask = null;
		gettingTrackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new PlayTrackRunnable22(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(final PlayOrder mode)
	{
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SHUFFLE:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	private void setShuffleMode(final PlayOrder mode, String toast)
	{
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Switching to shuffle reshuffles the activity's list.
			if (mode == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		Playlist service_playlist = null;
		if (audioService != null)
		{
			service_playlist = audioService.getPlaylist();
		}
		if (service_playlist != null) {
			// The service's list gets the same mode. In shuffle mode it is shuffled only when
			// there is no activity list or its order differs from ours.
			service_playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || !service_playlist.isSameOrder(playlist))
					service_playlist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		// The mode is stored under PLAYLIST_MODE, which getShuffleMode reads back.
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("PLAYLIST_MODE", mode.name());
				prefsEdit.commit();
			}
		}

		// Null or empty toast text shows nothing; the menu selections pass null.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(final RepeatMode mode)
	{
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
				case ALL_TRACKS:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case OFF:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	private void setRepeatMode(final RepeatMode mode, String toast)
	{
		// The service, playlist, indicator and REPEAT_MODE preference are each updated if present,
		// so getRepeatMode returns the new mode even without a playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("REPEAT_MODE", mode.name());
				prefsEdit.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	@Override public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		// The item id carries the list position, and the group id picks the action; an id of -1
		// skips straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				// Groups 14 and 15 play the track.
				case 14:
				case 15:
					playTrackAt(index);
					result = true;
					break;
				// Groups 16 and 17 pause or stop only when the row is the service's current track
				// in this same list. autoResume is turned off before the command is sent.
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					result = true;
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					result = true;
					break;
				// Group 18 rewinds. On the current track of this list it seeks to 0 and clears the
				// stored progress; on another track only the cache service's stored progress for
				// its key is reset. The rows redraw only when progress was reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean progressReset;
						if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItem(index).getKey(), 0);
							}
							progressReset = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItem(index).getKey(), 0);
							progressReset = true;
						}
						else {
							progressReset = false;
						}
						if (progressReset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound.
				case 1:
					if (ringtoneAllowed) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(index,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				// Group 4 shares the track label, or the screen title when there is no label.
				case 4:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String title = buildTrackLabel(audioItem);
								// buildTrackLabel returns "" for an item with neither title nor
								// uri, and the screen title is shared instead.
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
					break;
				// Group 6 stores the item and opens dialog 3, whose preparation starts the info
				// load.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							gettingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					result = true;
					break;
				// Groups 11 and 12 download a cacheable, non-live item, with and without autoplay.
				// Without a bound cache service, the request is sent as a DOWNLOAD intent instead.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					result = true;
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true;
					break;
				// Group 13 cancels a download, but only through a bound cache service.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					result = true;
					break;
				// Group 19 deletes the cached file, either directly or by a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					result = true;
					break;
			}
		}
		// An id of -1 or an unknown group goes to the superclass.
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu items use the list position as their id; onContextItemSelected adds listOffset
		// back.
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The info item is offered only when the row has an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				// The ringtone item appears only on a device with telephony.
				if (hasTelephony()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	Returns true if the current playlist is also the one that the
	service is playing.
	*/
	final boolean isPlayingThisPlaylist()
	{
		// Stays false whenever the service or the playlist is missing.
		boolean isPlayingThisList = false;
		if (audioService != null && playlist != null)
		{
			Playlist service_playlist = audioService.getPlaylist();
			isPlayingThisList = playlist.isSameList(service_playlist);
		}
		return isPlayingThisList;
	}

	/**
	 * Builds "title (artist, album, year)" with empty parts left out. For example, title "T",
	 * artist "A" and album "B" give "T (A, B)". Streams get their uri appended. With no title, the
	 * uri is used. A non-empty result is wrapped in listening_to; otherwise "" is returned.
	 */
	private String buildTrackLabel(AudioItem audioItem)
	{
		String title = "";
		if (audioItem != null)
			{
			String track_name = audioItem.getTitle();
			if (track_name != null && track_name.length() > 0)
			{
				String track_artist = audioItem.getArtist();
				String track_album = audioItem.getAlbum();
				String track_year = audioItem.getYear();
				boolean found_any = false;
				if (track_artist != null && track_artist.length() > 0)
				{
					found_any = true;
				}
				if (track_album != null && track_album.length() > 0)
				{
					found_any = true;
				}
				if (track_year != null && track_year.length() > 0)
				{
					found_any = true;
				}
				// Parts are joined with ", " starting from the first present one; for example,
				// only album "B" and year "Y" give "T (B, Y)".
				if (found_any)
				{
					track_name = track_name + " (";
					if (track_artist != null && track_artist.length() > 0)
					{
						track_name = track_name + track_artist;
						if (track_album != null && track_album.length() > 0)
						{
							track_name = track_name + ", " + track_album;
						}
						if (track_year != null && track_year.length() > 0)
						{
							track_name = track_name + ", " + track_year;
						}
					}
					else if (track_album != null && track_album.length() > 0)
					{
						track_name = track_name + track_album;
						if (track_year != null && track_year.length() > 0)
						{
							track_name = track_name + ", " + track_year;
						}
					}
					else if (track_year != null && track_year.length() > 0)
					{
						track_name = track_name + track_year;
					}
					track_name = track_name + ")";
				}
				// For showsUri items the uri follows after a space.
				if (audioItem.showsUri())
				{
					if (track_name.length() > 0) track_name += " ";
					track_name += audioItem.getUri();
				}
				title = track_name;
			}
			else
			{
				// Without a title, the uri is used as it is; a null or empty uri gives "".
				title = audioItem.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				}
				else {
					title = audioItem.getUri();
				}
			}
		}
		String track_label = title.length() > 0 ? getString(R.string.listening_to, title) : "";
		return track_label;
	}

	private void setRingtone(int position, int ringtoneType)
	{
		// Requires mounted external storage, a playlist and a valid index. Live streams, and
		// ringtones on devices without telephony, are refused with a toast. Otherwise
		// SetRingtoneService is started with the item, the playlist folder and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
										this,
										getString(
														R.string.unable_to_set_live_stream,
														getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasTelephony() &&
								ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(
									this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
							this,
							getString(
									R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		String name = "";
		// Throws IllegalArgumentException for any type other than the three RingtoneManager types
		// used by the context menu.
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	private void playTrackAt(int index)
	{
		if (playlist != null) {
			// The activity list's index is updated first, so the list and the TRACK_INDEX extra
			// agree.
			playlist.setCurrentIndex(index);
		}
		// A list adapter must already be set; the adapter's item at this index decides whether
		// anything is played.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			// Sync with service's playlist
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(intent);

			// trackTitleView is nulled so that the next setTrackTitle looks up the view again.
			trackTitleView = null;
			// When not connected, the same play intent is used to bind; otherwise the seek bar is
			// refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Show a toast.
	 * 
	 * This helps to show toasts without interfering with the existing one.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0) {
			// A single Toast is created lazily, and its text is replaced on each call.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override public void onClick(View v)
	{
		if (v == null) return;
		switch (v.getId()) {
			case R.id.play:
				// Play hands our list to the service and starts at the playlist's current index,
				// or at 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
							currentIndex);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.next:
				// Next and previous go to the service only when it plays this list. Otherwise the
				// activity list's index moves and the rows redraw, with nothing played.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
											Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.indicator_shuffle_box:
				// Tapping the shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a
				// toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box: {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
			break;
		}
	}

	final void setTrackTitle(String text)
	{
		// statusText is stored even without a title view, and the share intent is rebuilt whenever
		// a provider exists.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	final void setTimeCurrent(String text)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTimeTotal(String text)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final PlayOrder getShuffleMode() {
		// The preference is read on each call and defaults to SEQUENTIAL; valueOf throws for a
		// stored name that is not a PlayOrder. The fallbacks below run only if prefs is null.
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			}
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	final RepeatMode getRepeatMode() {
		// The preference is read on each call and defaults to OFF; valueOf throws for a stored
		// name that is not a RepeatMode. The fallbacks run only if prefs is null.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private void requestPlaylistLoad(long maxAge)
	{
		// Asks the manager to load Audio140665_playlist.json with maxAge in milliseconds;
		// PlaylistManagerReceiver handles the broadcasts that follow.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140665.PlaylistManager.action.LOAD",
				null, this, Audio140665_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140665_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void updateListAdapter(ListView lv)
	{
		if (lv != null) {
			final int layoutId = R.layout.audio_list_row_audio140665;
			// The adapter is created once; later calls only swap in the current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, layoutId));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scrolls back to the row and offset that savePlaybackPosition stored, or to the top
			// by default.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// With needsPlaybackSync set, track 0 starts when the service is idle, or paused on
			// another list, and then the flag clears. Without a service or a playlist, the flag
			// stays set.
			if (needsPlaybackSync && playlist != null && audioService != null) {
				boolean in_sync = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !in_sync)) {
					playTrackAt(0);
				}
				needsPlaybackSync = false;
			}
		}
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140665.PlaylistManager.action.SAVE",
				null, this, Audio140665_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140665_playlist.json");
		// The playlist reaches the manager through its static setter before the SAVE intent, which
		// only names the file.
		Audio140665_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist()
	{
		Intent intent = new Intent(
						"com.CYNEREN.SABAH.Audio140665.PlaylistManager.action.EXPAND",
						null, getApplicationContext(),
						Audio140665_PlaylistManager.class);
		// The new playlist gets no tracks here; the track resource ids travel on the intent, and
		// the manager is asked to save after expanding.
		Playlist newPlaylist = new PlaylistBuilder(this)
									.setPath("Audio140665/playlist_601919_608504_140665")
									.setExpandMode(ExpandMode.AUTOMATIC)
									.setPlayOrder(getShuffleMode())
									.setRepeatMode(getRepeatMode())
									.setOwnerClassName(getClass().getName())
									.build();
		if (newPlaylist != null) {
			// The playlist is handed to the manager statically; the intent carries the resource ids.
			Audio140665_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
							 R.array.Audio140665_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio140665_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio140665_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio140665_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140665_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING error reaches
			// PlaylistManagerReceiver.
			showProgressAction();
		}
		else {
			// If the builder returns null, a toast is shown and the existing list is applied
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
										   Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void hideProgressAction()
	{
		// This also cancels a pending spinner request.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	private void showProgressAction()
	{
		// Without the refresh item yet, the request is remembered and onCreateOptionsMenu shows
		// the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	private Intent createShareIntent() {
		String title = "";
		// Uses the service's now-playing text unless it is empty or no_track, and adds the uri for
		// showsUri items, without checking which list the service plays. Without a service track,
		// buildTrackLabel of the playlist's current item is used; an empty result falls back to
		// the screen title.
		if (audioService != null && audioService.hasTrack()) {
			String serviceTitle = audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0 &&
						!serviceTitle.equals(getString(R.string.no_track)))
			{
				title = getString(R.string.listening_to, serviceTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (title.length() > 0) title += " ";
				title += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = buildTrackLabel(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The restored list state waits for onResume to be applied.
		savedListState = savedInstanceState
				.getParcelable("listState");
	}

	private boolean hasTelephony()
	{
		final TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE means none.
		return (tm == null || tm.getPhoneType()
				!= TelephonyManager.PHONE_TYPE_NONE);
	}
}
