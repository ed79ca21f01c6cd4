/*
 * Shows a list-based audio player screen: the playlist in a ListView, play, pause, previous and
 * next controls, shuffle and repeat toggles, a seek bar with elapsed and total time, a context
 * menu per track and a track-info dialog. The activity binds to AudioService in onStart and
 * unbinds in onStop, registering its three broadcast receivers in between. Those receivers and
 * helper classes reach back through the package-private fields and the static entry points below.
 * Audio140753_PlaylistManager loads, expands and saves the playlist through service intents whose
 * results arrive as broadcasts. Shuffle and repeat choices live in shared preferences and are
 * reapplied whenever a playlist is built or loaded.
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

public class Audio140753 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog; DIALOG_PROGRESS is shown for a track-info request, and its branch
     * of onPrepareDialog starts the fetch.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Put on every LOAD, EXPAND and SAVE intent to Audio140753_PlaylistManager, so all three work
     * on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio140753_playlist.json";
    /**
     * Shared-preference file holding PLAYLIST_MODE and REPEAT_MODE; list scroll position and
     * player state go to getPreferences(MODE_PRIVATE), the activity's own file, instead.
     */
    private static final String PREFERENCES_NAME = "com.CYNEREN.SABAH.AudioActivity";

    /**
     * Context-menu group ids: onContextItemSelected switches on the group, while the item id
     * carries the list row the menu was opened on.
     */
    private static final int CONTEXT_MENU_SET_TRACK_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_TRACK_AS_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_SET_TRACK_AS_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE_TRACK = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_ADD_TO_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_MENU_ADD_TO_CACHE = 12;
    private static final int CONTEXT_MENU_CANCEL_CACHING = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_BUFFER_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_RESET_TRACK = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE = 19;

    /**
     * Delay before seekBarUpdater runs; updatePlaybackUi posts it only while the service reports
     * it is playing.
     */
    private static final int SEEK_BAR_UPDATE_INTERVAL_MILLISECS = 1000;

    private static boolean debugEnabled = true;
    /**
     * Static, so every Audio140753 shares one instance; onCreate asks it whether the action bar
     * home button acts as up for the "list" screen.
     */
    private static HomeUpHelper sTrackInfoHelper = new HomeUpHelper();

    private static final StreamType DEFAULT_STREAM_TYPE = StreamType.STREAM;

    private Audio140753$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private InfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and read back from
     * the saved state in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track-info dialog sections: loadTrackInfo fills them, onPrepareDialog shows
     * each non-empty one, and onSaveInstanceState carries them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. onSaveInstanceState stores it, and a non-null value on
     * restore marks a fetch in progress, which makes onCreate send a load max age of 0.
     */
    AudioItem pendingTrack;
    /**
     * Running info fetch; postTrackInfo clears it when a result is posted, and onDestroy cancels
     * one still running.
     */
    InfoTask metadataTask;
    /**
     * Compared by isDifferentHtml with a live stream's uri: on a match, onPrepareDialog skips the
     * fetch and posts empty metadata. It is saved and restored with the instance state.
     */
    volatile String lastBad7Html;
    /**
     * Whether the playlist comes from Audio140753_PlaylistManager; it decides the refresh menu
     * item, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshPlaylistView with a bound service may start track 0 and then
     * clears the flag, so the auto-start happens at most once.
     */
    boolean needsViewRefresh;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state held between onRestoreInstanceState and onResume, and cleared once
     * applied.
     */
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it once it finds the item.
     */
    private boolean progressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track-info dialog is open; when restored as true, onCreate sends a load max age
     * of 0 instead of a day.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn a list row into a playlist index, in onListItemClick and
     * both context-menu handlers.
     */
    private int positionOffset;
    /**
     * List shown by the adapter; the playlist receiver replaces it after a load or expansion and
     * hands it to the service.
     */
    Playlist playlist;
    PlaylistLoader playlistLoadTask;
    /**
     * These view fields are cleared in onStop or looked up lazily, so every reader checks them for
     * null first.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitleText; the receivers compare it with the no_track string to
     * decide whether a stopped player clears the title.
     */
    String statusText;
    /**
     * Null-checked on nearly every playback path and cleared in onDestroy.
     */
    AudioService audioService;
    private Audio140753$AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    /**
     * When null, cache actions go through AudioCacheService intents instead of direct calls.
     */
    AudioCacheService cacheService;
    private Audio140753$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not resolved yet; onCreate resolves it only while it is still -1.
     */
    int themeId = -1;
    private StreamType playbackType = DEFAULT_STREAM_TYPE;
    private Toast statusToast = null;
    /**
     * serviceBindRequested keeps onStart and playTrack from binding twice before the connection
     * reports; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Gates for context-menu entries, checked both when the menu is built and again when an item
     * is chosen.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring the provider.
     */
    private boolean shareProviderEnabled = true;
    /** The share action provider of the options menu; setTrackTitleText gives it a fresh intent. */
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted through it run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * unbindService must get the same connection object that bindService got, so each is created
     * once per activity.
     */
    private ServiceConnection audioServiceConnection = new SecondaryPlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new SecondaryCacheServiceConnection(this);
    /**
     * Started by startBlinking while paused and stopped by stopBlinking.
     */
    ProgressTicker progressAnimator = new ProgressTicker(new SecondaryBlinkRunnable(this));
    /**
     * Posted on the seek bar by updatePlaybackUi, SEEK_BAR_UPDATE_INTERVAL_MILLISECS after each
     * call made while playing.
     */
    Runnable seekBarUpdater = new SecondaryProgressUpdateRunnable(this);

    // Entry points used by the receivers and helper classes of this activity.

    static String formatPosition(int position) {
        // The service receiver uses this for POSITION_CHANGED, so its label matches the TimeFormat
        // output of updatePlaybackUi.
        return TimeFormat.format(position);
    }

    static void refreshPlaylistViewOf(Audio140753 activity, ListView listView) {
        activity.refreshPlaylistView(listView);
    }

    // Fills the track info fields from a track and, for live streams, its stream metadata.
    static void loadTrackInfo(Audio140753 activity, AudioItem track, TrackMetadata metadata) {
        // An identity test: only the exact instance returned by TrackMetadata.empty() counts as no
        // metadata. Example: track "Radio" with song title "Tune" gives "Radio", two line
        // separators, then "Tune".
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = track.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = track.getTitle();
            }
            // Five lines: online or offline (online for any non-zero status), current and unique
            // listeners, peak listeners, maximum listeners, then bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = track.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked for every track, so onPrepareDialog hides those three
        // sections after this method runs.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = track.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and the file at its cache
     * path exists; a null or empty uri returns false without asking the service.
     */
    static boolean isCached(Audio140753 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCachePath(uri)).exists();
    }

    static void postTrackInfoOf(Audio140753 activity, AudioItem track, TrackMetadata metadata) {
        activity.postTrackInfo(track, metadata);
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio140753 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null) {
                // Called before each equalsPlaylist comparison.
                Playlist.prepareComparison();
                // A service list equal to the activity's current playlist needs no index
                // remapping; only its player state is copied below.
                if (!audioPlaylist.equalsPlaylist(activity.playlist)) {
                    // The service plays an unrelated list, so it is left untouched.
                    if (!audioPlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    // The service list's index is kept if it still points at the item the service
                    // is playing; otherwise that item is looked up in the new list, first as an
                    // item, then by uri. Example: the service plays uri U, but index 3 of its list
                    // now holds another item; if U sits at index 5 in newPlaylist, savedTrackIndex
                    // becomes 5.
                    int savedTrackIndex = audioPlaylist.getCurrentIndex();
                    if (savedTrackIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(savedTrackIndex), activity.audioService.getCurrentItem())) {
                        AudioItem originalTrack = activity.audioService.getCurrentItem();
                        if (originalTrack != null) {
                            savedTrackIndex = newPlaylist.indexOf(originalTrack);
                            if (savedTrackIndex == -1) {
                                savedTrackIndex = newPlaylist.indexOfUri(originalTrack.getUri());
                            }
                        } else {
                            savedTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(savedTrackIndex)) {
                        newPlaylist.setCurrentIndex(savedTrackIndex);
                    }
                }
                // Copying the player state lets the rows of newPlaylist show what the service is
                // doing.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Reached for any non-null service and playlist, including when the service had no
            // playlist yet.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    static void updatePlayPauseButtonsOf(Audio140753 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isDifferentHtmlOf(Audio140753 activity, String html) {
        return activity.isDifferentHtml(html);
    }

    /**
     * Each clear helper here returns the value it stored, so callers can use the call inside an
     * expression.
     */
    static int resetTrackInfoScrollY(Audio140753 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingTrack(Audio140753 activity) {
        activity.pendingTrack = null;
        return null;
    }

    static InfoTask clearMetadataTask(Audio140753 activity) {
        activity.metadataTask = null;
        return null;
    }

    static void stopBlinking(Audio140753 activity) {
        // After the ticker stops, the elapsed-time view is made visible again so the label is not
        // left hidden.
        if (activity.progressAnimator != null) {
            activity.progressAnimator.stop();
        }
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetSeekBar(Audio140753 activity) {
        // onStop nulls seekBar, so it is looked up again before the reset.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrentText("0:00");
    }

    static void startBlinking(Audio140753 activity) {
        if (activity.progressAnimator != null) {
            activity.progressAnimator.start();
        }
    }

    static void updateModeIcons(Audio140753 activity) {
        // Both icons follow the stored preferences rather than the playlist's own modes.
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio140753 activity) {
        // Starts adapter row 0; playTrack decides whether playback actually begins.
        activity.playTrack(0);
    }

    static boolean clearNeedsViewRefresh(Audio140753 activity) {
        activity.needsViewRefresh = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoadTask(Audio140753 activity) {
        activity.playlistLoadTask = null;
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the music controls into the stub; if the stub is missing, the controls are not
        // shown.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With -1 (View.NO_ID) the inflated views keep the ids from music_controls, which the
            // lookups below depend on.
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        final String trackTitleColor = "#bebebe";
                        // A parse failure throws IllegalArgumentException and leaves the layout's
                        // own color.
                        int color = ColorParser.parse(trackTitleColor);
                        tv.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                        // keep the default text color
                    }
                }
            }
        }
        // Button references are cached here; updatePlayPauseButtons looks them up again if they
        // are null.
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
        ImageButton b = (ImageButton)findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton)findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sTrackInfoHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // A long press on a row opens onCreateContextMenu for that row.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140753_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB with alpha 0x7F, so the dark grey lies about half-opaque over the background
            // image.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // Reads back the values that onSaveInstanceState wrote under the same keys.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending track means an info fetch was running when the previous instance
            // went away.
            if (pendingTrack != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // shareActionProvider is still null at this point, so only the view and statusText
                // change.
                setTrackTitleText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared so a recreated activity does not auto-start track 0 on its next
        // refreshPlaylistView.
        needsViewRefresh = false;
        // With the manager idle, an expandable playlist is requested with a LOAD intent; otherwise
        // the playlist is built straight from the resource arrays.
        if (!Audio140753_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140753_track_types, R.array.Audio140753_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age sent with LOAD: 86400000 ms (24 hours) normally, 0 while the info dialog
                // is showing or a fetch is pending.
                long expandIfOlderThanMilliSecs = 0;
                if (!showingTrackInfo && !gettingTrackInfo) {
                    expandIfOlderThanMilliSecs = 86400000L;
                }
                loadPlaylistIfStale(expandIfOlderThanMilliSecs);
            } else {
                // Built with the stored shuffle and repeat modes and shown at once.
                playlist = new PlaylistBuilder(this).setPath("Audio140753/playlist_601919_608504_140753").setTracks(this, R.array.Audio140753_track_files,
                        R.array.Audio140753_track_titles, R.array.Audio140753_track_descriptions, R.array.Audio140753_track_types).setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
                refreshPlaylistView(listView);
            }
        } else {
            // Manager busy: a fresh launch works out the expandable flag itself, while a recreated
            // activity keeps the flags it restored. During an expansion the spinner is requested,
            // and it waits for the menu if needed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140753_track_types, R.array.Audio140753_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio140753_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    private void loadPlaylistIfStale(long expandIfOlderThanMilliSecs) {
        // The result comes back to the playlist receiver as PLAYLIST_LOADED, or as
        // PLAYLIST_NOT_LOADED, which makes it call expandPlaylist.
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140753.PlaylistManager.action.LOAD", null, this, Audio140753_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", expandIfOlderThanMilliSecs);
        startService(intent);
    }

    private void refreshPlaylistView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter and later calls swap its playlist, so the list
            // adapter must be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140753));
            } else {
                PlaylistAdapter a = (PlaylistAdapter)getListAdapter();
                if (a != null) {
                    a.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Restores the row and pixel offset saved by savePlaybackPosition; both default to
                // 0, the top of the list.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // One-time auto-start: track 0 plays when the service is idle, or active on another
            // list; the flag is then cleared either way.
            if (needsViewRefresh && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                needsViewRefresh = false;
            }
        }
    }

    private void updateShuffleIcon(final PlayOrder order) {
        ImageView v = (ImageView)findViewById(R.id.indicator_shuffle);
        if (v != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (order) {
            case SEQUENTIAL:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    private void setShuffleMode(PlayOrder order, String statusMessage) {
        // Sets the order on both the activity's list and the service's list, reshuffling on
        // SHUFFLE, then saves it and shows a toast only for a non-empty message; the menu path
        // passes null.
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                // The service list is shuffled separately only when the activity has no playlist
                // or the two lists are not already in the same order, so a list already matching
                // the activity's new order is not shuffled twice.
                boolean audioIsPlayingPlaylist = (playlist == null ? true : !audioPlaylist.isSameOrder(playlist));
                if (audioIsPlayingPlaylist) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(order);
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored as name(); getShuffleMode reads it back with PlayOrder.valueOf.
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    private void updateRepeatIcon(final RepeatMode repeatMode) {
        ImageView v = (ImageView)findViewById(R.id.indicator_repeat);
        if (v != null) {
            // Any mode outside the three shown falls back to the off icon.
            switch (repeatMode) {
            case OFF:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        // Service, activity playlist, icon and preference are updated together, so every later
        // reader sees the same mode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing and the service holds this playlist. Example:
        // the service plays another list, so playing is true but partOfPlaylist is false, and the
        // play button stays visible.
        boolean partOfPlaylist = (playing ? isPlayingPlaylist() : false);
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (partOfPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (partOfPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDifferentHtml(String html) {
        boolean isDifferent = false;
        // A null html is never different; any other value differs unless it equals lastBad7Html.
        if (html != null && !html.equals(lastBad7Html)) {
            isDifferent = true;
        }
        return isDifferent;
    }

    private void playTrack(int position) {
        if (playlist != null) {
            // The index is set first, so the list the service receives already points at position.
            playlist.setCurrentIndex(position);
        }
        // The item is read through the adapter, so the adapter must exist and position must be one
        // of its rows.
        AudioItem track = (AudioItem)getListAdapter().getItem(position);
        if (track != null) {
            // Without a bound service nothing starts; only the playlist index has changed.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // TRACK_INDEX tells the service which row of the handed-over list to play.
                intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
                startService(intent);
                // Nulling trackTitleView makes updatePlaybackUi set the title again from the
                // service's now-playing text.
                trackTitleView = null;
                // If not bound yet, the activity binds with the same intent, and the receivers
                // update the UI from later broadcasts; if bound, the UI is updated at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            // One Toast is reused, so a new message replaces the text of the one already made.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    private void postTrackInfo(final AudioItem track, final TrackMetadata metadata) {
        // Cleared before posting, so a state save during the wait no longer records a pending
        // fetch.
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new SecondaryLoadTrackRunnable(this, track, metadata));
        }
    }

    /**
     * Builds the share text for a track. Example: title "Song", artist "Band", no album and year
     * "1999" give "Song (Band, 1999)". A remote track then gets a space and its uri appended.
     * Without a title, the uri alone is used. A non-empty result is wrapped in listening_to.
     */
    private String buildTrackDescription(AudioItem track) {
        String trackDescription = "";
        if (track != null) {
            String trackTitle = track.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0 ? true : false);
                boolean hasAlbum = (album != null && album.length() > 0 ? true : false);
                boolean hasYear = (year != null && year.length() > 0 ? true : false);
                // Example: no artist, album "A" and year "2000" give "Title (A, 2000)"; with none
                // of the three, no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle += (" (");
                    if (hasArtist) {
                        trackTitle += artist;
                        if (hasAlbum) {
                            trackTitle += ", " + album;
                        }
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackTitle += album;
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        trackTitle += year;
                    }
                    trackTitle += ")";
                }
                // Non-asset tracks get their uri after a space, so a shared remote track carries
                // its address.
                if (!track.isAsset()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += (" ");
                    }
                    trackTitle += track.getUri();
                }
                trackDescription = trackTitle;
            } else {
                // Without a title the uri alone is used; a null or empty uri leaves the
                // description empty, and the method returns "".
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    trackDescription = track.getUri();
                }
            }
        }
        return trackDescription.length() == 0 ? "" : getString(R.string.listening_to, trackDescription);
    }

    private void setTrackAsSound(int selectedPosition, int ringtoneType) {
        // Checks run in this order, and the first failure shows a long toast: storage mounted,
        // playlist present, valid index, not a live stream, and a phone radio for TYPE_RINGTONE.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selected = (playlist.isValidIndex(selectedPosition) ? playlist.getItem(selectedPosition) : null);
                if (selected != null) {
                    if (selected.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Hands the item, the playlist folder and the type to SetRingtoneService;
                        // onStart registers ringtoneReceiver for its RINGTONE_SET and ERROR
                        // actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", selected);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeLabel(int ringtoneType) {
        // Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other type throws
        // IllegalArgumentException.
        String label = null;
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

    private void setTimeTotalText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setTimeCurrentText(String text) {
        // Found once and cached; stopBlinking uses the same field to make the label visible again.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    final void expandPlaylist() {
        // The intent uses the application context.
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140753.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140753_PlaylistManager.class);
        // A shell playlist with only path and modes is registered as the manager's current
        // playlist. The EXPAND intent carries the resource ids of the track arrays and asks for a
        // save after expanding, and the result arrives as PLAYLIST_EXPANDED or ERROR, both of
        // which can hide the spinner.
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Audio140753/playlist_601919_608504_140753").setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio140753_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140753_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140753_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140753_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140753_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            // A null build shows a toast and redraws the list that is already there.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshPlaylistView(getListView());
        }
    }

    final void setTrackTitleText(String title) {
        // statusText is updated even without a view, so onSaveInstanceState and the receivers see
        // the latest text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
        if (shareActionProvider != null) {
            // The share intent is rebuilt so the share menu offers the current title.
            shareActionProvider.setShareIntent(buildShareIntent());
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            // The stored value is written by setRepeatMode through name(), and a missing key
            // yields OFF; valueOf throws if the stored name is not a RepeatMode constant.
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlayOrder getShuffleMode() {
        PlayOrder order = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null) {
            // Same rule as getRepeatMode: setShuffleMode writes the name, and a missing key yields
            // SEQUENTIAL.
            order = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    private void savePlaybackPosition() {
        // The first visible row and its pixel top are stored so refreshPlaylistView can restore
        // the exact scroll. Example: row 12 scrolled 30 px above the top gives listIndex 12 and
        // listTop -30.
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View v = getListView().getChildAt(0);
        if (v != null) {
            listTop = v.getTop();
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state name and current index are stored as well, but only when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only with a bound service, a playlist, and the same list on both sides; the service
        // receiver ignores broadcasts otherwise.
        return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
    }

    private boolean hasPhoneRadio() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Without a telephony manager the device counts as having a radio, so the ringtone
            // entry stays available.
            result = true; // no telephony manager available
        } else {
            result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    private Intent buildShareIntent() {
        String trackDescription = "";
        // Share text is chosen in this order: the service's now-playing text (ignoring no_track)
        // plus the uri of a non-asset track, else the playlist's current item, else the app title.
        // Example: the service shows "Song" for a remote track with uri U, which gives
        // listening_to of "Song", a space, then U.
        if (audioService != null && audioService.hasTrack()) {
            String playerTitle = audioService.getNowPlayingText();
            if (playerTitle != null && playerTitle.length() > 0 && !playerTitle.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, playerTitle);
            }
            AudioItem playerTrack = audioService.getCurrentItem();
            if (playerTrack != null) {
                if (!playerTrack.isAsset()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += (" ");
                    }
                    trackDescription += playerTrack.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                trackDescription = buildTrackDescription(playlist.getCurrentItem());
            }
        }
        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
        return shareIntent;
    }

    private void showRefreshSpinner() {
        // Before the menu exists the request is recorded in progressWhenReady, and
        // onCreateOptionsMenu calls this again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending request is dropped even when no menu item exists yet.
        progressWhenReady = false;
    }

    final void updatePlaybackUi() {
        // Looked up on each call because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playingPlaylist = (audioService != null && isPlayingPlaylist());
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and left as is.
            if (playingPlaylist) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The max is the duration, so progress and position share one unit.
                    seekBar.setMax(audioService.getDuration());
                    // The title is set only when trackTitleView is null, which is the case after
                    // playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int mediaPosition = audioService.getPosition();
                    // -1 means no position yet, shown as 0 and "0:00"; a duration of -1 likewise
                    // shows "0:00".
                    if (mediaPosition != -1) {
                        seekBar.setProgress(mediaPosition);
                        setTimeCurrentText(TimeFormat.format(mediaPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrentText("0:00");
                    }
                    int mediaDuration = audioService.getDuration();
                    if (mediaDuration != -1) {
                        setTimeTotalText(TimeFormat.format(mediaDuration));
                    } else {
                        setTimeTotalText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Each call made while playing posts the updater once.
                        seekBar.postDelayed(seekBarUpdater, SEEK_BAR_UPDATE_INTERVAL_MILLISECS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is installed on each call.
                seekBar.setOnSeekBarChangeListener(new SecondaryProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140753.PlaylistManager.action.SAVE", null, this, Audio140753_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager's current playlist is set before SAVE, so the manager saves this activity's
        // list.
        Audio140753_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before super, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the playlist to the service and sends the current index, or 0 without
                // a playlist, with PLAYER_TYPE 0; without a bound service nothing happens.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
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
                // When the service plays this list, it steps itself; otherwise only the list's
                // selection moves and the rows redraw, without playing.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                // Toggles between the two orders, with a toast saying which one is on.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast at each step.
                switch (repeat) {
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
        boolean result;
        int itemId = item.getItemId();
        // The item id is the adapter row set by onCreateContextMenu, and positionOffset turns it
        // into a playlist index; an id of -1 goes to super.
        if (itemId != -1) {
            int listPosition = positionOffset + itemId;
            switch (item.getGroupId()) {
            case CONTEXT_MENU_SET_TRACK_AS_RINGTONE:
                // The permission flags are checked again here, not only when the menu is built.
                if (ringtoneAllowed) {
                    setTrackAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_SET_TRACK_AS_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    setTrackAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_SET_TRACK_AS_ALARM_SOUND:
                if (alarmAllowed) {
                    setTrackAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_MENU_SHARE_TRACK:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(listPosition);
                        if (track != null) {
                            String trackDescription = buildTrackDescription(track);
                            // An empty description falls back to the app title, as in
                            // buildShareIntent.
                            if (trackDescription.length() == 0) {
                                trackDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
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
                    AudioItem track = playlist.getItem(listPosition);
                    if (track != null) {
                        track.getType().isLiveStream();
                        // The pending track is set before showDialog because onPrepareDialog reads
                        // it to start the fetch.
                        pendingTrack = track;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            case CONTEXT_MENU_ADD_TO_CACHE_AND_PLAY:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(listPosition);
                    // Only cacheable, non-live tracks: a direct call when the cache service is
                    // bound, else a DOWNLOAD intent. This case passes true where ADD_TO_CACHE
                    // passes false, both as the call's last argument and as AUTOPLAY.
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(track.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_ADD_TO_CACHE:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(listPosition);
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(track.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_CANCEL_CACHING:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(listPosition);
                    if (track != null) {
                        cacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case CONTEXT_MENU_PLAY_TRACK:
                // Play and buffer both go through playTrack.
                playTrack(listPosition);
                break;
            case CONTEXT_MENU_BUFFER_TRACK:
                playTrack(listPosition);
                break;
            case CONTEXT_MENU_PAUSE_TRACK:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the row of the current track in the list the
                    // service plays; any other row is ignored.
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(listPosition)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_MENU_STOP_TRACK:
                if (audioService != null && playlist != null) {
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(listPosition)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_MENU_RESET_TRACK:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    // On the current track, reset seeks the service to 0 and clears the cached
                    // progress; on another row it clears only the cached progress, and only with a
                    // bound cache service. Rows are redrawn when anything changed.
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(listPosition)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(listPosition).getKey(), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItem(listPosition).getKey(), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_MENU_REMOVE_FROM_CACHE:
                // Removal calls the cache service when bound, else sends a DELETE intent.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(listPosition);
                    if (track != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(track.getUri());
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // An unknown group returns super's result directly, skipping result = true.
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items get info.position, the raw row, as their id, and onContextItemSelected adds
        // positionOffset back; the menu is filled only for a valid playlist index.
        int listPosition = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {
            AudioItem track = playlist.getItem(listPosition);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Track info is offered only when the row has an item.
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasPhoneRadio()) { // don't set ringtone on wifi only devices
                    menu.add(CONTEXT_MENU_SET_TRACK_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_SET_TRACK_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_SET_TRACK_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
            // reach its fields.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio140753ClickDismissListener(this)).setOnCancelListener(new Audio140753CancelDismissListener(this))
                .create();
            break;
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio140753CancelTaskListener(this));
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
        // The provider gets a history file and the current intent and is kept, so
        // setTrackTitleText can refresh its intent later.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    String historyFileName = "share_history.xml";
                    provider.setShareHistoryFileName(historyFileName);
                    provider.setShareIntent(buildShareIntent());
                    shareActionProvider = provider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier shows now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshSpinner();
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
        // A running fetch is cancelled with interruption allowed and its reference dropped.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        // Image drawables are cleared so the activity no longer holds them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedPosition = positionOffset + position;
        // A negative playlist index is ignored.
        if (selectedPosition >= 0) {
            playTrack(selectedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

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
            // Scroll is saved first so refreshPlaylistView, which the receiver calls after
            // PLAYLIST_EXPANDED, restores it.
            savePlaybackPosition();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;
        // The shuffle items leave result false, so the item still reaches
        // ActionBarHelper.handleOptionsItem and super.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items need a playlist; without one, result stays false.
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
            // Jumps only when the service is active on this list; otherwise a toast says there is
            // no current track.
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
        // Short-circuits, so the helper and super see only items not handled above.
        return (result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll and player state are saved on every pause.
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // A null or empty title shows track_has_no_title.
                    if ((trackInfoTitle == null || trackInfoTitle.length() == 0)) {
                        tv.setText(getString(R.string.track_has_no_title));
                    } else {
                        tv.setText(trackInfoTitle);
                    }
                }
                // Each of the artist, album, year, shoutcast and description sections shows its
                // heading, divider and text only when its text is non-empty, and hides all three
                // otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                boolean visible = trackInfoArtist != null && trackInfoArtist.length() > 0;
                if (visible) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                visible = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
                if (visible) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //
                // release year
                //
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                visible = trackInfoYear != null && trackInfoYear.length() > 0;
                if (visible) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //
                // shoutcast
                //
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                visible = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
                if (visible) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //
                // track description
                //
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                visible = trackInfoDescription != null && trackInfoDescription.length() > 0;
                if (visible) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so it runs after this call returns and the new text is in
                            // place.
                            scrollView.post(new Audio140753ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            AudioItem track = pendingTrack;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    // Live stream: the fetch runs only when the uri differs from lastBad7Html; a
                    // matching uri posts empty metadata at once.
                    if (isDifferentHtml(track.getUri())) {
                        pendingTrack = track;
                        Audio140753ResultListener listener = new Audio140753ResultListener(this, track);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        // Kept in metadataTask so onDestroy can cancel it.
                        metadataTask = task;
                        task.execute(new String[] {track.getUri()});
                    } else {
                        postTrackInfo(track, TrackMetadata.empty());
                    }
                } else {
                    pendingTrack = track;
                    Audio140753TrackInfoCallback callback = new Audio140753TrackInfoCallback(this, track);
                    if (track.isAsset()) {
                        MetadataTask mediaTask = new MetadataTask(callback);
                        metadataTask = mediaTask;
                        try {
                            String file = track.getUri();
                            // Asset path: folder "f" and uri "a.mp3" give "f/a.mp3"; a null or
                            // empty folder uses the uri alone.
                            String folder = playlist != null ? playlist.getFolder() : null; // asset path prefix
                            String path = (folder != null && !"".equals(folder) ? folder + "/" + file : file);
                            mediaTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        } catch (IOException e) {
                            // On failure the task and pending track are cleared, and a
                            // Audio140753ShowTrackRunnable is posted for the track.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio140753ShowTrackRunnable(this, track));
                            }
                        }
                    } else {
                        // Non-asset, non-live tracks are read from their uri by StreamInfoTask.
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        metadataTask = streamTask;
                        streamTask.execute(new String[] {track.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                // With no pending track, an error runnable is posted instead.
                uiHandler.post(new Audio140753ShowTrackErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // The checked items follow the stored preferences.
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
                RepeatMode repeat = getRepeatMode();
                int checkedId;
                switch (repeat) {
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
        // Only for an expandable playlist: EXPANDED status expands again, SAVED loads with a
        // 24-hour max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140753_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            // Applied once, then dropped.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is saved, and the dialog scroll is read only while the dialog shows; the
        // other keys mirror what onCreate reads.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getStreamType(this);
        // Binds only once; the START action carries PLAYER_TYPE 0.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, and onStop resets the fields,
        // so each start registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140753$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140753$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140753.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140753$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // If the service is not bound yet, this leaves the seek bar disabled.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio140753_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinds when bound or requested and clears both flags, so the next onStart binds again.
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
        // Nulling these makes updatePlaybackUi look them up again, and it then resets the title
        // from the service.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and clears any pending spinner request.
        hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
