/*
 * Shows one fixed playlist and drives playback through a bound AudioService, mostly by sending it
 * start intents with the service's own action strings. Three receivers, registered in onStart and
 * unregistered in onStop, feed service state, ringtone results and playlist-manager results back
 * into the views. The list is either built at once from resource arrays or, when expandable,
 * loaded or expanded by Audio140666_PlaylistManager, which hands lists over through its static
 * current playlist. Shuffle and repeat modes live in the "com.CYNEREN.SABAH.AudioActivity"
 * preferences. Track details reach dialog 2 after dialog 3 starts a background fetch.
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

public class Audio140666 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The name passed to the playlist manager for load, save and expand, so all three work on the
     * same stored copy.
     */
    private final static String SAVED_PLAYLIST_FILENAME = "Audio140666_playlist.json";
    
    /**
     * Set from Playlist.isExpandable over the track type and file arrays, or restored from the
     * bundle. It decides whether onCreate, onRestart and onStop involve the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * The list on screen. The playlist-manager receiver replaces it after a load or expand, and
     * isSameList against the service's list decides whether controls act through the service.
     */
    Playlist playlist;
    /**
     * Null until a service connection is made and again after onDestroy, so uses here are guarded
     * by a null check or by isPlayingThisPlaylist.
     */
    AudioService audioService;
    /**
     * When null, the cache actions in the context menu send start intents to AudioCacheService
     * instead of calling it directly.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private StreamType playerType = StreamType.STREAM;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    /**
     * updateSeekBar looks this up again on every call, and onStop clears it, so it never outlives
     * a started period.
     */
    SeekBar seekBar;
    
    /**
     * ListView state written by onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState;
    
    /**
     * serviceBound and serviceBindPending together keep onStart from binding twice and tell onStop
     * whether unbindService is needed.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;

    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * Set when progress is requested before the refresh item exists; onCreateOptionsMenu shows the
     * progress once the item is found.
     */
    private boolean refreshProgress;
    private MenuItem refreshItem;
    
    /**
     * The track-info fields hold the text that onPrepareDialog puts into dialog 2, and
     * onSaveInstanceState keeps them across recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose details are being fetched. Group 6 of the context menu sets it before
     * showing dialog 3, and it is cleared when a result is posted or the fetch fails.
     */
    AudioItem pendingItem;
    /**
     * The running detail fetch; onDestroy cancels it.
     */
    InfoTask trackInfoTask;
    /**
     * Compared by isNewHtml with a live stream's URI and saved in the bundle under "LastBad7Html".
     */
    volatile String lastHtml;
    private View trackInfoView;
    
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();
    /**
     * -1 means not yet read; onCreate fills it once from ActionBarHelper.getThemeId.
     */
    int themeStyle = -1;
    
    /**
     * One Toast is reused by showToast so that a new message replaces the one on screen.
     */
    private Toast toast = null;
    
    private static boolean sFirstRun = true;
    boolean downloadEnabled = false;
    
    /**
     * When set, updateList starts item 0 once both a playlist and a service exist, then clears the
     * flag; onCreate resets it.
     */
    boolean autoPlayPending;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int positionOffset;
    /**
     * The last text passed to setTrackTitle; the service receiver compares it with no_track, and
     * it is saved in the bundle.
     */
    String statusText;
    
    private ServiceConnection serviceConnection = new Audio140666AudioConnection(this);
    
    private ServiceConnection playerServiceConnection = new Audio140666PlayerConnection(this);
    
    private Audio140666$AudioServiceReceiver audioServiceReceiver;
    
    private Audio140666$SetRingtoneReceiver ringtoneReceiver;
    
    private Audio140666$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     */
    private final Handler handler = new Handler();
    
    /**
     * These flags decide which context-menu entries appear and whether their handlers act.
     */
    private boolean ringtoneEnabled = true;
    
    private boolean notificationEnabled = true;
    
    private boolean alarmEnabled = true;
    
    private boolean shareEnabled = true;
    
    /**
     * Decides whether onCreateOptionsMenu wires the share action provider or removes the share
     * item.
     */
    private boolean showShareAction = true;
    /**
     * Kept so that setTrackTitle can give it a fresh share intent whenever the title changes.
     */
    private ShareActionProvider shareActionProvider;
   
    PlaylistLoader expandTask;
    
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask3 loadTask;
    
    private int displayRotation = -1;
    
    /**
     * Ticker whose listener is an Audio140666ProgressTickListener. It is started when playback
     * pauses and stopped on the other state changes.
     */
    ProgressTicker progressUpdater2 = new ProgressTicker(new Audio140666ProgressTickListener(this));
    
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new Audio140666ProgressUpdateRunnable(this);
    
    /**
     * Builds the "listening to" text for one track. With title "Show", year "1999", no
     * album and artist "Band", the argument is "Show (1999, Band)". When the track shows its URI,
     * a space and the URI follow. A non-empty text goes through R.string.listening_to; an empty
     * one, as for a null track, is returned as "".
     */
    private String buildNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = track.getTitle();
                String trackYear = track.getYear();
                String trackAlbum = track.getAlbum();
                String trackArtist = track.getArtist();
                boolean haveTrackYear = trackYear != null && trackYear.length() > 0;
                boolean haveTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean haveTrackArtist = trackArtist != null && trackArtist.length() > 0;
                // Parentheses appear only if at least one detail is present. Details keep the
                // order year, album, artist and are joined by ", ".
                if (haveTrackYear || haveTrackAlbum || haveTrackArtist) {
                    nowPlaying += " (";
                    if (haveTrackYear) {
                        nowPlaying += trackYear;
                        if (haveTrackAlbum) {
                            nowPlaying += ", " + trackAlbum;
                        }
                        if (haveTrackArtist) {
                            nowPlaying += ", " + trackArtist;
                        }
                    }
                    else if (haveTrackAlbum) {
                        nowPlaying += trackAlbum;
                        if (haveTrackArtist) {
                            nowPlaying += ", " + trackArtist;
                        }
                    }
                    else if (haveTrackArtist) {
                        nowPlaying += trackArtist;
                    }
                    nowPlaying += ")";
                }
                if (track.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.getUri();
                }
            }
            else {
                // Without a title the URI stands alone; an empty or null URI leaves the text
                // empty, so "" is returned.
                String url = track.getUri();
                if (url != null && url.length() > 0) {
                    nowPlaying = track.getUri();
                }
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Asks SetRingtoneService to install a track as the sound of the given RingtoneManager type.
     * The checks run in this order: external storage mounted, playlist present, index valid, track
     * not a live stream, and, for TYPE_RINGTONE only, a phone radio. Each failed check shows a
     * long toast instead. The intent carries the track, the playlist folder and the type.
     */
    private void setItemAsSound(int index, int option) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (track != null) {
                    if (!track.getType().isLiveStream()) {
                        if( !hasPhoneService() && option == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", track);
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", option);
                            startService(setRingtoneIntent);
                        }
                    }
                    else {
                        // ringtoneTypeName accepts only the three RingtoneManager types;
                        // onContextItemSelected passes only those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(option)),
                                Toast.LENGTH_LONG).show();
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(option)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends LOAD to the playlist manager with the shared filename and a maximum age. onCreate
     * passes 0 while track info is showing or being fetched and a day otherwise; onRestart passes
     * a day. PlaylistManagerReceiver handles the LOADED and NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.LOAD", null, this,
                Audio140666_PlaylistManager.class);
        loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
        loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * The first call creates the PlaylistAdapter and later calls swap the current playlist into
     * it. The scroll is then restored from the "listIndex" and "listTop" values savePosition
     * wrote. A pending autoplay starts item 0 when the service is idle, or when it is active on a
     * different list. The flag stays set until both a playlist and a service exist.
     */
    void updateList(ListView lv) {
        if (lv != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140666);
                setListAdapter(adapter);
            }
            else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                lv.setSelectionFromTop(position, top);
            }
            if (autoPlayPending && playlist != null && audioService != null) {
                // For example, a service playing another list switches to item 0 here, while a
                // service already playing this list is left alone.
                boolean sameList = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !sameList)) {
                    playItem(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fills the dialog-2 fields. Metadata that is null, or the very instance TrackMetadata.empty()
     * returns, leaves only the track title and an empty shoutcast text. Otherwise a song title is
     * added after two line separators; for example "Radio" and "Tune" give "Radio", a blank line,
     * then "Tune". Artist, album and year are always cleared, and the description comes from the
     * track.
     */
    void setTrackInfo(AudioItem track, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = track.getTitle();
            }
            // Five lines: online when getStatus is non-zero and offline otherwise, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate, each through
            // its string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }
    
    /**
     * Clears the fetch state before posting, so a later dialog 3 starts a new fetch. The dialog
     * update then runs on the handler's thread.
     */
    void postMetadata(AudioItem track, TrackMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio140666PostMetadataRunnable(this, track, metadata));
        }
    }

    /**
     * True only for a non-empty URI whose path from the bound cache service exists as a file;
     * without a cache service the answer is false.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected
     * when the service is playing the same list.
     */
    void updateServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // The comparison uses the activity's own list, not newList. When they differ, a
                // service list that is not isSameList newList makes the method return without
                // touching the service.
                if (!serviceList.equalsPlaylist(playlist)) {
                    if (!serviceList.isSameList(newList)) {
                        return;
                    }
                    // The service list's current index is reused when it still points at the
                    // service's current item. Otherwise that item is looked up in newList, first
                    // by equality and then by URI. For example, a track the service holds at index
                    // 4 that sits at index 6 in newList becomes index 6. No current item gives -1.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        if (serviceTrack != null) {
                            trackIndex = newList.indexOf(serviceTrack);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOfUri(serviceTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid leaves newList's own current index as it was.
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // newList takes on the service's player state so that rows and buttons match the
                // service.
                newList.setPlayerState(audioService.getState());
            }
            // A service with no list reaches this directly and simply takes newList.
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }

    /**
     * Stops the ticker, even before the time label has been found, and leaves that label visible
     * afterwards.
     */
    void stopProgressTicker() {
        if (progressUpdater2 != null) {
            progressUpdater2.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTicker() {
        if (progressUpdater2 != null) {
            progressUpdater2.start();
        }
    }

    /**
     * Looks the seek bar up again when onStop has cleared it, then shows zero progress and "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Both modes are read from the stored preferences, not from the playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling, which may finish the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int controlId = view.getId();
            // Play hands the shown list to the service and asks it to play the list's current
            // index, or 0 when there is no list.
            if (controlId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int playIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playIndex);
                    playIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (controlId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (controlId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (controlId == R.id.prev) {
                // While the service plays this list it moves to the previous or next track itself.
                // Otherwise only the local list's current index moves and the rows are redrawn,
                // and with no list a toast appears. The next branch below works the same way.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (controlId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (controlId == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE and names the new state
                // in a toast.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (controlId == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatState = getRepeatMode();
                switch (repeatState) {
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

    /**
     * The item id holds the adapter position that onCreateContextMenu stored, and the group id
     * picks the action. positionOffset turns the position into a playlist index. An id of -1 and
     * unknown groups go to the superclass. Every known group returns true, even when a disabled
     * flag or a missing object means nothing was done.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int position;
        int menuPosition = menuItem.getItemId();
        if (menuPosition != -1) {
            boolean saveSelection;
            position = positionOffset + menuPosition;
            switch (menuItem.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            // The share text is built from the chosen row's track; when it is empty the action bar
            // title is used through listening_to.
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    String text;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            text = buildNowPlayingText(track);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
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
            case 6:
                // Only records the track and shows dialog 3; onPrepareDialog for that dialog
                // starts the actual fetch.
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        track.getType().isLiveStream();
                        pendingItem = track;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 download a cacheable, non-live track, with autoplay on and off
            // respectively. The last startDownload argument matches the AUTOPLAY extra sent when
            // no cache service is bound.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isCacheable()) {
                        if (!track.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track.getUri(), false, true);
                            }
                            else {
                                Intent serviceIntent =
                                        new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                                serviceIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isCacheable()) {
                        if (!track.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track.getUri(), false, false);
                            }
                            else {
                                Intent serviceIntent =
                                        new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                                serviceIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent route for it.
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        cacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case 14:
                playItem(position);
                break;
            case 15:
                playItem(position);
                break;
            // Pause (16) and stop (17) act only when the row is the current track of the list the
            // service is playing. Auto-resume is switched off before the command is sent.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        saveSelection = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (saveSelection) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        saveSelection = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (saveSelection) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                }
                break;
            // Restart: for the service's current track it seeks to 0 and resets the stored
            // progress; for any other row only the stored progress is reset, and only with a bound
            // cache service. Rows are redrawn when something changed.
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        saveSelection = playlist.isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        boolean listChanged = false;
                        if (saveSelection) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItem(position).getKey(), 0);
                            }
                            listChanged = true;
                        }
                        else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItem(position).getKey(), 0);
                                listChanged = true;
                            }
                        }
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Deletes the track's cached copy, directly through the cache service or through a
            // DELETE intent when none is bound.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(track.getUri());
                        }
                        else {
                            Intent cacheIntent =
                                    new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", track.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        // Inflates the music controls into the stub; an inflated id of -1 (View.NO_ID) keeps the
        // ids from the layout. If the colour cannot be parsed, the title keeps its default colour.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView != null) {
                TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }
        
        // The play and pause buttons are cached in fields, which updatePlayPauseButtons also fills
        // lazily; prev, next and the two mode boxes are only wired to onClick.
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
        
        ImageButton b = (ImageButton) findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        
        b = (ImageButton) findViewById(R.id.next);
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
        
        // The theme is read only once, since themeStyle stays set for the life of the activity.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        ListView listView = getListView();
        // Long presses on rows then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio140666_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;
        // Restores the track-info state. gettingTrackInfo is true when a fetch was pending or the
        // dialog was showing, and it makes the load below ask for a maximum age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title goes through setTrackTitle so that the view and statusText agree.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        autoPlayPending = false;
        // With the manager idle, an expandable playlist is loaded from the saved copy and reaches
        // the screen through PlaylistManagerReceiver. A plain playlist is built here from the four
        // resource arrays and shown at once.
        if (!Audio140666_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = 
                    Playlist.isExpandable(this, R.array.Audio140666_track_types,
                            R.array.Audio140666_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAgeMillis = showingTrackInfo || gettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);         
            }
            else {
                playlist =
                        new PlaylistBuilder(this)
                                .setPath("Audio140666/playlist_601919_608504_140666")
                                .setTracks(
                                        this,
                                        R.array.Audio140666_track_files,
                                        R.array.Audio140666_track_titles,
                                        R.array.Audio140666_track_descriptions,
                                        R.array.Audio140666_track_types)
                                .setExpandMode(ExpandMode.AUTOMATIC)
                                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                                .setOwnerClassName(getClass().getName())
                                .build();
                updateList(listView);
            }
        }
        else {
            // With the manager busy, expandability is computed only on a fresh start because the
            // bundle restored it otherwise. Progress shows while an expansion runs, and the
            // receiver delivers its result.
            if (savedInstanceState == null) {
                playlistExpandable = 
                        Playlist.isExpandable(this, R.array.Audio140666_track_types,
                                R.array.Audio140666_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio140666_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);
        
        // The current rotation is recorded once at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each entry stores info.position as its item id, so onContextItemSelected can recover the
        // row. Entries appear only for a valid index, and the track-info entry (group 6) only when
        // the row has a track.
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, // groupId, itemId, order
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in setItemAsSound.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 shows track details, and its inflated view is kept in
     * trackInfoView for onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose
     * preparation starts the detail fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Audio140666TrackInfoOkListener(this))
                    .setOnCancelListener(
                            new Audio140666TrackInfoCancelListener(this)).create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog
                    .setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new Audio140666MetadataCancelListener(this));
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
        MenuItem item;
        // The provider keeps a share history in "share_history.xml" and starts with the current
        // share intent; it is kept in a field so setTrackTitle can refresh it.
        if (showShareAction) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                    this.shareActionProvider = shareActionProvider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefresh is set; otherwise it is removed and
        // refreshItem cleared, so showProgress records a request instead of showing it.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgress) {
                // progress was requested before the refresh action was available
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The fetch is cancelled and the service reference dropped; the background drawables are
        // cleared so the image view no longer holds them.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the row; a negative index is ignored.
        int index = positionOffset + position;
        if (index >= 0) {
            playItem(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh:
            handled = true;
            // The scroll position is saved first so that updateList can restore it once the
            // expanded list arrives.
            savePosition();
            expandPlaylist();
            break;
        case R.id.goto_current_track: {
            AudioService service = audioService;
            // Jumps to the current track only while the service is active on this same list;
            // otherwise a toast says there is none.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        case R.id.share: {
            handled = true;
            startActivity(buildShareIntent());
            break;
        }
        // The shuffle items leave handled false, so ActionBarHelper and the superclass still see
        // them. The repeat items count as handled only when a playlist exists.
        case R.id.shuffle_mode_on: {
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        }
        case R.id.shuffle_mode_off: {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        }
        case R.id.repeat_mode_off: {
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;
        }
        case R.id.repeat_mode_single: {
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
        }
        case R.id.repeat_mode_all: {
            if (playlist != null) {
                handled = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
        }
        }
        // Short-circuit order: the superclass sees the item only when neither this switch nor
        // ActionBarHelper handled it.
        handled = handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position, player state and current index to the activity preferences.
        savePosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills its title and five optional sections. The title always shows, with
        // track_has_no_title when it is empty. Artist, album, year, shoutcast and description each
        // show their heading, line and text only when non-empty and are hidden otherwise. Nothing
        // is filled unless showingTrackInfo is set and the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View v = trackInfoView.findViewById(R.id.artist_heading);
                View v2 = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                v = trackInfoView.findViewById(R.id.album_heading);
                v2 = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                v = trackInfoView.findViewById(R.id.year_heading);
                v2 = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                v = trackInfoView.findViewById(R.id.description_heading);
                v2 = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Scrolling is posted so that it runs after the new description text
                            // has been laid out.
                            sv.post(new Audio140666ScrollToBottomRunnable(this, sv));
                        }
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        Audio140666MetadataListener listener = new Audio140666MetadataListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        postMetadata(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    Audio140666InfoListener infoListener = new Audio140666InfoListener(this, item);

                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(infoListener);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened relative to the playlist folder; for example
                            // folder "f" and URI "a.mp3" open "f/a.mp3". An empty or null folder
                            // leaves the URI alone.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            metadataTask.execute(getAssets().openFd(filename));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio140666ShowErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask strinfoTask = new StreamInfoTask(infoListener);
                        trackInfoTask = strinfoTask;
                        strinfoTask.execute(item.getUri());
                    }
                }
            }
            else if (handler != null) {
                handler.post(new Audio140666ShowNullRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int id;
        MenuItem item;
        // Checks the submenu entry matching the stored play order and repeat mode; an unexpected
        // repeat mode checks the off entry.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                id = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: an EXPANDED status expands again and a SAVED
        // status loads the saved copy with a one-day maximum age. Any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio140666_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones onCreate reads back. The dialog's scroll
        // offset is stored only while track info is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        // The stream type is read again on every start.
        playerType = PodcastPreferences.getStreamType(this);

        // Binds only when neither bound nor already waiting for a bind. The connection is then
        // expected to set serviceBound, and onStop unbinds in either state.
        if ((!serviceBound) && (!serviceBindPending)) {
            serviceBindPending = true;
            Intent startIntent =
                    new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and
        // clears the field, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140666$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140666$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140666.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140666$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs last, after binding and registration, to bring the seek bar up to date.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio140666_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds in both bound and pending states and resets both flags, so the next onStart
        // binds again.
        if (serviceBound || serviceBindPending) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindPending = false;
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
        // The title view and seek bar are dropped so the next use looks them up again; a null
        // title view also lets updateSeekBar set the title.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        
        // LifecycleHelper is told of the stop only after everything else here has been released.
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService; 
    }
    
    /**
     * False while no service or no list exists, so callers that test it first can use audioService
     * safely.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameList(audioService.getPlaylist());
    }

    private boolean hasPhoneService() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means
        // none.
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * With a service that has a track, the text wraps the service's now-playing text in
     * listening_to, unless that text is empty or no_track. The track's URI follows when the track
     * shows it; for example "Song" with URI "u" gives listening_to("Song") plus " u". Otherwise
     * the local current track goes through buildNowPlayingText. An empty result falls back to the
     * action bar title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (track.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.getUri();
                }
            }
        }
        else if (playlist != null) {
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1) {
                AudioItem track = playlist.getCurrentItem();
                nowPlaying = buildNowPlayingText(track);
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Without a refresh item the request is only recorded in refreshProgress, and
     * onCreateOptionsMenu shows it once the item exists.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        }
        else {
            refreshProgress = true;
        }
    }

    /**
     * Always clears the pending request, so an earlier showProgress made before the menu existed
     * is dropped too.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgress = false;
    }

    /**
     * The seek bar is enabled only while the service plays this playlist. Its max is the duration,
     * a position of -1 shows "0:00", and a duration of -1 shows a total of "0:00". While playing,
     * progressUpdater is posted after 1000 ms. A new change listener is set on each call, and the
     * buttons follow the service's playing state.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {         
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the title view has been
                    // dropped, as after onStop or playItem.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int msec = audioService.getPosition();
                    if (msec != -1) {
                        seekBar.setProgress(msec);
                        setCurrentTime(TimeFormat.format(msec));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");                     
                    }
                    msec = audioService.getDuration();
                    if (msec != -1) {
                        setTotalTime(TimeFormat.format(msec));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio140666SeekChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent carries only the filename; the list itself is handed over first through
     * setCurrentPlaylist.
     */
    final void savePlaylist() {
        Intent saveIntent =
                new Intent("com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.SAVE", null, this,
                        Audio140666_PlaylistManager.class);
        saveIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
        Audio140666_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    /**
     * Stores the first visible row and its top pixel offset for updateList, plus the list's player
     * state name and current index.
     */
    private void savePosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View topview = getListView().getChildAt(0);
        int topPixels = topview == null ? 0 : topview.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", firstVisiblePosition);
                ed.putInt("listTop", topPixels);
                if (playlist != null) {
                    PlayerState state = playlist.getPlayerState();
                    ed.putString("playerState", state.name());
                    int currentTrack = playlist.getCurrentIndex();
                    ed.putInt("currentTrack", currentTrack);
                }
                ed.commit();
            }
        }
    }

    /**
     * The current index is set before the list reaches the service, so the service receives it
     * already pointing at the chosen track. The row is read through the list adapter, so one must
     * already be set. When no bind has completed, a bind is made with the same play intent;
     * otherwise the seek bar is updated now.
     */
    void playItem(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);           
        }
        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent playIntent = 
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                startService(playIntent);
                // Clearing the title view makes the next updateSeekBar take the new track's title
                // from the service.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBindPending = true;
                    bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }
    
    /**
     * Null or empty messages are skipped; otherwise the shared toast's text is replaced and shown
     * again.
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
     * Sets the play order on the local and service lists and stores it. Switching to SHUFFLE
     * reshuffles the local list every time. The service list is reshuffled only when there is no
     * local list or the two orders differ. The mode's name is stored in the
     * "com.CYNEREN.SABAH.AudioActivity" preferences that getPlaylistMode reads.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE
                    && (playlist == null || !serviceList.isSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs =
                getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the mode to the service and the local list, updates the indicator, and stores the
     * mode's name under "REPEAT_MODE", which getRepeatMode reads. A toast appears only for a
     * non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs =
                getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private String ringtoneTypeName(int option) {
        String name;
        switch (option) {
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
            throw new IllegalArgumentException("Invalid type: " + option);
        }
        return name;
    }
    
    /**
     * The stored name defaults to OFF, and valueOf fails on a name that is not a RepeatMode
     * constant. Since valueOf never returns null, the playlist, service and OFF fallbacks are
     * reached only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs =
                getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(name);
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
        return mode;
    }

    /**
     * Same pattern as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs =
                getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName =
                    prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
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
        return mode;
    }

    /**
     * The view is looked up lazily and kept, so calls made before the controls exist do nothing.
     */
    final void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    /**
     * The pause button shows only while playing this same playlist; in every other case the play
     * button shows instead.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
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

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView i = (ImageView) findViewById(R.id.indicator_shuffle);
        if (i != null) {
            switch (mode) {
            case SEQUENTIAL:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Each repeat mode has its own icon, and an unlisted mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView i = (ImageView) findViewById(R.id.indicator_repeat);
        if (i != null) {
            switch (mode) {
            case OFF:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Builds an empty list with the playlist path and the stored modes and hands it to the manager
     * as its current playlist. The EXPAND intent then sends the resource ids of the four track
     * arrays, the shared filename and a request to save afterwards. Progress shows until
     * PlaylistManagerReceiver hides it on EXPANDED or ERROR_EXPANDING. If no list is built, a
     * toast appears and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent loadIntent = new Intent("com.CYNEREN.SABAH.Audio140666.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Audio140666_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setPath("Audio140666/playlist_601919_608504_140666")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        if (pl != null) {
            Audio140666_PlaylistManager.setCurrentPlaylist(pl);
            loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140666_track_files);
            loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140666_track_titles);
            loadIntent.putExtra(
                    "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140666_track_descriptions);
            loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140666_track_types);
            loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
            loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadIntent);
            showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            updateList(list);
        }
    }
    
    /**
     * Keeps statusText in step with the view and refreshes the share intent, so sharing always
     * uses the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(buildShareIntent());
        }
    }

    /**
     * True only for a non-null value that differs from lastHtml; for example "a" against a
     * lastHtml of "b" is new, and null is never new.
     */
    boolean isNewHtml(String html) {
        boolean result = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                result = true;
            }
        }
        return result;
    }

}
