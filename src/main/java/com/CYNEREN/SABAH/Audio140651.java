/*
 * Drives a music-list screen for one fixed playlist: it shows the tracks in a ListView with play,
 * pause, seek, shuffle and repeat controls, and sends every playback command as an Intent to
 * AudioService. The playlist is either built at once from resource arrays, or, when it can be
 * expanded, requested from Audio140651_PlaylistManager, whose LOAD, EXPAND and SAVE results come
 * back as broadcasts; the loaded list is handed over through the manager's static current
 * playlist. Player state returns through AudioServiceReceiver broadcasts, which update the title,
 * seek bar, buttons and paused-time ticker. Shuffle and repeat choices are kept in shared
 * preferences, and the track-info dialog runs a background fetch whose result is posted back on
 * uiHandler. onStart binds the service and registers the receivers, and onStop undoes both and
 * saves the playlist.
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

public class Audio140651 extends SherlockListActivity implements View.OnClickListener {

    private static boolean initialized = true;

    /**
     * Static, so it is shared by every instance of this activity; onCreate asks it whether the
     * action bar's home button should act as up for the "list" screen.
     */
    private static HomeUpHelper actionBarHelper = new HomeUpHelper();

    /**
     * Any task stored here is cancelled with interruption in onStop and then cleared.
     */
    private android.os.AsyncTask<?, ?, ?> metadataTask;

    /**
     * Inflated once when the track-info dialog is created. onPrepareDialog fills its sections, and
     * onSaveInstanceState reads its scroll position; it stays null until that dialog has been
     * created.
     */
    private View trackInfoView;

    /**
     * Decided in onCreate from the track type and file arrays, and restored from the saved state
     * while the manager is busy. When true, onRestart reloads or re-expands the list and onStop
     * saves it.
     */
    private boolean playlistExpandable;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false on every onPause.
     */
    private boolean retainingConfig;

    /**
     * The ListView's saved scroll state, carried from onRestoreInstanceState to onResume, which
     * applies it once and clears it.
     */
    private Parcelable listState;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; while it is null a progress
     * request is deferred through progressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when a progress spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu applies it, and it is also saved across recreation.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps its refresh item. It is set only when the playlist can be
     * expanded.
     */
    private boolean actionRefreshNeeded;

    /**
     * Added to every list position to form a playlist index, and subtracted nowhere. Nothing in
     * this class assigns it, so it keeps its default of 0.
     */
    private int listOffset;

    /**
     * Package-private so the receivers and helper listeners can move it. onStop clears it and
     * refreshSeekBar looks it up again.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView trackTitleView;

    private TextView totalTimeView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageView backgroundImage;

    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * that it survives in the saved state and is compared with the no_track string.
     */
    String statusText;

    /**
     * Null until the service connection supplies it, and set back to null in onDestroy; the
     * methods here test it before they use it.
     */
    AudioService audioService;

    private AudioServiceReceiver audioServiceReceiver;

    AudioCacheService audioCacheService;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * This screen's own playlist. It can be a different object from the one the service is
     * playing, so "is this list playing" is decided with isSameList rather than identity. It is
     * replaced whenever the manager broadcasts a loaded or expanded list.
     */
    Playlist playlist;

    /**
     * This flag and the next three each gate one context-menu entry. They start true and nothing
     * in this class changes them.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean contextShareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item and shareProvider stays null.
     */
    private boolean shareActionEnabled = true;
    private ShareActionProvider shareProvider;

    /**
     * Created with the activity, so it posts to the thread that built it. Track-info results and
     * errors are delivered through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The item whose info the track-info dialog is fetching. It is saved under "GettingTrackInfo"
     * and cleared when a result or an error is posted.
     */
    AudioItem pendingItem;

    InfoTask trackInfoLoadTask;

    /**
     * Compared by isNewMetadata with a live stream's URI and saved as "LastBad7Html". It is
     * volatile, so a write from one thread is seen by the next read on another.
     */
    volatile String lastMetadataHtml;

    /**
     * Saved and restored with the state. While it is true, onPrepareDialog fills the info view and
     * onSaveInstanceState records its scroll offset.
     */
    boolean showingTrackInfo;

    boolean blinkVisible = false;

    /**
     * This field and the next five are the texts shown by the track-info dialog.
     * setStreamTrackInfo fills them for streams, and each one is saved across recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    int trackInfoScrollY;

    /**
     * When true, the next refreshListView may start track 0 and then clears the flag. onCreate
     * resets it to false.
     */
    boolean needsListRefresh;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection = new Audio140651ServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Audio140651CacheConnection(this);

    PlaylistLoader pendingLoad;

    boolean cacheBound;

    /**
     * Builds the share text for one item. With title "A", artist "B" and year "C", the argument is
     * "A (B, C)", with the link appended after a space when the item has one. With no title, only
     * the link is used, or an empty string. A non-empty result is passed through the listening_to
     * format string.
     */
    private String buildListeningText(AudioItem currentItem) {
        String string = "";
        if (currentItem != null) {
            string = currentItem.getTitle();
            if (string != null && string.length() > 0) {
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Examples, with title "T": artist "Ar" only gives "T (Ar)", album "Al" and year
                // "Y" give "T (Al, Y)", and all three give "T (Ar, Al, Y)". With none of the
                // three, no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    string += " (";
                    if (hasArtist) {
                        string += artist;
                        if (hasAlbum) {
                            string += ", " + album;
                        }
                        if (hasYear) {
                            string += ", " + year;
                        }
                    } else if (hasAlbum) {
                        string += album;
                        if (hasYear) {
                            string += ", " + year;
                        }
                    } else if (hasYear) {
                        string += year;
                    }
                    string += ")";
                }
                // The URI goes after the title text only for items that ask for it, separated by
                // one space.
                if (currentItem.showsUri()) {
                    if (string.length() > 0) {
                        string += " ";
                    }
                    string += currentItem.getUri();
                }
            } else {
                // With no title, the item's URI is the whole text, and an item with neither gives
                // an empty result.
                String link = currentItem.getUri();
                if (link != null
                    && link.length() > 0) {
                    string = currentItem.getUri();
                } else {
                    string = "";
                }
            }
        }
        // An empty text is returned as is, not formatted, so callers can test for length zero and
        // fall back to the activity title.
        return string.length() == 0 ? "" : this.getString(R.string.listening_to, string);
    }

    /**
     * Checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, the item is found, and it is not a live stream. A ringtone (but not a notification or
     * alarm sound) also needs isPhoneIdle to be true. The work is done by SetRingtoneService,
     * which gets the item, the playlist folder and the type; every failure shows a long toast
     * instead.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        CharSequence text = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if ((isPhoneIdle()) || (type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent rtIntent = new Intent(this, SetRingtoneService.class);
                        rtIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                        rtIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        rtIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(rtIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            CharSequence text = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file for this screen, allowing a file up to
     * maxAge milliseconds old. The answer comes back as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which starts expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent load = new Intent("com.CYNEREN.SABAH.Audio140651.PlaylistManager.action.LOAD", null, this, Audio140651_PlaylistManager.class);
        load.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140651_playlist.json");
        load.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * The first call creates the adapter, and later calls only swap the playlist into the existing
     * one. The scroll position comes from the listIndex/listTop preferences written by
     * savePlaybackState, so a reload keeps the rows the user was looking at.
     */
    void refreshListView(ListView lv) {
        if (lv != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140651);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Starts the first track automatically only when the service is idle, or is active on
            // a different list. It never interrupts the list that is already playing.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean playingList = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingList)) {
                    playTrackAt(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * TrackMetadata.empty() is compared by reference, so only that shared instance or null counts
     * as having no metadata.
     */
    void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With item title "Radio" and song "Song", the title becomes "Radio", two line
            // separators, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The lines that follow show current/unique
            // listeners, peak, maximum and bitrate, each taken from the metadata and put through
            // its format string.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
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
        // Artist, album and year are cleared, so onPrepareDialog hides those three sections for
        // streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * The pause button shows only when the argument is true and the service is playing this
     * screen's list; otherwise the play button shows. Exactly one of the two is visible whenever
     * both views exist.
     */
    private void updatePlayPauseButtons(boolean buffering) {
        final boolean playing = (buffering) && (this.isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the URI is empty. Otherwise it checks that the
     * file at the cache path exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * A null argument gives false. Any other value is new unless it equals lastMetadataHtml.
     */
    private boolean isNewMetadata(String content) {
        boolean newMetadata = ((content != null) && (!content.equals(this.lastMetadataHtml)));
        return newMetadata;
    }

    /**
     * The task and pending item are cleared before posting, so another info request can start as
     * soon as this result is out. The display work runs later on uiHandler's thread.
     */
    void postTrackInfo(AudioItem item, TrackMetadata result) {
        this.trackInfoLoadTask = null;
        this.pendingItem = null;
        if (uiHandler != null) {
            Runnable showInfo = new Audio140651TrackInfoPoster(this, item, result);
            uiHandler.post(showInfo);
        }
    }

    /**
     * Any order other than SHUFFLE shows the "off" drawable.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Both the screen's list and the service's list get the new order. The service list is
     * shuffled again only when there is no screen list, or when isSameOrder reports that its order
     * differs from the screen list's. The choice is committed to preferences under PLAYLIST_MODE,
     * and a null or empty message shows no toast.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playingList = (audioService != null) ? audioService.getPlaylist() : null;
        if (playingList != null) {
            playingList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean needShuffle = ((playlist == null) || (!playingList.isSameOrder(playlist)));
                if (needShuffle) {
                    playingList.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The mode goes to both the service and the screen's list, whichever is present. It is
     * committed under REPEAT_MODE, where getRepeatMode reads it back.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        this.updateRepeatIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * The adapter must be set, because the item is read from it by the same position that becomes
     * the playlist's current index. The adapter position is therefore assumed to equal the
     * playlist index.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                // The service gets this screen's list with auto-resume off, then a play intent
                // that carries the chosen index.
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                play.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
                startService(play);
                // Clearing the cached title view makes the next refreshSeekBar fetch the
                // now-playing text again.
                trackTitleView = null;
                // If no bind is done or pending, this binds with the same play intent; a bound
                // service has its seek bar refreshed at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /** Hands the playlist that was loaded or expanded over to the audio service. */
    void syncServicePlaylist(Playlist loadedList) {
        if (audioService != null && loadedList != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.prepareComparison();
                // When the service already holds this very object, the index search is skipped and
                // only the player state is copied.
                if (playingPlaylist != loadedList) {
                    // A different list leaves the service's playlist untouched, because this
                    // returns before setPlaylist is reached.
                    if (!playingPlaylist.isSameList(loadedList)) {
                        return;
                    }
                    int playingIndex = playingPlaylist.getCurrentIndex();
                    // The service list's own index is kept when its item matches the service's
                    // current item. Otherwise the current item is looked up in the new list, first
                    // as an object and then by URI, and -1 means it was not found.
                    if (playingIndex == -1 || !AudioItem.isSame(playingPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            playingIndex = loadedList.indexOf(playingItem);
                            if (playingIndex == -1) {
                                playingIndex = loadedList.indexOfUri(playingItem.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // is.
                    if (loadedList.isValidIndex(playingIndex)) {
                        loadedList.setCurrentIndex(playingIndex);
                    }
                }
                loadedList.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(loadedList);
            audioService.refresh();
        }
    }

    /**
     * One Toast is kept and reused, so quick repeated messages replace its text rather than stack
     * up. Null or empty messages are ignored.
     */
    private void showToast(final String message) {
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
     * Only the three RingtoneManager types are accepted. Any other value throws
     * IllegalArgumentException, and the callers here pass only those three constants.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * The view is looked up on first use. Without a time_total view the text is dropped quietly.
     */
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
     * The ticker behind startTimeBlink and stopTimeBlink. Its listener receives the ticks, and it
     * starts while playback is paused.
     */
    ProgressTicker loadingIndicator = new ProgressTicker(new Audio140651ProgressListener(this));

    /**
     * Builds a playlist with only a path, the expand mode and the saved modes, hands it to the
     * manager as the current playlist, and sends EXPAND with the four resource array ids. The
     * manager then fills the list, saves it to the JSON file, and broadcasts PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.CYNEREN.SABAH.Audio140651.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140651_PlaylistManager.class);
        Playlist expandableList = new PlaylistBuilder(this)
                .setPath("Audio140651/playlist_601919_608504_140651")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwnerClassName(this.getClass().getName())
                .build();
        if (expandableList != null) {
            Audio140651_PlaylistManager.setCurrentPlaylist(expandableList);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140651_track_files);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140651_track_titles);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140651_track_descriptions);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140651_track_types);
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140651_playlist.json");
            expand.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else {
            // If the builder yields nothing, the list is redrawn from the current playlist, which
            // may still be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListView(listView);
        }
    }

    /**
     * statusText is recorded before the view lookup, so the text is kept even when the view is
     * missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The preference default is "OFF", so a missing entry gives OFF; a stored name that is not a
     * RepeatMode makes valueOf throw. The playlist, service and OFF fallbacks are reached only if
     * the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences state = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            mode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Works like getRepeatMode under PLAYLIST_MODE with a SEQUENTIAL default. For example, a
     * stored "SHUFFLE" yields PlayOrder.SHUFFLE.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences state = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            mode = PlayOrder.valueOf(state.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    /**
     * Stores the first visible row and its top child's pixel offset. For example, row 12 at -35 px
     * lets refreshListView scroll back to the same spot. An empty list gives offset 0.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int listTop = (top == null) ? 0 : top.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", listTop);
                // Player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, this screen has a list, and isSameList matches it with
     * the service's list.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = ((audioService != null) && (playlist != null) && (playlist.isSameList(audioService.getPlaylist())));
        return playing;
    }

    /**
     * The ticker is stopped even before currentTimeView has been looked up, which
     * setCurrentTimeText does on first use; the view is made visible once it exists.
     */
    void stopTimeBlink() {
        if (loadingIndicator != null) {
            loadingIndicator.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives true when there is no telephony service, or when the device reports a phone type other
     * than PHONE_TYPE_NONE. A device reporting no phone radio gives false.
     */
    private boolean isPhoneIdle() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean idle = ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return idle;
    }

    /**
     * The text is chosen in this order. First comes the service's now-playing text, unless it is
     * the no_track placeholder, plus the current item's URI when that item shows URIs. Next comes
     * the screen list's current item through buildListeningText. Last comes the activity title,
     * used whenever the text is still empty.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((audioService != null) && (audioService.hasTrack())) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                text = this.getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && (currentItem.showsUri())) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = buildListeningText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * The action bar may not have built its menu yet. In that case the request is remembered in
     * progressPending, and onCreateOptionsMenu turns it into the spinner.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The time text resets to "0:00" even when no seek bar view is found.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears the pending flag as well, so a later menu creation does not bring back a spinner that
     * is no longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Always looks the seek bar up again, because onStop clears the reference. The bar is enabled
     * only while the service plays this screen's list, and is disabled otherwise.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playing = ((audioService != null) && (isPlayingPlaylist()));
            if (playing) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the track duration, so that progress and duration are read in
                    // the same units.
                    seekBar.setMax(audioService.getDuration());
                    // The title is fetched only when the title view is not cached, as after
                    // playTrackAt or onStop cleared it.
                    if (trackTitleView == null) {
                        final String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int position = audioService.getPosition();
                    // A position of -1 means it is unknown, and shows as 0 and "0:00"; a duration
                    // of -1 is handled the same way.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // The position updater is scheduled one second (1000 ms) ahead, and only while
                    // audio is actually playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new change listener is installed on each refresh, and the buttons follow the
                // service's current isPlaying state.
                seekBar.setOnSeekBarChangeListener(new Audio140651SeekBarListener(this));
                this.updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
        // The share intent is refreshed on every call, whether or not the bar is enabled.
        refreshShareIntent();
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (shareProvider != null) {
            shareProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Runnable that the seek bar schedules each second while playback runs.
     */
    Runnable positionUpdater = new Audio140651PositionUpdater(this);

    /**
     * The playlist is handed over through the manager's static slot before the SAVE intent, so the
     * service saves this exact object to the same JSON file that LOAD reads.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.CYNEREN.SABAH.Audio140651.PlaylistManager.action.SAVE", null, this, Audio140651_PlaylistManager.class);
        save.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140651_playlist.json");
        Audio140651_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * Started when the player pauses, and stopped by stopTimeBlink on preparing, playing or
     * stopping.
     */
    void startTimeBlink() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Sets both indicators from the stored preferences rather than from the current playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private Toast toast = null;

    /**
     * Reset to false in onStop. Along with serviceBindRequested, it keeps bindService from being
     * called twice.
     */
    boolean serviceBound = false;

    /**
     * True from the moment bindService is called, even before the connection arrives. This stops
     * onStart and playTrackAt from binding a second time.
     */
    private boolean serviceBindRequested = false;

    /**
     * -1 until onCreate fills it from the action bar theme. It later selects the theme and the
     * fallback share title.
     */
    int playerType = -1;

    private StreamType streamType = StreamType.STREAM;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            // Play uses the list's current index (0 without a list) and player type 0 after
            // handing the list to the service. The call does nothing until the service is bound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    play.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                    play.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(play);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, previous and next go to the service. Otherwise
                // only this list's cursor moves and the rows are redrawn, and nothing starts
                // playing.
                if (isPlayingPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                final PlayOrder mode = getPlaylistMode();
                // SEQUENTIAL switches to SHUFFLE, and any other order switches to SEQUENTIAL, with
                // a toast in each case.
                if (mode == PlayOrder.SEQUENTIAL) {
                    this.setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode mode = getRepeatMode();
                // Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS, then back
                // to OFF.
                switch (mode) {
                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id holds the adapter position given by onCreateContextMenu, and listOffset is added
     * back to it. The group id chooses the action. INVALID_POSITION, which is -1, goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = false;
        if (itemId != AdapterView.INVALID_POSITION) {
            final int position = listOffset + itemId;
            final int groupId = item.getGroupId();
            switch (groupId) {
            default:
                handled = super.onContextItemSelected(item);
                break;
            // Groups 1 to 3 set the row's audio as ringtone, notification or alarm sound, but only
            // while the matching flag is on. The item still counts as handled when the flag is
            // off.
            case 1:
                if (ringtoneEnabled) {
                    setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4:
                // The shared text falls back to the activity title when the item has neither title
                // nor URI.
                if (contextShareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            String text = buildListeningText(item2);
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
                handled = true;
                break;
            // Asks for track info: it records the item and shows the progress dialog, whose
            // onPrepareDialog starts the actual fetch.
            case 6:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        item2.getType().isLiveStream();
                        pendingItem = item2;
                        this.showDialog(DIALOG_METADATA);
                    }
                }
                handled = true;
                break;
            // Groups 11 and 12 download a cacheable, non-live item, with autoplay true or false.
            // They call the bound cache service directly, or otherwise send a DOWNLOAD intent that
            // starts it.
            case 11:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if ((item2 != null) && (item2.isCacheable()) && (!item2.getType().isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(item2.getUri(), false, true);
                        } else {
                            Intent download = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                            download.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(download);
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if ((item2 != null) && (item2.isCacheable()) && (!item2.getType().isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(item2.getUri(), false, false);
                        } else {
                            Intent download = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                            download.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(download);
                        }
                    }
                }
                handled = true;
                break;
            // Cancelling a download needs the cache service to be bound, and does nothing
            // otherwise.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                }
                handled = true;
                break;
            // Groups 14 and 15 both play the chosen row.
            case 14:
                playTrackAt(position);
                handled = true;
                break;
            case 15:
                playTrackAt(position);
                handled = true;
                break;
            // Groups 16 and 17 pause or stop only when the row is the current track of the list
            // the service is playing, and do nothing otherwise.
            case 16:
                if (audioService != null && playlist != null) {
                    final boolean playingThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playingThis) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pause);
                    }
                }
                handled = true;
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    final boolean playingThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playingThis) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stop);
                    }
                }
                handled = true;
                break;
            // Group 18 rewinds. On the playing row it seeks to 0 and, when the cache service is
            // bound, resets the stored progress. On any other row it only resets the stored
            // progress, and only when the cache service is bound. The rows are redrawn only if
            // something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    final boolean playingThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    boolean needNotify = false;
                    if (playingThis) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        needNotify = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            needNotify = true;
                            audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
                        }
                    }
                    if (needNotify) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            // Group 19 deletes the row's cache through the bound service, or through a DELETE
            // intent when the service is not bound.
            case 19:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.deleteCache(item2.getUri());
                        }
                    } else {
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            Intent delete = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                            startService(delete);
                        }
                    }
                }
                handled = true;
                break;
            }

        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.audio_list);

        // The control bar comes from a ViewStub; if inflating gives nothing, the stub is hidden.
        // The title colour "#bebebe" is parsed, and the default colour stays if parsing fails.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        final int color = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleSetting = findViewById(R.id.indicator_shuffle_box);
        if (shuffleSetting != null) {
            shuffleSetting.setOnClickListener(this);
        }
        View repeatSetting = findViewById(R.id.indicator_repeat_box);
        if (repeatSetting != null) {
            repeatSetting.setOnClickListener(this);
        }

        // The theme id is read only once, while playerType is still -1.
        if (playerType == -1) {
            playerType = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, playerType);
        }

        final ListView listView = getListView();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140651_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Packs to 0x7F333333: an alpha of 0x7F, about half opaque, over dark grey with 0x33
            // in each of red, green and blue.
            final int gray = 0x7f000000 | 0x33<<16 | 0x33<<8 | 0x33;
            frosting.setBackgroundColor(gray);
        }

        boolean initPlaylist = false;
        // After recreation the track-info, title, progress and expandability state come back under
        // the same keys that onSaveInstanceState writes.
        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = state.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastMetadataHtml;
            pendingItem = state.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog makes onCreate ask for a load with maxAge 0
            // further down.
            initPlaylist = ((pendingItem != null) || (showingTrackInfo));
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressPending = state.getBoolean("StartProgressWhenActionReady");
            actionRefreshNeeded = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }
        needsListRefresh = false;
        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // will fill the list.
        boolean loadingOrExpanding = Audio140651_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140651_track_types, R.array.Audio140651_track_files);
            if (playlistExpandable) {
                actionRefreshNeeded = true;
                // a cached playlist of up to one day is accepted unless track info is pending
                long maxAge = ((showingTrackInfo) || (initPlaylist)) ? 0L : 86400000L;
                requestPlaylistLoad(maxAge);
            } else {
                // A list that cannot be expanded is built at once from the four resource arrays
                // with the saved modes, and shown right away.
                playlist = new PlaylistBuilder(this).
                    setPath("Audio140651/playlist_601919_608504_140651").
                    setTracks(this, R.array.Audio140651_track_files, R.array.Audio140651_track_titles, R.array.Audio140651_track_descriptions, R.array.Audio140651_track_types).
                    setExpandMode(ExpandMode.AUTOMATIC).
                    setPlayOrder(this.getPlaylistMode()).
                    setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).
                    build();
                this.refreshListView(listView);
            }
        } else {
            // On a fresh start with the manager busy, expandability is worked out here, because
            // there is no saved state to restore it from.
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140651_track_types, R.array.Audio140651_track_files);
                actionRefreshNeeded = playlistExpandable;
            }
            if (Audio140651_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Makes the volume keys change the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,  (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.setup(this);
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The item id is the raw adapter position without listOffset, and onContextItemSelected adds
     * the offset back. The group ids set here choose the actions there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
        final int position = contextMenuInfo.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is added only when the row has an item. The ringtone entry
                // also needs isPhoneIdle to be true.
                menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && (this.isPhoneIdle())) {
                menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (contextShareEnabled) {
                menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids passed to showDialog. Each value must stay distinct, and onCreateDialog and
     * onPrepareDialog switch on them.
     */
    private static final int DIALOG_ABOUT = 0;

    private static final int DIALOG_METADATA = 3;

    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Activity's managed-dialog scheme creates each dialog once per id and calls onPrepareDialog
     * on every show. Content that changes is therefore filled in onPrepareDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so that onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).
                setTitle(R.string.track_info_dialog_title).
                setView(trackInfoView).
                setPositiveButton(android.R.string.ok, new Audio140651TrackInfoOkListener(this)).
                setOnCancelListener(new Audio140651TrackInfoCancelListener(this)).
                create();
            break;
        case DIALOG_METADATA:
            ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.getting_track_info));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setOnCancelListener(new Audio140651MetadataCancelListener(this));

            dialog = loadingDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets a history file and an intent built now. It is kept so that
        // refreshShareIntent can update it later.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                    shareProvider = shareActionProvider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only while a refresh is wanted, and any progress request made
        // before the menu existed is applied here.
        if (actionRefreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                this.showRefreshProgress();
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
        final AudioService thisAudioService = audioService;
        // A running info task is cancelled with interruption. The pending item and service
        // reference are cleared, and the background drawables are released.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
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
    protected void onListItemClick(ListView l, View item, int position, long id) {
        // Negative indexes are ignored. Any other tapped row starts playing at once.
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, item, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
        case R.id.stop:
            if (audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
            handled = true;
            break;
        // Refresh first saves the scroll position, so refreshListView can put the user back in
        // place after the expansion.
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            final Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;
        // The shuffle items leave handled false, so ActionBarHelper and the superclass still see
        // them.
        case R.id.shuffle_mode_on:
            this.setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        // The repeat items act only when a playlist exists, and otherwise fall through to the
        // helpers.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // Scrolls to the current track only when the service is active on this list, and
            // returns at once. Every other case shows a no_current_track toast.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        // Because the || short-circuits, ActionBarHelper and the superclass are asked only when
        // nothing above handled the item.
        handled = ((handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item)));
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position and player state are written on every pause, so they are always
        // current when the list is next restored.
        this.savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section has a heading, a line and a text, shown only when its string is non-empty
        // and hidden otherwise. An empty title shows track_has_no_title instead.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // After a description is set, a runnable is posted to the scroll
                                // view, so it runs after layout.
                                scrollView.post(new Audio140651ScrollToEndRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_METADATA) {
            final AudioItem theItem = pendingItem;
            if (theItem != null) {
                // For live streams a fetch runs only when isNewMetadata accepts the URI. Otherwise
                // empty metadata is posted at once and the dialog gets a result anyway.
                if (theItem.getType().isLiveStream()) {
                    if (this.isNewMetadata(theItem.getUri())) {
                        pendingItem = theItem;
                        TrackLoadListener callback = new Audio140651MetadataFetchCallback(this, theItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoLoadTask = task;
                        task.execute(new String[]{theItem.getUri()});
                    } else {
                        postTrackInfo(theItem, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = theItem;
                    TrackInfoListener callback = new Audio140651StreamInfoCallback(this, theItem);
                    // Asset tracks are read from the APK's assets under "folder/uri" when the
                    // playlist has a folder. For example, folder "f" and uri "a.mp3" open
                    // "f/a.mp3".
                    if (theItem.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoLoadTask = task;
                        try {
                            String localName = theItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            String assetName = (folderName != null && !"".equals(folderName))
                                ? (folderName + "/" + localName)
                                : localName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                Runnable showError = new Audio140651MetadataErrorPoster(this, theItem);
                                uiHandler.post(showError);
                            }
                        }
                    } else {
                        // Other tracks that are not live go to StreamInfoTask with the item's URI.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoLoadTask = task;
                        task.execute(new String[]{theItem.getUri()});
                    }
                }
            } else {
                // With no pending item, an error poster is queued in place of a fetch.
                if (uiHandler != null) {
                    Runnable showError = new Audio140651NullItemPoster(this);
                    uiHandler.post(showError);
                }
            }
        }
    }

    /**
     * Runs before each showing of the menu, and checks the submenu entry that matches the stored
     * shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeSubmenu = shuffleMode.getSubMenu();
            if (shuffleModeSubmenu != null) {
                final PlayOrder mode = this.getPlaylistMode();
                MenuItem item = shuffleModeSubmenu.findItem((mode == PlayOrder.SEQUENTIAL)
                                                                ? R.id.shuffle_mode_off
                                                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeSubmenu = repeatMode.getSubMenu();
            if (repeatModeSubmenu != null) {
                final RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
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
                }
                MenuItem item = repeatModeSubmenu.findItem(itemId);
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
        // Only expandable lists reload. An EXPANDED status repeats the expansion, a SAVED status
        // loads a file up to 86,400,000 ms (one day) old, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140651_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                requestPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is held here and applied in onResume.
        listState = state.getParcelable("listState");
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
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The ListView state goes into the bundle under "listState" for onRestoreInstanceState.
        // The pending item is stored only when one exists.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastMetadataHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is recorded only while the info dialog is showing and
        // its view exists.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View descriptionScroll = (View) trackInfoView.findViewById(R.id.scrollview);
                if (descriptionScroll != null) {
                    trackInfoScrollY = descriptionScroll.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", actionRefreshNeeded);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), playerType);

        // Read again on every start, so a change made elsewhere takes effect when the screen
        // returns.
        this.streamType = PodcastPreferences.getStreamType(this);

        // Binds only when neither bound nor already requested, using the START action and player
        // type 0.
        if ((!serviceBound) && (!serviceBindRequested)) {
            serviceBindRequested = true;
            Intent start = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            start.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // sets it to null. Each start therefore pairs with exactly one unregister.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Updates the controls from whatever service state is at hand. The service may still be
        // null until the connection arrives.
        this.refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable) {
            if (!Audio140651_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds when a bind is done or merely requested, and then clears both flags so that the
        // next onStart binds again.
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

        // The cached views are dropped, so the next refreshSeekBar and setTrackTitle look them up
        // again.
        trackTitleView = null;
        seekBar = null;

        this.hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio140651 activity;

        /**
         * The receiver ignores every broadcast it gets.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio140651 activity;

        public AudioServiceReceiver(Audio140651 activity) {
            this.activity = activity;
        }

        /**
         * Broadcasts are ignored unless the service is playing this screen's list, so another
         * screen's playback does not move these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (this.activity.isPlayingPlaylist()) {
                if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateText = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                    intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    // The state extra must name a PlayerState constant, because valueOf throws on
                    // anything else.
                    final PlayerState state = PlayerState.valueOf(stateText);
                    switch (state) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            final String text = this.activity.audioService.getNowPlayingText();
                            this.activity.setTrackTitle(text);
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    // On stop the title is cleared, unless it already shows the no_track text.
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                        break;
                    default:
                        break;
                    }
                    // After any state change the rows are redrawn, so the row markers follow the
                    // player.
                    final BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.seekBar != null) {
                        // The extra's value is used both as the seek bar progress and as the
                        // current time text.
                        final int seconds = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(seconds);
                        final String timeText = TimeFormat.format(seconds);
                        this.activity.setCurrentTimeText(timeText);
                    }
                } else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                    // Empty text turns into no_track. Otherwise, while the player is stopped and
                    // the title is not no_track, the title is blanked, just as the Stopped state
                    // does.
                    if ((text == null) || (text.length() == 0)) {
                        text = this.activity.getString(R.string.no_track);
                    } else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped)
                            && (this.activity.statusText != null)
                            && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                        text = "";
                    }
                    this.activity.setTrackTitle(text);
                    this.activity.refreshShareIntent();
                } else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
                        && "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio140651 activity;

        public PlaylistManagerReceiver(Audio140651 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the list is replaced: true when the service is bound and
                // either has no playlist or is playing a list matching the old one.
                boolean playingList = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameList(this.activity.playlist))));
                // The modes are read from preferences first, so the loaded list takes the user's
                // saved modes in place of the file's.
                final RepeatMode oldRepeatMode = this.activity.getRepeatMode();
                final PlayOrder oldPlaylistMode = this.activity.getPlaylistMode();
                Playlist loadedList = Audio140651_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    this.activity.playlist = loadedList;
                    this.activity.playlist.setRepeatMode(oldRepeatMode);
                    this.activity.playlist.setPlayOrder(oldPlaylistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.refreshListView(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    // A loaded list is saved again here. The expanded branch below does not save,
                    // since EXPAND already asked the manager to save.
                    this.activity.savePlaylist();
                    if (playingList) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                    this.activity.refreshSeekBar();
                    // When the paused track belongs to this list, the time ticker starts again.
                    if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused)) {
                        this.activity.startTimeBlink();
                    }
                }
            } else if ("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                this.activity.expandPlaylist();
            } else if ("com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingList = ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameList(this.activity.playlist))));
                final RepeatMode oldRepeatMode = this.activity.getRepeatMode();
                final PlayOrder oldPlaylistMode = this.activity.getPlaylistMode();
                Playlist loadedList = Audio140651_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    this.activity.playlist = loadedList;
                    this.activity.playlist.setRepeatMode(oldRepeatMode);
                    this.activity.playlist.setPlayOrder(oldPlaylistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.refreshListView(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    if (playingList) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no list came back.
                this.activity.hideRefreshProgress();
            } else if (!"com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.CYNEREN.SABAH.Audio140651.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status does anything, hiding the spinner. Other statuses
                // and PLAYLIST_SAVED are ignored.
                final String statusText = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio140651 activity;

        public SetRingtoneReceiver(Audio140651 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for RINGTONE_SET and ERROR. onReceive compares the action but takes no
            // action for either one.
            final String action = intent.getAction();
            if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

}
