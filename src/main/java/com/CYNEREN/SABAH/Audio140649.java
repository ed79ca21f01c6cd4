/*
 * Shows a list of audio tracks built from resource arrays and lets the user play, pause, seek,
 * shuffle, repeat, share and cache them, or set them as ringtones. A plain playlist is built
 * directly in onCreate. An expandable one is loaded or expanded by Audio140649_PlaylistManager,
 * whose broadcasts PlaylistManagerReceiver turns back into the playlist field. Playback goes to
 * AudioService, which is bound in onStart and driven by startService intents, while its broadcasts
 * update the seek bar, title and buttons. onStart registers three receivers; onStop unregisters
 * them, unbinds and drops cached views, so view fields are looked up again on demand. Shuffle and
 * repeat modes live in shared preferences and are read back on each query.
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

/**
 * Main activity - shows a list of items which were read from the playlists
 * file/stream, and which can be clicked to start playback.
 */
public class Audio140649
        extends
        SherlockListActivity
        implements
        View.OnClickListener {
    private static boolean sAutoPlayFlag = true;
    /**
     * Static, so it is shared by all instances; onCreate asks it whether the action bar shows
     * home-as-up.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();

    /**
     * Cancelled and cleared in onStop.
     */
    private android.os.AsyncTask<?, ?, ?> pendingCacheTask;

    /**
     * Each receiver is created and registered in onStart only while null, and unregistered and
     * nulled in onStop, so it is registered at most once per start.
     */
    private Audio140649$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio140649$AudioServiceReceiver audioServiceReceiver;
    private Audio140649$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configRetained;
    /**
     * -1 until onCreate fetches the theme; also used to read the activity title for fallback share
     * text.
     */
    int themeId = -1;

    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it, and it is passed to the
     * audio service on play and on load.
     */
    Playlist playlist;
    /**
     * Read from preferences in each onStart.
     */
    private StreamType playbackMode = StreamType.STREAM;
    /**
     * Added to list positions to get playlist indices; it is never assigned here, so it stays 0
     * and positions equal indices.
     */
    private int listOffset;
    /**
     * Null until the service is bound and again after onDestroy, so every use checks it first.
     */
    AudioService audioService;
    /**
     * Null when not bound; the cache actions then fall back to sending intents to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * View fields are filled on first use with findViewById and may stay null when the layout
     * lacks the view.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * List scroll state held from onRestoreInstanceState or onSaveInstanceState until onResume
     * applies it.
     */
    private Parcelable listState;
    /**
     * The action-bar refresh item, or null before the menu exists or when the playlist needs no
     * refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * show it then; saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Saved across recreation; onPrepareDialog fills dialog 2 only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * True when the tracks come through the playlist manager rather than straight from the
     * resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListAdapter call may start track 0; this class only clears it.
     */
    boolean needsListRefresh;
    /**
     * bindRequested blocks a second bind from onStart or playTrack while one is pending; onStop
     * resets both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * One toast is reused for every message, so a new message replaces the text of the one
     * showing.
     */
    private Toast toast = null;

    /**
     * Scroll offset of the track info dialog, read in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    boolean cacheBound;

    /**
     * Started while a playlist is paused and stopped in the other player states.
     */
    ProgressTicker refreshTimer = new ProgressTicker(new BlinkToggleRunnable(this));

    /**
     * Texts of the track info dialog, filled by setTrackInfo and saved and restored with the
     * instance state.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Gate the context-menu actions and the share menu item; all start true and nothing here
     * changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Set in onCreateOptionsMenu; refreshShareIntent does nothing while it is null.
     */
    private ShareActionProvider shareProvider;
    boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity.
     */
    private final Handler mainHandler = new Handler();
    /**
     * The item whose track info is being fetched or shown; saved as a Parcelable so a recreated
     * activity knows a lookup was pending.
     */
    AudioItem pendingItem;
    /**
     * The running metadata lookup, cancelled in onDestroy.
     */
    InfoTask trackInfoTask;
    /**
     * Compared by hasNewHtml and saved across recreation; volatile, so a write from one thread is
     * seen by readers on others.
     */
    volatile String lastHtml;
    /**
     * Last text given to setTrackTitle, kept so it survives recreation and can be compared with
     * the no-track string.
     */
    String statusText;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection audioConnection = new PlaybackConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection2(this);

    /**
     * Posted on the seek bar one second after refreshSeekBar when the service is playing.
     */
    Runnable positionUpdater = new Audio140649PositionUpdateRunnable(this);
    /**
     * Looked up again by each refreshSeekBar and cleared in onStop.
     */
    SeekBar seekBar;
    PlaylistLoader pendingPlaylistLoad;


    /**
     * Create a description of the given track for sharing.
     *
     * @param selectedItem optional AudioItem representing the selected track.
     * @return the string describing the selected track.
     */
    private String describeTrack(AudioItem selectedItem) {
        // Stays empty when selectedItem is null. Only a non-empty text is passed through the
        // listening_to string.
        String trackText = "";
        if (selectedItem != null) {
            trackText = selectedItem.getTitle();
            if (trackText != null && trackText.length() > 0) {
                // We have track metadata - use it to describe the actual name/title
                String artistText = selectedItem.getArtist();
                String albumText = selectedItem.getAlbum();
                String yearText = selectedItem.getYear();
                boolean includeArtist = artistText != null && artistText.length() > 0;
                boolean includeAlbum = albumText != null && albumText.length() > 0;
                boolean includeYear = yearText != null && yearText.length() > 0;
                // Builds " (artist, album, year)" from the non-empty parts only. For example,
                // title "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; with
                // none of the three the title stays bare.
                if (includeArtist || includeAlbum || includeYear) {
                    trackText = trackText + " (";
                    if (includeArtist) {
                        trackText = trackText + artistText;
                        if (includeAlbum) {
                            trackText = trackText + ", " + albumText;
                            if (includeYear) {
                                trackText = trackText + ", " + yearText;
                            }
                        }
                        else if (includeYear) {
                            trackText = trackText + ", " + yearText;
                        }
                    }
                    else if (includeAlbum) {
                        trackText = trackText + albumText;
                        if (includeYear) {
                            trackText = trackText + ", " + yearText;
                        }
                    }
                    else if (includeYear) {
                        trackText = trackText + yearText;
                    }
                    trackText = trackText + ")";
                }

                // Append the track's URI if it should be shared too.
                if (selectedItem.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText = trackText + " ";
                    }
                    trackText = trackText + selectedItem.getUri();
                }
            }
            else {
                // If we don't have the name/title, use the track's URI
                String streamText = selectedItem.getUri();
                if (streamText != null && streamText.length() > 0) {
                    trackText = selectedItem.getUri();
                }
                else {
                    trackText = "";
                }
            }
        }

        // A non-empty description is wrapped in the listening_to string; an empty one returns "",
        // so callers can fall back to the activity title.
        return trackText.length() == 0 ? "" : getString(R.string.listening_to, trackText);
    }

    /**
     * Set one of the ringtone types. No direct feedback is generated for
     * success but an error message will be shown if the operation fails.
     *
     * @param index      the index of the item in the playlist.
     * @param kindToChange the type to change.
     */
    private void setRingtone(int index, int kindToChange) {
        // Setting a sound needs mounted external storage; otherwise a toast names the kind of
        // sound that could not be set.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    // Live streams are refused with a toast instead of being sent to the service.
                    if (!selectedItem.getType().isLiveStream()) {
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // are still allowed on devices without it.
                        if (!hasTelephony() && kindToChange == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The work is done in SetRingtoneService; SetRingtoneReceiver is
                            // registered for its RINGTONE_SET and ERROR broadcasts.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", kindToChange);
                            startService(setRingtoneIntent);
                        }
                    }
                    else {
                        // kindToChange must be one of the three RingtoneManager types, or
                        // ringtoneTypeName throws while the toast is built.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(kindToChange)),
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(kindToChange)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ask the playlist manager service to load the saved playlist.
     *
     * @param delayMillisecs the maximum age of the saved playlist in milliseconds.
     */
    private void loadPlaylistDelayed(long delayMillisecs) {
        // The reply is handled by PlaylistManagerReceiver, which falls back to expandPlaylist on
        // PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent("com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.LOAD", null, this,
                Audio140649_PlaylistManager.class);
        loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140649_playlist.json");
        // onCreate passes 86400000 ms (one day), or 0 when track info was being fetched or shown;
        // onRestart passes one day.
        loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", delayMillisecs);
        startService(loadIntent);
    }

    /**
     * Create the playlist adapter and set it to the list view.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap in the current playlist, so the
            // list view keeps the same adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140649));
            }
            else {
                PlaylistAdapter iad = (PlaylistAdapter) getListAdapter();
                if (iad != null) {
                    iad.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by saveListPosition; both values default to 0,
            // the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Track 0 is started at most once per needsListRefresh, and only when the service is
            // idle or busy with another list, so a track already playing from this list is not
            // restarted.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Fill the track info fields from the audio item and its metadata.
     *
     * @param ai the audio item the metadata belongs to.
     * @param md the audio item's track metadata.
     */
    void setTrackInfo(AudioItem ai, TrackMetadata md) {
        // TrackMetadata.empty() is compared by identity, so only that exact instance counts as no
        // metadata.
        if (md != null && md != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (md.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song title "Tune" give "Radio", two line
                // separators, then "Tune".
                trackInfoTitle = ai.getTitle() + lineSeparator + lineSeparator + md.getSongTitle();
            }
            else {
                trackInfoTitle = ai.getTitle();
            }
            // Stream details, one per line: online or offline from getStatus (non-zero means
            // online), current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(md.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            md.getCurrentListeners(), md.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, md.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, md.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, md.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = ai.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = ai.getDescription();
    }

    /**
     * Clear the pending lookup and send the audio item and metadata to the
     * main thread to be shown in a track info dialog.
     *
     * @param ai the audio item we got the metadata for.
     * @param md the audio item's track metadata.
     */
    void postTrackInfo(AudioItem ai, TrackMetadata md) {
        // Clearing these first marks the lookup as finished, so onSaveInstanceState no longer
        // saves the item as pending.
        trackInfoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            // The result goes through mainHandler, so PlaybackStartRunnable runs on the thread
            // that created the activity.
            PlaybackStartRunnable runner = new PlaybackStartRunnable(this, ai, md);
            mainHandler.post(runner);
        }
    }

    /**
     * Set the "shuffle mode" indicator icon to match the specified play order.
     *
     * @param playOrder the play order that the indicator will reflect.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set the shuffle mode to use and show an appropriate toast.
     *
     * @param playOrder the play order to set.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            // Each switch to shuffle reshuffles the activity playlist.
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        // The service's playlist gets the same order, but it is shuffled only when isSameOrder
        // reports that its order differs from the activity playlist just shuffled.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean sameTracks = playlist != null && servicePlaylist.isSameOrder(playlist);
                if (!sameTracks) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);

        // Stored under PLAYLIST_MODE in the shared AudioActivity preferences, where getShuffleMode
        // reads it back; commit writes it before returning.
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
                prefsEditor.commit();
            }
        }

        // Menu choices pass null, so they change the mode without a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set the "repeat mode" indicator icon to match the specified mode.
     *
     * @param repeatMode the repeat mode that the indicator will reflect.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set the repeat mode to one the values from the RepeatMode enum and show a
     * toast to confirm it's been set.
     *
     * @param repeatMode the repeat mode to set.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service and the playlist are set independently, since either may be null.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        // Stored under REPEAT_MODE for getRepeatMode.
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Update the buttons for starting/pausing playback to trigger what will be
     * required next.
     *
     * @param playing <code>true</code> if the buttons' functions will be for
     *                pausing playback, <code>false</code> if they'll be for restarting
     *                paused playback.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playing is true and this activity's playlist is the one in the
        // service; otherwise play is shown, so the two buttons never show together.
        boolean isPlaying = false;
        if (playing && isPlayingPlaylist()) {
            isPlaying = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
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
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return <code>true</code> if the track with the given URI has been cached.
     */
    boolean isCached(String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise checks
        // whether a file exists at the service's cache path.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * True only for a non-null value that differs from lastHtml, so null is never new.
     * onPrepareDialog passes a live stream's URI here.
     */
    boolean hasNewHtml(String html) {
        boolean hasNewHtml = false;
        if (html != null && !html.equals(lastHtml)) {
            hasNewHtml = true;
        }
        return hasNewHtml;
    }

    /**
     * Send a message to the audio service to play the track at the specified
     * index.
     *
     * @param index    0-based index of the selected track.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The index is set before the playlist is handed over, so the service sees the chosen
            // track as current.
            playlist.setCurrentIndex(index);
        }
        // Requires a list adapter, since the item is read through it rather than from the
        // playlist; a null item sends nothing.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-resume is turned off before the play action is sent with the index in
                // TRACK_INDEX.
                audioService.setAutoResume(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                startService(startIntent);
                // Cleared so that the next refreshSeekBar looks the title view up again and sets
                // it from the service's now-playing text.
                trackTitleView = null;
                // If the service is not bound yet, bind with the same intent; otherwise update the
                // seek bar at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshSeekBar();
                }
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

    /**
     * Only the ringtone, notification and alarm types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String results = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                results = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                results = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                results = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return results;
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Start the playlist expansion service so the playlist is updated.
     */
    final void expandPlaylist() {
        Intent updateIntent = new Intent("com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio140649_PlaylistManager.class);
        // The new playlist carries the path, the current shuffle and repeat modes and the owner
        // class. It reaches the manager through its static holder, while the track arrays go as
        // resource IDs in the extras.
        Playlist pl = new PlaylistBuilder(this).setPath("Audio140649/playlist_601919_608504_140649")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName())
                .build();
        if (pl != null) {
            Audio140649_PlaylistManager.setCurrentPlaylist(pl);
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140649_track_files);
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140649_track_titles);
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140649_track_descriptions);
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140649_track_types);
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140649_playlist.json");
            // Asks the manager to save the playlist once it is expanded, under the same file name
            // that loadPlaylistDelayed reads.
            updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(updateIntent);
            // The spinner is hidden again by PlaylistManagerReceiver on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING status, or by onStop.
            showProgressIndicator();
        }
        else {
            // If the builder returns null, the list is shown with the current playlist, which may
            // itself be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so the text still survives
        // recreation through onSaveInstanceState.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing value defaults to OFF; valueOf throws for a stored name that is not a
            // RepeatMode constant.
            String repeat = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeat);
        }
        // The fallbacks run only when no preferences object was returned.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing value defaults to SEQUENTIAL; valueOf throws for a stored name that is not
            // a PlayOrder constant.
            String order = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(order);
        }
        // As in getRepeatMode, the playlist, the service and then SEQUENTIAL are tried only when
        // no preferences object was returned.
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Save the list position and the playlist's state to the preferences.
     */
    private void saveListPosition() {
        // Records the first visible row and its pixel offset. For example, row 7 scrolled 40 px
        // above the top gives listIndex 7 and listTop -40, which setSelectionFromTop restores.
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int listTop = 0;
        if (item == null) {
            listTop = 0;
        }
        else {
            listTop = item.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists;
                // listIndex and listTop are always written.
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * @return <code>true</code> if we're currently playing the playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        // False when the service or the playlist is missing; otherwise isSameList against the
        // service's playlist decides.
        if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * @return <code>true</code> if the device has telephony or its presence
     * can't be determined, <code>false</code> if it has none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony, so the ringtone option stays available
        // when the device can't be checked.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * @return an Intent for sharing information about the currently-playing or
     * selected item.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        // While the service has a track, its now-playing text is used unless it is the no-track
        // string, and a showsUri item adds its URI.
        if (audioService != null && audioService.hasTrack()) {
            String current = audioService.getNowPlayingText();
            if (current != null && current.length() > 0 && !current.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, current);
            }
            AudioItem ai = audioService.getCurrentItem();
            if (ai != null && ai.showsUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + ai.getUri();
            }
        }
        else {
            // Without a service track, the activity playlist's current item is described, if it
            // has one.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeTrack(playlist.getCurrentItem());
            }
        }

        // Falls back to listening_to with the activity title, so the shared text is never empty.
        if (shareText.length() == 0) {
            String title = ActionBarHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, title);
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Show a spinning progress indicator. Calling this is harmless before
     * refreshMenuItem has been set to something non-null.
     */
    private void showProgressIndicator() {
        // With no menu item yet, the request is stored; onCreateOptionsMenu calls this again once
        // refreshMenuItem exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Turn off the spinning progress indicator.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the flag keeps a later menu creation from showing a stale spinner.
        startProgressWhenReady = false;
    }

    /**
     * Update the seek bar to the correct maximum and current values, and set
     * its change callback.
     */
    final void refreshSeekBar() {
        // The seek bar is always looked up again, replacing any cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Disabled when the service is absent or playing a list other than this one.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the service duration, in the same unit as the positions
                    // passed to TimeFormat.format.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // The title is filled from the service only when the view has been
                        // dropped, as playTrack and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // -1 from getPosition or getDuration means unknown and is shown as 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormat.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTimeText(TimeFormat.format(dur));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // positionUpdater is scheduled one second ahead, and only while the
                        // service is playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, so it always refers to this
                // activity.
                seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
        // Runs even without a seek bar, so the share text follows the current track.
        refreshShareIntent();
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (shareProvider != null) {
            shareProvider.setShareIntent(buildShareIntent());
        }
    }

    /**
     * Start the playlist save service so the playlist is written out to a file.
     */
    final void savePlaylist() {
        Intent updateIntent = new Intent("com.CYNEREN.SABAH.Audio140649.PlaylistManager.action.SAVE", null, this,
                Audio140649_PlaylistManager.class);
        updateIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140649_playlist.json");
        // The playlist goes to the manager through its static holder, which is set before
        // startService queues the save.
        Audio140649_PlaylistManager.setCurrentPlaylist(playlist);
        startService(updateIntent);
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
     * Dispatch onClick() events for the buttons in the layout for this
     * activity.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Hands the playlist over and plays its current index, or index 0 without a
                    // playlist; unlike playTrack this neither turns off auto-resume nor binds.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this list, previous and next are sent to it; otherwise
                // only the local current index moves and the list is redrawn, without playing
                // anything.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter ia = (BaseAdapter) getListAdapter();
                    if (ia != null) {
                        ia.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter ia = (BaseAdapter) getListAdapter();
                    if (ia != null) {
                        ia.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The button toggles between the two play orders and shows a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
            }
        }
    }

    /**
     * Handle a choice from the list view's context menu. The group ID tells
     * which action was chosen.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean result = false;
        // Item IDs are the list positions set in onCreateContextMenu; an item with ID -1 goes to
        // the superclass.
        int index = aItem.getItemId();
        if (index != -1) {
            result = true;
            // The itemID is the position in the list; adding the list offset
            // gives the index in the playlist.
            index += listOffset;
            // The group ID chooses the action; onCreateContextMenu here adds only groups 1 to 4
            // and 6.
            int action = aItem.getGroupId();

            switch (action) {
                case 1: { // set as ringtone
                    // Each sound case checks its flag again before setting the sound.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;
                case 2: { // set as notification sound
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                break;
                case 3: { // set as alarm sound
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                }
                break;
                case 4: { // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            // A null item gets the error toast instead of a share intent.
                            if (selectedItem != null) {
                                String trackText = describeTrack(selectedItem);

                                // An item with neither a title nor a URI is shared as listening_to
                                // with the activity title.
                                if (trackText.length() == 0) {
                                    String title = ActionBarHelper.getTitle(this, themeId);
                                    trackText = getString(R.string.listening_to, title);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {

                            startActivity(shareIntent);
                        }
                    }
                }
                break;
                case 6: { // show track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Showing dialog 3 runs onPrepareDialog, which starts the metadata
                            // lookup for pendingItem.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                }
                break;
                case 13: { // stop downloading
                    if (playlist != null && cacheService != null) {
                        AudioItem trackToStop = playlist.getItem(index);
                        if (trackToStop != null) {
                            cacheService.cancelDownload(trackToStop.getUri());
                        }
                    }
                }
                break;
                case 18: { // reset track position
                    if (audioService != null && playlist != null) {
                        // For the track the service is playing, reset seeks it to 0 and also
                        // zeroes its cached progress; for any other track only the cache service's
                        // progress is reset, and only when that service is bound.
                        boolean playThis = playlist.isSameList(audioService.getPlaylist());
                        playThis = playThis && playlist.isCurrentIndex(index);
                        boolean refreshAdapter = false;
                        if (playThis) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItem(index).getKey(), 0);
                            }
                            refreshAdapter = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItem(index).getKey(), 0);
                            refreshAdapter = true;
                        }
                        if (refreshAdapter) {
                            BaseAdapter ia = (BaseAdapter) getListAdapter();
                            if (ia != null) {
                                ia.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 14: { // play track
                    playTrack(index);
                }
                break;
                case 16: { // pause the current track
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the current track of the playlist the service
                        // is playing.
                        boolean playThis = playlist.isSameList(audioService.getPlaylist());
                        playThis = playThis && playlist.isCurrentIndex(index);
                        if (playThis) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(startIntent);
                        }
                    }
                }
                break;
                case 17: { // stop the current track
                    if (audioService != null && playlist != null) {
                        boolean playThis = playlist.isSameList(audioService.getPlaylist());
                        playThis = playThis && playlist.isCurrentIndex(index);
                        if (playThis) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(startIntent);
                        }
                    }
                }
                break;
                case 15: { // play track
                    playTrack(index);
                }
                break;
                case 11: { // cache and play track
                    if (playlist != null) {
                        AudioItem trackToCache = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded, through
                        // the bound service or else through an AudioCacheService intent with the
                        // same URI.
                        if (trackToCache != null && trackToCache.isCacheable()
                                && !trackToCache.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // The last argument matches the AUTOPLAY extra sent when unbound:
                                // true here, false for the cache-only case.
                                cacheService.startDownload(trackToCache.getUri(), false, true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackToCache.getUri());
                                cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
                case 12: { // cache track
                    if (playlist != null) {
                        AudioItem trackToCache = playlist.getItem(index);
                        if (trackToCache != null && trackToCache.isCacheable()
                                && !trackToCache.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // Same as the case above but with autoplay false in both paths.
                                cacheService.startDownload(trackToCache.getUri(), false, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackToCache.getUri());
                                cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
                case 19: { // delete cached track
                    if (playlist != null) {
                        AudioItem trackToDelete = playlist.getItem(index);
                        if (trackToDelete != null) {
                            // Deleting uses the bound cache service, or else a DELETE intent with
                            // the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteCache(trackToDelete.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackToDelete.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                break;
                // Unknown groups fall through to the superclass, whose result is returned.
                default: {
                    result = super.onContextItemSelected(aItem);
                }
            }
        }
        else {
            result = super.onContextItemSelected(aItem);
        }
        return result;
    }

    /**
     * Create the list view and music control bar, and set up the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The music controls are inflated from a stub; an inflated ID of -1 leaves the controls
        // layout's own root ID in place.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If parsing throws IllegalArgumentException, the default text colour stays.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                    }
                }
            }
        }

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

        // Set up the ActionBar
        if (themeId == -1) {
            // The theme is fetched only once; themeId holds -1 until then.
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140649_background_image);
        }
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;
        // Restores the track info state. gettingTrackInfo is true when a lookup was pending or the
        // dialog was open, which sets the playlist load's maximum age to 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String foo = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;
        // While the manager is already loading or expanding, no playlist is built or loaded here.
        if (!Audio140649_PlaylistManager.isLoadingOrExpanding(this)) {
            boolean loadPlaylist = true;
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140649_track_types,
                    R.array.Audio140649_track_files);
            // A playlist that can't be expanded is built straight from the resource arrays and
            // shown at once; an expandable one is loaded from the saved file and gets the refresh
            // action.
            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this).setPath("Audio140649/playlist_601919_608504_140649")
                        .setTracks(this, R.array.Audio140649_track_files, R.array.Audio140649_track_titles,
                                R.array.Audio140649_track_descriptions, R.array.Audio140649_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);

                loadPlaylist = false;
            }
            else {
                needRefreshAction = true;
            }
            if (loadPlaylist) {
                // Example: a fresh start loads with a maximum age of 86400000 ms (one day); with
                // track info pending or shown the age is 0.
                long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000 : 0;
                loadPlaylistDelayed(maxAge);
            }
        }
        else {
            // Only a fresh start recomputes expandability; after recreation the restored flags
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140649_track_types,
                        R.array.Audio140649_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the spinner, or stores the request until the
            // menu exists.
            if (Audio140649_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, ll);
        ActivityUtils.setup(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is cast unchecked, so context menus must come only from the list view
        // registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Each item's ID is the list position and its group ID is the action that
                // onContextItemSelected switches on; track info is offered only when the item
                // exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Create the correct dialog to be shown when requested: the about dialog,
     * the track info dialog or the progress dialog shown when getting the
     * metadata for a track.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog IDs: 0 is the about dialog, 2 the track info dialog, 3 the progress dialog
            // shown while metadata is fetched.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
                // reach its fields.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio140649TrackInfoOkListener(this))
                        .setOnCancelListener(new Audio140649TrackInfoCancelListener(this)).create();
            }
            break;
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Audio140649MetadataCancelListener(this));
                dialog = pd;
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Create the menu displayed when the main overflow menu is invoked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent now and is kept so that refreshShareIntent can update
        // it later.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                    shareProvider = actionProvider;
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set; a spinner requested earlier
        // is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Release resources and shut down cleanly.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService as = audioService;
        // Cancels a running track info lookup and drops the pending item and the service
        // reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;

        // Releases the background image's drawables.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Play the track that was clicked in the main list view.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int actualIndex = position + listOffset;
        // Negative indices are ignored; with listOffset at 0 the position is the playlist index.
        if (actualIndex >= 0) {
            playTrack(actualIndex);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handle click events for the options menu choices.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
            result = true;
        }
        else if (id == R.id.refresh) {
            // The scroll position is saved first, so updateListAdapter can restore it when the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            result = true;
        }
        else if (id == R.id.share) {
            startActivity(buildShareIntent());
            result = true;

        }
        else if (id == R.id.shuffle_mode_on) {
            // The shuffle items leave result false, so they are also passed on to ActionBarHelper
            // and then the superclass.
            setShuffleMode(PlayOrder.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off) {
            // The repeat choices are handled only when a playlist exists; otherwise the item falls
            // through.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        }
        else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        }
        else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        }
        else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService as = audioService;
            }
            // Scrolls to the current track only when the service is active on this list; otherwise
            // a toast says there is no current track.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        }

        // Items not handled above go to ActionBarHelper first and then to the superclass.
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
        // The scroll position is saved on every pause, so updateListAdapter can restore it.
        saveListPosition();
        configRetained = false;
    }

    /**
     * Fill the metadata fields of the track info dialog, or start getting the
     * metadata when the progress dialog is about to be shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the trackInfo fields each time it is shown. For each section,
        // the heading, the divider and the text are shown together when the text is non-empty and
        // hidden together when it is empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title falls back to the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // A runnable posted to the scroll view runs after layout; it gets the
                        // activity, whose trackInfoScrollY holds the restored offset.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new Audio140649ScrollPostRunnable(this, sv));
                        }
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the lookup whose result later fills dialog 2, or posts a runnable
            // when there is no pending item.
            AudioItem selectedItem = pendingItem;
            if (selectedItem != null) {

                if (selectedItem.getType().isLiveStream()) {

                    // For live streams, metadata is fetched only when hasNewHtml reports the URI
                    // differs from lastHtml; otherwise empty metadata is posted at once.
                    if (hasNewHtml(selectedItem.getUri())) {
                        pendingItem = selectedItem;
                        TrackLoadListener listener = new Audio140649MetadataListener(this, selectedItem);
                        MetadataFetchTask streamTask = new MetadataFetchTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(selectedItem.getUri());
                    }
                    else {
                        postTrackInfo(selectedItem, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = selectedItem;
                    TrackInfoListener listener = new Audio140649InfoListener(this, selectedItem);
                    // Assets are opened inside the playlist folder when one is set; for example,
                    // folder "a" and URI "t.mp3" open "a/t.mp3".
                    if (selectedItem.isAsset()) {
                        MetadataTask metaTask = new MetadataTask(listener);
                        trackInfoTask = metaTask;
                        try {
                            String fileName = selectedItem.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !("".equals(assetFolder))) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            metaTask.execute(afd);
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                Audio140649InfoErrorRunnable runner = new Audio140649InfoErrorRunnable(this, selectedItem);
                                mainHandler.post(runner);
                            }
                        }
                    }
                    else {
                        // Other items are read by StreamInfoTask from their URI.
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(selectedItem.getUri());
                    }
                }
            }
            else {
                // With no pending item, Audio140649NoItemRunnable is posted instead of starting a lookup.
                if (mainHandler != null) {
                    Audio140649NoItemRunnable runner = new Audio140649NoItemRunnable(this);
                    mainHandler.post(runner);
                }
            }
        }
    }

    /**
     * Activate the correct shuffle/repeat menu items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getShuffleMode();
                MenuItem checkedItem = null;
                // Checks the submenu item matching the stored shuffle mode; any order other than
                // SEQUENTIAL checks shuffle on.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    checkedItem = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    checkedItem = subMenu.findItem(R.id.shuffle_mode_on);

                }
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                MenuItem checkedItem = null;
                int checkedId = R.id.repeat_mode_off;
                // Maps the stored repeat mode to its submenu item; an unmatched mode checks repeat
                // off.
                switch (repeatMode) {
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
                checkedItem = subMenu.findItem(checkedId);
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
        // For expandable playlists, follow the manager's last status: EXPANDED triggers a new
        // expansion and SAVED a load with a one-day maximum age.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140649_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistDelayed(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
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

    /**
     * Remember that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save selected instance data.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Also kept in the field, so onResume reapplies it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // The item is saved only while a lookup is pending; onCreate treats its presence as a
        // pending lookup.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is shown.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Bind to the audio playback service and register the receivers for the
     * broadcasts of the services.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getStreamType(this);

        // Binds only once; bindRequested stays set until onStop unbinds.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0.
            Intent startIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only after onStop has cleared it, so none is
        // registered twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140649$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio140649$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.SABAH.Audio140649.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140649$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the seek bar in line with the service now; later changes arrive through the
        // receivers.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio140649_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingCacheTask != null) {
            pendingCacheTask.cancel(true);
            pendingCacheTask = null;
        }
        // Unbinds even when a bind was only requested, then resets both flags so that onStart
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Drops the cached views, so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }
}
