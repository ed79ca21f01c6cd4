/*
 * Runs a list screen that shows one fixed audio playlist and controls playback through an
 * AudioService. onCreate either builds the playlist straight from resource arrays or, when the
 * list is expandable, asks the playlist manager service to load a saved copy. The audio, ringtone
 * and playlist results come back as broadcasts, which three receivers hand to this activity
 * through its package-private fields and static helpers. onStart binds the audio service and
 * registers those receivers, and onStop unbinds and unregisters them, so broadcasts reach the
 * screen only while it is started. Shuffle and repeat choices live in shared preferences and are
 * copied onto both the activity's playlist and the service's playlist.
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
import android.widget.ListAdapter;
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

public class Audio140662 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Bundle key for the list view's scroll state, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String KEY_LIST_STATE = "listState";

    /**
     * Bundle keys for the item whose info was being fetched, whether the info dialog was open, and
     * the value of lastBadHtml.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

    /**
     * Keys for the track-info texts and the dialog's scroll offset, saved and restored so that the
     * dialog can be filled again after a restart.
     */
    private static final String KEY_TRACK_INFO_TITLE       = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM       = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST      = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR        = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST   = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_Y           = "TrackInfoScrollY";

    /**
     * Dialog id of the track details dialog; onPrepareDialog fills it from the trackInfo fields
     * when showingTrackInfo is set.
     */
    private static final int TRACK_INFO_ID = 2;

    /**
     * Dialog id of the indeterminate progress dialog; preparing it is what starts the metadata
     * fetch for pendingItem.
     */
    private static final int PROGRESS_ID = 3;

    /**
     * Bundle keys for progressPending, needRefreshAction and playlistExpandable, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";

    private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

    private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    private static boolean sCacheEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button acts as up on
     * the list screen.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();

    private Audio140662$PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled and cleared in onStop when set.
     */
    private InfoTask trackInfoLoader;

    private View trackInfoView;

    /**
     * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState while the
     * dialog shows.
     */
    int trackInfoScrollY;

    /**
     * Texts for the track-info dialog; storeTrackInfo fills them, and onPrepareDialog hides each
     * section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info the progress dialog fetches; onPrepareDialog reads it for PROGRESS_ID and
     * showTrackInfo clears it. It is saved in the bundle, so a fetch in progress is requested
     * again after a restart.
     */
    AudioItem pendingItem;

    /**
     * Fetch running for pendingItem; onDestroy cancels it.
     */
    InfoTask pendingTask;

    /**
     * A live stream whose URI equals this value skips the metadata fetch and shows empty metadata;
     * a null value matches no URI.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource playlist can be expanded by the manager; it enables saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * When set, the next updateListAdapter call with a service present may start track 0, and then
     * clears it; onCreate also clears it.
     */
    boolean needsRefresh;

    /**
     * Set while the activity hands over a non-configuration instance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once and drops
     * it.
     */
    private Parcelable listState;

    /**
     * Refresh menu item, or null before the menu exists or when the menu has no refresh entry;
     * showRefreshSpinner records a request in progressPending while it is null.
     */
    private MenuItem refreshItem;

    /**
     * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner once the item is there.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track-info dialog is on screen; it decides whether onPrepareDialog fills it and
     * whether its scroll offset is saved.
     */
    boolean showingTrackInfo;

    /**
     * Added to each list row position to give the playlist index; with offset 0, row 3 is track 3.
     */
    private int listOffset;

    /**
     * Activity's playlist; the playlist receiver replaces it on load or expansion, and play
     * requests push it into the service.
     */
    Playlist playlist;

    PlaylistLoader pendingLoader;

    /**
     * Looked up again by updateSeekBar and cleared in onStop, so every user of this field checks
     * it for null first.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached title view; playTrack and onStop set it to null, which makes the next updateSeekBar
     * copy the service's now-playing text into the title.
     */
    private TextView trackTitleView;

    private ImageView backgroundImage;

    /**
     * Play and pause buttons swap visibility in updatePlayPauseButtons, so only one of them shows
     * at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Last text given to setTrackTitle, kept even when the view is missing; it is compared with
     * the no-track string and saved across restarts.
     */
    String statusText;

    /**
     * Playback service, null until it is set and again after onDestroy; almost every use checks it
     * first.
     */
    AudioService audioService;

    private Audio140662$AudioServiceReceiver audioReceiver;

    boolean pendingShow;

    /**
     * Cache service; when it is null, cache actions are sent as service intents instead of direct
     * calls.
     */
    AudioCacheService audioCacheService;

    private Audio140662$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private StreamType playerType = StreamType.STREAM;

    /**
     * One reused toast, so each new message replaces the text of the toast that is already shown.
     */
    private Toast toast = null;

    /**
     * Read together with serviceBindRequested to avoid a second bind and to decide whether onStop
     * must unbind.
     */
    boolean serviceConnected = false;

    /**
     * Set whenever bindService is called and cleared in onStop.
     */
    private boolean serviceBindRequested = false;

    /**
     * Switches for the context menu; each one gates both adding its entry and acting on it.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean showShareAction = true;

    /**
     * Kept from onCreateOptionsMenu so that refreshShareIntent can update the intent later; it is
     * null until the menu exists.
     */
    private ShareActionProvider shareActionProvider;

    boolean blinkVisible = false;

    /**
     * Handler bound to the thread that creates the activity; dialog results are posted to it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation read at the end of onCreate; it stays -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Connection passed to every bindService and unbindService call for the audio service.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnectionSecond(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionSecond(this);

    /**
     * Started only while playback is paused and stopped again by the static helpers below.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableSecond(this));

    /**
     * Posted on the seek bar one second later by updateSeekBar while the service plays.
     */
    Runnable seekTicker = new ProgressUpdateRunnableSecond(this);

    static String formatTime(final int millis) {
        // Gives the service receiver access to TimeFormat for its position labels.
        return TimeFormat.format(millis);
    }

    /**
     * Builds the "listening to" text for one item. Example: title "Song", artist "A", no album,
     * year "1999" gives "Song (A, 1999)". If the item has a display name, a space and its URI
     * follow. A null item, or one with neither title nor URI, gives an empty string.
     */
    private String describeNowPlaying(final AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // A missing title falls back to the URI alone; artist, album, year and showsUri are
            // not consulted in that case.
            if (text == null || text.length() <= 0) {
                final String name = item.getUri();
                if (name != null && name.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // Parts inside the parentheses are joined with ", " in artist, album, year order,
                // skipping empty ones; album "B" and year "2001" with no artist give " (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
        }
        // Non-empty text is wrapped in the listening_to format string.
        return text.length() == 0 ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Checks storage, playlist, index and stream type in turn and shows a toast for the first
     * check that fails; only a non-live track reaches SetRingtoneService. getSoundTypeName throws
     * for a which that is not one of the three RingtoneManager types.
     */
    private void setAsSound(final int position, final int which) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else {
                    if (!item.getType().isLiveStream()) {
                        final boolean noTelephony = !hasTelephony();
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are allowed without it.
                        if (noTelephony && which == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The work happens in SetRingtoneService; the item, the playlist
                            // folder and the RingtoneManager type travel as extras.
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", which);
                            startService(intent);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, with maxAge in milliseconds:
     * 86400000 is one day, and onCreate passes 0 while track info is being restored.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.LOAD", null, this, Audio140662_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140662_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void updateListAdapter(final ListView listView) {
        // A null listView skips everything, including the needsRefresh check.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140662));
            } else {
                // The cast holds because the only adapter set here is the PlaylistAdapter created
                // above.
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 scroll to the top when saveListPosition never ran.
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Starts track 0 only if the service is idle, or is paused on a playlist other than
            // this one. The flag is cleared either way, so this runs once per request.
            if (needsRefresh && playlist != null && audioService != null) {
                // Here isPlaying means the service holds this list, not that audio is playing.
                boolean isPlaying = playlist.isSameList(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    static void refreshList(final Audio140662 activity, final ListView listView) {
        activity.updateListAdapter(listView);
    }

    // Fills the track info fields shown by the track info dialog.
    static void storeTrackInfo(final Audio140662 activity, final AudioItem item, final TrackMetadata metadata) {
        // The comparison with empty() is by reference, so only the object it returns takes the
        // else branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the dialog title is the item title, a blank line and the song
                // title: "Radio", two separators, then "Tune".
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the platform line separator: online or offline from a
            // non-zero status, current and unique listeners, peak, max, and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so the dialog hides those sections for items
        // shown through this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // item must not be null, since every branch dereferences it.
        activity.trackInfoDescription = item.getDescription();
    }

    private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // The pending fetch is cleared first and the display is posted, so it runs after the
        // current callback returns.
        pendingTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackPreparedRunnableSecond(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the indicator as off.
     */
    private void updateShuffleIcon(final PlayOrder mode) {
        final ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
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
     * Applies the order to both the activity's list and the service's list, stores it under
     * PLAYLIST_MODE, then shows msg when it is non-empty.
     */
    private void setShuffleMode(final PlayOrder mode, final String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Turning shuffle on reshuffles the activity's list on every call.
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service list is reshuffled only when its order differs from the activity's
                // freshly shuffled list, or when the activity has no list; an equal order is left
                // as it is.
                boolean mismatch = playlist != null ? !p.isSameOrder(playlist) : true;
                if (mismatch) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value right after
                // this call.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void updateRepeatIcon(final RepeatMode mode) {
        final ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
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
     * Sets the mode on the service and on the activity's list, stores it under REPEAT_MODE,
     * updates the icon, and then shows msg when it is non-empty.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void updatePlayPauseButtons(final boolean isPlaying) {
        // The caller's flag counts only while the service holds this list; with another list
        // playing, the play button is shown.
        final boolean playing = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean logsStateChanges() {
        return true;
    }

    /**
     * True only when the cache service exists, the URI is non-empty and a file exists at its cache
     * path; a null cache service gives false without touching the file system.
     */
    static boolean isCached(final Audio140662 activity, final String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getCachePath(uri)).exists();
    }

    private boolean isNewHtml(final String html) {
        // A null value never counts as new, so a live item with no URI shows empty metadata.
        return html != null && !html.equals(lastBadHtml);
    }

    private void playTrack(final int index) {
        // The adapter must already be set and index must be a valid position in it, since getItem
        // is called without a null check.
        final ListAdapter adapter = getListAdapter();

        if (playlist != null) {
            // The index goes to the playlist while the item comes from the adapter, so both must
            // describe the same list.
            playlist.setCurrentIndex(index);
        }

        final AudioItem item = (AudioItem)adapter.getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);

            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar refresh the title from
            // the service.
            trackTitleView = null;
            // Without a connection the same intent also binds, and serviceBindRequested keeps
            // onStart from binding again; with a connection the seek bar is refreshed at once.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void postTrackInfo(final Audio140662 activity, final AudioItem item, final TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    // Moves the given playlist into the audio service, keeping the current track when the service plays the same tracks.
    static void syncServicePlaylist(final Audio140662 activity, final Playlist playlist) {
        // When the service's list already equals the activity's playlist, only the player state is
        // copied.
        if (activity.audioService != null && playlist != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.equalsPlaylist(activity.playlist)) {
                    // A service holding a different list is left untouched, because the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.isSameList(playlist)) {
                        return;
                    }
                    // Keeps the service's index if it still points at the service's current item;
                    // otherwise it looks that item up in the new list, first as an item and then
                    // by URI, and gets -1 when the item is absent.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        final AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlayerState(activity.audioService.getState());
            }
            // Reached when the service has no list, when the lists are equal, or when they hold
            // the same tracks.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void setPlaying(final Audio140662 activity, final boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    static boolean logsPositionChanges() {
        return false;
    }

    static boolean hasNewHtml(final Audio140662 activity, final String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int which) {
        String s;
        switch (which) {
        case RingtoneManager.TYPE_RINGTONE:
            s = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            s = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + which);
        }
        return s;
    }

    private void setTotalTime(final String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    static boolean logsNowPlayingChanges() {
        return true;
    }

    static int resetTrackInfoScrollY(final Audio140662 activity) {
        // Resets the dialog scroll offset and returns the stored 0.
        activity.trackInfoScrollY = 0;
        return 0;
    }

    final void setCurrentTime(final String s) {
        // The label is found on first use; without it the call changes nothing.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    static boolean logsCacheChanges() {
        return false;
    }

    static AudioItem clearPendingItem(final Audio140662 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Builds a playlist shell with the resource path, the current modes and the owner class, hands
     * it to the manager through its static, and asks the manager to fill it from the four resource
     * arrays and save the result.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140662_PlaylistManager.class);
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        final Playlist p = builder.setPath("Audio140662/playlist_601919_608504_140662").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        // If the builder returns null, the user is told and the list is rebound to the existing
        // playlist.
        if (p != null) {
            Audio140662_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140662_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140662_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140662_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140662_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140662_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the playlist receiver hides it on an expansion result or an
            // expansion error.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(final String s) {
        // statusText is updated even when the view is missing, so saved state and later
        // comparisons see the latest text.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    static InfoTask clearPendingTask(final Audio140662 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * The stored name, or OFF by default, wins. valueOf never returns null, so the fallbacks below
     * run only if getSharedPreferences returns null; a stored name that is not in RepeatMode
     * throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void saveListPosition() {
        // Stores the first visible row and its pixel offset from the list top: row 12 scrolled 30
        // px up gives index 12 and top -30, which updateListAdapter passes to setSelectionFromTop.
        final int index = getListView().getFirstVisiblePosition();
        final View topView = getListView().getChildAt(0);
        final int top = topView == null ? 0 : topView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track are stored as well, in the activity's private
                // preferences.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // A same-list check, not a playing check: it is also true while the service is paused or
        // stopped on this list.
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    static void startProgressTicker(final Audio140662 activity) {
        // Does nothing without the current time view; otherwise it starts the ticker and makes the
        // label visible.
        if (activity.progressTicker != null && activity.currentTimeView != null) {
            activity.progressTicker.start();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Presume that the device has telephony unless specifically told otherwise
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, followed by the URI for items that show it; without
     * a service track it describes the playlist's current item, and if both give nothing it shares
     * the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            final String title = audioService.getNowPlayingText();
            // The no-track text is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem item = playlist.getCurrentItem();
            text = describeNowPlaying(item);
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    void refreshShareIntent() {
        // Does nothing until onCreateOptionsMenu has stored the provider.
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    private void showRefreshSpinner() {
        // Before the menu exists, the request is recorded in progressPending and replayed by
        // onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    static void resetSeekBar(final Audio140662 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    final void hideRefreshSpinner() {
        // Also clears a spinner request that was still waiting for the menu.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // The seek bar is looked up again on every call and is enabled only while the service
        // holds this list.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the service duration; a position or duration of -1 is
                    // shown as 0:00.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Each call made while the service plays posts one more seekTicker, one
                        // second later.
                        seekBar.postDelayed(seekTicker, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListenerSecond(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // The bar is disabled but not reset, so it keeps whatever progress it had.
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140662.PlaylistManager.action.SAVE", null, this, Audio140662_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140662_playlist.json");
        // The intent carries only the file name, so the list is handed to the manager through its
        // static before the request.
        Audio140662_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void stopProgressTicker(final Audio140662 activity) {
        if (activity.progressTicker != null) {
            // Stops the ticker and leaves the time label visible.
            activity.progressTicker.stop();
        }
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void updateModeIcons(final Audio140662 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(final Audio140662 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsRefresh(final Audio140662 activity) {
        activity.needsRefresh = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(final Audio140662 activity) {
        activity.pendingLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Transport buttons send intents to the service class; prev and next go to the service
        // only while it holds this list, and otherwise they just move this list's current index
        // and redraw the rows.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play resumes at the playlist's current index, or at 0 without a playlist.
                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
                // and back to OFF.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The group id picks the action and the item id carries the row, as onCreateContextMenu
        // sets them.
        final int itemId = item.getItemId();
        boolean result;
        // An item id of -1 goes to the superclass unhandled.
        if (itemId != -1) {
            // Offset the position into the playlist.
            final int position = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                // Sharing a row uses describeNowPlaying for that row and falls back to the action
                // bar title, like createShareIntent.
                if (shareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            final String text = describeNowPlaying(track);
                            final String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        track.getType().isLiveStream();
                        // Storing pendingItem and then showing PROGRESS_ID makes onPrepareDialog
                        // start the fetch for this track.
                        pendingItem = track;
                        showDialog(PROGRESS_ID);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    // Download with autoplay, for cacheable non-live tracks only; without the
                    // cache service the same request goes out as a DOWNLOAD intent.
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track.getUri(), false, true);
                        } else {
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    // Same as group 11 but without autoplay.
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null && audioCacheService != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;

            case 14:
                // Groups 14 and 15 both play the chosen row.
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause and stop act only when the row is the current track of the list the
                // service holds.
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    // For the service's current track it seeks to 0 and clears the cached
                    // progress; for another row only the cached progress is reset, and without a
                    // cache service nothing changes.
                    if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(track.getUri());
                        } else {
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // Unknown group ids go to the superclass and skip result = true.
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Inflates the controls into the stub, wires click handlers, themes the action bar and
        // restores saved state. It then either loads a saved playlist, builds one from resources,
        // or leaves a manager job that is already running to finish.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its layout.
            stub.setInflatedId(-1);
            final View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView tv = (TextView)view.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A parse failure is swallowed and the title keeps its layout color.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (final IllegalArgumentException x) {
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

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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


        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140662_background_image);
        }
        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        boolean getTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);

            final String shb = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // Track info is restored if a fetch was pending or the dialog was showing.
            getTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_Y, 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        needsRefresh = false;

        // While the manager is already loading or expanding, no new request is sent; that job's
        // broadcasts reach the playlist receiver.
        if (!Audio140662_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140662_track_types, R.array.Audio140662_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is one day, 86400000 ms, normally and 0 while track info is being
                // restored.
                loadPlaylist(!showingTrackInfo && !getTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable lists are built directly from the four resource arrays and bound
                // at once.
                playlist = new PlaylistBuilder(this)
                    .setPath("Audio140662/playlist_601919_608504_140662")
                    .setTracks(this, R.array.Audio140662_track_files, R.array.Audio140662_track_titles, R.array.Audio140662_track_descriptions, R.array.Audio140662_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();

                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start both flags are recomputed; after a restart they came from the
                // bundle.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio140662_track_types, R.array.Audio140662_track_files);
            }
            if (Audio140662_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);

        final Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Entries carry the visible row position as their item id; onContextItemSelected adds
        // listOffset back.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Offset the position into the playlist.
        final int globalPosition = info.position + listOffset;

        // Rows outside the playlist get no entries.
        if (playlist != null && playlist.isValidIndex(globalPosition)) {
            final AudioItem item = playlist.getItem(globalPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // showDialog creates each dialog once here, and onPrepareDialog refills it every time it
        // is shown.
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case TRACK_INFO_ID:
            // The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
            // children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(Audio140662.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio140662OkListener(this))
                .setOnCancelListener(new Audio140662DismissListener(this))
                .create();
            break;

        case PROGRESS_ID:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio140662ProgressCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                    shareActionProvider = actionProvider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; a spinner request made earlier is
        // replayed now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        final AudioService audioService = this.audioService;
        // Cancels any running info fetch and drops the service and background image references.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Offset the position into the playlist.
        final int globalPosition = position + listOffset;

        // Negative positions are ignored.
        if (globalPosition >= 0) {
            playTrack(globalPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items not handled in the switch go to ActionBarHelper and then to the superclass.
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            result = true;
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
                final AudioService audioService = this.audioService;
            }
            // Scrolls to the current track only while the service is active on this list;
            // otherwise a toast reports that there is none.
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

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {

        LifecycleHelper.onPause(this);
        super.onPause();

        // List position and player state are written to preferences each time the screen pauses.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // For TRACK_INFO_ID it fills the dialog, showing each section's heading, divider and text
        // only when that text is non-empty; for PROGRESS_ID it starts the fetch that suits
        // pendingItem.
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_ID) {
            // Nothing is filled unless showingTrackInfo is set and the view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {

                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio140662ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == PROGRESS_ID) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch metadata from their URI unless it equals lastBadHtml, in
                // which case empty metadata is shown at once.
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        final Audio140662MetadataCallback callback = new Audio140662MetadataCallback(this, item);
                        final MetadataFetchTask task = new MetadataFetchTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;

                    final Audio140662TrackInfoCallback callback = new Audio140662TrackInfoCallback(this, item);
                    // Local items are opened from the assets, under the playlist's folder when it
                    // has one. Without a playlist yet, no folder is applied.
                    if (item.isAsset()) {
                        final MetadataTask task = new MetadataTask(callback);
                        pendingTask = task;
                        try {
                            String uri = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        } catch (final IOException x) {
                            x.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Audio140662ErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Non-asset, non-live items get stream info from their URI.
                        final StreamInfoTask task = new StreamInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (mainHandler != null) {
                    // Without a pending item, a runnable is posted instead of starting any fetch.
                    mainHandler.post(new Audio140662NoTrackRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes.
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                int itemId = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = shuffleSubMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            final SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
            if (repeatSubMenu != null) {
                final RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;

                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }

                MenuItem menuItem = repeatSubMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists it rereads the manager's last status: after an expansion it expands
        // again, and after a save it reloads with a one-day max age.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio140662_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume applies it to the list.
        listState = state.getParcelable(KEY_LIST_STATE);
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
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list state, the pending fetch, the dialog contents, the spinner and menu
        // flags, and the title text; onCreate reads them back.
        super.onSaveInstanceState(outState);

        final ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);

        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is read from the dialog only while it shows; otherwise the key is
        // absent and onCreate defaults to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(KEY_TRACK_INFO_Y, trackInfoScrollY);
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service once, registers the three receivers, each only when it is not
        // already registered, then refreshes the seek bar and the share intent.
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getStreamType(this);

        // Both flags together prevent a second bind while one is pending or already made.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for events from the AudioService.

        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio140662$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140662$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140662.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio140662$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
        refreshShareIntent();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable lists are saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio140662_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // Unbinds a made or still pending connection, so the next onStart binds again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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
        // Views dropped here are looked up again by setTrackTitle and updateSeekBar.
        trackTitleView = null;
        seekBar = null;
        // Also clears a spinner request that was still pending.
        hideRefreshSpinner();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

}
