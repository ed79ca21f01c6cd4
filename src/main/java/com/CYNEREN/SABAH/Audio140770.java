/*
 * Playlist screen that lists the tracks, controls a bound AudioService through intents and direct
 * calls, and shows playback in a title, seek bar, time labels and play or pause buttons. onStart
 * binds the service and registers three receivers that call package-visible members here, and
 * onStop undoes both, so those callbacks only arrive while the screen is started. The playlist is
 * built from string-array resources, or, when expandable, loaded, expanded and saved through
 * Audio140770_PlaylistManager, whose results come back by broadcast. Shuffle and repeat modes live
 * in shared preferences and are copied onto the playlist and the service. Long-press menus set
 * ringtones, share, cache tracks and fetch track info shown in dialogs.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio140770 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    private static boolean defaultEnabled = true;

    /**
     * -1 means not read yet; onCreate fills it once from ActionBarHelper. It picks the action bar
     * theme and the title used as a fallback share text.
     */
    int themeIndex = -1;
    private Toast toast = null;
    /**
     * The list shown and edited on this screen. It can differ from the service's list, and
     * isSameList against audioService.getPlaylist() decides whether playback updates apply here.
     * It is null until built or loaded.
     */
    Playlist playlist;
    InfoTask listLoadTask;

    /**
     * True only after a successful onServiceConnected. bindRequested covers the gap between
     * bindService and that callback, so onStart does not bind twice; onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Set while cacheServiceConnection is connected. Cache menu actions call it directly when it
     * is non-null, and otherwise send intents to AudioCacheService.
     */
    AudioCacheService cacheService;
    private Audio140770$AudioServiceReceiver audioServiceReceiver;

    private Audio140770$SetRingtoneReceiver ringtoneReceiver;
    private Audio140770$PlaylistManagerReceiver playlistReceiver;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private int displayRotation = -1;

    /**
     * These flags gate the context-menu entries; shareMenuEnabled decides whether the share action
     * stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /** The share menu's provider; a new now-playing text gives it a fresh intent. */
    ShareActionProvider shareActionProvider;

    /**
     * True when Playlist.isExpandable reports the resource tracks need expanding. It routes
     * loading and saving through the manager in onCreate, onRestart and onStop, and is kept in the
     * saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter with a connected service may start track 0, then
     * clears it.
     */
    boolean needsListRefresh;
    boolean pendingFlag = false;
    @Override public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The playback controls are inflated into a ViewStub. With View.NO_ID the inflated root
        // keeps its own id rather than taking the stub's id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View customView = stub.inflate();
            if (customView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)customView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A parse failure is swallowed and the title keeps its layout colour.
                    try { trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }
        // Each control is wired only if the layout has it, so any of these buttons may be missing
        // without a crash.
        if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
        if (playButton != null) { playButton.setOnClickListener(this); }
        if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setOnClickListener(this); }
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null) { imageButton.setOnClickListener(this); }
        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null) { imageButton.setOnClickListener(this); }
        View modeButton = findViewById(R.id.indicator_shuffle_box);
        if (modeButton != null) { modeButton.setOnClickListener(this); }
        modeButton = findViewById(R.id.indicator_repeat_box);
        if (modeButton != null) { modeButton.setOnClickListener(this); }
        if (themeIndex == -1) { themeIndex = ActionBarHelper.getThemeId(this); }
        ActionBar ab = getSupportActionBar();
        // Home-as-up is decided by the shared helper for the "list" screen, then the stored theme
        // index is applied.
        if (ab != null) { ActionBarHelper.setupActionBar(ab, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeIndex); }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) { ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140770_background_image); }
        View v = findViewById(R.id.background_frosting);
        if (v != null) { v.setBackgroundColor(0x7f333333); }
        boolean restoreShowingTrackInfo;
        // Restores the fields that onSaveInstanceState wrote under the same key strings.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still in progress (gettingTrackItem saved) counts as showing track info, so
            // the playlist load below is not limited by age.
            restoreShowingTrackInfo = gettingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Putting the text back at once keeps the title across a rotation, before any
            // broadcast arrives.
            if (statusText != null) { setTrackTitle(statusText); }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoreShowingTrackInfo = false;
        }
        needsListRefresh = false;
        // A new request is made only when the manager is idle; otherwise the running load or
        // expansion will broadcast its result to this screen.
        if (!Audio140770_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140770_track_types, R.array.Audio140770_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh screen accepts a saved playlist up to 86400000 ms (24 hours) old; a
                // restored track-info dialog passes 0. The answer arrives as PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED.
                loadPlaylist(!showingTrackInfo && !restoreShowingTrackInfo ? 86400000L : 0L);
            } else { playlist = new PlaylistBuilder(this).setPath("Audio140770/playlist_601919_608504_140770")
                    .setTracks(this,
                            R.array.Audio140770_track_files,
                            R.array.Audio140770_track_titles,
                            R.array.Audio140770_track_descriptions,
                            R.array.Audio140770_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
                // The non-expandable list built just above from four parallel string arrays is
                // shown at once, with no trip through the manager.
                refreshListAdapter(listView);
            }
        } else {
            // With the manager busy, a fresh start still works out whether the list is expandable
            // so the refresh action appears; a restore keeps the saved flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                R.array.Audio140770_track_types,
                                R.array.Audio140770_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio140770_PlaylistManager.isExpanding(this)) { showRefreshProgress(); }
        }
        // Volume keys then change the music stream, even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        // The rotation is captured once, at creation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag.
     */
    @Override public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    /**
     * Created with the activity, on its thread; task callbacks post dialog changes through it.
     */
    private final Handler handler = new Handler();
    /**
     * Added to list positions to turn them into playlist indexes in the context menu and in list
     * clicks.
     */
    private int listOffset;

    /**
     * Each entry stores the action in its group id and the list position in its item id, and
     * onContextItemSelected decodes both. Track info needs a real item, and the ringtone entry
     * also needs phone service.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int largerIndex = info.position + listOffset;
        // With no playlist or an out-of-range index, only the superclass's entries are shown.
        if (playlist == null || !playlist.isValidIndex(largerIndex)) { return; }
        AudioItem selectedItem = playlist.getItem(largerIndex);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(MENU_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        } else { menu.setHeaderTitle(R.string.audio_context_menu_title); }
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }
    /**
     * A missing TelephonyManager counts as having phone service; false is returned only when the
     * device reports PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Builds the listening_to text for one item. Example: title "Song", album "A", artist "B",
     * year "1999" gives "Song (A, B, 1999)". A URL item also has its uri appended after a space. A
     * null item, or one with no title or uri, yields an empty string.
     */
    private String buildNowPlayingText(AudioItem selectedItem) { String selectedSongName = "";
        if (selectedItem != null) { selectedSongName = selectedItem.getTitle() ;
            // Without a title, the uri alone is used, with no album, artist or year and no second
            // copy of the uri.
            if (selectedSongName == null || selectedSongName.length() <= 0) { selectedSongName = selectedItem.getUri();
                if (selectedSongName != null && selectedSongName.length() > 0) { selectedSongName = selectedItem.getUri(); } else { selectedSongName = ""; }
            } else {
                String selectedAlbum = selectedItem.getAlbum();
                String selectedArtist = selectedItem.getArtist();
                String selectedYear = selectedItem.getYear();
                boolean haveAlbum = selectedAlbum != null && selectedAlbum.length() > 0;
                boolean haveArtist = selectedArtist != null && selectedArtist.length() > 0;
                boolean haveYear = selectedYear != null && selectedYear.length() > 0;
                // Details are joined with ", " inside parentheses in the order album, artist,
                // year. For example, artist "B" and year "1999" with no album give "Song (B,
                // 1999)".
                if (haveAlbum || haveArtist || haveYear) {
                    selectedSongName += " (";
                    if (haveAlbum) { selectedSongName += selectedAlbum;
                        if (haveArtist) { selectedSongName += ", " + selectedArtist; }
                        if (haveYear) { selectedSongName += ", " + selectedYear; }
                    } else if (haveArtist) { selectedSongName += selectedArtist;
                        if (haveYear) { selectedSongName += ", " + selectedYear; }
                    } else if (haveYear) { selectedSongName += selectedYear; }
                    selectedSongName += ")"; }
                // Asset items never get their uri appended; other items get it after one space.
                if (!selectedItem.isAsset()) {
                    if (selectedSongName.length() > 0) { selectedSongName += " "; }
                    selectedSongName += selectedItem.getUri(); } }
        }
        // An empty result stays empty instead of being wrapped, so callers can tell "nothing to
        // say" apart and use their own fallback.
        return selectedSongName.length() > 0 ? getString(R.string.listening_to, selectedSongName) : "";
    }
    /**
     * Checks run in order: external storage mounted, playlist present, valid item, not a live
     * stream, and phone service for the ringtone type. Each failure shows a long toast. Otherwise
     * SetRingtoneService gets the item, the playlist folder and the type; its result is broadcast
     * to SetRingtoneReceiver.
     */
    private void setRingtoneOfType(int trackIndex, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem itemToSet = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (itemToSet != null) {
                if (itemToSet.getType().isLiveStream()) { Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) { Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", itemToSet);
                    setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setRingtoneIntent);
                }
            } else { Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); }
        } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
    }
    /**
     * Accepts only the three RingtoneManager types used by the context menu; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }
    /**
     * statusText is updated even when the view is missing, so saved state and the receivers'
     * no_track comparisons see the latest text. The view is looked up lazily and cached; onStop
     * and playTrack drop the cache.
     */
    final void setTrackTitle(String title){ statusText = title;
        if (trackTitleView == null) { trackTitleView = (TextView)findViewById(R.id.track_title); }
        if (trackTitleView != null) { trackTitleView.setText(title); }
    }
    /**
     * Last title text set through setTrackTitle; receivers compare it against the no_track string.
     */
    String statusText;
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) { totalTimeView = (TextView)findViewById(R.id.time_total); }
        if (totalTimeView != null) { totalTimeView.setText(totalTime); }
    }
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) { currentTimeView = (TextView)findViewById(R.id.time_current); }
        if (currentTimeView != null) { currentTimeView.setText(currentTime); }
    }
    /**
     * Caches the seek bar if needed, then puts the bar at 0 and the label at "0:00".
     */
    void resetProgressDisplay() {
        if (seekBar == null) { seekBar = (SeekBar)findViewById(R.id.seekbar); }
        if (seekBar != null) { seekBar.setProgress(0); }
        setCurrentTime("0:00");
    }
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * On the first call it creates the PlaylistAdapter; later calls swap the playlist into the
     * existing one. It then restores the scroll position that savePlayerPosition wrote to the
     * activity's own preferences. A null list view skips everything, including the autoplay check.
     */
    void refreshListAdapter(ListView listView) {
        if (listView == null) {
            return; }
        if (getListAdapter() == null) {
            PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140770);
            setListAdapter(listAdapter);
        } else { PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist); }
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listY = prefs.getInt("listTop", 0);
            // The defaults of 0 mean a first run opens at the top of the list.
            getListView().setSelectionFromTop(listIndex, listY);
        }
        // Autoplay of track 0 happens when the service is idle, or active on a different list. If
        // the service is already active on this list, the flag is cleared without playing.
        if (needsListRefresh && playlist != null && audioService != null) {
            boolean playingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
            if (audioService.isIdle()
            || (audioService.isActive()
            && !playingThisPlaylist)
            ) { playTrack(0); }
            needsListRefresh = false; }
    }
    /**
     * Scroll offset of the track-info dialog. It is saved and restored with the instance state,
     * applied in onPrepareDialog and reset to 0 when the dialog is closed.
     */
    int trackInfoScrollY;

    /**
     * Items left with handled false go on to ActionBarHelper and then the superclass. The shuffle
     * items set their mode and still pass the item on.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.share:
            startActivity(buildShareIntent());
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // Jumps only when the service is active on this very list; in any other case a toast
            // says there is no current track.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // Repeat items need a playlist; without one they are passed on unhandled.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.refresh:
            // Saving the scroll position first lets refreshListAdapter restore it once the
            // expanded list arrives.
            savePlayerPosition();
            expandPlaylist();
            break;
        case R.id.stop:
            if (audioService != null) {
                // Stopping goes through an intent to the service's own class with its stop action,
                // not a direct call.
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        default:
            handled = false;
            break;
        }
        if (!handled) { handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) { handled = super.onOptionsItemSelected(item); }
        }
        return handled;
    }
    /**
     * Builds an empty playlist with the path and current modes, parks it as the manager's current
     * playlist, and sends EXPAND with the track resource ids and the JSON file name.
     * SAVE_AFTER_EXPANDING makes the manager save the result, and PLAYLIST_EXPANDED later hands it
     * to PlaylistManagerReceiver. The spinner stays up until then.
     */
    final void expandPlaylist() { Intent intent = new Intent("com.CYNEREN.SABAH.Audio140770.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140770_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Audio140770/playlist_601919_608504_140770")
        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio140770_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140770_track_files);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140770_track_titles);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140770_track_descriptions);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140770_track_types);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140770_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    } else {
        // If the builder returns null, nothing is sent and the current list is simply redrawn.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshListAdapter(getListView());
    }
}
    /**
     * The list goes to the manager through its static current playlist before the intent starts
     * it, so the save writes this list.
     */
    final void savePlaylist() { Intent intent = new Intent("com.CYNEREN.SABAH.Audio140770.PlaylistManager.action.SAVE", null, this, Audio140770_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140770_playlist.json");
        Audio140770_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which triggers an
     * expansion.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
           Intent intent = new Intent("com.CYNEREN.SABAH.Audio140770.PlaylistManager.action.LOAD", null, this, Audio140770_PlaylistManager.class);
           intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140770_playlist.json");
           intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
           startService(intent);
    }
    /**
     * Null until onCreateOptionsMenu keeps the refresh item. progressPending records a spinner
     * request made before the menu existed. needRefreshAction decides whether the refresh item is
     * kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * If the menu is not built yet, the request is only remembered; onCreateOptionsMenu calls back
     * here when progressPending is set.
     */
    void showRefreshProgress() {
        if (refreshMenuItem != null) { refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else { progressPending = true; }
    }
    /**
     * Clears the pending flag as well, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null); }
        progressPending = false;
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The provider is kept in a field so NOW_PLAYING_TEXT_CHANGED broadcasts can give
                // it a fresh intent.
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                    this.shareActionProvider = shareActionProvider;
                }
            }
        } else { menu.removeItem(R.id.share); }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; a spinner requested earlier is
        // shown as soon as the item exists.
        if (needRefreshAction) { refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) { showRefreshProgress(); }
        } else { refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Share text priority: first the service's track, using its now-playing text unless empty or
     * no_track, plus the uri for non-asset items. Next comes the playlist's current item through
     * buildNowPlayingText. Last comes listening_to with the action bar title. A track without
     * now-playing text yields just its uri.
     */
    Intent buildShareIntent() { String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) { nowPlaying = getString(R.string.listening_to, trackTitle); }
            AudioItem nowPlayingItem = audioService.getCurrentItem();
            if (nowPlayingItem != null) {
                if (!nowPlayingItem.isAsset()) {
                    if (nowPlaying.length() > 0) { nowPlaying += " "; }
                    nowPlaying += nowPlayingItem.getUri(); }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) { nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) { nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)); }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }
    /**
     * Group ids for context-menu actions; the list position travels in the item id. The DIALOG
     * values are ids for showDialog and onCreateDialog.
     */
    private static final int MENU_SHOW_TRACK_INFO = 6;
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION_SOUND = 2;
    private static final int MENU_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_CACHE_NOW = 11;
    private static final int MENU_CACHE_LATER = 12;
    private static final int MENU_DECACHE = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_RESUME = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESUME_FROM_START = 18;
    private static final int MENU_RECACHE = 19;
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Shared-preferences file for the shuffle and repeat modes. It is separate from
     * getPreferences, which holds the scroll position and player state.
     */
    static final String PREFS_NAME = "com.CYNEREN.SABAH.AudioActivity";
    @Override public boolean onContextItemSelected(android.view.MenuItem item) {
        // An item id of -1 carries no list position, so it goes straight to the superclass.
        if (item.getItemId() == -1) { return super.onContextItemSelected(item); }
        // Every handled group returns true, even when a precondition fails and nothing happens.
        int itemIndex = listOffset + item.getItemId(); AudioItem clickedItem; Intent intent;
        switch (item.getGroupId()) {
        case MENU_RINGTONE:
            if (ringtoneEnabled) { setRingtoneOfType(itemIndex, RingtoneManager.TYPE_RINGTONE); }
            return true;
        case MENU_NOTIFICATION_SOUND:
            if (notificationEnabled) { setRingtoneOfType(itemIndex, RingtoneManager.TYPE_NOTIFICATION); }
            return true;
        case MENU_ALARM_SOUND:
            if (alarmEnabled) { setRingtoneOfType(itemIndex, RingtoneManager.TYPE_ALARM); }
            return true;
        case MENU_SHARE:
            if (shareEnabled) {
                intent = null;
                if (playlist != null) {
                    clickedItem = playlist.getItem(itemIndex);
                    // An item with no usable text is shared as listening_to with the action bar
                    // title, the same fallback as buildShareIntent.
                    if (clickedItem != null) { String shareText = buildNowPlayingText(clickedItem);
                        if (shareText.length() == 0) { shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)); }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else { Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); } }
                else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            return true;
        case MENU_SHOW_TRACK_INFO:
            if (playlist != null) {
                clickedItem = playlist.getItem(itemIndex);
                if (clickedItem != null) {
                    clickedItem.getType().isLiveStream();
                    // The fetch itself starts in onPrepareDialog for DIALOG_GETTING_TRACK_INFO,
                    // which reads gettingTrackItem.
                    gettingTrackItem = clickedItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        case MENU_PLAY:
            // Play and resume both restart the chosen track through playTrack.
            playTrack(itemIndex); return true;
        case MENU_RESUME:
            playTrack(itemIndex); return true;
        case MENU_PAUSE:
            if (audioService != null && playlist != null) {
                // Pause and stop act only when the pressed row is the service's current track on
                // this list. Auto-resume is switched off before the intent is sent.
                if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass())); }
            }
            return true;
        case MENU_STOP:
            if (audioService != null && playlist != null) {
                if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); }
            }
            return true;
        case MENU_RESUME_FROM_START:
            if (audioService != null && playlist != null) {
                boolean refresh;
                // For the current track the service also seeks to 0. In both branches the cached
                // progress under the item's key goes back to 0, and the rows are redrawn only if
                // something changed.
                if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getItem(itemIndex).getKey(), 0);
                    }
                    refresh = true;
                } else if (cacheService != null) {
                    cacheService.setProgress(playlist.getItem(itemIndex).getKey(), 0);
                    refresh = true;
                } else {
                    refresh = false;
                }
                if (refresh) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            return true;
        case MENU_CACHE_NOW:
            if (playlist != null) {
                clickedItem = playlist.getItem(itemIndex);
                // Only cacheable, non-live items are downloaded. The bound service is called
                // directly; otherwise an intent carries the uri and the AUTOPLAY flag.
                if (clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.startDownload(clickedItem.getUri(), false, true);
                    } else {
                        intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", clickedItem.getUri());
                        intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            return true;
        case MENU_CACHE_LATER:
            if (playlist != null) {
                clickedItem = playlist.getItem(itemIndex);
                if (clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
                    if (cacheService != null) {
                        // The same as cache-now, but with the last argument and AUTOPLAY set to
                        // false.
                        cacheService.startDownload(clickedItem.getUri(), false, false);
                    } else {
                        intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", clickedItem.getUri());
                        intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            return true;
        case MENU_DECACHE:
            // Cancelling needs the bound cache service; there is no intent fallback.
            if (playlist != null && cacheService != null) {
                clickedItem = playlist.getItem(itemIndex);
                if (clickedItem != null) {
                    cacheService.cancelDownload(clickedItem.getUri());
                }
            }
            return true;
        case MENU_RECACHE:
            if (playlist != null) {
                clickedItem = playlist.getItem(itemIndex);
                if (clickedItem != null) {
                    if (cacheService != null) {
                        // Deletes the cached copy, directly or through a DELETE intent.
                        cacheService.deleteCache(clickedItem.getUri());
                    } else {
                        intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", clickedItem.getUri());
                        startService(intent);
                    }
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Stores the first visible row and its top offset, which is negative when the row is partly
     * scrolled off. For example, row 12 moved 30 pixels up stores listIndex 12 and listTop -30.
     * The player state and current index go in when a playlist exists. commit writes
     * synchronously.
     */
    private void savePlayerPosition() {
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int viewTop = view==null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", viewTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    // True when the track's file is already in the audio cache
    boolean isCached(String uri) {
        // False without a bound cache service or with a null or empty uri; otherwise the file at
        // the service's cache path must exist.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCachePath(uri)).exists();
    }
    static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    /**
     * False for null, or for a string equal to lastHtml. A metadata fetch error with code -1 or -3
     * sets lastHtml to the string it reports.
     */
    private boolean isNewHtml(String html) {
        if (html == null) {
            return false;
        }
        if (html.equals(lastHtml)) {
            return false;
        }
        return true;
    }
    /**
     * volatile, so a value written on one thread is seen by reads on another.
     */
    volatile String lastHtml;
    /**
     * Any order other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIcon(PlayOrder shuffleMode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    /**
     * Applies the mode to this screen's list first, then to the service's list. The service's list
     * is shuffled separately only when it doesn't equalsPlaylist this one. The icon is updated and
     * the mode is saved under PLAYLIST_MODE; a toast appears only for non-empty text.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist newPlaylist = null;
        if (audioService != null) {
            newPlaylist = audioService.getPlaylist();
        }
        if (newPlaylist != null) {
            newPlaylist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                if (playlist == null || !newPlaylist.equalsPlaylist(playlist)) {
                    newPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    /**
     * The service, the playlist, the icon and preferences all get the same mode, in that order;
     * missing pieces are skipped.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    /**
     * A single Toast is reused, so quick repeated taps replace its text instead of queueing
     * several toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    private static final String PREFS_PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * The stored preference wins, and SEQUENTIAL is the default when nothing is stored. valueOf
     * throws for a name that isn't a PlayOrder constant and never returns null, so the fallbacks
     * below run only when getSharedPreferences returns null.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String className = prefs.getString(PREFS_PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name());
            shuffleMode = PlayOrder.valueOf(className);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    /**
     * Same rule as getShuffleMode: the stored name wins, OFF is the default, and the playlist or
     * service fallbacks run only without preferences.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String className = prefs.getString(PREFS_REPEAT_MODE_KEY, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(className);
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
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The ticker's task writes the service position into the current-time label. It does so only
     * when the label is cached and the service is playing this list.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Runnable() { @Override public void run() {
            if (currentTimeView != null && audioService != null && isPlayingThisPlaylist()) {
                currentTimeView.setText(TimeFormat.format(audioService.getPosition()));
            } } });
    /**
     * updateSeekBarState posts this one second later while the service is playing, and it calls
     * updateSeekBarState again, so the bar refreshes about once a second for as long as playback
     * lasts.
     */
    Runnable seekBarUpdater = new Runnable() { @Override public void run() { if (isPlayingThisPlaylist()) {
                updateSeekBarState(); }
        } };
    /**
     * The seek bar is looked up on every call. It is disabled without a service or when another
     * list is playing. Otherwise it takes the duration as max, the position (or 0 when the service
     * reports -1) and the total time. It then installs a listener that forwards drags to the
     * service and syncs the buttons.
     */
    final void updateSeekBarState() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) { }
        else if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false); }
        else { seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is re-read only after the cached title view was dropped, as onStop and
                // playTrack do.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
            int position = audioService.getPosition();
                // A position of -1 is shown as the start, 0 and "0:00".
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int time = audioService.getDuration();
                if (time != -1) {
                    setTotalTime(TimeFormat.format(time));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            } else { seekBar.setProgress(0); }
        // Each call replaces the previous listener.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser separates drags from the code's own setProgress calls, which would
                    // otherwise seek the service on every update.
                    if (fromUser) {
                        serviceSeekTo(progress);
                        setCurrentTime(TimeFormat.format(progress)); }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
                private void serviceSeekTo(int progress) {
                    if (audioService != null) {
                        audioService.seekTo(progress);
                    }
                }
            });
        updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    /**
     * False without a service or playlist; otherwise isSameList decides.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService == null) { return false; }
        if (playlist == null) { return false; }
        return playlist.isSameList(audioService.getPlaylist());
    }
    /**
     * Exactly one of play and pause is visible. A playing state is shown only if the service is
     * playing this list.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playing) { if (!isPlayingThisPlaylist()) { playing = false; } }
        if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
        if (playButton != null) {
            if (playing) { playButton.setVisibility(View.GONE);
            } else { playButton.setVisibility(View.VISIBLE); }
        }
        if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
        if (pauseButton != null) {
            if (playing) { pauseButton.setVisibility(View.VISIBLE);
            } else { pauseButton.setVisibility(View.GONE); }
        }
    }
    /**
     * Next and previous go to the service when it plays this list. Otherwise they only move the
     * list's own cursor and redraw the rows, or show a toast without a playlist.
     */
    @Override public void onClick(View view) { if (view == null) { return; } int id = view.getId();
        if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); } }
        else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = getRepeatMode();
            // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
            // with a toast at each step.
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
            default:
                break;
            }
        } else if (id == R.id.indicator_shuffle_box) {
            if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.play) { if (audioService != null) {
                // Play hands this list to the service and starts at its current index, or 0
                // without a playlist.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioServiceIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                audioServiceIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                startService(audioServiceIntent); }
        }
        else if (id == R.id.pause) { if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass())); }
        } else if (id == R.id.stop) { if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); }
        } else if (id == R.id.prev) { if (isPlayingThisPlaylist()) { startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else { if (playlist != null) { playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) { adapter.notifyDataSetChanged(); }
                } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); } } }
    }
    InfoTask metadataTask;
    private ImageView backgroundImage;
    private InfoTask artworkTask;
    /**
     * Clears the task and pending item at once. Then, through the handler, it fills the fields and
     * swaps the progress dialog for the info dialog, so dialog calls run on the handler's thread.
     */
    private void applyTrackInfo(final AudioItem gettingTrackItem, final TrackMetadata trackInfo, final TrackInfo tags) {
        metadataTask = null;
        this.gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fillTrackInfo(gettingTrackItem, trackInfo, tags);
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }
    /**
     * Real metadata is recognised by reference inequality with TrackMetadata.empty(). With it, the
     * title gets the song title after a blank line, for example "Radio" and "Tune" give
     * "Radio\n\nTune". Artist, album and year come from a file's tags, and are cleared without them.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata metadata, TrackInfo tags) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status shows the online text. Listener counts, peak, maximum and bitrate
            // follow on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Live-stream lookups pass null tags, so their artist, album and year are cleared to empty
        // strings.
        trackInfoArtist = tags != null ? tags.getArtist() : "";
        trackInfoAlbum = tags != null ? tags.getAlbum() : "";
        trackInfoYear = tags != null ? tags.getYear() : "";
        trackInfoDescription = item.getDescription();
    }
    /**
     * Non-null while a track-info fetch is pending. It is saved and restored with the instance
     * state, and cleared when a fetch is applied or cancelled.
     */
    AudioItem gettingTrackItem;
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Bundle keys for the instance state. onCreate reads the same strings as literals, so a
     * renamed key must also change there.
     */
    static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
    static final String STATUS_TEXT_KEY = "StatusText";
    static final String START_PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog; ProgressDialog progressDialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the dialog either way ends the showing state and forgets the scroll
                    // offset.
                    showingTrackInfo = false;
                    trackInfoScrollY = 0;
                    dialog.dismiss();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                    trackInfoScrollY = 0;
                    dialog.dismiss();
                }
            })
            .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the wait cancels the running fetch and forgets the item, so no
                    // info dialog follows.
                    if (metadataTask != null) {
                        metadataTask.cancel(true);
                        metadataTask = null;
                    }
                    gettingTrackItem = null;
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    /**
     * A null binder or service leaves both flags false, so the next onStart binds again. A good
     * connection pushes the saved repeat mode to the service and refreshes the seek bar.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            if (service == null) {
                serviceBound = false;
                bindRequested = false;
                return;
            }
            audioService = (AudioService) ((ServiceBinder)service).getService();
            if (audioService == null) {
                serviceBound = false;
                bindRequested = false;
            } else {
                audioService.setRepeatMode(getRepeatMode());
                serviceBound = true;
                bindRequested = false;
                updateSeekBarState();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            bindRequested = false;
        }
    };
    /**
     * Holds the cache service while it is connected and drops it when it disconnects.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheService = null;
        }
    };
    @Override protected void onRestart() {
        super.onRestart();
        // Only expandable lists react. An EXPANDED status expands again, SAVED reloads with a
        // 24-hour age limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140770_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    @Override protected void onResume() {
        super.onResume();
        // The list state saved in onSaveInstanceState is applied once, then dropped.
        if (listState != null) { getListView().onRestoreInstanceState(listState);
            listState = null; }
        LifecycleHelper.onResume(this);
    }
    @Override protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        streamType = PodcastPreferences.getStreamType(this);
        // Binds with the START action and BIND_AUTO_CREATE unless already bound or a bind is
        // pending.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent startIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only when none is held, and onStop nulls them,
        // so each start registers each receiver once.
        if (audioServiceReceiver == null) { IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140770$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) { registerReceiver(audioServiceReceiver, filter); }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140770$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) { registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) { IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140770.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio140770$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) { registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the seek bar up to date for a service that is already connected.
        updateSeekBarState();
    }
    @Override protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll and player state are saved on every pause, so refreshListAdapter can restore them
        // later.
        savePlayerPosition();
        retainingConfig = false;
    }
    @Override protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // An expandable list is saved unless the manager is already saving or expanding.
            if (!Audio140770_PlaylistManager.isSavingOrExpanding(this)) { savePlaylist(); }
        }
        if (artworkTask != null) { artworkTask.cancel(true);
            artworkTask = null; }
        // Unbinds even when only a bind request is pending, then clears both flags.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) { unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null; }
        if (ringtoneReceiver != null) { unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null; }
        if (playlistReceiver != null) { unregisterReceiver(playlistReceiver);
            playlistReceiver = null; }
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The dialog's scroll offset is read only while the info dialog is showing; otherwise the last
     * stored value is not written.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackItem != null) { outState.putParcelable(GETTING_TRACK_INFO_KEY, gettingTrackItem); }
        outState.putString(LAST_BAD7_HTML_KEY, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) { View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) { trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY); }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_PENDING_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }
    private Parcelable listState;
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * For the info dialog, every section hides or shows its heading, line and text together
     * according to whether its field has text. For the waiting dialog it starts the fetch suited
     * to the item.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) { super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title)); }
                    }
                    View artistView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistView != null) { artistView.setVisibility(View.VISIBLE); }
                        if (artistLineView != null) { artistLineView.setVisibility(View.VISIBLE); }
                        if (artistTextView != null) { artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE); }
                    } else {
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE); }
                        if (artistLineView != null) { artistLineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE); }
                    }
                    View albumView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumView != null) { albumView.setVisibility(View.VISIBLE); }
                        if (albumLineView != null) { albumLineView.setVisibility(View.VISIBLE); }
                        if (albumTextView != null) { albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE); }
                    } else {
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE); }
                        if (albumLineView != null) { albumLineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE); }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) { yearHeadingView.setVisibility(View.VISIBLE); }
                        if (yearLineView != null) { yearLineView.setVisibility(View.VISIBLE); }
                        if (yearTextView != null) { yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE); }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE); }
                        if (yearLineView != null) { yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE); }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) { shoutcastHeadingView.setVisibility(View.VISIBLE); }
                        if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.VISIBLE); }
                        if (shoutcastTextView != null) { shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE); }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE); }
                        if (shoutcastLineView != null) { shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE); }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) { descriptionHeadingView.setVisibility(View.VISIBLE); }
                        if (descriptionLineView != null) { descriptionLineView.setVisibility(View.VISIBLE); }
                        if (descriptionTextView != null) { descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            // Posting the scroll lets it run after layout, when the restored
                            // offset can be reached.
                            if (sv != null) { sv.post(new Runnable() { @Override public void run() {
                                        sv.scrollTo(0, trackInfoScrollY); }
                                }); }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE); }
                        if (descriptionLineView != null) { descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE); }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem gettingTrackItem = this.gettingTrackItem;
            if (gettingTrackItem != null) {
                if (gettingTrackItem.getType().isLiveStream()) {
                    // A live stream is fetched only when its uri differs from lastHtml; otherwise
                    // empty metadata is shown at once.
                    if (isNewHtml(gettingTrackItem.getUri())) {
                        this.gettingTrackItem = gettingTrackItem;
                        MetadataFetchTask shoutcastTask = new MetadataFetchTask(new TrackLoadListener() {
                            @Override public void onTrackLoaded(TrackMetadata result) {
                                applyTrackInfo(gettingTrackItem, result, null); }
                            @Override public void onError(String html, int errorCode) {
                                // Only codes -1 and -3 are remembered, so other errors allow the
                                // same stream to be fetched again.
                                if (errorCode == -1 || errorCode == -3) { lastHtml = html; } }
                        });
                        metadataTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { gettingTrackItem.getUri() });
                    } else { applyTrackInfo(gettingTrackItem, TrackMetadata.empty(), null); }
                } else {
                    this.gettingTrackItem = gettingTrackItem;
                    TrackInfoListener callback = new TrackInfoListener() {
                        @Override public void onTrackInfo(TrackInfo result) {
                            applyTrackInfo(gettingTrackItem, TrackMetadata.empty(), result); }
                    };
                    // Assets are opened from the playlist folder and their tags read by
                    // MetadataTask; other items go to StreamInfoTask with their uri.
                    if (gettingTrackItem.isAsset()) { MetadataTask assetTask = new MetadataTask(callback);
                        metadataTask = assetTask;
                        try { String fileName = gettingTrackItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "music" and uri "a.mp3" open "music/a.mp3"; a
                            // null or empty folder opens the uri as it is.
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + '/' + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) { e.printStackTrace();
                            metadataTask = null;
                            this.gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override public void run() {
                                        applyTrackInfo(gettingTrackItem, TrackMetadata.empty(), null); }
                                });
                            }
                        } } else {
                        StreamInfoTask uriTask = new StreamInfoTask(callback);
                        metadataTask = uriTask;
                        uriTask.execute(new String[] { gettingTrackItem.getUri() });
                    }
                }
            } else if (handler != null) {
                // With no item pending, the progress dialog is removed on the next handler turn.
                handler.post(new Runnable() {
                    @Override public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                // Any order other than SEQUENTIAL checks the "shuffle on" entry.
                int itemIndexToCheck = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem itemToCheck = subMenu.findItem(itemIndexToCheck);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemIndexToCheck;
                switch (repeatMode) {
                case OFF:
                    itemIndexToCheck = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemIndexToCheck = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemIndexToCheck = R.id.repeat_mode_all;
                    break;
                default:
                    itemIndexToCheck = R.id.repeat_mode_off;
                    break;
                }
                MenuItem itemToCheck = subMenu.findItem(itemIndexToCheck);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    void refreshModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        int correctedPosition = listOffset + position;
        // Negative corrected positions are ignored.
        if (correctedPosition >= 0) { playTrack(correctedPosition);
       }
        super.onListItemClick(l, v, position, id);
    }
    /**
     * Sets the current index, then reads the item at the same index from the adapter. Without a
     * connected service nothing is sent. Otherwise the service gets this list, auto-resume off and
     * a PLAY intent with TRACK_INDEX. A bind follows if not yet bound, or a seek-bar refresh if
     * bound.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index); }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioServiceIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                startService(audioServiceIntent);
                // Dropping the cached title view makes updateSeekBarState fetch the new
                // now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBarState();
                }
            }
        }
    }

    /**
     * The ticker starts only once the current-time label has been cached by setCurrentTime, since
     * it writes into that label.
     */
    final void startProgressTicker() {
        if (progressUpdater == null) {
            return;
        }
        if (currentTimeView != null) {
            progressUpdater.start();
           currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void stopProgressTicker() {
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
    }
    /**
     * Hands newPlaylist to the service, carrying over the current track and player state when the
     * service's list matches. If the service's list neither equalsPlaylist this.playlist nor
     * isSameList newPlaylist, the method returns and the service keeps its own list. Without a
     * service or a new list nothing happens.
     */
    void syncPlayerPlaylist(Playlist newPlaylist) { if (audioService == null || newPlaylist == null) { return; }
        Playlist playerPlaylist = audioService.getPlaylist();
        if (playerPlaylist != null) {
            Playlist.prepareComparison();
            if (!playerPlaylist.equalsPlaylist(playlist)) {
                if (!playerPlaylist.isSameList(newPlaylist)) {
                    return;
                }
                int currentTrackToSet = playerPlaylist.getCurrentIndex();
                // The service's index is kept while it still points at the playing item. Otherwise
                // the item is looked up in the new list, then by uri. For example, if the playing
                // track moved from index 3 to 5, indexOf returns 5.
                if (currentTrackToSet == -1 || !AudioItem.isSame(playerPlaylist.getItem(currentTrackToSet), audioService.getCurrentItem())) {
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null) { currentTrackToSet = newPlaylist.indexOf(nowPlayingItem);
                        if (currentTrackToSet == -1) { currentTrackToSet = newPlaylist.indexOfUri(nowPlayingItem.getUri()); }
                    } else {
                        currentTrackToSet = -1;
                    }
                }
                // An index not found, -1, is not set, so the new list keeps its own current index.
                if (newPlaylist.isValidIndex(currentTrackToSet))
                    newPlaylist.setCurrentIndex(currentTrackToSet);
            }
            newPlaylist.setPlayerState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }
}
