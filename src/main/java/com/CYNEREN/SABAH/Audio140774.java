/*
 * A list screen for one fixed audio playlist that works with a bound player service, a playlist
 * manager service and a cache service. onCreate builds the list straight from resource arrays, or
 * for an expandable list asks the manager to load a saved JSON copy and leaves the answer to the
 * playlist receiver. onStart binds the player and registers three receivers, and onStop undoes
 * both. Taps, buttons and menus become intents or calls to the services, while the player's
 * broadcasts come back through the service receiver to update the seek bar, title and buttons.
 * Package-level fields and static forwarders let receivers and listeners reach this state.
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

public class Audio140774 extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * IDs switched on in onCreateDialog; onPrepareDialog fills the info dialog and, for the
     * progress dialog, starts the info lookup.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_INFO_ID = 2;
    private static final int DIALOG_PROGRESS_ID = 3;

    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Preference file for the shuffle and repeat modes; values are stored as enum constant names
     * and read back with valueOf.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.CYNEREN.SABAH.AudioActivity";
    private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";

    /**
     * Context menu groups. Each entry's item ID is the raw list row, and onContextItemSelected
     * adds listOffset to turn it into a playlist index.
     */
    private static final int CONTEXT_GROUP_SET_RINGTONE_ID = 1;
    private static final int CONTEXT_GROUP_SET_NOTIFICATION_ID = 2;
    private static final int CONTEXT_GROUP_SET_ALARM_ID = 3;
    private static final int CONTEXT_GROUP_SHARE_ID = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO_ID = 6;
    private static final int CONTEXT_GROUP_PLAY_CACHED_ID = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD_CACHED_ID = 12;
    private static final int CONTEXT_GROUP_CANCEL_ID = 13;
    private static final int CONTEXT_GROUP_GO_TO_POSITION_ID = 14;
    private static final int CONTEXT_GROUP_PLAY_POSITION_ID = 15;
    private static final int CONTEXT_GROUP_PAUSE_POSITION_ID = 16;
    private static final int CONTEXT_GROUP_STOP_POSITION_ID = 17;
    private static final int CONTEXT_GROUP_REWIND_TO_POSITION_ID = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHED_ID = 19;

    /**
     * ARGB colour for the frosting view: alpha 0x7F, about half opaque, over dark grey.
     */
    private static final int BACKGROUND_FROST = 0x7F333333;

    private static boolean firstLaunch = true;
    private static HomeUpHelper adManager = new HomeUpHelper();

    private Audio140774$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask2 metadataTask;
    private View trackInfoView;

    /**
     * Texts for the track info dialog; fillStreamTrackInfo sets them for streams, and they are
     * saved and restored across recreation so a shown dialog keeps its content.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being looked up; set before the progress dialog is shown, read in
     * onPrepareDialog, and kept across recreation under GettingTrackInfo.
     */
    AudioItem pendingTrackItem;
    InfoTask trackInfoTask;
    /**
     * A live stream whose URI equals this skips the metadata fetch and shows empty metadata
     * instead; saved and restored under the LastBad7Html key.
     */
    volatile String lastBadHtml;

    /**
     * True when the track arrays describe an expandable list; then the list comes from the
     * playlist manager, is saved on stop and is resynced on restart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListView with a bound service starts track 0 if the player is idle
     * or busy with another list, then clears itself.
     */
    boolean needsPlaybackSync;

    /** Flips each tick of the pause blink; BlinkRunnable shows the time when it is set. */
    boolean blinkVisible;

    private boolean retainingConfig;
    /**
     * List scroll state, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * The refresh item exists only after onCreateOptionsMenu and only when needRefreshAction is
     * set; a spinner requested before then is remembered in showProgressWhenReady and shown once
     * the menu is built.
     */
    private MenuItem refreshMenuItem;
    private boolean showProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * While false, onPrepareDialog leaves the info dialog's views as they are.
     */
    boolean showingTrackInfo;

    /**
     * Added to each list row position to get the playlist index.
     */
    private int listOffset;
    /**
     * The list this screen shows; the playlist receiver replaces it after a load or expansion, and
     * it is handed to the service when play starts.
     */
    Playlist playlist;
    PlaylistLoader pendingExpandTask;

    /**
     * Looked up again by each updateSeekBar and set to null in onStop, so other code checks it for
     * null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Last text given to setTrackTitle, kept even when the title view is not found; the receiver
     * compares it with the no-track string to decide whether to blank the title.
     */
    String statusText;

    /**
     * Player service reference; onDestroy sets it to null, and the code here checks it before use.
     */
    AudioService audioService;
    private Audio140774$AudioServiceReceiver audioReceiver;
    boolean cacheBound;
    /**
     * When this is null, cache actions fall back to starting AudioCacheService with an intent
     * instead of calling it directly.
     */
    AudioCacheService cacheService;
    private Audio140774$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not read yet; onCreate fetches it once from ActionBarHelper and keeps it across
     * later calls.
     */
    int themeIndex = -1;
    /**
     * Refreshed from preferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One toast reused by showToast, so each new message replaces the text of the previous one.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared only in onStop, so onStop unbinds even if the
     * connection has not reported back yet.
     */
    private boolean serviceBindRequested = false;

    /**
     * Feature switches read both when the context menu is built and when its entries are handled,
     * and for the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareActionEnabled = true;
    /** The options menu's share provider; a new now-playing text gives it a fresh intent. */
    ShareActionProvider shareProvider;

    boolean autoStart = false;

    /**
     * Created with the activity, so runnables posted to it run on the UI thread after the current
     * callback returns.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;

    /**
     * Each connection is created once, so the same instance goes to bindService and unbindService.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * The ticker drives the pause blink; startTimeBlink and stopTimeBlink control it.
     * progressUpdater is posted one second ahead by updateSeekBar while the service plays.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * Shared by the service receiver for position broadcasts; the result is the same text
     * updateSeekBar shows.
     */
    static String formatTime(int time)
    {
        return TimeFormat.format(time);
    }

    /**
     * Builds the "listening to" text for one item. Example: title "Song", artist "A", no album,
     * year "2001" gives "Song (A, 2001)". With no title, only the URI is used, whatever
     * shouldShareUri says. A null item, or one with no title or URI, gives an empty string.
     */
    private String describeItem(AudioItem mc)
    {
        String song;

        if (mc != null)
        {
            song = mc.getTitle();
            if (song != null && song.length() > 0)
            {
                String artistName = mc.getArtist();
                String albumTitle = mc.getAlbum();
                String trackYear = mc.getYear();
                boolean hasArtist = artistName != null &&
                                            artistName.length() > 0;
                boolean hasAlbum = albumTitle != null &&
                                            albumTitle.length() > 0;
                boolean hasYear = trackYear != null &&
                                            trackYear.length() > 0;

                // Only the fields present are joined with ", "; for example, album "B" and year
                // "1999" with no artist add " (B, 1999)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    song += " (";
                    if (hasArtist)
                    {
                        song += artistName;
                        if (hasAlbum)
                            song += ", " + albumTitle;
                        if (hasYear)
                            song += ", " + trackYear;
                    }
                    else if (hasAlbum)
                    {
                        song += albumTitle;
                        if (hasYear)
                            song += ", " + trackYear;
                    }
                    else if (hasYear)
                    {
                        song += trackYear;
                    }
                    song += ")";
                }

                // Here the URI follows the title text, separated by one space, only when the item
                // asks for it.
                if (mc.showsUri())
                {
                    if (song.length() > 0)
                        song += " ";
                    song += mc.getUri();
                }
            }
            else
            {
                String uri = mc.getUri();
                if (uri != null && uri.length() > 0)
                    song = mc.getUri();
                else
                    song = "";
            }
        }
        else
        {
            song = "";
        }

        // An empty description returns "" rather than a bare listening_to text, so callers can
        // substitute their own fallback.
        return song.length() > 0 ? getString(R.string.listening_to, song) : "";
    }

    /**
     * Checks the chosen item and, when all checks pass, starts SetRingtoneService with the item,
     * the list folder and the type; each failed check shows a long toast instead. The checks run
     * in order: storage mounted, list present, valid index with an item, not a live stream, and
     * for TYPE_RINGTONE a device with telephony. ringtoneType must be one of the three
     * RingtoneManager types, or getRingtoneTypeName throws while the message is built.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem mc = null;

                // An invalid position leaves mc null and gives the could-not-get-item toast
                // instead of a lookup failure.
                if (playlist.isValidIndex(position))
                    mc = playlist.getItem(position);

                if (mc != null)
                {
                    if (mc.getType().isLiveStream())
                    {
                        Toast.makeText(Audio140774.this,
                                        getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(Audio140774.this, R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(Audio140774.this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", mc);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(Audio140774.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Audio140774.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Audio140774.this,
                            getString(R.string.unable_to_set_no_external_storage,
                                      getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON list, passing maxAge as the
     * MAX_AGE_MILLISECS extra; callers pass one day or 0. The playlist receiver handles the loaded
     * and not-loaded broadcasts.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.LOAD", null, this,
                                                    Audio140774_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140774_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Shows the current playlist, restores the saved scroll position and, if a start is pending,
     * begins playback. A null listView skips all of it, including the pending start.
     */
    private void updateListView(ListView listView)
    {
        if (listView != null)
        {
            // The adapter is created once; later calls only swap its playlist, so the ListView
            // keeps one adapter.
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio140774);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter =
                    (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore the current position.

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null)
            {
                // These keys are written by saveListPosition; with nothing saved, both are 0 and
                // the list shows from the top.
                int selection = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                ListView myList = getListView();
                myList.setSelectionFromTop(selection, top);
            }

            // Start the playlist if we're waiting for it.

            if (needsPlaybackSync && playlist != null &&
                audioService != null)
            {
                boolean sameList = playlist.isSameList(audioService.getPlaylist());

                // A player already active on this list is left alone; only an idle player, or one
                // busy with another list, is restarted at track 0.
                if (audioService.isIdle() ||
                      (audioService.isActive() && !sameList))
                {
                    playTrack(0);
                }

                // Cleared even when nothing started, so the check runs only once per request.
                needsPlaybackSync = false;
            }
        }
    }

    /**
     * Static forwarders like this one let the receivers and helper classes reach private members
     * of the activity.
     */
    static void updateListView(Audio140774 audio, ListView listView)
    {
        audio.updateListView(listView);
    }

    /**
     * Fills the info dialog fields for a live stream. With metadata, the title is the item title,
     * a blank line, then the current song, for example "Radio", "", "Song". The status text lists
     * online or offline, listener counts, peak, maximum and bitrate on separate lines. Artist,
     * album and year are always cleared, and the description comes from the item.
     */
    static void fillStreamTrackInfo(Audio140774 audio, AudioItem mc, TrackMetadata metadata)
    {
        // != compares references, so only the exact object returned by empty() counts as empty;
        // other metadata with blank fields still builds the status block.
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = mc.getTitle() + newline + newline + metadata.getSongTitle();
            else
                audio.trackInfoTitle = mc.getTitle();

            // Any non-zero status reads as online, 0 as offline.
            audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                        ? audio.getString(R.string.metadata_status_online)
                        : audio.getString(R.string.metadata_status_offline))
                .append(newline)
                .append(audio.getString(R.string.metadata_current_listeners,
                        metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(newline)
                .append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(newline)
                .append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(newline)
                .append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        }
        else
        {
            audio.trackInfoTitle = mc.getTitle();
            audio.trackInfoShoutcast = "";
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = mc.getDescription();
    }

    /**
     * Drops the in-flight task and pending item, then posts a PlayTrackRunnable with the item and
     * metadata, so it runs after the current callback returns.
     */
    private void scheduleTrackInfo(AudioItem mc, TrackMetadata metadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (mainHandler != null)
            mainHandler.post(new PlayTrackRunnable(this, mc, metadata));
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null)
        {
            switch (shuffleMode)
            {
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
     * Applies a play order to this activity's list and to the service's list, updates the icon,
     * stores it in preferences and toasts when a message is given. With SHUFFLE, the local list is
     * shuffled. The service's list is shuffled too, unless a local list exists and equalsPlaylist
     * reports the two lists equal.
     */
    private void setPlaylistMode(PlayOrder shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(shuffleMode);

            if (shuffleMode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }

        Playlist playerList = null;
        if (audioService != null)
        {
            playerList = audioService.getPlaylist();
        }
        if (playerList != null)
        {
            playerList.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE && (playlist == null || !playerList.equalsPlaylist(playlist)))
                playerList.shuffle();
        }

        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so the next getPlaylistMode call already reads the new
        // value.
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE_PREFERENCE, shuffleMode.name());
                editor.commit();
            }
        }

        // A null or empty message makes a silent change, which the options menu uses.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null)
        {
            switch (repeatMode)
            {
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
     * The service and the local list get the mode directly; the preference is what getRepeatMode
     * and the menus read back later.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_PREFERENCE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Shows pause and hides play only when the caller says the player is working and the service
     * holds this list; otherwise the reverse. Views are looked up lazily and cached in the fields.
     */
    private void updatePlayPauseButtons(boolean workingForThisPlaylist)
    {
        workingForThisPlaylist = workingForThisPlaylist && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (workingForThisPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (workingForThisPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    static boolean noOpBeforeControlsUpdate()
    {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    static boolean hasCachedFile(Audio140774 audio, String uri)
    {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getCachePath(uri)).exists();
    }

    /**
     * A null URI gives false, so no fetch is started for it; any other URI starts a fetch unless
     * it equals lastBadHtml.
     */
    private boolean hasNewBadHtml(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Moves the local list to the position, hands the list to the service and sends a play intent
     * carrying that index. The adapter must already be set, because getItem is called on it
     * directly. When the service is not bound yet, the same intent is used to bind it; otherwise
     * the seek bar is refreshed now.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioItem mc = (AudioItem) getListAdapter().getItem(position);
        if (mc != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar rewrite the title from
            // the service's now-playing text.
            trackTitleView = null;

            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    static void scheduleTrackInfo(Audio140774 audio, AudioItem mc, TrackMetadata metadata)
    {
        audio.scheduleTrackInfo(mc, metadata);
    }

    /**
     * Carries the player's position and state over to a new list, then makes it the service's
     * list. If the player holds a list unrelated to the new one, the method returns without
     * touching the service. Example: the player's index is 3 but it plays an item at index 5 of
     * the new list; isSame fails for index 3, indexOf finds 5, and the new list's current index
     * becomes 5.
     */
    static void syncServicePlaylist(Audio140774 audio, Playlist newList)
    {
        if (audio.audioService != null && newList != null)
        {
            Playlist playerList = audio.audioService.getPlaylist();
            if (playerList != null)
            {
                Playlist.prepareComparison();

                if (!playerList.equalsPlaylist(audio.playlist))
                {
                    if (!playerList.isSameList(newList))
                        return;

                    int position = playerList.getCurrentIndex();

                    // The player's own index is kept only while it still points at the item being
                    // played; otherwise the item is searched in the new list by identity, then by
                    // URI.
                    if (position == -1 || !AudioItem.isSame(playerList.getItem(position),
                                        audio.audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            // Find where the player's current item sits in the new list.

                            position = newList.indexOf(currentItem);
                            if (position == -1)
                                position = newList.indexOfUri(currentItem.getUri());
                        }
                        else
                        {
                            position = -1;
                        }
                    }

                    // A position of -1 or one outside the new list leaves its current index
                    // unchanged.
                    if (newList.isValidIndex(position))
                        newList.setCurrentIndex(position);
                }

                newList.setPlayerState(audio.audioService.getState());
            }

            // Switch the player to the new list.

            audio.audioService.setPlaylist(newList);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPauseButtons(Audio140774 audio, boolean workingForThisPlaylist)
    {
        audio.updatePlayPauseButtons(workingForThisPlaylist);
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    static boolean noOpOnProgressUpdate()
    {
        return false;
    }

    static boolean hasNewBadHtml(Audio140774 audio, String uri)
    {
        return audio.hasNewBadHtml(uri);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName = "";

        switch (ringtoneType)
        {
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

    /**
     * The view is looked up lazily; with no such view in the layout, nothing is shown.
     */
    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
            totalTimeView.setText(totalTime);
    }

    static boolean noOpOnNowPlayingText()
    {
        return true;
    }

    /**
     * This clear helper and the ones like it reset a single field for outside callers and return
     * the value just stored.
     */
    static int resetTrackInfoScroll(Audio140774 audio)
    {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    static boolean shouldAutoResumeOnConnect()
    {
        return false;
    }

    static AudioItem clearPendingTrackItem(Audio140774 audio)
    {
        audio.pendingTrackItem = null;
        return null;
    }

    /**
     * Builds an empty list with the fixed path and the stored modes, makes it the manager's
     * current list, and asks the manager to fill it from the four track resource arrays and save
     * it afterwards. The refresh spinner runs until the playlist receiver gets the expanded
     * broadcast or an expansion error. If the builder returns null, a toast is shown and the old
     * list is shown again.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio140774_PlaylistManager.class);

        Playlist newList =
            new PlaylistBuilder(this)
            .setPath("Audio140774/playlist_601919_608504_140774")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();

        if (newList != null)
        {
            // The shell goes into the manager's static slot before the request is sent; the
            // playlist receiver later reads the result from the same slot.
            Audio140774_PlaylistManager.setCurrentPlaylist(newList);

            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140774_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140774_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140774_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140774_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140774_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(Audio140774.this, R.string.unable_to_expand_playlist,
                            Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches
     * onSaveInstanceState.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    static InfoTask clearTrackInfoTask(Audio140774 audio)
    {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Reads the mode from preferences, defaulting to OFF when nothing is stored; valueOf throws
     * for a stored string that is not a RepeatMode name. The fallbacks to the list, the service
     * and OFF apply only when the preferences object is null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;

        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_PREFERENCE,
                                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }

        return repeatMode;
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder shuffleMode = null;

        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            shuffleMode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_PREFERENCE,
                                                    PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.getPlayOrder();
            else if (audioService != null)
                shuffleMode = audioService.getPlayOrder();
            else
                shuffleMode = PlayOrder.SEQUENTIAL;
        }

        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, so updateListView can put
     * the list back exactly with setSelectionFromTop; an empty list stores offset 0. These keys go
     * to the activity's own getPreferences file, separate from the modes file.
     */
    private void saveListPosition()
    {
        int savedPosition =
            getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", savedPosition);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The receivers, the seek bar and the play/pause buttons all depend on this check.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null &&
                    playlist.isSameList(audioService.getPlaylist());
    }

    /**
     * True when the service plays this activity's list and its current item has this URI, so its
     * cached copy stays marked.
     */
    static boolean isItemProtected(Audio140774 audio, String uri)
    {
        AudioItem item = audio.isPlayingThisPlaylist() ? audio.audioService.getCurrentItem() : null;
        return item != null && uri != null && uri.equals(item.getUri());
    }

    /**
     * The time is made visible after stopping, since a blink tick may have left it hidden.
     */
    static void stopTimeBlink(Audio140774 audio)
    {
        if (audio.progressTicker != null)
            audio.progressTicker.stop();
        if (audio.currentTimeView != null)
            audio.currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * A missing TelephonyManager counts as telephony, so only a device that reports
     * PHONE_TYPE_NONE is refused ringtones.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text. If the service has a track, the text is its now-playing text, unless
     * it is empty or the no-track string, followed by the URI when the item shows it. Otherwise it
     * describes the local list's current item. If nothing comes out, the screen title is used. A
     * service with a track but no usable text never falls back to the local list. Example:
     * now-playing "Song" with a URI-showing item gives listening_to("Song"), a space, then the
     * URI.
     */
    Intent buildShareIntent()
    {
        String shareString = "";

        if (audioService != null &&
            audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track)))
            {
                shareString = getString(R.string.listening_to, title);
            }

            AudioItem mc = audioService.getCurrentItem();
            if (mc != null && mc.showsUri())
            {
                if (shareString.length() > 0)
                    shareString += " ";
                shareString += mc.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            shareString = describeItem(playlist.getCurrentItem());
        }

        if (shareString.length() == 0)
        {
            shareString = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareString);

        return intent;
    }

    /**
     * Without a menu item yet, the request is kept in showProgressWhenReady and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        }
        else
        {
            showProgressWhenReady = true;
        }
    }

    static void resetProgressDisplay(Audio140774 audio)
    {
        if (audio.seekBar == null)
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);

        if (audio.seekBar != null)
            audio.seekBar.setProgress(0);

        audio.setCurrentTime("0:00");
    }

    /**
     * Also cancels a spinner requested before the menu existed.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        showProgressWhenReady = false;
    }

    /**
     * Refreshes the seek bar, times, title and buttons from the service; the bar is enabled only
     * while the service holds this list. A position or duration of -1 shows 0:00. While the
     * service plays, progressUpdater is posted on the bar one second ahead.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    int time = audioService.getPosition();

                    if (time != -1)
                    {
                        seekBar.setProgress(time);
                        setCurrentTime(TimeFormat.format(time));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    time = audioService.getDuration();
                    if (time != -1)
                    {
                        setTotalTime(TimeFormat.format(time));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // A new listener is set on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

                // updatePlayPauseButtons rechecks isPlayingThisPlaylist, so play shows whenever
                // the service is not playing.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts this list in the manager's static slot and asks it to save to the JSON file; the list
     * travels through the slot, not through an intent extra.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140774.PlaylistManager.action.SAVE", null, this,
                Audio140774_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140774_playlist.json");
        Audio140774_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    static void startTimeBlink(Audio140774 audio)
    {
        if (audio.progressTicker != null)
            audio.progressTicker.start();
    }

    /**
     * Both icons follow the stored preferences rather than the current list.
     */
    static void updateModeIcons(Audio140774 audio)
    {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio140774 audio)
    {
        audio.playTrack(0);
    }

    static boolean clearStartOnConnect(Audio140774 audio)
    {
        audio.needsPlaybackSync = false;
        return false;
    }

    static PlaylistLoader clearPendingExpandTask(Audio140774 audio)
    {
        audio.pendingExpandTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play points the service at this list and plays its current
     * index, or 0 without a list. Pause and stop go to the service whatever list it holds. Prev
     * and next go to the service when it plays this list; otherwise they only move the local
     * list's index and repaint the rows, without starting playback. Repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then back to OFF, with a toast for each step.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                Intent intent =
                    new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                int index = (playlist == null ? 0 : playlist.getCurrentIndex());
                intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(),
                                    null, Audio140774.this, audioService.getClass()));
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(),
                                null, Audio140774.this, audioService.getClass()));
        }
        else if (id == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.previous();
                {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(Audio140774.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.advance(AdvanceReason.MANUAL);
                {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(Audio140774.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
            {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box)
        {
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

            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        int id = item.getItemId();

        if (id != -1)
        {
            // The item ID carries the list row, turned into a playlist index here; -1 and unknown
            // groups go to the superclass.
            int adapterPosition = id + listOffset;
            switch (item.getGroupId())
            {

            case CONTEXT_GROUP_SET_RINGTONE_ID:
                if (ringtoneEnabled)
                    setRingtone(adapterPosition, RingtoneManager.TYPE_RINGTONE);
                break;

            case CONTEXT_GROUP_SET_NOTIFICATION_ID:
                if (notificationEnabled)
                    setRingtone(adapterPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case CONTEXT_GROUP_SET_ALARM_ID:
                if (alarmEnabled)
                    setRingtone(adapterPosition, RingtoneManager.TYPE_ALARM);
                break;

            case CONTEXT_GROUP_SHARE_ID:
                if (contextShareEnabled)
                {
                    Intent intent = null;

                    if (playlist != null)
                    {
                        AudioItem mc = playlist.getItem(adapterPosition);
                        if (mc != null)
                        {
                            // Uses describeItem's rules, with the screen title as the fallback
                            // when the item gives no text.
                            String shareString = describeItem(mc);
                            if (shareString.length() == 0)
                            {
                                shareString = getString(R.string.listening_to,
                                                    ActionBarHelper.getTitle(this, themeIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareString);
                        }
                        else
                        {
                            Toast.makeText(Audio140774.this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Audio140774.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case CONTEXT_GROUP_TRACK_INFO_ID:
                if (playlist != null)
                {
                    AudioItem mc = playlist.getItem(adapterPosition);
                    if (mc != null)
                    {
                        mc.getType().isLiveStream();

                        // The item is held in pendingTrackItem; onPrepareDialog for the progress
                        // dialog picks it up and starts the lookup.
                        pendingTrackItem = mc;
                        showDialog(DIALOG_PROGRESS_ID);
                    }
                }
                break;

            case CONTEXT_GROUP_PLAY_CACHED_ID:
                {
                    if (playlist != null)
                    {
                        AudioItem mc = playlist.getItem(adapterPosition);
                        if (mc != null && mc.isCacheable() && !mc.getType().isLiveStream())
                        {
                            // The bound service is called directly; when it is not bound, an
                            // intent starts AudioCacheService with the URI, and its AUTOPLAY extra
                            // is true here and false in the download-only case below.
                            if (cacheService != null)
                            {
                                cacheService.startDownload(mc.getUri(),
                                                false,
                                                true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                                            null,
                                                            getApplicationContext(),
                                                            AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mc.getUri());
                                intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_DOWNLOAD_CACHED_ID:
                {
                    if (playlist != null)
                    {
                        AudioItem mc = playlist.getItem(adapterPosition);
                        if (mc != null && mc.isCacheable() && !mc.getType().isLiveStream())
                        {
                            if  (cacheService != null)
                            {
                                cacheService.startDownload(mc.getUri(),
                                    false,
                                    false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                                        null,
                                                        getApplicationContext(),
                                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mc.getUri());
                                intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_CANCEL_ID:
                if (playlist != null && cacheService != null)
                {
                    AudioItem mc = playlist.getItem(adapterPosition);
                    if (mc != null)
                        cacheService.cancelDownload(mc.getUri());
                }
                break;

            case CONTEXT_GROUP_GO_TO_POSITION_ID:
                playTrack(adapterPosition);
                break;

            case CONTEXT_GROUP_PLAY_POSITION_ID:
                playTrack(adapterPosition);
                break;

            case CONTEXT_GROUP_PAUSE_POSITION_ID:
                {
                    // Pause and stop act only when the service holds this list and the chosen row
                    // is its current item; other rows are ignored.
                    boolean playingThis = audioService != null && playlist != null &&
                                playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterPosition);

                    if (playingThis)
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass()));
                    }
                }
                break;

            case CONTEXT_GROUP_STOP_POSITION_ID:
                {
                    boolean playingThis = audioService != null && playlist != null &&
                                        playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterPosition);
                    if (playingThis)
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass()));
                    }
                }
                break;

            case CONTEXT_GROUP_REWIND_TO_POSITION_ID:
                // Rewinding a playing row seeks the player to 0; the cache service's stored
                // progress for the row's URI is reset whenever the service is bound. The rows
                // repaint only when one of these happened.
                if (audioService != null && playlist != null)
                {
                    boolean playingThis = playlist.isSameList(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(adapterPosition);
                    boolean changed = false;

                    if (playingThis)
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (cacheService != null)
                            cacheService.setProgress(playlist.getItem(adapterPosition).getUri(), 0);

                        changed = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItem(adapterPosition).getUri(), 0);
                        changed = true;
                    }

                    if (changed)
                    {
                        BaseAdapter list = (BaseAdapter) getListAdapter();
                        if (list != null)
                            list.notifyDataSetChanged();
                    }
                }
                break;

            case CONTEXT_GROUP_DELETE_CACHED_ID:
                if (playlist != null)
                {
                    AudioItem mc = playlist.getItem(adapterPosition);
                    if (mc != null)
                    {
                        // Deletes through the bound cache service, or with a DELETE intent when it
                        // is not bound.
                        if  (cacheService != null)
                            cacheService.deleteCache(mc.getUri());
                        else
                        {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
                                                        getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mc.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        {
            // The controls stub is inflated once; a null result hides the stub.
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null)
            {
                stub.setLayoutResource(R.layout.music_controls);
                // NO_ID keeps the ids inside the inflated layout, so the button lookups below
                // still find them.
                stub.setInflatedId(View.NO_ID);
                View controls = stub.inflate();
                if (controls == null)
                {
                    stub.setVisibility(View.GONE);
                }
                else
                {
                    TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                    if (trackTitle != null)
                    {
                        try
                        {
                            trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                        }
                        catch(IllegalArgumentException e)
                        {
                            // Just use the default if we can't parse a valid color spec.
                        }
                    }
                }
            }

            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null)
                playButton.setOnClickListener(this);

            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null)
                pauseButton.setOnClickListener(this);

            ImageButton button = (ImageButton) findViewById(R.id.prev);
            if (button != null)
                button.setOnClickListener(this);
            button = (ImageButton) findViewById(R.id.next);
            if (button != null)
                button.setOnClickListener(this);

            View view = findViewById(R.id.indicator_shuffle_box);
            if (view != null)
                view.setOnClickListener(this);
            view = findViewById(R.id.indicator_repeat_box);
            if (view != null)
                view.setOnClickListener(this);

            if (themeIndex == -1)
                themeIndex = ActionBarHelper.getThemeId(this);

            ActionBar bar = getSupportActionBar();
            if (bar != null)
            {
                ActionBarHelper.setupActionBar(bar, false,
                    adManager.shouldUseHomeAsUp(this, "list"));
                ActionBarHelper.applyTheme(this, bar, themeIndex);
            }
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.load(backgroundImage, getResources(),
                R.drawable.audio140774_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(BACKGROUND_FROST);

        boolean backWasRecent = false;
        // Restores the info dialog texts, the pending lookup and the UI flags saved by
        // onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;

            pendingTrackItem =
                (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // True when a lookup or the info dialog was in progress; the playlist load below then
            // accepts no saved copy, passing maxAge 0.
            backWasRecent = pendingTrackItem != null || showingTrackInfo;

            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            showProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh activity never starts playback on its own through updateListView.
        needsPlaybackSync = false;

        // While the manager is busy, no new request is made: a fresh start only recomputes the
        // expandable flags, the spinner shows if it is expanding, and the list is left to the
        // playlist receiver.
        if (!Audio140774_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Audio140774_track_types, R.array.Audio140774_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A normal start accepts a saved list up to a day old; coming back with the info
                // dialog open or a lookup pending passes 0.
                loadPlaylist(!showingTrackInfo && !backWasRecent ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                // A list that cannot expand is built straight from the four resource arrays and
                // shown at once.
                playlist = new PlaylistBuilder(this)
                .setPath("Audio140774/playlist_601919_608504_140774")
                .setTracks(this, R.array.Audio140774_track_files, R.array.Audio140774_track_titles,
                        R.array.Audio140774_track_descriptions, R.array.Audio140774_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();
                updateListView(listView);
            }
        }
        else
        {
            // After recreation the saved flags are kept instead of being recomputed.
            if (savedInstanceState == null)
            {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio140774_track_types, R.array.Audio140774_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio140774_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Set default volume control.

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
            (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);

        WindowManager windowManager =
            (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for a valid playlist row. Each entry's ID is the raw row position, and
     * its group matches a case in onContextItemSelected. Track info needs a non-null item, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        int adapterPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(adapterPosition))
        {
            AudioItem mc = playlist.getItem(adapterPosition);
            if (mc != null)
            {
                menu.setHeaderTitle(mc.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO_ID, info.position, 0,
                            R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled)
            {
                if (hasTelephony())
                {
                    menu.add(CONTEXT_GROUP_SET_RINGTONE_ID, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled)
            {
                menu.add(CONTEXT_GROUP_SET_NOTIFICATION_ID, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(CONTEXT_GROUP_SET_ALARM_ID, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (contextShareEnabled)
            {
                menu.add(CONTEXT_GROUP_SHARE_ID, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per ID; onPrepareDialog refills them each time they are
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case DIALOG_INFO_ID:
            {
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new PlayerButtonListener(this))
                .setOnCancelListener(new PlayerDismissListener(this));

                dialog = builder.create();
            }
            break;

        case DIALOG_PROGRESS_ID:
            {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new PlayerCancelTaskListener(this));
                dialog = progress;
            }
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Builds the menu from two resources. The share item gets a provider with a history file and a
     * fresh intent, or is removed when sharing is off. The refresh item stays only when
     * needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    provider.setShareIntent(buildShareIntent());
                    // Kept so the service receiver can replace the share intent when the
                    // now-playing text changes.
                    shareProvider = provider;
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that the item is there.
            if (showProgressWhenReady)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, drops the pending item and the service reference, and releases
     * the background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService service = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int adapterPosition = position + listOffset;

        // Any row at a non-negative index starts that track.
        if (adapterPosition >= 0)
        {
            playTrack(adapterPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = true;

        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
            break;

        case R.id.refresh:
            // The scroll position is saved first, so updateListView can restore it when the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();
            break;

        case R.id.share:
            {
                startActivity(buildShareIntent());
            }
            break;

        case R.id.shuffle_mode_on:
        case R.id.shuffle_mode_off:
            setPlaylistMode(item.getItemId() == R.id.shuffle_mode_on ?
                                PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL, null);
            // Shuffle changes are applied silently and reported as not consumed, so the item also
            // reaches ActionBarHelper and the superclass.
            consumed = false;
            break;

        case R.id.repeat_mode_off:
            // Repeat changes need a list; without one, the item falls through as not consumed.
            if (playlist != null)
                setRepeatMode(RepeatMode.OFF, null);
            else
                consumed = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                consumed = false;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                consumed = false;
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            // Scrolls to the current index only while the service is active on this list;
            // otherwise a toast says there is no current track.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                // Returning here skips both the toast and the fallback handlers.
                return true;
            }
            Toast.makeText(Audio140774.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        default:
            consumed = false;
            break;
        }

        // An item not consumed here is offered to ActionBarHelper, then to the superclass.
        return consumed || ActionBarHelper.handleOptionsItem(Audio140774.this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position and player state are saved on each pause, so the next updateListView
        // can restore them.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_INFO_ID)
        {
            // Each optional section (artist, album, year, stream status, description) shows its
            // heading, divider and value only when its text is non-empty, and is hidden otherwise.
            // The title falls back to track_has_no_title.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View heading, line, value;

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                value = trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (value != null)
                    {
                        ((TextView) value).setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (value != null)
                        value.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                value = trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (value != null)
                    {
                        ((TextView) value).setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (value != null)
                        value.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                value = trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (value != null)
                    {
                        ((TextView) value).setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (value != null)
                        value.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                value = trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (value != null)
                    {
                        ((TextView) value).setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (value != null)
                        value.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                value = trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (value != null)
                    {
                        ((TextView) value).setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new PlayerScrollRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (value != null)
                        value.setVisibility(View.GONE);
                }
            }
        }

        else if (id == DIALOG_PROGRESS_ID)
        {
            // Starts the lookup for the pending item. A live stream fetches its metadata unless
            // its URI equals lastBadHtml. An asset is read through a file descriptor from the
            // app's assets, and any other item goes to StreamInfoTask with its URI. Without a
            // pending item, a failure runnable is posted.
            AudioItem mc = pendingTrackItem;

            if (mc != null)
            {
                if (mc.getType().isLiveStream())
                {
                    if (hasNewBadHtml(mc.getUri()))
                    {
                        pendingTrackItem = mc;
                        PlayerErrorListener listener = new PlayerErrorListener(this, mc);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[] { mc.getUri() });
                    }
                    else
                        scheduleTrackInfo(mc, TrackMetadata.empty());
                }
                else
                {
                    pendingTrackItem = mc;
                    PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(this, mc);

                    if (mc.isAsset())
                    {
                        MetadataTask task = new MetadataTask(callback);
                        this.trackInfoTask = task;
                        try
                        {
                            String assetPath = mc.getUri();

                            // Asset paths are relative to the playlist folder when it has one.
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3". With
                            // no playlist yet, the URI is used as is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                assetPath = folder + "/" + assetPath;

                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the task and pending item are dropped
                            // and a PlayerStartRunnable is posted for the item.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            pendingTrackItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(new PlayerStartRunnable(this, mc));
                            }
                        }
                    }
                    else
                    {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[] { mc.getUri() });
                    }
                }
            }
            else if (mainHandler != null)
            {
                mainHandler.post(new PlayerTrackInfoFailureRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem playlistModeItem =
            menu.findItem(R.id.shuffle_mode);
        if (playlistModeItem != null)
        {
            SubMenu submenu = playlistModeItem.getSubMenu();
            if (submenu != null)
            {
                MenuItem modeItem = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                                                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }

        MenuItem repeatModeItem =
            menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            SubMenu submenu = repeatModeItem.getSubMenu();
            if (submenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int menuItem = R.id.repeat_mode_off;

                switch (repeatMode)
                {
                case OFF:
                    menuItem = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    menuItem = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuItem = R.id.repeat_mode_all;
                    break;
                }

                MenuItem modeItem = submenu.findItem(menuItem);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable list, resyncs with the manager: EXPANDED runs the expansion again, SAVED
     * reloads with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus =
                Audio140774_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            // Applied once, then cleared, so a later resume does not scroll the list back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending lookup item, the info dialog texts and scroll, and the UI
     * flags under the keys onCreate reads back. listState is also set here, so a later onResume in
     * the same instance restores this scroll too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll is read from the live view only while the dialog is shown; otherwise
                // the stored value is not written.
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

        outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service once, registers the three receivers, then refreshes the seek bar.
     * The null checks and bind flags keep a repeated onStart from binding or registering twice.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getStreamType(this);
        if  (!serviceBound && !serviceBindRequested)
        {
            // Set before bindService, so onStop unbinds even if the connection never reported
            // back.
            serviceBindRequested = true;

            Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio140774$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio140774$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140774.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio140774$PlaylistManagerReceiver(this);

            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * metadata task, unbinds the service and unregisters all three receivers, reversing onStart.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable &&
            !Audio140774_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceBound || serviceBindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next lookups find them again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
