/*
 * Shows a list of audio tracks and plays them through a bound audio service, keeping the list,
 * seek bar, title and mode indicators in step with it. The playlist is built directly from
 * resource arrays or, when expandable, loaded or expanded by a playlist manager service that
 * answers by broadcast and passes lists through a static holder. onStart binds the service and
 * registers three receivers, and onStop undoes both, so UI updates arrive only while started.
 * Shuffle and repeat modes live in shared preferences and are copied onto both playlists. A
 * context menu sets ringtones, shares, manages the cache and fetches track info.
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

public class Audio140767 extends SherlockListActivity
                     implements View.OnClickListener {
    private static boolean shuffleEnabledFlag = true;
    /**
     * This helper is shared by all instances; onCreate asks it whether the action bar home button
     * acts as up for the "list" screen.
     */
    private static HomeUpHelper actionBarHelper = new HomeUpHelper();
    private Audio140767$PlaylistManagerReceiver playlistManagerReceiver;
    private InfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Holds the scroll offset of the track-info dialog. It is captured in onSaveInstanceState
     * while the dialog shows and read back from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog writes these strings into the track-info dialog and hides any section whose
     * string is null or empty. All of them are carried across recreation in the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before the progress dialog shows and cleared
     * by postTrackInfo or on failure. It is saved in the bundle so a recreated activity knows a
     * fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task, if any; onDestroy cancels it.
     */
    InfoTask metadataTask;
    /**
     * Compared with a live stream's URI before a fetch; when they are equal, no fetch starts and
     * empty metadata is shown. Because it is volatile, a write made on any thread is visible to
     * the UI thread.
     */
    volatile String lastHtml;
    /**
     * True when the track list comes from the playlist manager's expansion rather than being built
     * directly. It gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshListAdapter call starts track 0 if the service is idle, or paused
     * on another list, and then clears the flag.
     */
    boolean pendingRefresh;
    private boolean retainingInstance;
    /**
     * List scroll state taken from the bundle and applied once in onResume.
     */
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressPending;
    /**
     * Decides whether the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader artworkTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle. It is saved in the bundle, and the service receiver
     * compares it with the no-track string.
     */
    String statusText;
    /**
     * Starts null and is cleared in onDestroy. Callers check it for null or go through
     * isPlayingCurrentPlaylist, which does.
     */
    AudioService audioService;
    private Audio140767$AudioServiceReceiver audioServiceReceiver;
    /**
     * Most context-menu cache actions call the cache service directly when it is present and
     * otherwise send an intent to AudioCacheService.
     */
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio140767$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Holds -1 until onCreate asks ActionBarHelper for the theme.
     */
    int themeId;
    private StreamType streamType;
    private Toast toast;
    /**
     * Together, serviceBound and serviceBindRequested keep onStart from binding twice; onStop
     * resets both.
     */
    boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * These flags gate the ringtone, notification, alarm and share context-menu entries and the
     * share action item; the constructor sets all of them true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible;
    /**
     * Runnables for the track-info flow are posted through this handler so they run on the UI
     * thread.
     */
    private final Handler handler;
    private int displayRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Started while playback is paused and stopped when the stopped, preparing and playing states
     * arrive.
     */
    ProgressTicker progressTicker;
    /**
     * Posted on the seek bar one second after updateSeekBar finds playback running.
     */
    Runnable progressRunnable;
    
    /**
     * The service connections, ticker and progress runnable are created here so they exist before
     * onStart binds or any broadcast arrives.
     */
    public Audio140767() {
        super();
        this.themeId = -1;
        this.streamType = StreamType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareActionEnabled = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.audioConnection = new PlayerServiceConnection8(this);
        this.cacheConnection = new CacheServiceConnection26(this);
        this.progressTicker = new ProgressTicker(new BlinkRunnable16(this));
        this.progressRunnable = new ProgressUpdater6(this);
    }
    
    /**
     * Builds the "listening to" text for an item from its title, details in parentheses and,
     * optionally, its URI. Example: title "T", artist "A", no album, year "Y" and showsUri false
     * give "T (A, Y)", which is then wrapped by the listening_to string. A blank title falls back
     * to the bare URI with no details. A null item, or a blank title and URI, gives "".
     */
    private String buildTrackLabel(final AudioItem audioItem) {
        String label;
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Only the non-empty fields are listed, separated by commas in the order artist,
                // album, year; with none of them, no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    label = details + ")";
                }
                // When showsUri is set, the URI is appended after a space, and only when a title
                // exists.
                if (audioItem.showsUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    label = audioItem.getUri();
                }
                else {
                    label = "";
                }
            }
        }
        else {
            label = "";
        }
        // An empty label stays empty, so callers can fall back to the app title.
        return label.length() > 0 ? this.getString(R.string.listening_to, label) : "";
    }
    
    /**
     * Maps the type codes 1, 2 and 4 to display names, and any other code throws. startSetRingtone
     * uses this even for its error messages, so callers may pass only these codes.
     */
    private String ringtoneTypeName(final int n) {
        switch (n) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
        }
    }
    
    /**
     * n is a playlist index and n2 a ringtone type code. The checks run in this order: storage
     * mounted, playlist present, index valid, not a live stream, and for type 1 a phone device.
     * The first failure shows a long toast and stops. On success, SetRingtoneService gets the
     * item, the playlist folder and the type, and reports back through broadcasts.
     */
    private void startSetRingtone(final int n, final int n2) {
        final String externalStorageState = Environment.getExternalStorageState();
        // "mounted" is Environment.MEDIA_MOUNTED; any other storage state refuses the request.
        if ("mounted".equals(externalStorageState)) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(n)) {
                    item = this.playlist.getItem(n);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(n2)), 1).show();
                    }
                    else if (!this.isCellularPhone() && n2 == 1) {
                        // Only the ringtone type is refused on devices without a phone radio;
                        // notification and alarm sounds are still allowed.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", n2);
                        this.startService(intent);
                    }
                }
                else {
                    // An invalid index also leads here, because item is then null.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(n2)), 1).show();
        }
    }
    
    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis as
     * the maximum-age extra. Callers pass 86400000, which is one day, or 0 while track info is
     * being restored. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
     * playlist manager receiver, which starts an expansion on failure.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.LOAD", null, this, Audio140767_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140767_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Shows this.playlist in the list. The first call creates the adapter, and later calls swap
     * its playlist. It then restores the scroll position saved by savePlaybackPosition and, if
     * pendingRefresh is set, may start playback. A null listView skips everything, including
     * clearing pendingRefresh.
     */
    void refreshListAdapter(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio140767));
            }
            else {
                // The cast assumes the only adapter ever set is the PlaylistAdapter created above.
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }
            // These are the activity-private preferences written by savePlaybackPosition. They are
            // a separate store from the "com.CYNEREN.SABAH.AudioActivity" file that holds the modes.
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final int index = preferences.getInt("listIndex", 0);
                final int top = preferences.getInt("listTop", 0);
                // With no saved values, both default to 0, so the list starts at the top row.
                this.getListView().setSelectionFromTop(index, top);
            }
            if (this.pendingRefresh && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSameList(this.audioService.getPlaylist());
                // Track 0 starts when the service is idle, or paused on a different list; a
                // service paused on this same list keeps its place. pendingRefresh is cleared only
                // when a playlist and the service are both present.
                if (this.audioService.isIdle() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
                this.pendingRefresh = false;
            }
        }
    }
    
    /**
     * Fills the track-info strings before the dialog shows, and item must be non-null. metadata is
     * compared by reference with TrackMetadata.empty(), so only that value or null skips the
     * stream section. Example: title "T" and song title "S" give "T", two line separators, then
     * "S". Artist, album and year are always cleared, so onPrepareDialog hides those sections.
     */
    void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak, max, and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Ends a metadata fetch. The task and pending item are cleared at once, and the posted
     * runnable later runs on the UI thread with the item and metadata. Clearing trackInfoItem
     * first keeps onSaveInstanceState from recording a fetch still under way.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        this.metadataTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new StartPlaybackRunnable2(this, item, metadata));
        }
    }
    
    /**
     * Only SHUFFLE shows the on icon, and every other order shows off; nothing happens when the
     * layout has no indicator.
     */
    void updateShuffleIndicator(final PlayOrder playOrder) {
        final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a play order to both the activity's playlist and the service's, updates the
     * indicator, and stores the order under PLAYLIST_MODE, the key getPlaylistMode reads. The
     * activity's list is reshuffled each time SHUFFLE is chosen.
     */
    private void setPlaylistMode(final PlayOrder playOrder, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service's list is shuffled only when its order now differs from the activity's,
            // or when there is no activity playlist; if both already agree, the second shuffle is
            // skipped.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.isSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(playOrder);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // The on-screen toggles pass a message; the menu items pass null, which shows no toast.
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * OFF and any other unmatched mode show the off icon.
     */
    void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Follows the same pattern as setPlaylistMode for repeat: the service, the playlist, the
     * indicator, then the REPEAT_MODE preference read by getRepeatMode. The service gets the mode
     * directly rather than through its playlist.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(final String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getCachePath(uri)).exists();
    }
    
    /**
     * Returns false for a null input; while lastHtml is null, any non-null input counts as
     * different.
     */
    boolean differsFromLastBadHtml(final String html) {
        return html != null && !html.equals(this.lastHtml);
    }
    
    /**
     * Starts playback of index n. The index becomes current on the activity's playlist, the whole
     * playlist is handed to the service, auto-resume is switched off, and the play intent carries
     * TRACK_INDEX. Nothing is sent while audioService is null. The list adapter must already
     * exist, because its item at n is read first.
     */
    void playTrack(final int n) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(n);
        }
        if ((AudioItem)this.getListAdapter().getItem(n) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", n);
            this.startService(intent);
            // Dropping the cached title view makes updateSeekBar and setTrackTitle look the view
            // up again, and updateSeekBar then takes the title from the service.
            this.trackTitleView = null;
            // Flag 1 is Context.BIND_AUTO_CREATE. When already bound, the seek bar is refreshed at
            // once instead.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.audioConnection, 1);
            }
            else {
                this.updateSeekBar();
            }
        }
    }
    
    // Copies the service's position in the list onto a newly loaded playlist and hands it over.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Comparison state is prepared before the equality and same-list checks below.
                Playlist.prepareComparison();
                // When this is called from the playlist manager receiver, this.playlist already is
                // newPlaylist. So this tests whether the service holds an equal list, in which
                // case only the player state is copied.
                if (!servicePlaylist.equalsPlaylist(this.playlist)) {
                    // A service on an unrelated list keeps it, and the method returns without
                    // handing newPlaylist over.
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it still points at the item being
                    // played; otherwise that item is searched in the new list, first as an item
                    // and then by URI. Example: a service index of 3 whose current item now sits
                    // at 5 in the new list gives 5, and an item that is not found gives -1.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // The handover also happens when the service had no playlist at all.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }
    
    /**
     * A single Toast is reused, so a new message replaces the visible text instead of queueing
     * behind it; duration 0 is Toast.LENGTH_SHORT. Null or empty messages are dropped.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    /**
     * The view is looked up once and cached, and a missing view makes the call do nothing.
     */
    private void setTotalTime(final String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }
    
    final void setCurrentTime(final String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }
    
    /**
     * statusText is updated even when the view is missing, so the bundle and the service receiver
     * see the latest title. onStop and playTrack drop the cached view, and it is found again here.
     */
    final void setTrackTitle(final String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }
    
    /**
     * Reads the saved order, with SEQUENTIAL as the default. valueOf never returns null, so the
     * fallbacks to the playlist, the service and SEQUENTIAL run only when getSharedPreferences
     * returns null. A stored name that is not a PlayOrder constant throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }
    
    /**
     * Saves the first visible row and its pixel offset so refreshListAdapter can restore the exact
     * scroll. Example: row 12 scrolled 30 pixels off the top saves listIndex 12 and listTop -30,
     * later passed to setSelectionFromTop(12, -30). When a playlist exists, its player state and
     * current index are saved too, all in this activity's private preferences.
     */
    private void savePlaybackPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View firstChild = this.getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * The common test for whether the service's playback concerns this screen; it is false when
     * either side is missing.
     */
    final boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist());
    }
    
    void stopProgressBlink() {
        // The ticker is stopped even before currentTimeView has been found. Visibility 0 is
        // View.VISIBLE.
        if (this.progressTicker != null) {
            this.progressTicker.stop();
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * getPhoneType 0 is TelephonyManager.PHONE_TYPE_NONE, so any radio type counts as a phone, and
     * a device with no telephony service is also treated as a phone.
     */
    private boolean isCellularPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }
    
    /**
     * Picks the share text in this order. First comes the service's now-playing text, unless it is
     * the no-track string, plus the current item's URI when that item shows one. If the service
     * has no track, the label of the activity playlist's current item is used. Text that is still
     * empty becomes "listening to" plus the app title. The result is a plain-text SEND intent.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildTrackLabel(this.playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : text;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }
    
    /**
     * Replaces the refresh item with an indeterminate progress view. Before onCreateOptionsMenu
     * has run there is no item, so the request is remembered in progressPending and replayed
     * there; the flag also survives recreation through the bundle.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }
    
    /**
     * The seek bar is looked up only if it is not cached, and the time text resets even when no
     * bar exists.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }
    
    /**
     * The pending flag is cleared even without a menu item, so a spinner requested earlier is not
     * shown later.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView((View)null);
        }
        this.progressPending = false;
    }
    
    /**
     * Re-syncs the seek bar, the times, the title and the play/pause buttons with the service. The
     * bar is always looked up again because onStop clears the field. It is enabled only while the
     * service plays this screen's list, and with no track it is reset to zero. A position or
     * duration of -1 shows "0:00". The share intent is refreshed on every path.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, as
                    // after playTrack or onStop.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormat.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormat.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // The runnable is posted once, one second later, and only while playing.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // A new seek listener is attached on every call.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener7(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
        this.refreshShareIntent();
    }
    
    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (this.shareActionProvider != null) {
            this.shareActionProvider.setShareIntent(this.buildShareIntent());
        }
    }
    
    /**
     * The SAVE intent carries only the file name, so the playlist itself is published through the
     * manager's static holder, and this happens before the service is started.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.SAVE", null, this, Audio140767_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140767_playlist.json");
        Audio140767_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    void startProgressBlink() {
        if (this.progressTicker != null) {
            this.progressTicker.start();
        }
    }
    
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }
    
    /**
     * When both views exist, exactly one of play and pause is visible. Pause shows only when
     * playing is true and the service is on this list, and play shows otherwise. The views are
     * found lazily and cached.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Routes control and indicator clicks. Play hands the activity's playlist to the service and
     * asks it to play the current index, or 0 when there is no playlist. Pause and stop only send
     * the service action.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    else {
                        index = 0;
                    }
                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                    intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this list, previous and next go to the service. Otherwise
                // only the activity's own cursor moves and the rows are redrawn, so the selection
                // changes without playback. With no playlist, a long toast says so.
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per
                // click, with a toast naming the new mode.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The item id holds the list position set by onCreateContextMenu, and listOffset turns it into
     * a playlist index; the group id chooses the action. Handled groups return true. An item id of
     * -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean b;
        if (itemId != -1) {
            final int n = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                // Groups 1, 2 and 3 set the track as ringtone, notification sound or alarm sound
                // with type codes 1, 2 and 4, and each does nothing when its flag is off.
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.startSetRingtone(n, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.startSetRingtone(n, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.startSetRingtone(n, 4);
                    }
                    break;
                }
                // Share builds the same label as buildTrackLabel, falling back to the app title. A
                // missing playlist or item shows a toast and starts nothing.
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(n);
                            if (item != null) {
                                final String trackLabel = this.buildTrackLabel(item);
                                final String shareText = trackLabel.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : trackLabel;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                // Track info shows progress dialog 3, and onPrepareDialog then starts the metadata
                // fetch for trackInfoItem.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            item.getType().isLiveStream();
                            this.trackInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a cacheable item that is not a live stream, with and
                // without autoplay. A bound cache service is called directly, and the break skips
                // the intent; otherwise a DOWNLOAD intent starts AudioCacheService.
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(item.getUri(), false, true);
                                break;
                            }
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(item.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service; without one, nothing happens.
                case 13: {
                    if (this.playlist != null && this.cacheService != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            this.cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen track.
                case 14: {
                    this.playTrack(n);
                    break;
                }
                case 15: {
                    this.playTrack(n);
                    break;
                }
                // Pause and stop act only when the chosen row is the current track of the list the
                // service holds.
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // Restarting from the beginning works in two ways. The current track of the
                // service's list is sought to 0 and its cached progress zeroed. Any other row only
                // has its cached progress zeroed, which needs the cache service. Rows are redrawn
                // only if one of these happened. The item at n must exist, because its URI is read
                // without a check.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getItem(n).getUri(), 0);
                            }
                            changed = true;
                        }
                        else if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItem(n).getUri(), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deleting a cached file goes through the bound cache service when present,
                // otherwise through a DELETE intent.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteCache(item.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            b = true;
        }
        else {
            b = super.onContextItemSelected(menuItem);
        }
        return b;
    }
    
    /**
     * Sets up views, listeners, the action bar and the background, restores saved state, then
     * obtains a playlist: directly from resource arrays, or through the playlist manager when the
     * list is expandable. Binding the audio service and registering the receivers are left to
     * onStart.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, which is View.NO_ID, lets the inflated layout keep its own id.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A color the parser rejects is ignored, and the default text color stays.
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        final ImageButton imageButton2 = (ImageButton)this.findViewById(R.id.next);
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
        }
        final View viewById = this.findViewById(R.id.indicator_shuffle_box);
        if (viewById != null) {
            viewById.setOnClickListener(this);
        }
        final View viewById2 = this.findViewById(R.id.indicator_repeat_box);
        if (viewById2 != null) {
            viewById2.setOnClickListener(this);
        }
        // The theme is resolved only while themeId still holds its -1 default.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio140767_background_image);
        }
        final View viewById3 = this.findViewById(R.id.background_frosting);
        if (viewById3 != null) {
            viewById3.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        // restoringTrackInfo is true when a fetch was under way or the dialog was showing, and it
        // makes the load below pass a maximum age of 0 instead of one day.
        if (bundle != null) {
            final boolean wasShowingTrackInfo = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastHtml = bundle.getString("LastBad7Html");
            final String logMessage = "got mLastBad7Html: " + this.lastHtml;
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = this.trackInfoItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        this.pendingRefresh = false;
        // When the manager is already loading or expanding, no new request is made, and its result
        // is left to the playlist manager receiver registered in onStart.
        if (!Audio140767_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140767_track_types, R.array.Audio140767_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A saved playlist up to one day old is reused unless track info is being restored.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else {
                // A list that is not expandable is built at once from the resource arrays with the
                // saved shuffle and repeat modes, and then shown.
                this.playlist = new PlaylistBuilder(this).setPath("Audio140767/playlist_601919_608504_140767").setTracks(this, R.array.Audio140767_track_files, R.array.Audio140767_track_titles, R.array.Audio140767_track_descriptions, R.array.Audio140767_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
                this.refreshListAdapter(listView);
            }
        }
        else {
            if (bundle == null) {
                // On a fresh start while the manager is busy, expandability is computed here
                // because no bundle supplies it.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140767_track_types, R.array.Audio140767_track_files);
            }
            if (Audio140767_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * The entries use the raw list position as their item id, and onContextItemSelected adds
     * listOffset again, so both sides must use the same offset. An invalid index adds no entries.
     * The track-info entry needs a non-null item, and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final int n = this.listOffset + ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem item = this.playlist.getItem(n);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isCellularPhone()) {
                contextMenu.add(1, ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about box, 2 is the track-info dialog, and 3 is an indeterminate progress
     * dialog shown during a metadata fetch. The track-info view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        Dialog dialog;
        switch (n) {
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio140767OkClickListener(this)).setOnCancelListener(new Audio140767TrackInfoCancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio140767ProgressCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * Two menus are inflated into the same menu: the screen's own first, then the default one. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
     * shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider is kept so its intent can be renewed when the now-playing text
        // changes.
        if (this.shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                    this.shareActionProvider = shareActionProvider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata fetch and drops the service, the item and the background image
     * references.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    /**
     * A tap plays the tapped track. The index is listOffset plus the position, and negative
     * results are ignored.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        final int n3 = this.listOffset + n;
        if (n3 >= 0) {
            this.playTrack(n3);
        }
        super.onListItemClick(listView, view, n, n2);
    }
    
    /**
     * Handled items set b; when b is false, the item is offered to ActionBarHelper and then to the
     * superclass. Shuffle choices return false after they are applied, so they are passed on as
     * well. Repeat choices change nothing when no playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                b = true;
                break;
            }
            case R.id.refresh: {
                this.savePlaybackPosition();
                this.expandPlaylist();
                b = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                b = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                b = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                b = false;
                break;
            }
            case R.id.repeat_mode_off: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                b = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                // Scrolls to the current track only while the service is active on this list;
                // otherwise a toast says there is no current track.
                if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                b = true;
                break;
            }
            default: {
                b = false;
                break;
            }
        }
        return b || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Saves the scroll position and playlist state on every pause, and clears the retain flag set
     * by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackPosition();
        this.retainingInstance = false;
    }
    
    /**
     * For dialog 2, fills the track-info view from the trackInfo strings, but only while
     * showingTrackInfo is set and the view exists. For dialog 3, starts the fetch that later
     * supplies those strings.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows the no-title string instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider line and text are shown only when its string is
                // non-empty; otherwise all three are hidden. setTrackInfo blanks artist, album and
                // year, so those sections are hidden after a fetch.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted, so it runs later on the UI thread,
                            // after this setup has finished.
                            scrollView.post(new Audio140767ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (n == 3) {
            // Live streams fetch stream metadata unless the URI matches lastHtml, in which case
            // empty metadata is shown at once. Other items read their details from a bundled asset
            // file or from the stream URI. Each task is stored in metadataTask so onDestroy can
            // cancel it.
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.getType().isLiveStream()) {
                    if (this.differsFromLastBadHtml(trackInfoItem.getUri())) {
                        this.trackInfoItem = trackInfoItem;
                        final Audio140767LiveStreamInfoCallback liveCallback = new Audio140767LiveStreamInfoCallback(this, trackInfoItem);
                        final MetadataFetchTask liveTask = new MetadataFetchTask(liveCallback);
                        this.metadataTask = liveTask;
                        liveTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                    else {
                        this.postTrackInfo(trackInfoItem, TrackMetadata.empty());
                    }
                }
                else {
                    this.trackInfoItem = trackInfoItem;
                    final Audio140767TrackInfoFallbackCallback fallbackCallback = new Audio140767TrackInfoFallbackCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final MetadataTask assetTask = new MetadataTask(fallbackCallback);
                        this.metadataTask = assetTask;
                        try {
                            final String uri = trackInfoItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Example: folder "F" and URI "a.mp3" open the asset "F/a.mp3", while
                            // a null or empty folder opens "a.mp3" directly.
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the fetch is abandoned and an error
                            // runnable carrying the item is posted to the UI thread.
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Audio140767TrackInfoErrorRunnable(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        final StreamInfoTask streamTask = new StreamInfoTask(fallbackCallback);
                        this.metadataTask = streamTask;
                        streamTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                // With no item to describe, a runnable is posted to the handler instead of
                // starting a fetch.
                this.handler.post(new Audio140767NoItemRunnable(this));
            }
        }
    }
    
    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * is shown; an unmatched repeat mode checks OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if (item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if (subMenu2 != null) {
                final RepeatMode repeatMode = this.getRepeatMode();
                int n;
                switch (repeatMode) {
                    case OFF: {
                        n = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        n = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        n = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        n = R.id.repeat_mode_off;
                        break;
                    }
                }
                final MenuItem item4 = subMenu2.findItem(n);
                if (item4 != null) {
                    item4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Applies only to expandable lists. A manager status of EXPANDED expands again, SAVED reloads
     * the saved file with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio140767_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * The list state is only stored here; onResume applies it once and then clears it, so later
     * resumes do not jump back.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }
    
    /**
     * retainingInstance is set while the activity is being recreated for a configuration change
     * and reset in the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only during a fetch and TrackInfoScrollY only while the dialog shows, so on restore
     * a missing GettingTrackInfo reads as null and a missing scroll offset defaults to 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds the audio service once, registers the three receivers once each, then syncs the seek
     * bar. The bind is skipped while one is bound or requested, and each receiver is created only
     * when its field is null. onStop clears both, so every start after a stop binds and registers
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getStreamType(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            final Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
            // running.
            this.bindService(intent, this.audioConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio140767$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio140767$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.CYNEREN.SABAH.Audio140767.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio140767$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        this.updateSeekBar();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the info task, unbinds, and unregisters every receiver. The cached title view and
     * seek bar are dropped, so they are looked up again. The spinner is hidden and its pending
     * flag cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio140767_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Unbinds when bound or when a bind is still pending, and resets serviceBindRequested so
        // the next onStart binds again.
        if (this.serviceBound || this.serviceBindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        // Nothing is done when the user leaves the activity.
    }
    
    /**
     * Uses the same lookup as getPlaylistMode: the REPEAT_MODE preference with OFF as default. The
     * fallbacks run only if getSharedPreferences returns null, and an unknown stored name throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Starts a rebuild of the playlist by the manager service. A playlist with only the path and
     * the current modes, and no tracks, is published as the current playlist. The intent carries
     * the resource ids of the track files, titles, descriptions and types, plus a request to save
     * afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140767.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio140767_PlaylistManager.class);
        final Playlist expanded = new PlaylistBuilder(this).setPath("Audio140767/playlist_601919_608504_140767").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
        if (expanded != null) {
            Audio140767_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140767_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140767_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140767_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140767_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140767_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            // If the builder returns null, the user is told, and the list is redrawn from the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.refreshListAdapter(this.getListView());
        }
    }
}
