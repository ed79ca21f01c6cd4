/*
 * Shows one fixed audio playlist with play, pause, previous, next, shuffle and repeat controls, a
 * seek bar and a track-info dialog. The list is built from string-array resources or, when
 * expandable, loaded and expanded by the playlist manager service, whose results come through the
 * playlist-manager receiver. Playback runs in a bound audio service that is driven by intents and
 * direct calls, and whose broadcasts update the views through the audio-service receiver. Shuffle
 * and repeat choices are kept in shared preferences. onStart binds the service and registers three
 * receivers; onStop saves, unbinds and unregisters them.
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

public class Audio140667 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean sFirstLaunch = true;
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    /**
     * -1 means no theme has been chosen yet; onCreate then asks ActionBarHelper for it, and the
     * value is reused for the action bar and the share fallback title.
     */
    int themeStyle = -1;

    // Context menu groups.
    private static final int GROUP_RINGTONE = 1;
    /**
     * Each context-menu entry uses one of these as its group and the row position as its item id;
     * onContextItemSelected adds listOffset to that id to get the playlist index.
     */
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAY_TRACK = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_CACHE = 18;
    private static final int GROUP_DELETE_CACHED = 19;

    private Audio140667$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private StreamType playbackType = StreamType.STREAM;
    boolean showingTrackInfo;
    /**
     * Set when the spinner is requested before the options menu exists; onCreateOptionsMenu shows
     * the spinner once refreshItem is known.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    /**
     * True for expandable playlists; onCreateOptionsMenu keeps the refresh item only when it is
     * set.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private CacheRefreshTask22 loadTask;
    private Toast toast = null;

    /**
     * Holds the shuffle and repeat modes; the list position and player state go to getPreferences
     * instead.
     */
    private static final String PREFS_NAME = "com.CYNEREN.SABAH.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Cleared by onStop together with bindRequested.
     */
    boolean serviceConnected = false;
    /**
     * Set as soon as bindService is called, so onStart and playTrack do not bind again while a
     * connection is pending, and so onStop unbinds even before the connection arrives.
     */
    private boolean bindRequested = false;
    boolean cacheServiceConnected;
    boolean blinkVisible = false;
    /**
     * Last text passed to setTrackTitle, saved across recreation and compared with the no-track
     * string by the audio receiver.
     */
    String statusText;
    private View trackInfoView;
    AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Item whose track info is being fetched; non-null means a fetch is outstanding, so
     * onSaveInstanceState stores it and onCreate restarts the fetch.
     */
    AudioItem pendingItem;
    private Audio140667$AudioServiceReceiver audioServiceReceiver;
    private Audio140667$SetRingtoneReceiver ringtoneReceiver;
    InfoTask metadataTask;
    PlaylistLoader pendingLoad;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Set in onCreateOptionsMenu; setTrackTitle gives it a new share intent each time the title
     * changes.
     */
    private ShareActionProvider shareActionProvider;
    /**
     * Set by onRetainNonConfigurationInstance and cleared by onPause.
     */
    private boolean configChanging;
    /**
     * Added to each list position to form a playlist index; nothing in this class changes it from
     * 0.
     */
    private int listOffset;

    // Track information.
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Declared volatile so a write from another thread is visible here; a live stream whose URI
     * equals it skips the metadata fetch.
     */
    volatile String lastBadHtml;
    /**
     * populateList starts track 0 when this is set and clears it afterwards; onCreate resets it to
     * false.
     */
    boolean pendingAutoPlay;
    /**
     * Vertical scroll of the track-info dialog, written in onSaveInstanceState and read back in
     * onCreate with a default of 0.
     */
    int scrollY;

    // Saved list state
    private Parcelable listState;
    /**
     * Instance-state keys; onCreate reads all of them except LIST_STATE_KEY, which
     * onRestoreInstanceState reads.
     */
    private static final String LIST_STATE_KEY = "listState";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String STATUS_TEXT_KEY = "StatusText";

    // Handler to defer runnables
    private final Handler handler = new Handler();

    // Previous display rotation (so we can detect change)
    private int displayRotation = -1;

    /**
     * Only playerConnection is bound and unbound in this class.
     */
    private ServiceConnection playerConnection  = new PlaybackServiceConnection3(this);
    private ServiceConnection secondaryConnection = new CacheServiceConnection13(this);

    // Runnables for animating the progress indicator.
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable9(this));
    /**
     * Posted on the seek bar one second after refreshSeekBar runs while the service is playing.
     */
    Runnable seekRunnable         = new ProgressUpdater4(this);

    /**
     * Asks SetRingtoneService to install a playlist item as a ringtone, notification or alarm
     * sound. Checks run in order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and, for ringtones only, the device has a cellular
     * radio. Each failed check shows its own toast and no service is started. getTypeLabel throws
     * for any type other than the three RingtoneManager ones.
     */
    private void requestRingtoneSet(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // Live streams are refused for every sound type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent setringtone = new Intent(this, SetRingtoneService.class);
                        // The service receives the item, the playlist folder and the sound type.
                        setringtone.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                        setringtone.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setringtone.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setringtone);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the "listening to" text for an item. Without a title the URI is used alone, and an
     * empty string is used if the URI is also empty. An empty text, as for a null item, is
     * returned as "" so that callers can fall back to the app title.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                }
                else {
                    nowPlaying = item.getUri();
                }
            }
            else {
                String author = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveAuthor = (author != null && author.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                // Any present extras go in parentheses in the order author, album, year,
                // joined by ", ". For example, title "Song", author "A", no album and year
                // "1999" give "Song (A, 1999)".
                if (haveAuthor || haveAlbum || haveYear) {
                    nowPlaying += " (";
                    if (haveAuthor) {
                        nowPlaying += author;
                        if (haveAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else {
                        if (haveAlbum) {
                            nowPlaying += album;
                            if (haveYear) {
                                nowPlaying += ", " + year;
                            }
                        }
                        else {
                            if (haveYear) {
                                nowPlaying += year;
                            }
                        }
                    }
                    nowPlaying += ")";
                }

                // The URI is appended only on the titled branch, since untitled items already use
                // the URI as their text. The example above with showsUri becomes "Song (A, 1999)
                // <uri>".
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        }

        // The text is wrapped in the listening_to string only when it is non-empty; for example,
        // an untitled item with URI u gives listening_to(u).
        return (nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "");
    }

    private void loadPlaylist(long ageInMillisecs) {
        Intent load = new Intent("com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.LOAD", null, this, Audio140667_PlaylistManager.class);
        load.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140667_playlist.json");
        load.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", ageInMillisecs);
        startService(load);
    }

    /**
     * Binds the playlist to the list, creating a PlaylistAdapter the first time and swapping its
     * playlist after that. It then restores the scroll position saved by saveListState. If
     * pendingAutoPlay is set and the service is bound, it starts track 0 when the service is idle,
     * or when it is neither active nor holding this list. The flag is cleared whether or not
     * playback started.
     */
    void populateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140667));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(PREF_LIST_INDEX, 0);
                int top = prefs.getInt(PREF_LIST_TOP, 0);
                // The parameter is replaced by the activity's own ListView, so the scroll restore
                // targets it whatever list was passed in.
                list = getListView();
                // Index and offset default to 0, which scrolls to the top when nothing was saved.
                list.setSelectionFromTop(index, top);
            }

            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || (!audioService.isActive() && !isPlaying)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata.
    void setTrackMetadata(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by identity, so only that shared instance counts as no
        // metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the title field holds the item title, an empty line and the
                // song; "Station" and "Tune" become Station, a blank line, then Tune.
                trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackTitle = item.getTitle();
            }
            // Status 0 shows offline and any other value shows online; the current/unique, peak
            // and maximum listener counts and the bitrate follow on separate lines.
            trackShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                .toString();
        }
        else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections
        // for tracks filled by this method.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * Selects the track, then hands the playlist to the service. setPlaylist and refresh
     * must come before the play intent so that the service plays this list at the given index.
     * setAutoResume(false) is applied before playback starts.
     */
    void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        // Playback is requested only when the adapter has an item at this position and the service
        // handle exists.
        AudioItem selection = (AudioItem)getListAdapter().getItem(track);
        if (selection != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent player = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            player.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", track);
            startService(player);
            // Clearing the cached title view makes refreshSeekBar fetch the title from the service
            // again.
            trackTitleView = null;

            // If no connection is marked yet, the service is bound with the same intent; otherwise
            // the seek bar is updated at once.
            if (!serviceConnected) {
                bindRequested = true;
                this.bindService(player, playerConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Ends a metadata fetch by clearing the task and pending item, so no fetch counts as
     * outstanding, and posts PlaybackStartRunnable2 with the result to the handler's thread.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlaybackStartRunnable2(this, item, metadata));
        }
    }

    /**
     * Unknown modes show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            switch (mode) {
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
     * Applies a play order to the local list and to the service's list, saves it in preferences
     * and shows the message if one is given. The local list is shuffled when shuffle is chosen.
     * The service's list is shuffled separately only when there is no local list or isSameOrder
     * reports an order different from the local one.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist oldList = null;
        if (audioService != null) {
            oldList = audioService.getPlaylist();
        }

        if (oldList != null) {
            oldList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE && (playlist == null || !oldList.isSameOrder(playlist))) {
                oldList.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                // commit writes the preference before it returns, so getPlaylistMode reads the new
                // mode right away.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes show the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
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
     * Passes the repeat mode to the service, the local list, the indicator and preferences, as
     * setShuffleMode does for play order.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button is shown instead of play only when playing is true and the service holds
     * this activity's playlist; in every other case play is shown. The buttons are looked up on
     * first use and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingTheList = false;

        if (playing && isPlayingThisPlaylist()) {
            playingTheList = true;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingTheList) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingTheList) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A URI counts as cached only when the cache service is bound, the URI is non-empty and the
     * file at its cache path exists.
     */
    boolean isCached(String uri) {
        return (cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists());
    }

    /**
     * A null value counts as not different, so a live stream with no URI also skips the fetch.
     */
    boolean isDifferentFromLastHtml(String value) {
        return (value != null && !value.equals(lastBadHtml));
    }

    // Hands the newly loaded playlist to the audio service, keeping its current track.
    void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                Playlist.prepareComparison();
                // When the service's list differs from the activity's list but is the same list as
                // newList, the current track is carried over. The service list's own index is used
                // if it still names the service's current item; otherwise the current item is
                // looked up in newList by item, then by URI.
                if (!oldList.equalsPlaylist(playlist)) {
                    if (!oldList.isSameList(newList)) {
                        // A service playing some other list is left as it is, and setPlaylist is
                        // not reached.
                        return;
                    }
                    int track = oldList.getCurrentIndex();
                    if (track == -1 || !AudioItem.isSame(oldList.getItem(track), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            track = newList.indexOf(current);
                            if (track == -1) {
                                track = newList.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            track = -1;
                        }
                    }
                    // When isValidIndex rejects the track, as for -1, newList keeps the current
                    // index it already had.
                    if (newList.isValidIndex(track)) {
                        newList.setCurrentIndex(track);
                    }
                }
                // Copies the service's state so the new list reports the same playing or paused
                // state.
                newList.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no list, in which case newList simply becomes the
            // service's list.
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the toast already created.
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
     * Maps the three RingtoneManager types to labels for the toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label = "";

        switch(type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return (label);
    }

    /**
     * The view is looked up once and cached; onStop does not clear this cache.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * The view reference is also read directly by stopProgressBlink, which only forces it visible
     * once it has been looked up.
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
     * Builds a playlist for this screen's fixed path with the saved modes and no tracks set, and
     * publishes it as the manager's current playlist. It then asks the manager to fill it from the
     * four track resource arrays and save the result; the reply comes as PLAYLIST_EXPANDED or
     * ERROR. If the builder returns null, a toast is shown and the list is redrawn from the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140667_PlaylistManager.class);

        // This local variable shadows the field, so the field keeps its old list until the
        // receiver replaces it.
        Playlist playlist = new PlaylistBuilder(this)
            .setPath("Audio140667/playlist_601919_608504_140667")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();

        if (playlist != null) {
            Audio140667_PlaylistManager.setCurrentPlaylist(playlist);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140667_track_files);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140667_track_titles);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140667_track_descriptions);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140667_track_types);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140667_playlist.json");
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            // The spinner stays until the receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showProgressSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            populateList(list);
        }
    }

    /**
     * Records the title in statusText even when no title view exists, so it survives recreation,
     * and rebuilds the share intent.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Reads the saved repeat mode, with OFF when none is stored. The fallbacks to the list, the
     * service and OFF apply only when no preferences object is returned; a stored name that is not
     * a RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String stringMode = settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(stringMode);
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

        return(mode);
    }

    /**
     * Same lookup as getRepeatMode, for the play order, with SEQUENTIAL when none is stored.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String stringMode = settings.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(stringMode);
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

        return(mode);
    }

    /**
     * Records the first visible row and its pixel offset so populateList can restore the scroll,
     * plus the playlist's player state and current index.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        // A row scrolled partly off the top gives a negative offset; for example row 5 at top -20
        // is restored by setSelectionFromTop(5, -20).
        int top = (itemView == null ? 0 : itemView.getTop());

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_LIST_INDEX, listIndex);
                editor.putInt(PREF_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False while the service is unbound or before a playlist exists.
     */
    final boolean isPlayingThisPlaylist() {
        return(audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
    }

    /**
     * Stops the ticker even before the time view has been looked up. Once it has, the view is
     * forced visible after the ticker stops, so the time shows whatever phase the blink was in.
     */
    void stopProgressBlink() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as having a radio; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasCellularRadio() {
        TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return(phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in this order: the service's now-playing text (unless it is the
     * no-track string) followed by the URI for items that show it; then the local list's current
     * item through buildNowPlayingText; then listening_to with the screen title. The result is a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareSubject = "";

        if (audioService != null && audioService.hasTrack()) {
            final String stationName = audioService.getNowPlayingText();
            if (stationName != null && stationName.length() > 0 && !stationName.equals(getString(R.string.no_track))) {
                shareSubject = getString(R.string.listening_to, stationName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareSubject.length() > 0) {
                    shareSubject += " ";
                }
                shareSubject += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareSubject = buildNowPlayingText(item);
        }

        if (shareSubject.length() == 0) {
            shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
        return(shareIntent);
    }

    /**
     * Without a menu item yet, the request is remembered in progressPending and repeated by
     * onCreateOptionsMenu.
     */
    private void showProgressSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Rewinds the bar and time to zero without disabling the bar.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears progressPending, so a later menu creation does not show the spinner again.
     */
    final void hideProgressSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks up the seek bar on each call. While the service holds this playlist, it enables the
     * bar and sets the maximum, position and total time from the service, showing 0:00 for a
     * position or duration of -1. It also installs the seek listener and updates the play/pause
     * buttons. Otherwise the bar is disabled.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Fills the title only when the cached view was cleared, as playTrack and
                    // onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormat.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormat.format(totalTime));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    // Position updates are scheduled only while the service reports that it is
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the field playlist as the manager's current playlist before the save starts,
     * because the SAVE intent carries only the file name.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.CYNEREN.SABAH.Audio140667.PlaylistManager.action.SAVE", null, this, Audio140667_PlaylistManager.class);
        save.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140667_playlist.json");
        Audio140667_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    void startProgressBlink() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Both indicators are read from preferences, not from the playlist.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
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
     * Routes the control buttons. Play hands the local list to the service and plays its current
     * index, or 0 without a list; pause and stop only send their actions. Previous and next go to
     * the service when it holds this list; otherwise they move the local list's current index and
     * redraw the rows. The shuffle box toggles between sequential and shuffle, and the repeat box
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent player = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    player.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    player.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(player);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent player = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(player);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent player = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(player);
                }
            }
            else if (id == R.id.prev) {
                // audioService is non-null here because isPlayingThisPlaylist checked it.
                if (isPlayingThisPlaylist()) {
                    Intent player = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(player);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent player = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(player);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so the next tap turns
                // shuffle off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * The item id is the list position set in onCreateContextMenu, and an id of -1 goes straight
     * to the superclass. Each group acts on the playlist item at position plus listOffset.
     * Download and delete use the bound cache service when it exists and otherwise send an intent
     * to AudioCacheService. Pause, stop and reset act on the service only when this list is the
     * service's and the index is its current track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();

        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
            case GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    requestRingtoneSet(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    requestRingtoneSet(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    requestRingtoneSet(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // buildNowPlayingText returns "" for an item with no title and no URI,
                            // and the screen title is shared instead.
                            String shareSubject = buildNowPlayingText(trackItem);
                            if (shareSubject.length() == 0) {
                                shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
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
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(index);
                    if (infoItem != null) {
                        infoItem.getType().isLiveStream();
                        // pendingItem is stored before showDialog so that onPrepareDialog starts
                        // the fetch for this item.
                        pendingItem = infoItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem streamItem = playlist.getItem(index);
                    // Live streams and items that are not cacheable are ignored; download-and-play
                    // differs from a plain download only in the last startDownload argument and
                    // the AUTOPLAY extra.
                    if (streamItem != null && streamItem.isCacheable() && !streamItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(streamItem.getUri(), false, true);
                        }
                        else {
                            Intent downloader = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloader.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", streamItem.getUri());
                            downloader.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(downloader);
                        }
                    }
                }
                break;
            case GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(index);
                    if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(cacheItem.getUri(), false, false);
                        }
                        else {
                            Intent downloader = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloader.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", cacheItem.getUri());
                            downloader.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(downloader);
                        }
                    }
                }
                break;
            case GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no intent fallback.
                if (playlist != null && cacheService != null) {
                    AudioItem uncacheItem = playlist.getItem(index);
                    if (uncacheItem != null) {
                        cacheService.cancelDownload(uncacheItem.getUri());
                    }
                }
                break;
            case GROUP_PLAY:
                playTrack(index);
                break;
            case GROUP_PLAY_TRACK:
                playTrack(index);
                break;
            case GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    // Check for the AudioPlayer and the playlist
                    boolean playingThisList = playlist.isSameList(audioService.getPlaylist());

                    // If we are playing the AudioPlayer and this is the playlist that is playing.
                    if (playingThisList && playlist.isCurrentIndex(index)) {
                        // refresh and setAutoResume(false) run before the pause intent, as they do
                        // in playTrack.
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent player = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(player);
                    }
                }
                break;
            case GROUP_STOP:
                if (audioService != null && playlist != null) {
                    // Check for the AudioPlayer and the playlist
                    boolean playingThisList = playlist.isSameList(audioService.getPlaylist());

                    // If we are playing the AudioPlayer and this is the playlist that is playing.
                    if (playingThisList && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent player = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(player);
                    }
                }
                break;
            case GROUP_RESET_CACHE:
                if (audioService != null && playlist != null) {
                    boolean forceView = false;

                    // Check for the AudioPlayer and the playlist
                    boolean playingThisList = playlist.isSameList(audioService.getPlaylist());

                    // If we are playing the AudioPlayer and this is the playlist that is playing.
                    if (playingThisList && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        // For the current track, playback is rewound to 0 and its stored cache
                        // progress is zeroed; for other tracks only the stored progress is zeroed,
                        // and only when the cache service is bound.
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(index).getUri(), 0);
                        }

                        forceView = true;
                    }
                    else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            forceView = true;
                        }
                    }

                    // Rows are redrawn only when something was reset.
                    if (forceView) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case GROUP_DELETE_CACHED:
                if (playlist != null) {
                    AudioItem unmarkItem = playlist.getItem(index);
                    if (unmarkItem != null) {
                        // The bound cache service deletes the file directly; without it a DELETE
                        // intent is sent to AudioCacheService.
                        if (cacheService != null) {
                            cacheService.deleteCache(unmarkItem.getUri());
                        }
                        else {
                            Intent unmarker = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            unmarker.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", unmarkItem.getUri());
                            startService(unmarker);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return(handled);
    }

    /**
     * Inflates the controls, attaches the click listeners, applies the action bar theme and
     * restores the saved track-info, title and spinner state. Unless the playlist manager is
     * already loading or expanding, it either asks for the saved expandable playlist or builds the
     * fixed list from the resource arrays and shows it. When the manager is busy, its broadcasts
     * deliver the list later, and the spinner is shown if an expansion is running.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep their own id instead of taking the stub's.
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                         // If ColorParser throws IllegalArgumentException, the title keeps the
                         // color from its layout.
                         titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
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

        View box = (View)findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        box = (View)findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), com.CYNEREN.SABAH.R.drawable.audio140667_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // A restored pendingItem means a track-info fetch was cut off by recreation; the fetch is
        // restarted and the playlist is requested with age 0.
        boolean restartInfoTask = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = icicle.getString(LAST_BAD7_HTML_KEY);
            String restoreMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem)icicle.getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingItem != null) {
                restartInfoTask = true;
            }
            trackTitle = icicle.getString(TRACK_INFO_TITLE_KEY);
            trackAlbum = icicle.getString(TRACK_INFO_ALBUM_KEY);
            trackArtist = icicle.getString(TRACK_INFO_ARTIST_KEY);
            trackYear = icicle.getString(TRACK_INFO_YEAR_KEY);
            trackShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackDescription = icicle.getString(TRACK_INFO_DESCRIPTION_KEY);
            scrollY = icicle.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = icicle.getString(STATUS_TEXT_KEY);
            // Puts back the title text that was shown before recreation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean(PROGRESS_PENDING_KEY);
            needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        pendingAutoPlay = false;

        // With no manager job running, expandability is recomputed here. With a job running, the
        // receiver delivers the list, and only a fresh start without saved state recomputes the
        // flags; a recreated activity keeps its restored values.
        if (!Audio140667_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140667_track_types, R.array.Audio140667_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes age 0 when track info is being shown or restarted, and otherwise 86400000
                // ms, which is 24 hours.
                loadPlaylist((showingTrackInfo || restartInfoTask) ? 0 : 86400000L);
            }
            else {
                // A non-expandable list is built and shown right away, and no manager request is
                // made.
                playlist = new PlaylistBuilder(this)
                    .setPath("Audio140667/playlist_601919_608504_140667")
                    .setTracks(this, R.array.Audio140667_track_files, R.array.Audio140667_track_titles, R.array.Audio140667_track_descriptions, R.array.Audio140667_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();
                populateList(list);
            }
        }
        else {
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140667_track_types, R.array.Audio140667_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio140667_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Each entry uses the row position as its id and its action's group. The track-info entry
     * appears only when the item exists, and the ringtone entry only on devices with a cellular
     * radio. An invalid index adds no entries here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position;
        index += listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, 0, com.CYNEREN.SABAH.R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(com.CYNEREN.SABAH.R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularRadio()) {
                menu.add(GROUP_RINGTONE, info.position, 0, com.CYNEREN.SABAH.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, com.CYNEREN.SABAH.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM_SOUND, info.position, 0, com.CYNEREN.SABAH.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, 0, com.CYNEREN.SABAH.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity creates each dialog once, reuses it for later showDialog calls, and refreshes
     * its contents in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll.
            trackInfoView = inflater.inflate(com.CYNEREN.SABAH.R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(com.CYNEREN.SABAH.R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener3(this))
                .setOnCancelListener(new DialogCancelListener6(this))
                .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(com.CYNEREN.SABAH.R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListener3(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return(dialog);
    }

    /**
     * Inflates the list menu and then the default menu. The share provider gets a fresh intent and
     * is kept for setTrackTitle. The refresh item is kept only for expandable playlists, and a
     * spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                    shareActionProvider = provider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressSpinner();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Cancels any outstanding metadata fetch and drops the service and background-image
     * references; unbinding and receiver removal are done in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService player = audioService;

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

    /**
     * A tap plays the tapped row at once; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position and expands the playlist again. The shuffle items leave
     * handled false, so after the mode is set they are also offered to ActionBarHelper and the
     * superclass. The repeat items count as handled only when a playlist exists. Go-to-current
     * scrolls to the current index only while the service is active on this list, and shows a
     * toast otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent player = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(player);
            }
            handled = true;
            break;
        case R.id.refresh:
            // Must run before expandPlaylist so that populateList can restore the same scroll
            // position when the new list arrives.
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
                AudioService player = audioService;
            }
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // Items not handled above, including both shuffle entries, go to ActionBarHelper and then
        // to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        return(handled || super.onOptionsItemSelected(item));
    }

    /**
     * Saves the list position and player state on every pause.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * For the track-info dialog, fills each section from the track fields and hides a section's
     * heading, line and text when its field is empty; an empty title shows a placeholder instead.
     * For the progress dialog, starts the fetch for pendingItem: live streams use
     * MetadataFetchTask unless their URI equals lastBadHtml, assets are opened from the playlist
     * folder, and other items use StreamInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View layout;
        TextView view;

        switch(id) {
        case DIALOG_TRACK_INFO:
            // Runs only while showingTrackInfo is set and the view exists; otherwise the previous
            // contents stay.
            if (showingTrackInfo && trackInfoView != null) {
                view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        view.setText(trackTitle);
                    }
                    else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                layout = (View)trackInfoView.findViewById(R.id.artist_heading);
                View layout2 = (View)trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                layout = (View)trackInfoView.findViewById(R.id.album_heading);
                layout2 = (View)trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                layout = (View)trackInfoView.findViewById(R.id.year_heading);
                layout2 = (View)trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackYear);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                layout = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                layout2 = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                layout = (View)trackInfoView.findViewById(R.id.description_heading);
                layout2 = (View)trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackDescription);
                        view.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollRunnable8(this, scroller));
                        }
                    }
                }
                else {
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case DIALOG_GETTING_TRACK_INFO:
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (isDifferentFromLastHtml(item.getUri())) {
                        pendingItem = item;
                        PlaybackListener2 listener = new PlaybackListener2(this, item);
                        metadataTask = new MetadataFetchTask(listener);
                        ((MetadataFetchTask)metadataTask).execute(item.getUri());
                    }
                    else {
                        // A live stream whose URI matches lastBadHtml skips the network fetch and
                        // gets empty metadata.
                        applyTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    MetadataCallback6 callback = new MetadataCallback6(this, item);
                    if (item.isAsset()) {
                        MetadataTask assetTask = new MetadataTask(callback);
                        metadataTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // With a non-empty playlist folder the asset path is folder/file,
                            // otherwise just the file name; folder a and file b.mp3 give a/b.mp3.
                            String path = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName;
                            assetTask.execute(getAssets().openFd(path));
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // ResetDisplayRunnable is posted for the item.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ResetDisplayRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // Items that are neither live streams nor assets are fetched by
                        // StreamInfoTask using the URI string.
                        metadataTask = new StreamInfoTask(callback);
                        ((StreamInfoTask)metadataTask).execute(item.getUri());
                    }
                }
            }
            else {
                // With no pending item, TrackInfoErrorRunnable4 is posted instead of a fetch.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the saved shuffle and repeat
     * modes; an unknown repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mode = menu.findItem(R.id.shuffle_mode);
        if (mode != null) {
            SubMenu modeMenu = mode.getSubMenu();
            if (modeMenu != null) {
                PlayOrder order = getPlaylistMode();
                int selected = (order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = modeMenu.findItem(selected);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem mode2 = menu.findItem(R.id.repeat_mode);
        if (mode2 != null) {
            SubMenu modeMenu = mode2.getSubMenu();
            if (modeMenu != null) {
                RepeatMode repeat = getRepeatMode();
                int selected;
                switch(repeat) {
                case OFF:
                    selected = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    selected = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    selected = R.id.repeat_mode_all;
                    break;
                default:
                    selected = R.id.repeat_mode_off;
                    break;
                }
                MenuItem item = modeMenu.findItem(selected);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return(super.onPrepareOptionsMenu(menu));
    }

    /**
     * For expandable playlists, reads the manager's stored status: EXPANDED starts a new expansion
     * and SAVED reloads the stored list with a 24-hour age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140667_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // Only the list state is read here; the other saved values are read in onCreate.
        listState = icicle.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume without recreation does not jump back
        // to the old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return(super.onRetainNonConfigurationInstance());
    }

    /**
     * Saves the list position, the outstanding fetch item, the track-info fields, the dialog
     * scroll, and the spinner, refresh, expandability and title values that onCreate reads back.
     * pendingItem is written only while a fetch is outstanding, and onCreate uses its presence to
     * restart the fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                // The scroll is read from the dialog view only while it is showing; otherwise the
                // key is not written and onCreate uses 0.
                scrollY = scroller.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, scrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);
        outState.putBoolean(PROGRESS_PENDING_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the audio service once per start, registers the three receivers this screen uses, and
     * refreshes the seek bar. The receiver fields double as registration flags: each is created
     * and registered only when null, and onStop unregisters it and sets it back to null, so
     * registrations stay paired with starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeStyle);

        playbackType = PodcastPreferences.getStreamType(this);
        Intent player;
        // bindRequested prevents a second bind while one is pending, for example after playTrack
        // has already bound.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            player = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            player.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            this.bindService(player, playerConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140667$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140667$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140667.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140667$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // On the first start audioService is still null, so the bar starts disabled.
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist, cancels the load task, unbinds the service, unregisters all
     * three receivers and drops the cached views. After this, no broadcasts reach the receivers
     * until onStart registers them again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager reports that it is saving or expanding.
        if (playlistExpandable && !Audio140667_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // unbindService is called after a connection or a pending bind. Both flags are reset so
        // that the next onStart binds again.
        if (serviceConnected || bindRequested) {
            this.unbindService(playerConnection);
            serviceConnected = false;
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes the next refreshSeekBar and setTrackTitle look them up
        // again.
        trackTitleView = null;
        seekBar = null;
        hideProgressSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService player = audioService;
    }

}
