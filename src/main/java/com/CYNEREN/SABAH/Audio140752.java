/*
 * Shows a list of audio tracks with play, pause, previous and next controls, and drives playback
 * through a bound AudioService. When the track resources are expandable, onCreate asks
 * Audio140752_PlaylistManager to load or expand the stored playlist, and PlaylistManagerReceiver
 * installs the result and hands it to the service. Otherwise the list is built at once from
 * resource arrays. onStart binds the service and registers three receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so the two calls must stay paired. Shuffle and repeat
 * modes live in shared preferences and are pushed to both the activity's playlist and the
 * service's playlist whenever they change.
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
 * Activity that shows a playlist of audio tracks and controls their playback
 * through the background AudioService.
 */
public class Audio140752 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * Name of the shared preferences file that holds the shuffle and repeat modes; getPlaylistMode
     * and getRepeatMode read it, and setPlaylistMode and setRepeatMode write it with commit.
     */
    static final String PREF_NAME = "com.CYNEREN.SABAH.AudioActivity";
    static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * GET_TRACK_INFO shows a progress dialog and starts loading metadata, while SHOW_TRACK_INFO
     * displays the collected fields.
     */
    static final int DIALOG_ABOUT = 0;
    static final int SHOW_TRACK_INFO = 2;
    static final int GET_TRACK_INFO = 3;

    /**
     * File name put on every load, save and expand request to the playlist manager, so all three
     * requests act on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio140752_playlist.json";
    /**
     * Path given to PlaylistBuilder.setPath both when the list is built directly in onCreate and
     * when expandPlaylist builds the empty template.
     */
    private static final String PLAYLIST_NAME = "Audio140752/playlist_601919_608504_140752";

    /**
     * Extra keys put on intents sent to Audio140752_PlaylistManager; the STATUS key is read back
     * from error broadcasts and holds a PlaylistStatus name.
     */
    private static final String EXTRA_PLAYLIST_FILENAME = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_STATUS = "com.CYNEREN.SABAH.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TRACK_FILES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TITLES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_DESCRIPTIONS_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; onCreate and onRestart pass it as the maximum age of a
     * load request, and onCreate passes 0 instead when track info has to be rebuilt.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // One day

    /**
     * Actions broadcast by the playlist manager; onStart registers PlaylistManagerReceiver for all
     * five with the default category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.CYNEREN.SABAH.Audio140752.PlaylistManager.broadcast.ERROR";

    /**
     * Actions broadcast by the audio service; AudioServiceReceiver handles them and ignores any of
     * them while the service is not playing this activity's list.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.CYNEREN.SABAH.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.CYNEREN.SABAH.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.CYNEREN.SABAH.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.CYNEREN.SABAH.broadcast.ERROR";

    /**
     * Result actions of SetRingtoneService, which queueRingtone starts.
     */
    private static final String BROADCAST_RINGTONE_SET = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR = "com.CYNEREN.SABAH.SetRingtoneService.ERROR";

    /**
     * EXTRA_TRACK_INDEX tells the service which playlist index to play; EXTRA_PLAYER_TYPE is set
     * to 0 on the bind intent and on the play button's intent.
     */
    private static final String EXTRA_TRACK_INDEX = "com.CYNEREN.SABAH.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.CYNEREN.SABAH.extra.PLAYER_TYPE";

    // Context menu groups
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    /**
     * The group id picks the action in onContextItemSelected, while the item id carries the
     * adapter position of the row that was long-pressed.
     */
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;
    private static final int MENU_GROUP_SHARE_TRACK = 4;
    private static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
    private static final int MENU_GROUP_MARK_FOR_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_MARK_FOR_CACHE = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_IF_SAME = 15;
    private static final int MENU_GROUP_PAUSE_IF_SAME = 16;
    private static final int MENU_GROUP_STOP_IF_SAME = 17;
    private static final int MENU_GROUP_RESET_IF_SAME = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

    /**
     * Static and shared by every instance; onCreate asks it whether the action bar home button
     * should act as up for the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Registered in onStart only when null and unregistered and nulled in onStop, so null means no
     * registration is active.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private InfoFetchTask pendingLoad;
    /**
     * Inflated once in onCreateDialog for SHOW_TRACK_INFO; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved under TrackInfoScrollY and read back in
     * onCreate with a default of 0.
     */
    int infoScrollY;
    /**
     * The track info fields are filled by setTrackInfo, saved in onSaveInstanceState, restored in
     * onCreate and shown by onPrepareDialog, which hides the section of each null or empty field.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose info is being fetched; it is set before showDialog(GET_TRACK_INFO), parcelled
     * across configuration changes, and cleared by showMetadata, onDestroy and a failed asset
     * open.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task; onPrepareDialog sets it, showMetadata clears it, and onDestroy
     * cancels it with interruption.
     */
    InfoTask loadTask;
    /**
     * URI of the last page that failed to load; isNewHtml compares against it so a known bad URI
     * is not fetched again, and it survives configuration changes under the LastBad7Html key.
     * Being volatile, a write made on another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources are expandable and the playlist comes from the manager;
     * onRestart reloads and onStop saves only when it is set.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has both a playlist and a service starts track 0 if the
     * service is idle, or if it is paused on a different list, and then clears the flag.
     */
    boolean refreshPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean activityRetained;
    /**
     * List scroll state restored by onRestoreInstanceState; onResume applies it once and clears it
     * so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * The action bar refresh item, or null before the menu exists or when the refresh action was
     * removed; showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Saved as StartProgressWhenActionReady, so a spinner requested before a configuration change
     * is shown again once the new menu is built.
     */
    private boolean progressPending; // Turn the menu progress on when the action bar is ready
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays; onCreate sets it true when
     * the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; it is saved and restored so onCreate can request
     * the playlist with maximum age 0 and rebuild the info.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indices in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int listOffset;
    /**
     * The playlist the list shows; PlaylistManagerReceiver replaces it with the manager's current
     * playlist, and onCreate builds it directly when the tracks are not expandable.
     */
    Playlist playlist;
    PlaylistBuilder playlistRefresher;
    /**
     * updateSeekBar looks the seek bar up on each call, and onStop nulls it so a stale view from a
     * destroyed layout is not kept.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track string to tell
     * whether the status line shows a track, and it is restored under StatusText.
     */
    String statusText;
    /**
     * Bound audio service instance; it is null before binding and after onDestroy, so code that
     * uses it checks for null first.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * When null, the cache actions fall back to starting AudioCacheService with DOWNLOAD or DELETE
     * intents; cancelling a download needs the bound instance.
     */
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * onCreate replaces -1 with the theme id from ActionBarHelper; the value is then used for the
     * action bar theme and for the generic share text.
     */
    int themeId = -1; // Theme the activity started with
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private StreamType podcastMode = StreamType.STREAM;
    /**
     * Reused by showToast, so each new message replaces the text of the one toast instead of
     * stacking new toasts.
     */
    private Toast toast = null;
    /**
     * onStop unbinds when either serviceBound or bindRequested is set, then clears both, so each
     * bindService call is matched by one unbindService.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false; // Used to not try binding again while waiting for it
    /**
     * Feature switches checked when building the context menu and again when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /** The share action provider of the options menu; setTrackTitle gives it a fresh intent. */
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread's
     * looper; the track info results are posted through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display when onCreate ran, or -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * The same connection instances must be passed to unbindService as were passed to bindService,
     * which is why they are fields and not created per call.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
    /** Blinks the current time while playback is paused */
    ProgressTicker timeUpdater = new ProgressTicker(new BlinkRunnable13(this));
    /**
     * Posted on the seek bar with a 1000 ms delay from updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);

    /** Broadcast receiver that gets information from the playlist manager */
    static class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * The activity whose fields and methods each broadcast updates.
         */
        final Audio140752 activity;

        public PlaylistManagerReceiver(final Audio140752 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each action installs the manager's playlist, starts an expansion, hides the refresh
            // spinner, or does nothing.
            final String action = intent.getAction();
            // Becomes true when the service has no playlist, or when its playlist is the same list
            // as the activity's list before replacement; the service is then switched to the new
            // list.
            boolean wasPlaying = false;

            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                if (activity.audioService != null) {
                    // Checked before activity.playlist is replaced, so isSameList compares against
                    // the old list; after the assignment below both sides would refer to the new
                    // one.
                    if (activity.audioService.getPlaylist() == null) {
                        wasPlaying = true;
                    }
                    else if (activity.audioService.getPlaylist().isSameList(activity.playlist)) {
                        wasPlaying = true;
                    }
                }

                final RepeatMode repeat = activity.getRepeatMode();
                final PlayOrder playOrder = activity.getPlaylistMode();

                // The manager holds the current playlist in a static slot; a null result leaves
                // the activity's list unchanged.
                final Playlist playlist = Audio140752_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    activity.playlist = playlist;
                    // The modes stored in preferences override whatever modes the loaded playlist
                    // carries, so the user's last choice wins.
                    activity.playlist.setRepeatMode(repeat);
                    activity.playlist.setPlayOrder(playOrder);
                    // syncServicePlaylist tries to keep the service's current track; when
                    // wasPlaying is set the service is afterwards given the new list again and
                    // refreshed.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();
                    // The loaded list is written back so the file matches the modes just applied.
                    activity.savePlaylist();

                    if (wasPlaying) {
                        // Continue with the new playlist
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    // Re-reads duration, position and buttons now that the list may have changed.
                    activity.updateSeekBar();

                    // A paused track on this list gets its time blink restarted, because the state
                    // broadcast that normally starts it may have come before this list was
                    // installed.
                    if ((activity.audioService != null) && activity.isPlayingPlaylist()
                            && (activity.audioService.getState() == PlayerState.Paused)) {
                        activity.startTimeBlink();
                    }
                }
            }
            else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // No existing playlist so we need to expand and save the passed-in template
                activity.expandPlaylist();
            }
            else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // Playlist expansion is complete and the playlist has been saved
                if (activity.audioService != null) {
                    // The same wasPlaying test as for a loaded list; there is no savePlaylist here
                    // because the expand request asked the manager to save after expanding.
                    if (activity.audioService.getPlaylist() == null) {
                        wasPlaying = true;
                    }
                    else if (activity.audioService.getPlaylist().isSameList(activity.playlist)) {
                        wasPlaying = true;
                    }
                }

                final RepeatMode repeat = activity.getRepeatMode();
                final PlayOrder playOrder = activity.getPlaylistMode();
                final Playlist playlist = Audio140752_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeat);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();

                    if (wasPlaying) {
                        // Continue with the new playlist
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }

                // Hidden whether or not a playlist arrived, stopping the spinner that
                // expandPlaylist started.
                activity.hideProgress();
            }
            else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
                // Nothing to do when the playlist has been saved
            }
            else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                // The status is a PlaylistStatus name parsed with valueOf, so a name that matches
                // no constant throws IllegalArgumentException; only ERROR_EXPANDING changes the
                // UI.
                final String statusName = intent.getStringExtra(EXTRA_PLAYLIST_STATUS);

                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /** Broadcast receiver that gets information from AudioService */
    static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio140752 activity;

        public AudioServiceReceiver(final Audio140752 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each action updates the seek bar, times, buttons or status line from the service's
            // broadcast extras.
            final String action = intent.getAction();

            // isPlayingPlaylist is false when the service is unbound or plays another list, so all
            // of these broadcasts are dropped in those cases.
            if (!activity.isPlayingPlaylist()) {
                // Ignore broadcasts when we're not playing from our playlist
                return;
            }

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                // The state extra is parsed with PlayerState.valueOf, which throws
                // NullPointerException when the extra is missing and IllegalArgumentException when
                // it names no state.
                final String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                switch (PlayerState.valueOf(state)) {
                // Preparing shows the Pause button, stops any blink and shows the bar and clock at
                // zero before the new track starts.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeCurrent("0:00");
                    break;

                // Stopped resets the bar, shows Play, and clears the status line unless it already
                // shows the no_track text.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();

                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // There currently is a track in the status bar
                        activity.setTrackTitle("");
                    }

                    break;

                // Playing rereads duration and position and schedules the next progress update.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;

                // Paused shows Play and starts blinking the current time.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;

                default:
                    break;
                }

                // Rows are redrawn so per-track state shown by the adapter follows the new player
                // state.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                // The same position value is used as the bar's progress and as the clock text, so
                // it must be in the same unit as getDuration, which updateSeekBar uses as the
                // bar's maximum.
                if (activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormat.format(position));
                }
            }
            else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // A null or empty text becomes the no_track string; a non-empty text is replaced
                // by "" when the service is stopped and the status line already shows a track.
                String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");

                if ((text != null) && (text.length() != 0)) {
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                // There currently is a track in the status bar so it isn't correct to display
                                // the now playing text in it
                                text = "";
                            }
                        }
                    }
                }
                else {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            }
            else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            }
            else if (BROADCAST_ERROR.equals(action)) {
                // A missing message leaves the status line as it was.
                final String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /** Broadcast receiver that gets information from AudioCacheService */
    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio140752 activity;

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /** Broadcast receiver that gets information about the state of the Set Ringtone Service */
    static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio140752 activity;

        public SetRingtoneReceiver(final Audio140752 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (BROADCAST_RINGTONE_SET.equals(action)) {
                // Audio file has been set as a ringtone
            }
            else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
                // Error setting audio file as a ringtone
            }
        }
    }

    /** Returns a String describing an AudioItem */
    private String describeItem(final AudioItem item) {
        // Worked example: title Song, artist A, no year, album B gives "Song (A, B)". A live
        // item then gets a space and its URI appended. An item without a title gives just its URI,
        // and a null item or an empty URI gives an empty string. Every other result is wrapped in
        // the listening_to string.
        String s = null;

        // A non-null item produces a title-based text or, without a title, its URI; a null item
        // falls to the empty string.
        if (item != null) {
            s = item.getTitle();

            // With a title, the non-empty fields among artist, year and album are joined by ", "
            // inside one pair of parentheses, in that order, e.g. title "Song" with only album "B"
            // gives "Song (B)".
            if ((s != null) && (s.length() > 0)) {
                final String artist = item.getArtist();
                final String year = item.getYear();
                final String album = item.getAlbum();
                boolean hasArtist = false;
                boolean hasYear = false;
                boolean hasAlbum = false;

                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                }

                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                }

                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                }

                if (hasArtist || hasYear || hasAlbum) {
                    s += " (";
                }

                if (hasArtist) {
                    s += artist;

                    if (hasYear) {
                        s += ", " + year;
                    }

                    if (hasAlbum) {
                        s += ", " + album;
                    }
                }
                else if (hasYear) {
                    s += year;

                    if (hasAlbum) {
                        s += ", " + album;
                    }
                }
                else if (hasAlbum) {
                    s += album;
                }

                if (hasArtist || hasYear || hasAlbum) {
                    s += ")";
                }

                // For a live stream the URI follows after a space, since the title alone does not
                // tell the listener where to tune in.
                if (item.getType().isLiveStream()) {
                    // Live item
                    if (s.length() > 0) {
                        s += " ";
                    }

                    s += item.getUri();
                }
            }
            else {
                // Item with no title
                s = item.getUri();

                // A missing or empty URI yields "", so an item with neither title nor URI is
                // described as empty and not as a wrapped empty sentence.
                if ((s == null) || (s.length() <= 0)) {
                    s = "";
                }
                else {
                    s = item.getUri();
                }
            }
        }
        else {
            s = "";
        }

        // Only non-empty results are wrapped in listening_to; callers test for an empty result and
        // use a generic sentence instead.
        s = (s.length() == 0) ? "" : this.getString(R.string.listening_to, s);
        return s;
    }

    /** Returns a name for a ringtone type */
    private String ringtoneTypeName(final int type) {
        // Maps the three RingtoneManager types to display strings used in error toasts.
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            return this.getString(R.string.alarm_sound);

        case RingtoneManager.TYPE_NOTIFICATION:
            return this.getString(R.string.notification_sound);

        case RingtoneManager.TYPE_RINGTONE:
            return this.getString(R.string.ringtone);

        default: // Fall through to below
        }

        // Reached for any type other than the three above; queueRingtone is called with only those
        // three.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /** Requests that an audio file be set as a ringtone */
    private void queueRingtone(final int trackNum, final int type) {
        // Make sure the media is mounted
        final String state = Environment.getExternalStorageState();

        // Checks run in this order: external storage mounted, playlist present, valid index, item
        // present, not a live stream, and telephony present for the ringtone type; each failure
        // shows a long toast and starts no service.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;

            if (this.playlist != null) {
                if (this.playlist.isValidIndex(trackNum)) {
                    item = this.playlist.getItem(trackNum);
                }

                if (item != null) {
                    if (!item.getType().isLiveStream()) {
                        // The notification and alarm types still go ahead on a device without
                        // telephony; only the phone ringtone is refused.
                        if (!(this.hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                            // Don't allow setting the ringtone on WiFi-only devices
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The service gets the item, the playlist's folder and the ringtone
                            // type; its result is broadcast with the RINGTONE_SET or ERROR action.
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
                        }
                    }
                    else {
                        // A live stream can't be set as a ringtone
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /** Asks the playlist manager to load the saved playlist */
    private void requestPlaylistLoad(final long maxAge) {
        // The LOAD request carries the shared file name and the given maximum age; the answer
        // arrives as a LOADED or NOT_LOADED broadcast.
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.LOAD", null, this,
                Audio140752_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
        this.startService(intent);
    }

    /** Requests that an audio file be played. */
    private void playTrack(final int index) {
        // Moves the playlist to the index, hands the list to the service and sends it a play
        // intent for that index; the adapter is read at the same index, so adapter positions must
        // match playlist indices.
        AudioItem item = null;

        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        item = (AudioItem) this.getListAdapter().getItem(index);

        // Without a bound service only the playlist's current index changes and nothing plays.
        if ((item != null) && (this.audioService != null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Auto-resume is turned off because the user picked this track explicitly.
            this.audioService.setAutoResume(false);

            // trackTitleView is nulled after the start so that the next updateSeekBar finds it
            // null and rereads the now-playing text from the service.
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

            intent.putExtra(EXTRA_TRACK_INDEX, index);
            this.startService(intent); // So playback continues after the AudioService is unbound

            // Reset track title because we now use the service broadcast to set it
            this.trackTitleView = null;

            // The play intent doubles as the bind intent when no binding exists yet; if already
            // bound, the UI is refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Update the UI
                this.updateSeekBar();
            }
        }
    }

    /**
     * Installs the playlist in the adapter, restores the saved scroll position, and consumes
     * refreshPending; a null list view does nothing at all.
     */
    void refreshList(final ListView list) {
        if (list != null) {
            // The first call creates the adapter; later calls only swap the playlist into it,
            // keeping the same adapter object.
            if (getListAdapter() == null) {
                // First time called
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio140752));
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // listIndex and listTop are written by savePosition; with nothing saved the list
            // starts at row 0 with offset 0.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending refresh needs both a playlist and a bound service; otherwise the flag
            // stays set for a later call.
            if (this.refreshPending && (this.playlist != null) && (this.audioService != null)) {
                boolean isPlayingExpandedPlaylist = this.playlist.isSameList(this.audioService.getPlaylist());

                // Idle service: start at track 0. Paused on a different list: start at track 0.
                // Paused on this same list: leave it paused where it is.
                if (this.audioService.isIdle()) {
                    playTrack(0);
                }
                else if (this.audioService.isPaused() && !isPlayingExpandedPlaylist) {
                    playTrack(0);
                }

                this.refreshPending = false;
            }
        }
    }

    /** Fills in the track info fields from an item and its stream metadata */
    void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by identity, so only that shared instance counts as no
        // metadata; a different empty object would still build the stats text.
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            final String lineSeparator = System.getProperty("line.separator");

            // A song title is placed under the item title with a blank line between, e.g. item
            // "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
            if (metadata.getSongTitle().length() > 0) {
                this.trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackTitle = item.getTitle();
            }

            // Five lines: online or offline depending on whether status is non-zero, then current
            // and unique listeners, peak, maximum and bitrate, each from a formatted string
            // resource.
            this.trackShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else {
            this.trackTitle = item.getTitle();
            this.trackShoutcast = "";
        }

        // Artist, album and year are cleared every time, so onPrepareDialog hides those three
        // sections for any item set here; item must be non-null since its title and description
        // are read.
        this.trackArtist = "";
        this.trackAlbum = "";
        this.trackYear = "";
        this.trackDescription = item.getDescription();
    }

    /** Hands a newly loaded playlist to the audio service, keeping its current track */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Hands a new playlist to the service while keeping its place; without a service or a new
        // list it does nothing.
        if ((this.audioService != null) && (newPlaylist != null)) {
            final Playlist oldPlaylist = this.audioService.getPlaylist();

            if (oldPlaylist != null) {
                // prepareComparison is called before each equalsPlaylist check.
                Playlist.prepareComparison();

                // At the receiver's call sites this.playlist is already the new list, so this
                // compares the service's old list with the new one; when they are equal the
                // current track is left as it is.
                if (!oldPlaylist.equalsPlaylist(this.playlist)) {
                    // A changed list that is not the same list leaves the service on its old list:
                    // the method returns before setPlaylist.
                    if (!oldPlaylist.isSameList(newPlaylist)) {
                        return;
                    }

                    // Find track referenced in old playlist so we can try to find the item
                    // in the new playlist
                    int trackNumber = oldPlaylist.getCurrentIndex();

                    // The old index is reused as is when it is valid and points at the item the
                    // service is playing; otherwise the service's current item is searched in the
                    // new list by item, then by URI, giving -1 if neither matches or nothing is
                    // playing.
                    if ((trackNumber == -1) || !AudioItem.isSame(oldPlaylist.getItem(trackNumber), this.audioService.getCurrentItem())) {
                        final AudioItem track = this.audioService.getCurrentItem();

                        if (track != null) {
                            trackNumber = newPlaylist.indexOf(track);

                            if (trackNumber == -1) {
                                trackNumber = newPlaylist.indexOfUri(track.getUri());
                            }
                        }
                        else {
                            trackNumber = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackNumber)) {
                        newPlaylist.setCurrentIndex(trackNumber);
                    }
                }

                // The new list takes over the service's player state so that rows and buttons
                // drawn from it show the same state.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            // Reached both when the lists matched and when the track was relocated; refresh
            // follows so the service picks up the new list.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /** Returns true if the cache service has a cached file for the URI */
    boolean isCached(final String uri) {
        // A file counts as cached only while the cache service is bound, the URI is non-empty and
        // the file at its cache path exists.
        return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(this.cacheService.getCachePath(uri)).exists();
    }

    /** Returns true if the URI is not the last page that failed to load */
    private boolean isNewHtml(final String uri) {
        // A null URI is never new; any other URI is new unless it equals the last bad page.
        return (uri != null) && !uri.equals(this.lastBadHtml);
    }

    /**
     * Returns the bar to 0 and the clock to 0:00, looking the bar up if onStop cleared it.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setTimeCurrent("0:00");
    }

    /**
     * The current time is made visible again after stopping, since a blink stopped mid-cycle could
     * leave it hidden.
     */
    private void stopTimeBlink() {
        if (this.timeUpdater != null) {
            this.timeUpdater.stop();
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (this.timeUpdater != null) {
            this.timeUpdater.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences, not from the playlist.
     */
    void updateIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Registers receivers and binds to the audio service
     */
    @Override
    protected void onStart() {
        // Binds the service once, registers the three receivers, then syncs the seek bar; onStop
        // undoes each of these.
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);

        this.podcastMode = PodcastPreferences.getStreamType(this);

        // bindRequested stops a second bindService while the first connection is still pending.
        if (!this.serviceBound && !this.bindRequested) {
            // Bind the audio service
            this.bindRequested = true;
            Intent i = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            i.putExtra(EXTRA_PLAYER_TYPE, 0);
            this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, which keeps
        // registrations one-to-one with the unregistrations in onStop.
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);

            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register the Set Ringtone receiver
        if (this.ringtoneReceiver == null) {
            // The ringtone receiver listens for both the success and the error action of
            // SetRingtoneService.
            final IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);

            filter.addAction(BROADCAST_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver(this);

            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        // Register the playlist load receiver
        if (this.playlistReceiver == null) {
            // The playlist receiver is registered in onStart, so a load requested in onCreate is
            // answered once onStart has run.
            final IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);

            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver(this);

            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // The service may not be bound yet, in which case the bar is disabled until a later call.
        this.updateSeekBar();
    }

    /**
     * Context menu shown on a long click on a track in the list
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // Builds a menu for one row; nothing is added when there is no playlist or the index is
        // out of range.
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu items below store the raw adapter position, and onContextItemSelected adds
        // listOffset again to reach the playlist index.
        final int index = info.position + listOffset;

        if (this.playlist != null) {
            if (this.playlist.isValidIndex(index)) {
                AudioItem item = this.playlist.getItem(index);

                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The track info entry is offered only for a non-null item, whose title also
                    // becomes the menu header.
                    menu.add(MENU_GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry needs both the feature switch and telephony; notification and
                // alarm entries need only their switches.
                if (this.ringtoneEnabled && this.hasTelephony()) {
                    // Don't add the "Set as Ringtone" option when we don't have telephony
                    menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (this.notificationEnabled) {
                    menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (this.alarmEnabled) {
                    menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (this.shareEnabled) {
                    menu.add(MENU_GROUP_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates the options menu of the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Two menu resources are inflated in turn: the share menu first, then the default menu
        // that holds the refresh item.
        final MenuInflater inflater = this.getSupportMenuInflater();

        // Create the share menu item
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing enabled, the provider gets a history file and a share intent built from
        // what is playing now.
        if (this.shareMenuEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(this.buildShareIntent());
                    // Kept so setTrackTitle can replace the share intent when the status line
                    // changes.
                    this.shareActionProvider = shareProvider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Inflated after the share handling so the refresh lookup below can find its item.
        inflater.inflate(R.menu.default_options_menu, menu);

        // refresh is defined in default_options_menu
        if (this.needRefreshAction) {
            // Keeping the item lets showProgress and hideProgress reach it later.
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            // A spinner requested before the menu existed is shown now.
            if (this.progressPending) {
                this.showProgress();
            }
        }
        else {
            // Without the refresh action the item is removed and the field nulled, so showProgress
            // only records a pending request.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the transport buttons and the shuffle and repeat boxes; a null view does nothing.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int viewId = view.getId();

            // Play hands the playlist to the service and asks it to play the playlist's current
            // index, or index 0 with no playlist.
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // Play
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();

                    // startService is used so playback continues when the activity unbinds.
                    final Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int track = 0;

                    if (this.playlist != null) {
                        track = this.playlist.getCurrentIndex();
                    }

                    i.putExtra(EXTRA_TRACK_INDEX, track);
                    i.putExtra(EXTRA_PLAYER_TYPE, 0);
                    this.startService(i);
                }
            }
            else if (viewId == R.id.pause) {
                // Pause and stop go through the service's own action strings, so nothing happens
                // while it is unbound.
                if (this.audioService != null) {
                    // Pause
                    final Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            }
            else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    // Stop
                    final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            }
            else if (viewId == R.id.prev) {
                // Previous
                if (this.isPlayingPlaylist()) {
                    // While the service plays this list it moves to the previous track itself;
                    // otherwise only the playlist's position moves and the rows are redrawn.
                    final Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
                else if (this.playlist != null) {
                    // Moving the playlist without a service starts no playback.
                    this.playlist.previous();

                    final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                // Next
                if (this.isPlayingPlaylist()) {
                    // Same split as previous: the service moves when it plays this list, otherwise
                    // the playlist advances with the MANUAL reason.
                    final Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
                else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);

                    final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle mode
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    // Toggles between the two play orders and toasts the new state.
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Repeat mode
                final RepeatMode repeat = this.getRepeatMode();

                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                switch (repeat) {
                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;

                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;

                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent from what the service is playing, else from the
     * playlist's current item, else a generic sentence with the activity title.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        // The service's now-playing text is used unless it is empty or equals no_track; a live
        // item adds its URI after a space.
        if ((this.audioService != null) && this.audioService.hasTrack()) {
            // Share what the service is playing
            final String title = this.audioService.getNowPlayingText();

            if ((title != null) && (title.length() > 0)) {
                if (!title.equals(this.getString(R.string.no_track))) {
                    shareText = this.getString(R.string.listening_to, title);
                }
            }

            // The URI is appended even when the text part stayed empty, giving just the URI.
            final AudioItem item = this.audioService.getCurrentItem();

            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // Live item
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }

                    shareText += item.getUri();
                }
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            // Service is not playing, but we have a current track in the playlist
            shareText = this.describeItem(this.playlist.getCurrentItem());
        }

        // An empty result from every source falls back to listening_to with the themed activity
        // title.
        if (shareText.length() == 0) {
            // Generic sentence without artist, track, etc.
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The state restored in onRestoreInstanceState is applied once and dropped.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /** Called when the activity is finishing */
    @Override
    protected void onDestroy() {
        // Cancels the metadata task and releases the service and the background image.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        final AudioService service = this.audioService;

        // Cancelling with interruption stops the task from reporting into a destroyed activity.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Clearing the service reference makes later null checks skip service calls.
        this.pendingItem = null;
        this.audioService = null;

        // Both the image and the background drawable are cleared and the reference dropped so the
        // large bitmap can be collected.
        if (this.backgroundImage != null) {
            // Clear out the drawable that is behind everything so that memory can be freed
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Called when an item of the context menu is selected.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id is the adapter position stored in onCreateContextMenu; -1 goes straight to
        // the superclass.
        final int index = item.getItemId();
        boolean handled = false;

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        // Get item number and adjust for filtering
        final int trackNum = index + this.listOffset;

        // The group id selects the action; each known group marks the event handled even when its
        // checks fail.
        switch (item.getGroupId()) {
        // The item is kept in pendingItem and the progress dialog is shown; onPrepareDialog then
        // starts the fetch that fits the item type.
        case MENU_GROUP_SHOW_TRACK_INFO:
            if (this.playlist != null) {
                final AudioItem audioItem = this.playlist.getItem(trackNum);

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        this.pendingItem = audioItem;
                        this.showDialog(Audio140752.GET_TRACK_INFO);
                    }
                    else {
                        this.pendingItem = audioItem;
                        this.showDialog(Audio140752.GET_TRACK_INFO);
                    }
                }
            }

            handled = true;
            break;

        // Ringtone, notification and alarm all go through queueRingtone with the matching
        // RingtoneManager type, each guarded by its switch.
        case MENU_GROUP_SET_RINGTONE:
            if (this.ringtoneEnabled) {
                this.queueRingtone(trackNum, RingtoneManager.TYPE_RINGTONE);
            }

            handled = true;
            break;

        case MENU_GROUP_SET_NOTIFICATION:
            if (this.notificationEnabled) {
                this.queueRingtone(trackNum, RingtoneManager.TYPE_NOTIFICATION);
            }

            handled = true;
            break;

        case MENU_GROUP_SET_ALARM:
            if (this.alarmEnabled) {
                this.queueRingtone(trackNum, RingtoneManager.TYPE_ALARM);
            }

            handled = true;
            break;

        // Only cacheable items that are not live streams download; a bound service gets
        // startDownload with the last flag true, otherwise a DOWNLOAD intent with AUTOPLAY true is
        // started.
        case MENU_GROUP_MARK_FOR_CACHE_AND_PLAY:
            if (this.playlist != null) {
                final AudioItem item2 = this.playlist.getItem(trackNum);

                if ((item2 != null) && item2.isCacheable() && !item2.getType().isLiveStream()) {
                    if (this.cacheService != null) {
                        this.cacheService.startDownload(item2.getUri(), false, true);
                    }
                    else {
                        final Intent i = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);

                        i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                        i.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true); // Play when finished downloading
                        this.startService(i);
                    }
                }
            }

            handled = true;
            break;

        // The same download as above but with autoplay false on both paths.
        case MENU_GROUP_MARK_FOR_CACHE:
            if (this.playlist != null) {
                final AudioItem item2 = this.playlist.getItem(trackNum);

                if ((item2 != null) && item2.isCacheable() && !item2.getType().isLiveStream()) {
                    if (this.cacheService != null) {
                        this.cacheService.startDownload(item2.getUri(), false, false);
                    }
                    else {
                        final Intent i = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);

                        i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                        i.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                        this.startService(i);
                    }
                }
            }

            handled = true;
            break;

        // Cancelling needs the bound cache service; unbound, nothing is cancelled.
        case MENU_GROUP_CANCEL_DOWNLOAD:
            if ((this.playlist != null) && (this.cacheService != null)) {
                final AudioItem item3 = this.playlist.getItem(trackNum);

                if (item3 != null) {
                    this.cacheService.cancelDownload(item3.getUri());
                }
            }

            handled = true;
            break;

        // A bound service deletes directly; otherwise a DELETE intent asks the service to start
        // and do it.
        case MENU_GROUP_DELETE_FROM_CACHE:
            if (this.playlist != null) {
                final AudioItem item3 = this.playlist.getItem(trackNum);

                if (item3 != null) {
                    if (this.cacheService != null) {
                        this.cacheService.deleteCache(item3.getUri());
                    }
                    else {
                        // Not bound to the service, so ask it to delete from the cache
                        final Intent i = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);

                        i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item3.getUri());
                        this.startService(i);
                    }
                }
            }

            handled = true;
            break;

        // Both play groups route to playTrack for the chosen index.
        case MENU_GROUP_PLAY:
            this.playTrack(trackNum);
            handled = true;
            break;

        case MENU_GROUP_PLAY_IF_SAME:
            this.playTrack(trackNum);
            handled = true;
            break;

        // Pause is sent only when the service plays this list and the chosen row is the current
        // track; auto-resume is turned off first.
        case MENU_GROUP_PAUSE_IF_SAME:
            if ((this.audioService != null) && (this.playlist != null)) {
                final boolean changed = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackNum);

                if (changed) {
                    this.audioService.refresh();
                    this.audioService.setAutoResume(false);

                    final Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            }

            handled = true;
            break;

        // Stop follows the same rule as pause.
        case MENU_GROUP_STOP_IF_SAME:
            if ((this.audioService != null) && (this.playlist != null)) {
                final boolean changed = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackNum);

                if (changed) {
                    this.audioService.refresh();
                    this.audioService.setAutoResume(false);

                    final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            }

            handled = true;
            break;

        // For the playing track the service seeks to 0 and the cached progress resets; for any
        // other track only the cached progress resets, which needs the bound cache service.
        case MENU_GROUP_RESET_IF_SAME:
            if ((this.audioService != null) && (this.playlist != null)) {
                boolean changed = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackNum);

                if (changed) {
                    this.audioService.refresh();
                    this.audioService.setAutoResume(false);
                    this.audioService.seekTo(0);

                    if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getItem(trackNum).getUri(), 0);
                    }
                }
                else if (this.cacheService != null) {
                    this.cacheService.setProgress(this.playlist.getItem(trackNum).getUri(), 0);
                    changed = true;
                }

                // Rows are redrawn only when something was reset.
                if (changed) {
                    final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            handled = true;
            break;

        // Shares one chosen item, using the generic sentence when describeItem returns an empty
        // string.
        case MENU_GROUP_SHARE_TRACK:
            if (this.shareEnabled) {
                Intent intent = null;

                if (this.playlist != null) {
                    AudioItem item4 = this.playlist.getItem(trackNum);

                    if (item4 != null) {
                        String shareText = this.describeItem(item4);

                        if (shareText.length() == 0) {
                            // Generic sentence without artist, track, etc.
                            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (intent != null) {
                    this.startActivity(intent);
                }
            }

            handled = true;
            break;

        default: // Fall through to below
        }

        // Unknown groups go to the superclass; all known groups return true.
        if (!handled) {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Picked up by onResume, which applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here must match the ones onCreate reads, such as LastBad7Html and
        // TrackInfoScrollY, or the state is lost on rotation.
        super.onSaveInstanceState(savedInstanceState);

        // Stored in the field too, so a resume that happens without recreation still restores the
        // same position.
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);

        // The pending item is saved only when set; onCreate treats its presence as a sign that
        // track info must be rebuilt.
        if (this.pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", this.lastBadHtml); // Save flag to not reload a bad HTML page
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll position is read only while the dialog is showing and its view exists;
        // otherwise TrackInfoScrollY is not written and restores as 0.
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            // Save scroll position
            final View view = this.trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                this.infoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.infoScrollY);
            }
        }
        // Track info strings are saved even when null, so getString returns null for them on
        // restore.
        savedInstanceState.putString("TrackInfoTitle", this.trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackDescription);

        // Save "refresh in progress" state so we can restore the animation when we return
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);

        // Saved so onCreate can restore the refresh action and expandability without asking the
        // manager again.
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);

        // Save if the playlist is expandable
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    /**
     * Sets up the views and starts loading the playlist
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, restores saved state, then picks how the playlist is obtained: load
        // from the manager, build from resources, or wait for a load already running.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Load music controls ViewStub
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);

        // The music controls come from a ViewStub; if inflating returns null the stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id of its own root view.
            stub.setInflatedId(-1);

            View inflated = stub.inflate();

            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (final IllegalArgumentException e) {
                        // Text color remains unchanged
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button found in the layout sends clicks to onClick; a button missing from the
        // layout is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton btn = (ImageButton) this.findViewById(R.id.prev);

        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = (ImageButton) this.findViewById(R.id.next);

        if (btn != null) {
            btn.setOnClickListener(this);
        }

        View view = this.findViewById(R.id.indicator_shuffle_box);

        if (view != null) {
            view.setOnClickListener(this);
        }

        view = this.findViewById(R.id.indicator_repeat_box);

        if (view != null) {
            view.setOnClickListener(this);
        }
        // Only an unset theme id is taken from preferences, so the theme chosen at start stays
        // fixed for this instance.
        if (this.themeId == -1) {
            // Start with the theme selected in preferences
            this.themeId = ActionBarHelper.getThemeId((Context) this);
        }

        final ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        // Get list view
        final ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);

        // The background image is loaded from a drawable resource and released again in onDestroy.
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(),
                    R.drawable.audio140752_background_image);
        }

        final View frosting = this.findViewById(R.id.background_frosting);

        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restore previous state
        boolean restoringTrackInfo;

        // On recreation the saved fields come back first, so the playlist request below can use
        // showingTrackInfo.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            final String restoredMessage = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // Load info for an item returned from a configuration change
            restoringTrackInfo = (this.pendingItem != null) ? true : this.showingTrackInfo;

            // Restored strings may be null when they were null when saved.
            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");

            // Replays the saved status line through setTrackTitle, which also updates the share
            // intent once it exists.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            // Restore "refresh in progress" state
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            // Restore if the app needs an action bar refresh icon
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            // Restore if the playlist is expandable
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        // Cleared on every create, so a pending automatic start does not carry over from before.
        this.refreshPending = false;

        // When the manager is idle, expandable tracks are requested from it and other tracks are
        // built in place; when it is busy its broadcast will deliver the result.
        if (!Audio140752_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140752_track_types, R.array.Audio140752_track_files);

            // An expandable playlist gets the refresh action and a load request with a one-day
            // maximum age, or age 0 when track info is being restored.
            if (this.playlistExpandable) {
                // The playlist can be saved
                this.needRefreshAction = true;
                long maxAge = DEFAULT_MAX_AGE_MILLISECS;
                if (this.showingTrackInfo || restoringTrackInfo) {
                    // Track info must be recreated from the existing playlist
                    maxAge = 0;
                }

                this.requestPlaylistLoad(maxAge);
            }
            else {
                // The non-expandable list is built straight from the four resource arrays with
                // automatic expansion and the stored modes, then shown at once.
                this.playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
                        .setTracks(this, R.array.Audio140752_track_files,
                                R.array.Audio140752_track_titles,
                                R.array.Audio140752_track_descriptions,
                                R.array.Audio140752_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            // The manager is already loading or expanding a playlist, so it will send a broadcast
            // when the result is ready.
            if (savedInstanceState == null) {
                // On a fresh start the flags are computed here; after recreation they were already
                // restored from the bundle.
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140752_track_types, R.array.Audio140752_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // An expansion in progress turns on the spinner, which is deferred until the menu
            // exists if needed.
            if (Audio140752_PlaylistManager.isExpanding(this)) {
                // Turn on the activity indicator
                this.showProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);

        // Remember the rotation the activity started in
        final Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getDefaultDisplay may return null, which leaves the rotation at -1.
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onPause() {
        // The list position saved here is what refreshList restores.
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save our position in the list so we can come back to where we were
        this.savePosition();

        this.activityRetained = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: status EXPANDED starts a new
        // expansion, SAVED requests a load with a one-day age, and other statuses do nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();

            final PlaylistStatus status = Audio140752_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(DEFAULT_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears it
        // again.
        this.activityRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding, so a save does
        // not overlap a running save or expansion.
        if (this.playlistExpandable && !Audio140752_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        // The pending task is cancelled so it cannot report after the activity stops.
        if (this.pendingLoad != null) {
            this.pendingLoad.cancel(true);
            this.pendingLoad = null;
        }

        // Unbinding also covers a bind that was requested but not yet connected.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        // Each receiver registered in onStart is unregistered and nulled so onStart can register
        // it again.
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so later calls look them up again, and the spinner is hidden.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Creates each dialog once per id; onPrepareDialog refills it every time it is shown.
        Dialog dialog;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its fields.
        case SHOW_TRACK_INFO:
            // Inflate the layout for this dialog
            final LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogButtonListener3(this))
                    .setOnCancelListener(new DialogDismissCancelListener(this)).create();
            break;

        case GET_TRACK_INFO:
            // An indeterminate progress dialog whose cancel listener handles abandoning the
            // pending fetch.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info dialog the fields are copied into the view; for the progress dialog the
        // fetch for pendingItem is started.
        super.onPrepareDialog(id, dialog);

        // Fields are filled only while showingTrackInfo is set and the view exists.
        if (id == Audio140752.SHOW_TRACK_INFO) {
            if (this.showingTrackInfo && (this.trackInfoView != null)) {
                TextView tv;

                tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    if ((this.trackTitle != null) && (this.trackTitle.length() > 0)) {
                        tv.setText(this.trackTitle);
                    }
                    else {
                        tv.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                View trackInfoArtistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                // Artist, album, year, stats and description share one rule: a non-empty value
                // shows its heading, divider line and text, an empty or null one hides all three.
                View trackInfoArtistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

                if ((this.trackArtist != null) && (this.trackArtist.length() > 0)) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setText(this.trackArtist);
                        trackInfoArtistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistText != null) {
                        trackInfoArtistText.setVisibility(View.GONE);
                    }
                }

                // Album
                View trackInfoAlbumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);

                if ((this.trackAlbum != null) && (this.trackAlbum.length() > 0)) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setText(this.trackAlbum);
                        trackInfoAlbumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumText != null) {
                        trackInfoAlbumText.setVisibility(View.GONE);
                    }
                }

                // Year
                View trackInfoYearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if ((this.trackYear != null) && (this.trackYear.length() > 0)) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setText(this.trackYear);
                        trackInfoYearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (trackInfoYearText != null) {
                        trackInfoYearText.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View trackInfoShoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

                if ((this.trackShoutcast != null) && (this.trackShoutcast.length() > 0)) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setText(this.trackShoutcast);
                        trackInfoShoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastText != null) {
                        trackInfoShoutcastText.setVisibility(View.GONE);
                    }
                }

                // Description
                final View trackInfoDescHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View trackInfoDescLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView trackInfoDescText = (TextView) this.trackInfoView.findViewById(R.id.description_text);

                // Only the description section restores the saved scroll, after the text is set.
                if ((this.trackDescription != null) && (this.trackDescription.length() > 0)) {
                    if (trackInfoDescHeading != null) {
                        trackInfoDescHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescLine != null) {
                        trackInfoDescLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescText != null) {
                        trackInfoDescText.setText(this.trackDescription);
                        trackInfoDescText.setVisibility(View.VISIBLE);

                        // Posting the scroll runs it after layout, when the scroll view knows its
                        // content height.
                        final ScrollView trackInfoScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new ScrollToRunnable(this, trackInfoScrollView));
                        }
                    }
                }
                else {
                    if (trackInfoDescHeading != null) {
                        trackInfoDescHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescLine != null) {
                        trackInfoDescLine.setVisibility(View.GONE);
                    }
                    if (trackInfoDescText != null) {
                        trackInfoDescText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == Audio140752.GET_TRACK_INFO) {
            // Each path either starts a task that reports through a listener or posts a runnable
            // on uiHandler, so results reach the UI after prepare returns.
            final AudioItem item = this.pendingItem;

            if (item != null) {
                // A live stream with a URI that is not the last bad one is fetched with
                // MetadataFetchTask; a known bad URI goes straight to showMetadata with empty
                // metadata.
                if (item.getType().isLiveStream()) {
                    if (this.isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        final TrackLoadListener6 loadListener = new TrackLoadListener6(this, item);
                        final MetadataFetchTask fetchTask = new MetadataFetchTask(loadListener);
                        this.loadTask = fetchTask;
                        fetchTask.execute(new String[] { item.getUri() });
                    }
                    else {
                        this.showMetadata(item, TrackMetadata.empty());
                    }
                }
                else {
                    // Get the track info from the file
                    this.pendingItem = item;

                    // Files use one listener for both the asset path and the stream path.
                    final TrackInfoListener4 loadListener = new TrackInfoListener4(this, item);

                    // Assets are opened with getAssets().openFd, which gives the task a descriptor
                    // instead of a URI.
                    if (item.isAsset()) {
                        // Get metadata from an audio file in the assets
                        final MetadataTask metadataTask = new MetadataTask(loadListener);
                        this.loadTask = metadataTask;

                        try {
                            final String uri = item.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The playlist folder is prefixed when non-empty, e.g. folder "audio"
                            // and URI "a.mp3" give "audio/a.mp3"; an empty or missing folder uses
                            // the URI alone.
                            final String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + uri : uri;

                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (final IOException e) {
                            e.printStackTrace();
                            // On an open failure the pending state is cleared and
                            // TrackInfoRunnable3 is posted for the item.
                            this.loadTask = null;
                            this.pendingItem = null;

                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoRunnable3(this, item));
                            }
                        }
                    }
                    else {
                        // Get metadata from a stream
                        final StreamInfoTask streamTask = new StreamInfoTask(loadListener);
                        // Non-asset files are read from their URI by StreamInfoTask.
                        this.loadTask = streamTask;
                        streamTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else {
                // With no pending item, for instance after it was cleared before the dialog was
                // prepared, an error runnable is posted.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new TrackInfoErrorRunnable8(this));
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds listOffset to the position; a negative result plays nothing.
        final int trackNum = position + this.listOffset;

        if (trackNum >= 0) {
            this.playTrack(trackNum);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Set correct shuffle mode in menu
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        // The checked entries in the shuffle and repeat submenus follow the stored preferences
        // each time the menu opens.
        if (shuffleItem != null) {
            final SubMenu modesMenu = shuffleItem.getSubMenu();

            if (modesMenu != null) {
                final MenuItem modeMenuItem = modesMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        // Set correct repeat mode in menu
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            final SubMenu modesMenu = repeatItem.getSubMenu();

            if (modesMenu != null) {
                final RepeatMode mode = this.getRepeatMode();
                int id;

                // Any mode not listed falls back to checking the Off entry.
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

                final MenuItem modeMenuItem = modesMenu.findItem(id);

                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items that leave handled false are offered to ActionBarHelper and then to the
        // superclass.
        boolean handled = false;

        // Stop asks the service to stop; refresh saves the list position and rebuilds the
        // playlist; share starts a chooser-less send with the current share intent.
        switch (item.getItemId()) {
        case R.id.stop:
            // Stop
            if (this.audioService != null) {
                final Intent intent =
                        new Intent(this.audioService.getStopAction(), null, this,
                                   this.audioService.getClass());

                startService(intent);
            }

            handled = true;
            break;

        case R.id.refresh:
            // Rebuild the playlist
            this.savePosition();
            // A manual refresh reuses the same expansion path as a missing playlist.
            this.expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            // Share what you are listening to with other apps
            startActivity(this.buildShareIntent());
            handled = true;
            break;

        // The shuffle items change the mode without a toast and leave handled false.
        case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Turn repeat off
            if (this.playlist != null) {
                // The repeat items change the mode only when a playlist exists.
                this.setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }

            break;

        case R.id.repeat_mode_single:
            // Repeat the current track
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            // Repeat the entire playlist
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (this.playlist != null) {
                final AudioService service = this.audioService;
            }

            // Jumps to the current track only while the service is active and plays this list;
            // otherwise a toast says there is no current track.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default: // Fall through to below
        }

        // If we aren't already handled, try the default handler
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            // Reached only when neither this switch nor ActionBarHelper handled the item.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /** Update the seek bar, times and buttons for the current playlist and the background
     * audio service.
     */
    final void updateSeekBar() {
        // Looks the bar up every call; with no bar in the layout the method does nothing.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            // The bar is enabled only while the service plays this list; otherwise it is disabled
            // and left as it was.
            if ((this.audioService != null) && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);

                if (this.audioService.hasTrack()) {
                    // The bar's maximum is the track duration, the same unit as the position
                    // broadcasts.
                    this.seekBar.setMax(this.audioService.getDuration());

                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    final int seekPosition = this.audioService.getPosition();

                    // A position of -1 means unknown, so the bar and clock show zero instead.
                    if (seekPosition != -1) {
                        this.seekBar.setProgress(seekPosition);
                        this.setTimeCurrent(TimeFormat.format(seekPosition));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    // Set track length
                    final int duration = this.audioService.getDuration();

                    // A duration of -1 shows 0:00 as the total.
                    if (duration != -1) {
                        this.setTimeTotal(TimeFormat.format(duration));
                    }
                    else {
                        this.setTimeTotal("0:00");
                    }

                    // The first progress update is scheduled one second later, and only while the
                    // service is playing.
                    if (this.audioService.isPlaying()) {
                        // Playing
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }

                // A fresh seek listener is attached on each call, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));

                // Buttons follow the service's playing flag, and only show Pause when it is this
                // list that plays.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The list is stored in the manager's static slot before the SAVE intent is sent, since the
     * intent itself carries only the file name.
     */
    final void savePlaylist() {
        // Start playlist manager for saving
        final Intent service = new Intent("com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.SAVE",
                null, this, Audio140752_PlaylistManager.class);
        service.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        Audio140752_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(service);
    }

    /** Start expanding the current playlist */
    final void expandPlaylist() {
        // Builds an empty template with the stored modes and asks the manager to fill it from the
        // four resource arrays and save it afterwards.
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140752.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio140752_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME).setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                .setOwnerClassName(this.getClass().getName()).build();

        // On success the spinner runs until an EXPANDED or ERROR_EXPANDING broadcast hides it; if
        // the builder returns null, a toast is shown and the existing list is refreshed.
        if (playlist != null) {
            Audio140752_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_TRACK_FILES_RES_ID, R.array.Audio140752_track_files);
            intent.putExtra(EXTRA_TRACK_TITLES_RES_ID, R.array.Audio140752_track_titles);
            intent.putExtra(EXTRA_TRACK_DESCRIPTIONS_RES_ID, R.array.Audio140752_track_descriptions);
            intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio140752_track_types);
            intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
            intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
            this.startService(intent);
            this.showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            this.refreshList(this.getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved state and the receivers'
     * checks still see the latest text.
     */
    final void setTrackTitle(final String title) {
        this.statusText = title;

        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

        // The share intent is rebuilt so sharing from the action bar matches the new status line.
        if (this.shareActionProvider != null) {
            this.shareActionProvider.setShareIntent(this.buildShareIntent());
        }
    }

    /**
     * Looks the total time view up once and keeps it; a missing view is ignored.
     */
    private void setTimeTotal(final String strTotal) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.timeTotalView != null) {
            this.timeTotalView.setText(strTotal);
        }
    }

    /**
     * Used by the receivers, the seek bar and the reset paths for the elapsed time text.
     */
    final void setTimeCurrent(final String current) {
        // Set current playback time
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(current);
        }
    }

    /**
     * Reads the stored mode, defaulting to OFF when none is stored; the playlist, service and OFF
     * fallbacks are reached only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        final SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final String repeatName = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());

            // A stored name that matches no RepeatMode makes valueOf throw
            // IllegalArgumentException.
            repeat = RepeatMode.valueOf(repeatName);
        }

        if (repeat == null) {
            if (this.playlist != null) {
                repeat = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                repeat = this.audioService.getRepeatMode();
            }
            else {
                repeat = RepeatMode.OFF;
            }
        }

        return repeat;
    }

    /**
     * Applies the mode to the service and the playlist, redraws the indicator, commits it to
     * preferences, then toasts a non-empty message.
     */
    private void setRepeatMode(final RepeatMode repeat, final String messageStr) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeat);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeat);
        }

        this.updateRepeatIndicator(repeat);

        // Save the mode
        final SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(PREF_REPEAT_MODE, repeat.name());
                // commit writes synchronously, so the next getRepeatMode call sees the new value.
                prefsEditor.commit();
            }
        }

        if ((messageStr != null) && (messageStr.length() > 0)) {
            this.showToast(messageStr);
        }
    }

    /** Returns true if we're playing from our playlist */
    final boolean isPlayingPlaylist() {
        // False when the service is unbound or there is no playlist; otherwise isSameList decides.
        return (this.audioService != null) && (this.playlist != null) && this.playlist.isSameList(this.audioService.getPlaylist());
    }

    /** Returns true if the device supports telephony, or false if this is a WiFi-only device */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE counts as
        // absent.
        if (tm != null) {
            // Only return false if we're sure that the device doesn't have telephony
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the Pause button and hides the Play button while our playlist is playing,
     * and the other way round otherwise.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        // Pause is shown only when playback is on and the service plays this list; in every other
        // case Play is shown.
        final boolean isCurrent = isPlaying && this.isPlayingPlaylist();

        // Toggle Play and Pause Buttons
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (isCurrent) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isCurrent) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the order on both playlists, reshuffles where needed, redraws the indicator, commits
     * the mode and toasts a non-empty message.
     */
    private void setPlaylistMode(final PlayOrder shuffle, final String messageStr) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(shuffle);

            // The activity's playlist is reshuffled every time shuffle is chosen.
            if (shuffle == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist pl = null;

        if (this.audioService != null) {
            pl = this.audioService.getPlaylist();
        }

        // The service's playlist is reshuffled only when its order differs from the activity's, or
        // when the activity has no playlist.
        if (pl != null) {
            pl.setPlayOrder(shuffle);

            if (shuffle == PlayOrder.SHUFFLE) {
                if (this.playlist != null) {
                    if (!pl.isSameOrder(this.playlist)) {
                        // Playlists aren't the same so create a new shuffle
                        pl.shuffle();
                    }
                }
                else {
                    // Create a shuffle with the existing playlist
                    pl.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(shuffle);

        // Save the mode
        final SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(PREF_PLAYLIST_MODE, shuffle.name());
                // Saved with commit so the next getPlaylistMode call reads it.
                prefsEditor.commit();
            }
        }

        if ((messageStr != null) && (messageStr.length() > 0)) {
            this.showToast(messageStr);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, e.g. row 12 with top -30 means row 12 was
     * scrolled 30 pixels up; refreshList passes both to setSelectionFromTop.
     */
    private void savePosition() {
        // Get current position in the list so we can return to it later
        final int index = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        // An empty list has no first child, so the offset is 0.
        final int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);

                if (this.playlist != null) {
                    // The player state and current track are stored only when a playlist exists.
                    prefsEditor.putString("playerState", this.playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /** Shows a message, reusing a single Toast */
    private void showToast(final String s) {
        // A null or empty message shows nothing; otherwise the one shared toast gets the new text.
        if ((s != null) && (s.length() > 0)) {
            if (this.toast == null) {
                this.toast =
                    Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }
    }

    /** Clears the pending track info request and shows the metadata */
    void showMetadata(final AudioItem item, final TrackMetadata metadata) {
        // The pending request is cleared before posting, so onSaveInstanceState stops saving the
        // item and a new request can start.
        this.loadTask = null;
        this.pendingItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new LoadTrackRunnable2(this, item, metadata));
        }
    }

    /**
     *  Update the shuffle ImageView, based on the current play order
     *
     * @param mode Play order
     */
    private void updateShuffleIndicator(final PlayOrder mode) {
        final ImageView shuffle = (ImageView) this.findViewById(R.id.indicator_shuffle);

        if (shuffle != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            // Any other value shows the shuffle-off icon.
            default:
                shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Update the repeat ImageView
     *
     * @param mode Repeat type.
     */
    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView repeat = (ImageView) this.findViewById(R.id.indicator_repeat);

        if (repeat != null) {
            switch (mode) {
            case OFF:
                repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            // Any other value shows the repeat-off icon.
            default:
                repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Clearing the pending flag stops onCreateOptionsMenu from showing the spinner later.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    private void showProgress() {
        // If the menu item isn't ready yet, note that the progress must be
        // shown when the options menu is created
        if (this.refreshMenuItem != null) {
            // With the menu item ready the spinner replaces it at once; otherwise the request
            // waits for onCreateOptionsMenu.
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }

    /**
     * Reads the stored order, defaulting to SEQUENTIAL when none is stored; the playlist, service
     * and SEQUENTIAL fallbacks apply only when the preferences object is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder shuffle = null;
        final SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final String shuffleName = prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            // A stored name that matches no PlayOrder makes valueOf throw
            // IllegalArgumentException.
            shuffle = PlayOrder.valueOf(shuffleName);
        }

        if (shuffle == null) {
            if (this.playlist != null) {
                shuffle = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                shuffle = this.audioService.getPlayOrder();
            }
            else {
                shuffle = PlayOrder.SEQUENTIAL;
            }
        }

        return shuffle;
    }
}
