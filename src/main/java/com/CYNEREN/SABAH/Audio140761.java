/*
 * Shows an audio playlist as a list with playback controls and drives a bound AudioService from
 * it. The list is built at once from the Audio140761 resource arrays, or, when those make it
 * expandable, loaded from a cached JSON file or expanded by Audio140761_PlaylistManager, which
 * answers through broadcasts. onStart binds the service and registers three receivers; onStop
 * saves the list, unbinds and unregisters them. Shuffle and repeat modes live in one shared
 * preferences file, scroll position and cursor in the activity's own preferences. Row details are
 * fetched by background tasks started when a progress dialog is prepared.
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

public class Audio140761 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Managed-dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Inflated when the track-info dialog is created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Texts for the track-info dialog, filled by setTrackInfo and carried across recreation in the
     * saved bundle; an empty or null artist, album, year, stream or description hides that
     * section, while an empty title shows the no-title string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info scroll view, written to the bundle only while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Compared with a live stream's URI by isNewHtml; a stream whose URI equals this value gets
     * empty metadata instead of a new fetch. Volatile, like metadataTask, so a write on one thread
     * is seen by reads on another.
     */
    volatile String lastMetadataHtml;
    private TextView trackTitleView;
    private TextView timeTotalView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton pauseButton;
    private ImageButton playButton;
    /**
     * -1 until onCreate resolves the theme through ActionBarHelper; onStart reapplies it and the
     * share fallback uses it for the app title.
     */
    int themeId = -1;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;
    private ShareActionProvider shareActionProvider;
    /**
     * True when the resource arrays describe an expandable playlist; it selects the manager-backed
     * path over the directly built list and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    private boolean ringtoneAllowed = true;
    private ImageView backgroundImage;
    PlaylistLoader playlistTask;
    private Audio140761CacheRefreshTask loadTask;
    volatile InfoTask metadataTask;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * needRefreshAction keeps the refresh menu item; showRefreshSpinner records a spinner request
     * made before the menu existed, which onCreateOptionsMenu then shows.
     */
    private boolean needRefreshAction;
    private boolean showRefreshSpinner;
    private MenuItem refreshMenuItem;
    /**
     * When set, updateListView may start track 0 on the service; onCreate clears it and
     * updateListView clears it after one check with a service.
     */
    boolean pendingSync;
    /**
     * Row whose details are being fetched; set before the progress dialog is shown and cleared
     * when the fetch finishes or fails. It is parcelled into the saved bundle so a recreated
     * activity can start the request again.
     */
    AudioItem pendingItem;
    private Audio140761$PlaylistManagerReceiver playlistReceiver;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and
     * onCreate pushes it back into the title after recreation.
     */
    String statusText;
    /**
     * One reused Toast, so a new message replaces the one on screen instead of queueing behind it.
     */
    private Toast toast = null;
    boolean dirty = false;
    /**
     * List scroll state carried from save or restore to the next onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Null while unbound; most methods check for null before calling into the service.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound records a live binding and bindRequested a pending bindService call; together
     * they keep onStart from binding twice and tell onStop whether to unbind, while playTrackAt
     * checks only serviceBound.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private Audio140761$AudioServiceReceiver audioServiceReceiver;
    private Audio140761$SetRingtoneReceiver ringtoneReceiver;
    private static boolean allowAutoplay = true;
    boolean cacheServiceBound;
    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Started while the player is paused and stopped in the other playback states by the service
     * receiver.
     */
    ProgressTicker statusTimer;
    /**
     * Posted one second ahead by refreshSeekBar while the service is playing.
     */
    Runnable progressRunnable; // updates track progress
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    private ServiceConnection audioConnection = new Audio140761ServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio140761CacheConnection(this);
    /**
     * Added to adapter positions to get playlist indices; with its value of 0, row 3 maps to track
     * 3.
     */
    private int listOffset = 0;

    public Audio140761() {
        super();

        // Built in the constructor so the receivers and callbacks can use the ticker and runnable
        // as soon as the instance exists, before onCreate runs.
        statusTimer = new ProgressTicker(new Audio140761BlinkRunnable(this));
        progressRunnable = new Audio140761ProgressRunnable(this);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls come from a stub; setInflatedId(NO_ID) keeps the id of the music_controls
        // layout root instead of replacing it.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            final View inflated = stub.inflate();
            // If inflation yields nothing the stub is hidden, and the control lookups below then
            // find null and skip their listeners.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // set a text color that works with the default background
                final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // ColorParser may reject the string with IllegalArgumentException; the
                        // title then keeps its layout color.
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // couldn't set the color
                    }
                }
            }
        }

        // Each control is wired only if the layout provides it; the play and pause buttons are
        // cached because updatePlayPauseButtons toggles them later.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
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

        // Resolved once per instance; a themeId already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140761_background_image);
        }

        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7f333333);
        }

        // True when the saved state holds a running details request or an open details dialog; it
        // switches the cache age below to 0.
        boolean getTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String str = "got mLastBad7Html: " + lastMetadataHtml;
            // A pending item means a details fetch was running when the state was saved.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                getTrackInfo = true;
            } else if (showingTrackInfo) {
                getTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved status text is pushed back into the title view right away.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshSpinner = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // pendingSync is not carried across recreation.
        pendingSync = false;

        // The playlist is only decided here when the manager is idle; during a load or expansion
        // the list is left to the manager's broadcasts and only the spinner is restored.
        if (!Audio140761_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio140761_track_types, R.array.Audio140761_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // accept a cached playlist up to a day old unless track info is being shown
                final long maxAgeMillis = (showingTrackInfo || getTrackInfo) ? 0 : 1000 * 60 * 60 * 24;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, computed in int well below
                // Integer.MAX_VALUE and widened to long; with track info involved, 0 is passed
                // instead.
                loadPlaylistFromCache(maxAgeMillis);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays, with
                // the stored shuffle and repeat modes, and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setPath("Audio140761/playlist_601919_608504_140761")
                        .setTracks(this, R.array.Audio140761_track_files, R.array.Audio140761_track_titles,
                                R.array.Audio140761_track_descriptions,
                                R.array.Audio140761_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(this.getClass().getName())
                        .build();

                updateListView(listView);
            }
        } else {
            // After recreation the bundle already carries PlaylistIsExpandable and
            // NeedRefreshAction, so these are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140761_track_types,
                        R.array.Audio140761_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio140761_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getStreamType(this);

        // Binds once per start: bindRequested is set before bindService so a repeated onStart
        // before the connection callback does not bind again. PLAYER_TYPE is always sent as 0
        // here.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent("com.CYNEREN.SABAH.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // all three, keeping registrations one-to-one with starts.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140761$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140761$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140761.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio140761$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Looks the seek bar up again, since onStop cleared it, and resyncs it and the share
        // intent with the service.
        refreshSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the list scroll captured in onSaveInstanceState or onRestoreInstanceState once,
        // then drops it so later resumes keep the user's own scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saves scroll position and playback cursor to the activity's preferences every time the
        // screen leaves the foreground; updateListView reads them back.
        savePlaybackState();

        configChanging = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only expandable lists are saved, and not while the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio140761_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // loadTask is cancelled with interruption allowed and dropped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds after a requested or completed bind. Both flags are reset so the next onStart
        // binds again.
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so the next use looks them up again; setTrackTitle and refreshSeekBar do that
        // lookup.
        trackTitleView = null;
        seekBar = null;

        // Also resets showRefreshSpinner, so a spinner request does not carry into the next menu.
        hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService thisAudioService = audioService;
        // Cancels any running details fetch and drops the request and the service reference.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;

        // Both the image and background drawables are removed from the view before the field is
        // dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in savedListState, so onResume can reapply it even when no
        // restore call follows.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // Only a running request is written; a missing key reads back as null in onCreate.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is written only while the details dialog is open and its scroll view exists;
        // otherwise the key is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", showRefreshSpinner);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called after onStart, so the state waits in savedListState until onResume applies it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing enabled the provider is kept in shareActionProvider so refreshShareIntent
        // can replace its intent later; otherwise the share item is removed.
        if (shareMenuEnabled) {
            // Locate MenuItem with ShareProvider
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareIntentProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareIntentProvider != null) {
                    // Set history filename
                    shareIntentProvider.setShareHistoryFileName("share_history.xml");

                    // Set the default share intent
                    shareIntentProvider.setShareIntent(createShareIntent());
                    shareActionProvider = shareIntentProvider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The shared default menu follows the screen menu; refreshMenuItem is kept only when a
        // refresh action is wanted, and a spinner requested earlier is shown now.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshSpinner) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored shuffle mode; any order other than
        // SEQUENTIAL counts as on.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                final int menuItemId;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    menuItemId = R.id.shuffle_mode_off;
                } else {
                    menuItemId = R.id.shuffle_mode_on;
                }
                MenuItem item = shuffleMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatMenu = menuItem.getSubMenu();
            if (repeatMenu != null) {
                int menuItemId;
                final RepeatMode repeatMode = getRepeatMode();
                // Any repeat value other than ONE_TRACK and ALL_TRACKS checks the off entry.
                switch (repeatMode) {
                    default:
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem item = repeatMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean handled = false;
        switch (menu.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(
                            new Intent(
                                    audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so updateListView returns the list to it once
                // the expanded playlist is shown.
                savePlaybackState(); // save the cursor position
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle entries leave handled false, so after the mode changes the item still
            // goes to ActionBarHelper and then the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            // Repeat entries count as handled only with a playlist; without one nothing changes
            // and the item falls through to the helper and superclass.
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
                    final AudioService currentService = audioService;
                }
                // Jumps to the current row only when the service is active on this list, returning
                // true at once; every other case shows a toast and reports handled.
                if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, menu);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(menu);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu comes from long-pressing a list row, so the info is an adapter context menu
        // info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Example: row position 2 with listOffset 0 is playlist index 2; each added item stores
        // the raw position as its id, and onContextItemSelected adds the offset again.
        final int listIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 requests track details; groups 1 to 4 set a ringtone, notification sound
                // or alarm sound, or share, each offered only when its flag allows it.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio; hasCellularService treats a missing
            // TelephonyManager as present.
            if (ringtoneAllowed && hasCellularService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        // An item id of -1 carries no row and goes straight to the superclass.
        if (index != -1) {
            index += listOffset;
            // Dispatches on the group id. Groups 1 to 4 and 6 match the entries added in
            // onCreateContextMenu; groups 11 to 19 act on the row's cache entry or on playback.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = buildListeningText(audioItem);
                                // An item with neither title nor URI yields an empty string, so
                                // the listening_to string filled with the app title is shared
                                // instead.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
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

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Groups 11 and 12 both download a cacheable, non-live item, through the bound
                // cache service if present or else by starting it with a DOWNLOAD intent; 11 sets
                // the autoplay flag and 12 clears it.
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            final boolean downloadable = audioItem.isCacheable();
                            if (downloadable) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(audioItem.getUri(), false, true);
                                    } else {
                                        final Intent downloadIntent = new Intent(
                                                "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                                        downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            final boolean downloadable = audioItem.isCacheable();
                            if (downloadable) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(audioItem.getUri(), false, false);
                                    } else {
                                        final Intent downloadIntent = new Intent(
                                                "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                                        downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; unlike download and delete there is no
                // intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row through playTrackAt.
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                // Pause is sent only when the row is the current track of the service's list;
                // auto-resume is turned off first. Group 17 applies the same test to stop.
                case 16:
                    if (audioService != null && playlist != null) {
                        final boolean play = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (play) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(
                                    audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean stop = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (stop) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(
                                    audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Resets the row's saved position. For the playing row the service seeks
                        // to 0 and the cache progress is zeroed when the cache service is bound;
                        // for other rows only the cache progress is zeroed, which needs that
                        // service. The rows redraw only when something changed.
                        boolean updateUI = false;
                        final boolean play = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (play) {
                            // stop the current track and reset its position to zero
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItem(index).getKey(), 0);
                            }
                            updateUI = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(index).getKey(), 0);
                            updateUI = true;
                        }

                        if (updateUI) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached file, by a DELETE intent when the cache service isn't
                // bound.
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                final Intent deleteIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // Remembers the row in pendingItem and shows the progress dialog; onPrepareDialog
                // starts the fetch from there.
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the row; negative indices are skipped, and with listOffset 0 every tapped
        // position is played.
        int listIndex = position + listOffset;
        if (listIndex >= 0) {
            playTrackAt(listIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService thisAudioService = audioService;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Hands the activity's list to the service and plays its current index.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        final Intent startIntent = new Intent(
                                audioService.getPlayAction(), null, this, audioService.getClass());
                        // Example: a list whose cursor is at 4 sends TRACK_INDEX 4; without a list
                        // 0 is sent.
                        final int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        startIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
                        startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                        startService(startIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(
                                new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(
                                new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // While the service holds this list, prev and next are forwarded to it; otherwise
                // only the local cursor moves and the rows redraw, without playing anything.
                case R.id.prev:
                    if (isPlaylistPlaying()) {
                        startService(
                                new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlaylistPlaying()) {
                        startService(
                                new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.advance(AdvanceReason.MANUAL);
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new mode.
                case R.id.indicator_shuffle_box:
                    final PlayOrder playOrder = getPlaylistMode();
                    if (playOrder == PlayOrder.SEQUENTIAL) {
                        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
                case R.id.indicator_repeat_box:
                    final RepeatMode repeatMode = getRepeatMode();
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
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Managed dialogs are created once per id and cached by the activity; content that changes per
     * showing is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio140761DialogClick(this))
                        .setOnCancelListener(new Audio140761DialogCancel(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio140761TaskCancel(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Runs on every showing. Each of the five fields fills its text view or, when empty,
            // hides its heading, separator line and text together; an empty title shows the
            // no-title string instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View infoHeading = trackInfoView.findViewById(R.id.artist_heading);
                View infoLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.album_heading);
                infoLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.year_heading);
                infoLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                infoHeading = trackInfoView.findViewById(R.id.description_heading);
                infoLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.VISIBLE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs after the new description has been laid out in the
                            // scroll view.
                            scrollView.post(new Audio140761ScrollToBottom(this, scrollView));
                        }
                    }
                } else {
                    if (infoHeading != null) {
                        infoHeading.setVisibility(View.GONE);
                    }
                    if (infoLine != null) {
                        infoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starting the request here means every showing of this dialog, including one restored
            // after recreation, starts a fetch for pendingItem.
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams: a URI different from lastMetadataHtml starts a MetadataFetchTask;
                // the same URI posts empty metadata without fetching.
                if (item.getType().isLiveStream()) { // stream
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        final Audio140761TrackListener callback = new Audio140761TrackListener(this, item);
                        final MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    } else {
                        // same page as last time: post empty metadata
                        postTrackLoaded(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    final Audio140761InfoCallback callback = new Audio140761InfoCallback(this, item);
                    // Asset tracks are opened as a file descriptor. Example: folder "audio" and
                    // URI "a.mp3" give "audio/a.mp3"; with a null or empty folder the URI is used
                    // alone.
                    if (item.isAsset()) {
                        final MetadataTask task = new MetadataTask(callback);
                        metadataTask = task;
                        boolean failed = false;
                        try {
                            final String uriString = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            final String assetPath;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + uriString;
                            } else {
                                assetPath = uriString;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the request state is cleared and
                            // Audio140761TrackUpdater is posted for the item.
                            e.printStackTrace();
                            failed = true;
                            metadataTask = null;
                            pendingItem = null;
                        }

                        if (failed) {
                            if (handler != null) {
                                handler.post(new Audio140761TrackUpdater(this, item));
                            }
                        }
                    } else {
                        // Other tracks are read from their URI by StreamInfoTask.
                        final StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so Audio140761LoadFailure is
                // posted.
                if (handler != null) {
                    handler.post(new Audio140761LoadFailure(this));
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists react: an EXPANDED status starts a new expansion, a SAVED one
        // reloads the cache accepting files up to 86,400,000 ms old, and any other status leaves
        // the list as it is.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            final PlaylistStatus status = Audio140761_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // accept a cached playlist up to a day old
                final long maxAgeMillis = 1000 * 60 * 60 * 24;
                loadPlaylistFromCache(maxAgeMillis);
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as going through a configuration change; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Builds the share text. Example: title "Song", artist "A" and album "B" give "Song (A, B)".
     * If shouldShowUri() is true, a space and the URI follow. Without a title, the URI alone is
     * used, or "" when that is empty too. A non-empty result goes through R.string.listening_to.
     */
    private String buildListeningText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Example without an artist: title "Song", album "B" and year "1999" give "Song
                // (B, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * a phone radio for TYPE_RINGTONE; each failed check shows its own toast. On success
     * SetRingtoneService is started with the item, the playlist folder and the type.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Audio140761_playlist.json if it is no older than maxAgeMillis; the
     * screen changes only when the manager's loaded or not-loaded broadcast reaches the playlist
     * receiver.
     */
    private void loadPlaylistFromCache(long maxAgeMillis) {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.LOAD", null, this,
                Audio140761_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140761_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the current playlist into it,
            // so this is safe to call after any playlist change.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140761));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll saved by savePlaybackState; missing keys give the top of the
            // list.
            final SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending sync starts track 0 when the service is idle, or when it is inactive and
            // holds a different list; the flag is cleared after this one check.
            if (pendingSync && playlist != null && audioService != null) {
                final boolean samePlaylist = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || !audioService.isActive() && !samePlaylist) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    /** Fills the track info fields from the item and its stream metadata. */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by identity, so only that shared empty instance takes
        // the plain branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Tune" give "Radio", two line separators,
                // then "Tune".
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when getStatus is non-zero and offline otherwise, current
            // and unique listeners, peak, maximum and bitrate, joined by the platform line
            // separator.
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
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those sections for
        // any item filled in here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the request state first so a new details request can start, then posts the result to
     * the handler's thread, where Audio140761TrackLoaded runs.
     */
    void postTrackLoaded(AudioItem item, TrackMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio140761TrackLoaded(this, item, metadata));
        }
    }

    void updateShuffleIcon(PlayOrder playOrder) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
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
     * Updates the activity's list, then the service's list, then the icon and the stored
     * preference. The activity list is reshuffled on every SHUFFLE call; the service list is
     * reshuffled only when there is no activity list or its order differs from the activity
     * list's.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        final Playlist serviceList;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } else {
            serviceList = null;
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !serviceList.isSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIcon(playOrder);
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes the value before returning, so later getPlaylistMode calls see the
                // new mode.
                editor.commit();
            }
        }
        // The menu path passes null, so only the indicator taps produce a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIcon(RepeatMode repeatMode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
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
     * Applies the mode to the service directly, then to the activity list, the icon and the
     * REPEAT_MODE preference; unlike shuffle, the service is not reached through its list.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playing and the service holds this list; whenever both buttons
        // exist, exactly one of them is visible.
        final boolean showPause = playing && isPlaylistPlaying();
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
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * the service gives for it.
     */
    boolean isCached(String uriString) {
        return audioCacheService != null && uriString != null && uriString.length() > 0
                && new File(audioCacheService.getCachePath(uriString)).exists();
    }

    /**
     * A null value is never new; any other value differing from lastMetadataHtml, including when
     * that field is null, is.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastMetadataHtml);
    }

    /**
     * Moves the activity's cursor, then, if the adapter has an item at index and a service is
     * bound, hands the list to the service and sends a play intent with TRACK_INDEX. The adapter
     * must already be set, since getItem is called on it directly.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if (getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes the next refreshSeekBar look it up again and set the
            // service's now-playing text.
            trackTitleView = null;
            // Without a binding the play intent is also used to bind and bindRequested is set;
            // with one the seek bar resyncs at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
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

    private String getRingtoneTypeName(int type) {
        final String name;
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
                // Only the three RingtoneManager types are accepted; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTimeTotal(String text) {
        // Looked up lazily, since the controls come from a stub and may not exist.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio140761_PlaylistManager.class);
        // Builds an empty list with only path, modes and owner and registers it with the manager
        // through a static setter before the EXPAND intent is sent; the intent carries the four
        // resource array ids, the file name and SAVE_AFTER_EXPANDING true.
        final Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Audio140761/playlist_601919_608504_140761")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio140761_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140761_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140761_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140761_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140761_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140761_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // If the builder returns null, a toast is shown and the current list is redrawn, with
            // no spinner.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText is set even when no view exists, so the text reaches the saved bundle and the
        // receivers' no-track checks.
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
        // Reads REPEAT_MODE from the shared preferences file, defaulting to OFF; the stored text
        // must be a RepeatMode name or valueOf throws. The playlist and service are consulted only
        // if no preferences object is returned.
        RepeatMode repeatMode = null;
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlayOrder getPlaylistMode() {
        // Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
        PlayOrder playOrder = null;
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    private void savePlaybackState() {
        // Records the first visible row and its top offset. Example: when row 5 is first and 12 px
        // of it are scrolled off, listIndex is 5 and listTop is -12, and setSelectionFromTop(5,
        // -12) in updateListView restores that view.
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // With a playlist, the player state name and current index are stored as well.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistPlaying() {
        // True whenever a bound service holds the same list as the activity, whether it is
        // playing, paused or stopped.
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    private boolean hasCellularService() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having service; only PHONE_TYPE_NONE means no
        // radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String text = "";
        // Prefers the service's now-playing text, skipped when it equals the no-track string, plus
        // the item URI when the item shows it. Without a service track it uses buildListeningText
        // on the activity's current item. When nothing is found, the listening_to string filled
        // with the app title is shared.
        if (audioService != null && audioService.hasTrack()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildListeningText(playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showProgressIndicator() {
        // With the refresh item present the spinner is set at once; otherwise showRefreshSpinner
        // defers it to onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshSpinner = false;
        } else {
            // the menu isn't ready yet, show the spinner once it is
            showRefreshSpinner = true;
        }
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshSpinner = false;
    }

    final void refreshSeekBar() {
        // Always looks the seek bar up again, so it recovers after onStop cleared the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this list; otherwise it is disabled
            // and its values are left as they are.
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    // A position or duration of -1 is treated as unknown and shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // The progress runnable is posted once, one second ahead, only while the
                    // service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new Audio140761SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
        // Runs whether or not the bar exists, so the share intent follows the service after each
        // resync.
        refreshShareIntent();
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    final void savePlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140761.PlaylistManager.action.SAVE", null, this,
                Audio140761_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140761_playlist.json");
        // The playlist is handed to the manager through the static setter before the SAVE intent
        // is sent.
        Audio140761_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
