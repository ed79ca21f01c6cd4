/*
 * Shows one playlist as a list with play, pause, next, previous, shuffle and repeat controls that
 * drive a bound AudioService. The playlist is either built from resource arrays in onCreate or,
 * when expandable, loaded, expanded and saved by the Audio140656_PlaylistManager service, whose
 * results return through a broadcast receiver and the manager's static current playlist. onStart
 * binds the service and registers three receivers; onStop saves, unbinds and unregisters them.
 * Shuffle and repeat choices are stored in shared preferences and copied to both the activity's
 * and the service's playlist. Row context menus set ringtones, share items, manage cached copies
 * and open a track info dialog filled by background tasks.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio140656 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstResume = true;
    /**
     * Shared by all instances; onCreate passes its shouldUseHomeAsUp answer for the list screen to
     * setupActionBar.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private Audio140656$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background task created by finishServiceSetup; an earlier one is cancelled before a new one
     * starts, and onStop cancels and drops it.
     */
    private CacheSyncTask4 trackInfoLoader;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, written to the bundle only while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings back the track info dialog; a null or empty value hides its section
     * there, and all of them survive recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching; cleared when results are posted and in onDestroy, and
     * saved as GettingTrackInfo, which makes onCreate treat track info as being restored.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task, cancelled in onDestroy.
     */
    InfoTask infoTask;
    /**
     * URI compared in isNewBadHtml: a live stream whose URI equals it gets empty metadata with no
     * fetch. Being volatile, a write on one thread is visible to reads on another.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand; it
     * gates loading in onCreate and onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshListAdapter plays track 0 and clears it once both a playlist and the
     * service exist.
     */
    boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * refreshMenuItem stays null until the options menu is built; startProgressPending records a
     * spinner request made before that so onCreateOptionsMenu can replay it.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressPending;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved in
     * the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Restored from the bundle; while set, onCreate requests the playlist with a max age of 0 and
     * onPrepareDialog fills the track info view.
     */
    boolean showingTrackInfo;
    /**
     * Added to row and menu positions to get playlist indexes; at its default 0, row 5 is playlist
     * index 5.
     */
    private int currentFocusPosition;
    /**
     * The list shown; isSameList against the service's list decides whether controls act on live
     * playback or only move the local selection.
     */
    Playlist playlist;
    PlaylistLoader pendingOperation;
    /**
     * Looked up again in updatePlaybackControls and nulled in onStop.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitleText, kept even without a title view; the receivers compare
     * it with the no_track string.
     */
    String statusText;
    AudioService audioService;
    private Audio140656$AudioServiceReceiver audioServiceReceiver;
    /**
     * When audioCacheService is null, download and delete requests go out as intents to
     * AudioCacheService instead; cancelling and cached-file checks need it.
     */
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Audio140656$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means onCreate has not yet read the theme from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * A single Toast that showToast reuses.
     */
    private Toast toast = null;
    /**
     * serviceBindRequested records that bindService was called; together with serviceBound it
     * keeps onStart from binding twice and lets onStop unbind only after a bind.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Menu switches checked both when the row context menu is built and when an entry is handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Chooses between keeping the share action provider and removing the share item from the
     * options menu.
     */
    private boolean shareActionVisible = true;
    private ShareActionProvider shareActionProvider;
    boolean seekEnabled = false;
    /**
     * Created with the activity; track info results and dialog tasks are posted through it.
     */
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
    /**
     * Started while the service is paused on this playlist and stopped by the receivers in the
     * other states.
     */
    ProgressTicker positionTicker = new ProgressTicker(new BlinkTask(this));
    /**
     * Posted on the seek bar 1000 ms after updatePlaybackControls when the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdater2(this);

    /**
     * Builds the share text "title (artist, album, year)", leaving out empty parts. Example: title
     * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". A public URI is appended
     * after a space. With an empty title only the URI is used and the details are dropped. A null
     * item gives empty text. A non-empty result is wrapped in the listening_to string.
     */
    private String buildNowPlayingText(final AudioItem item) {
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
                    text = details + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        else {
            text = "";
        }
        // The text becomes the format argument of listening_to; onContextItemSelected replaces an
        // empty result with listening_to and the action bar title.
        return text.length() == 0 ? "" : this.getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to use a playlist item as ringtone (type 1), notification sound
     * (type 2) or alarm sound (type 4). Checks run in order: external storage mounted, playlist
     * present, index valid, item not a live stream, and telephony present for type 1; the first
     * failure shows a long toast and nothing is sent. The failure toasts that name the type go
     * through getRingtoneTypeName, which throws for any type other than 1, 2 or 4.
     */
    private void setItemAsRingtone(final int index, final int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), 1).show();
                    }
                    else if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), 1).show();
        }
    }

    /**
     * Sends the playlist manager a LOAD request for Audio140656_playlist.json with a max age.
     * onCreate passes 0 while track info is shown or restored and 86400000 (24 hours) otherwise;
     * onRestart passes 86400000. The receiver handles PLAYLIST_LOADED by adopting the manager's
     * playlist and PLAYLIST_NOT_LOADED by expanding.
     */
    private void loadPlaylistIfStale(final long maxAgeMillis) {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140656.PlaylistManager.action.LOAD", null, this, Audio140656_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140656_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll spot saved by saveListPosition; a null list view does nothing. With autoPlayPending,
     * track 0 is played when the service is idle, or inactive and holding another list, and the
     * flag is cleared whenever playlist and service both exist.
     */
    void refreshListAdapter(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio140656));
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                // listIndex is the first visible row and listTop its pixel offset; both default to
                // 0, the top of the list.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
                final boolean sameAsService = this.playlist.isSameList(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || !this.audioService.isActive() && !sameAsService) {
                    this.playTrackAt(0);
                }
                this.autoPlayPending = false;
            }
        }
    }

    // Fills the track info fields shown by the track info dialog.
    void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        // Metadata identical to TrackMetadata.empty() is handled like null: just the item title
        // and no stream section.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // With a song title the dialog title reads the item title, a blank line, then the song
            // title; without one it is the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline from a nonzero status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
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
        // Artist, album and year are emptied on every call, so onPrepareDialog hides those
        // sections; the description comes from the item.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the in-flight markers first, so onSaveInstanceState no longer records a fetch, then
     * posts TrackLoadRunnable2 with the item and metadata through mainHandler.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new TrackLoadRunnable2(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(final PlayOrder playOrder) {
        final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the play order on the activity's playlist and on the service's, shuffling for SHUFFLE,
     * updates the icon, stores the order name under PLAYLIST_MODE and shows the message when it is
     * non-empty. The toggles in onClick pass a message; the menu items pass null.
     */
    private void applyShuffleMode(final PlayOrder playOrder, final String message) {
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
            // The service's list is shuffled only when it is not the same list as the activity's,
            // or when the activity has no playlist.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.isSameList(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIcon(playOrder);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes before returning; getShuffleMode reads this key back.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void updateRepeatIcon(final RepeatMode repeatMode) {
        final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Unlike shuffle, repeat mode is set on the service itself as well as the activity's playlist,
     * then stored under REPEAT_MODE.
     */
    private void applyRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIcon(repeatMode);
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
     * Exactly one of play and pause is shown: pause only when playing is true and the service
     * holds this activity's playlist. Example: playing true while the service plays another list
     * still shows play.
     */
    void updatePlayPauseVisibility(final boolean playing) {
        final boolean showPause = playing && this.isPlayingPlaylist();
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

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * service gives for it.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * True for a non-null value different from lastBadHtml; onPrepareDialog fetches live stream
     * metadata only then.
     */
    boolean isNewBadHtml(final String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Once the audio service is connected, the rows' cache states are brought in line with it.
     */
    static void finishServiceSetup(final Audio140656 activity) {
        // An earlier loader is cancelled before a new one gets this activity as owner and starts.
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
        }
        activity.trackInfoLoader = new CacheSyncTask4();
        activity.trackInfoLoader.owner = activity;
        activity.trackInfoLoader.execute();
    }

    /**
     * True when key names the item the service holds as its current track.
     */
    static boolean isKeptCached(final Audio140656 activity, final String key) {
        final AudioItem item = activity.audioService != null ? activity.audioService.getCurrentItem() : null;
        return item != null && key != null && key.equals(item.getKey());
    }

    /**
     * Selects index in the activity's playlist, hands the playlist to the service and starts its
     * play action with TRACK_INDEX. A list adapter must be set, since its item at index is read;
     * nothing is sent when that item or the service is null.
     */
    void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
            this.startService(intent);
            // A null title view makes the next updatePlaybackControls reload the title from the
            // service.
            this.trackTitleView = null;
            // When not yet bound, the play intent also binds the service with flag 1,
            // BIND_AUTO_CREATE; when bound, the controls are refreshed now.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.audioServiceConnection, 1);
            }
            else {
                this.updatePlaybackControls();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list equals the activity's current one, index mapping is
                // skipped; the state is copied and the new list handed over.
                if (!servicePlaylist.equalsPlaylist(this.playlist)) {
                    // A service list that is not the same list as the new one is left alone and
                    // the method returns without calling the service.
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept if it still points at its current item;
                    // otherwise that item is looked up in the new playlist, first as an item, then
                    // by URI. Example: the service plays an item whose match in the new list sits
                    // at 5, so 5 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem serviceItem = this.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = newPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new playlist's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The state is copied whether or not the lists were equal.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Null or empty messages show nothing. One short Toast is reused with its text replaced, so
     * quick mode changes update a single message.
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
     * Maps 1, 2 and 4 to their display names; any other type throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1: {
                name = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return name;
    }

    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Finds the view on first use and skips the update when the layout has none.
     */
    final void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Starts an EXPAND request and shows the refresh spinner; the receiver adopts the result on
     * PLAYLIST_EXPANDED and hides the spinner then or on ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140656.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio140656_PlaylistManager.class);
        // A playlist with this activity's path, saved modes and class name becomes the manager's
        // current playlist, and the track resource array ids travel as extras.
        final Playlist expandedPlaylist = new PlaylistBuilder(this).setPath("Audio140656/playlist_601919_608504_140656").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
        if (expandedPlaylist != null) {
            Audio140656_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140656_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140656_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140656_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140656_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140656_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshSpinner();
        }
        else {
            // If the builder returns null, the current playlist stays and the list is redrawn with
            // it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.refreshListAdapter(this.getListView());
        }
    }

    /**
     * statusText is set before the view lookup, so the text still reaches the bundle and the
     * receivers' checks when no title view exists.
     */
    final void setTrackTitleText(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Stored name under REPEAT_MODE, default OFF. The fallbacks run only when no preferences
     * object is returned, because valueOf either returns a constant or throws for an unknown
     * stored name.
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
     * Same scheme as getRepeatMode for PLAYLIST_MODE with default SEQUENTIAL; an unknown stored
     * name makes valueOf throw.
     */
    final PlayOrder getShuffleMode() {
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
     * Stores the first visible row and its top offset for refreshListAdapter, plus the playlist's
     * player state name and current index. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View firstChild = this.getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0. Example: row 7 first visible and
        // scrolled 12 pixels off the top saves listIndex 7 and listTop -12.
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
     * True only with a bound service, a playlist, and the service holding the same list; controls
     * and receivers use it to decide whether to act on playback.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist());
    }

    void updateModeIcons() {
        this.updateShuffleIcon(this.getShuffleMode());
        this.updateRepeatIcon(this.getRepeatMode());
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager counts as telephony present.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track message, and appends the
     * current item's URI when it shows one. Without a service track it builds the text from the
     * activity playlist's current item; if still empty it falls back to listening_to with the
     * action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : text;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (this.shareActionProvider != null) {
            this.shareActionProvider.setShareIntent(this.createShareIntent());
        }
    }

    /**
     * Before the menu is built the request is only remembered; onCreateOptionsMenu calls back here
     * when startProgressPending is set.
     */
    private void showRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressPending = false;
        }
        else {
            this.startProgressPending = true;
        }
    }

    /**
     * Also clears a remembered request, so a spinner asked for before the menu existed is not
     * shown later.
     */
    final void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressPending = false;
    }

    /**
     * Called from onStart, the receivers and playTrackAt; the seek bar is looked up on every call.
     * The bar is enabled only when the service holds this activity's playlist; with a track it
     * takes the duration as max and the position as progress, a -1 position giving 0:00 and a -1
     * duration a 0:00 total.
     */
    final void updatePlaybackControls() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitleText(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormat.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTimeText(TimeFormat.format(duration));
                    }
                    else {
                        this.setTotalTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                this.updatePlayPauseVisibility(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is made the manager's current one before SAVE is sent, because the intent
     * carries only the file name.
     */
    final void savePlaylistFile() {
        final Intent intent = new Intent("com.CYNEREN.SABAH.Audio140656.PlaylistManager.action.SAVE", null, this, Audio140656_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140656_playlist.json");
        Audio140656_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * LifecycleHelper is told before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and starts its current index, or 0 without
     * a playlist; pause and stop send the service's actions. Prev and next go to the service only
     * while it holds this playlist, otherwise they move the local selection and redraw the rows.
     * The shuffle box toggles the order and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF, each with a toast.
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
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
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
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter2 = (BaseAdapter)this.getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    this.applyShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.applyShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        this.applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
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
     * The item id is the row position given in onCreateContextMenu, offset by currentFocusPosition
     * into a playlist index. Groups 1 to 3 set ringtone types 1, 2 and 4, group 4 shares, 6 opens
     * the info progress dialog, 14 and 15 play, 11 and 12 request a download with and without
     * autoplay, 13 cancels it, 19 deletes the cached copy, 18 rewinds, 17 stops and 16 pauses;
     * other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean b = false;
        final int itemId = menuItem.getItemId();
        // An id of -1 goes to the superclass unchanged.
        if (itemId != -1) {
            final int n = this.currentFocusPosition + itemId;
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1: {
                    if (this.ringtoneMenuEnabled) {
                        this.setItemAsRingtone(n, 1);
                    }
                    // A disabled menu type still reports the event as handled.
                    b = true;
                    break;
                }
                case 2: {
                    if (this.notificationMenuEnabled) {
                        this.setItemAsRingtone(n, 2);
                    }
                    b = true;
                    break;
                }
                case 3: {
                    if (this.alarmMenuEnabled) {
                        this.setItemAsRingtone(n, 4);
                    }
                    b = true;
                    break;
                }
                case 4: {
                    if (this.shareMenuEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem sharedItem = this.playlist.getItem(n);
                            if (sharedItem != null) {
                                String string = this.buildNowPlayingText(sharedItem);
                                if (string.length() == 0) {
                                    // An item with no title and no URI is shared as listening to
                                    // the app title.
                                    string = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", string);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    b = true;
                    break;
                }
                case 14: {
                    this.playTrackAt(n);
                    return true;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem = this.playlist.getItem(n);
                        // Only cacheable, non-live items are requested; without a bound cache
                        // service the same request goes out as a DOWNLOAD intent.
                        if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(downloadItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent2 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", downloadItem.getUri());
                                intent2.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                                this.startService(intent2);
                            }
                        }
                    }
                    return true;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem2 = this.playlist.getItem(n);
                        if (downloadItem2 != null && downloadItem2.isCacheable() && !downloadItem2.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(downloadItem2.getUri(), false, false);
                            }
                            else {
                                final Intent intent3 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", downloadItem2.getUri());
                                intent3.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                                this.startService(intent3);
                            }
                        }
                    }
                    return true;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem cancelItem = this.playlist.getItem(n);
                        if (cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                        }
                    }
                    return true;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem deleteItem = this.playlist.getItem(n);
                        if (deleteItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(deleteItem.getUri());
                            }
                            else {
                                final Intent intent4 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent4.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", deleteItem.getUri());
                                this.startService(intent4);
                            }
                        }
                    }
                    return true;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem infoItem = this.playlist.getItem(n);
                        if (infoItem != null) {
                            // showDialog(3) creates and prepares the progress dialog, and
                            // onPrepareDialog starts fetching info for pendingItem.
                            infoItem.getType().isLiveStream();
                            this.pendingItem = infoItem;
                            this.showDialog(3);
                        }
                    }
                    return true;
                }
                case 15: {
                    this.playTrackAt(n);
                    return true;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // When this row is the service's current track on the same list, playback
                        // seeks to 0 and the cached progress is reset; otherwise only the cached
                        // progress is reset, which needs the cache service. Rows redraw only if
                        // something changed.
                        if (this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.refresh();
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItem(n).getUri(), 0);
                            }
                            changed = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItem(n).getUri(), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }
                case 17: {
                    // Stop and pause act only on the service's current track of this list;
                    // autoresume is turned off before the action is sent.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.refresh();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                }
            }
        }
        else {
            b = super.onContextItemSelected(menuItem);
        }
        return b;
    }

    /**
     * Inflates the layout and controls, wires clicks, applies the theme, restores bundle state and
     * prepares the playlist. With the manager idle, an expandable playlist is requested from its
     * file and a plain one is built from resource arrays at once; with the manager busy, the
     * outcome is left to the broadcast receiver and only the spinner is restored.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the ids from music_controls.
            controlsStub.setInflatedId(-1);
            final View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                final TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // An IllegalArgumentException from ColorParser leaves the title in its layout
                    // colour.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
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
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // -1 means the theme has not been read yet.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Audio140656.themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        // Rows get the context menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio140656_background_image);
        }
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo;
        if (bundle != null) {
            final boolean wasShowingTrackInfo = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            final String debugMessage = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time counts as restoring track info, as does an open
            // dialog.
            restoringTrackInfo = this.pendingItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The saved title is shown right away, before any service broadcast.
            if (this.statusText != null) {
                this.setTrackTitleText(this.statusText);
            }
            this.startProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        this.autoPlayPending = false;
        if (!Audio140656_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140656_track_types, R.array.Audio140656_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis = 0L;
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    maxAgeMillis = 86400000L;
                }
                this.loadPlaylistIfStale(maxAgeMillis);
            }
            else {
                // A non-expandable playlist comes straight from the four resource arrays with the
                // saved modes, and the adapter is filled now.
                this.playlist = new PlaylistBuilder(this).setPath("Audio140656/playlist_601919_608504_140656").setTracks(this, R.array.Audio140656_track_files, R.array.Audio140656_track_titles, R.array.Audio140656_track_descriptions, R.array.Audio140656_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
                this.refreshListAdapter(listView);
            }
        }
        else {
            // Only a fresh start reads expandability here; a recreated instance keeps the saved
            // value.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140656_track_types, R.array.Audio140656_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio140656_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this
        // screen.
        this.setVolumeControlStream(3);

        LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Each entry's id is the row position and its group names the action run in
     * onContextItemSelected; the ringtone entry also needs telephony. A row without a valid
     * playlist index gets no title and no entries.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        // Offsetting by currentFocusPosition gives the same playlist index onContextItemSelected
        // computes.
        final int n = adapterContextMenuInfo.position + this.currentFocusPosition;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem item = this.playlist.getItem(n);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && this.hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view filled in onPrepareDialog, and 3 an
     * indeterminate progress dialog with a cancel listener bound to this activity.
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
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissListener(this)).setOnCancelListener(new CancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // With the share action enabled, the provider gets the current share intent; otherwise the
        // share item is removed.
        if (this.shareActionVisible) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider is kept so its intent can be renewed when the now-playing text
                    // changes.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                    this.shareActionProvider = shareActionProvider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressPending) {
                this.showRefreshSpinner();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops the service reference and background drawables;
     * unbinding and receiver removal happen in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;

        this.audioService = null;

        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A tap plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        final int n3 = this.currentFocusPosition + n;
        if (n3 >= 0) {
            this.playTrackAt(n3);
        }
        super.onListItemClick(listView, view, n, n2);
    }

    /**
     * Handled items set b. The shuffle items leave it false, so after changing the order they are
     * also offered to ActionBarHelper and the superclass; repeat items without a playlist fall
     * through the same way.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                b = true;
                break;
            }
            // The scroll position is saved first so refreshListAdapter can restore it after the
            // expansion.
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                b = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                b = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.applyShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.applyShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.OFF, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                // Scrolls to the current track only when the service is active on this playlist;
                // otherwise a no_current_track toast is shown.
                if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                b = true;
                break;
            }
        }
        // Returns false only when neither this method, ActionBarHelper nor the superclass took the
        // item.
        if (!b && !ActionBarHelper.handleOptionsItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
            return false;
        }
        return true;
    }

    /**
     * List position and playback state are stored on every pause; retainingConfig is set only by
     * onRetainNonConfigurationInstance and cleared here.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.saveListPosition();

        this.retainingConfig = false;
    }

    /**
     * Dialog 2: each section's heading, line and text are shown when its value is non-empty and
     * hidden otherwise; an empty title shows track_has_no_title. Dialog 3: starts the fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {

                if (this.showingTrackInfo && this.trackInfoView != null) {
                    final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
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
                                // ScrollToEndTask is posted to the scroll view's queue and runs
                                // after this method returns.
                                scrollView.post(new ScrollToEndTask(this, scrollView));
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
            // The fetch depends on the item: live streams use MetadataFetchTask unless their URI
            // equals lastBadHtml, assets read the file from the app's assets with MetadataTask,
            // and other items use StreamInfoTask on the URI. Without a pending item an error task
            // is posted.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getType().isLiveStream()) {
                    if (this.isNewBadHtml(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final ItemErrorListener listener = new ItemErrorListener(this, pendingItem);
                        final MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        this.infoTask = fetchTask;
                        fetchTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        // A live stream whose URI matches lastBadHtml gets empty metadata without
                        // a new fetch.
                        this.postTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final TrackInfoCallback2 infoCallback = new TrackInfoCallback2(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(infoCallback);
                        this.infoTask = metadataTask;
                        try {
                            final String uri = pendingItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Example: folder music and URI a.mp3 give music/a.mp3; a null or
                            // empty folder uses the URI alone.
                            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the markers are cleared and
                            // ShowTrackInfoTask is posted with the item and no metadata task.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new ShowTrackInfoTask(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallback);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else if (this.mainHandler != null) {
                this.mainHandler.post(new ShowTrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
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
                    default: {
                        n = R.id.repeat_mode_off;
                        break;
                    }
                    case ALL_TRACKS: {
                        n = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        n = R.id.repeat_mode_single;
                        break;
                    }
                    case OFF: {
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
     * For expandable playlists, checks the manager's status on return from the stopped state:
     * EXPANDED expands again, SAVED requests a load with a one-day max age, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio140656_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylistIfStale(86400000L);
            }
        }
    }

    /**
     * Keeps the list state for onResume, which applies it to the list once and then clears it.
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
     * Marks that the instance is being retained; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate, and the list state is also kept in listState. The
     * dialog's scroll offset is written only while it shows; otherwise TrackInfoScrollY is left
     * out and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the service with a START intent unless a bind is already done or requested, registers
     * each of the three receivers if absent, then brings the controls and share intent in line
     * with the service.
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
            // Flag 1 is BIND_AUTO_CREATE.
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio140656$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio140656$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.CYNEREN.SABAH.Audio140656.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.CYNEREN.SABAH.Audio140656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.CYNEREN.SABAH.Audio140656.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.CYNEREN.SABAH.Audio140656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.CYNEREN.SABAH.Audio140656.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio140656$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter4);
            }
        }
        this.updatePlaybackControls();
        this.refreshShareIntent();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * loader, undoes the binding and receivers that onStart set up, and drops view references. The
     * cleared flags let the next onStart bind again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio140656_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistFile();
        }
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }
        if (this.serviceBound || this.serviceBindRequested) {
            this.unbindService(this.audioServiceConnection);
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
        // The title view and seek bar are found again later; updatePlaybackControls re-finds the
        // seek bar, and a null title view makes it reload the title.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

}
