/*
 * Lists one fixed audio playlist and lets the user play, pause, step through, shuffle, repeat,
 * share, cache or set its tracks as ringtones. onCreate either builds the playlist straight from
 * resource arrays or asks Audio140778_PlaylistManager to load or expand it. The manager's answers
 * arrive as broadcasts once onStart has registered the three receivers, and those receivers call
 * back into the package-visible methods here. Shuffle and repeat changes are applied both here and
 * in the service, and every playback command is an intent carrying the service's own action names.
 * onStop undoes onStart's registrations and binding and drops cached view references.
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

/**
 * Activity that lists one fixed playlist and drives AudioService through start intents. The
 * service is also bound so its state can be read directly. Playback mode choices live in the
 * "com.CYNEREN.SABAH.AudioActivity" preferences file. The list scroll position lives in this
 * activity's own preferences.
 */
public class Audio140778 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar's home button should act
     * as up for the "list" screen.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view; onSaveInstanceState captures it only
     * while that dialog is showing, and onCreate restores it.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog; setTrackInfo fills them, onPrepareDialog shows each
     * non-empty one, and they survive recreation through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme; the later theme calls and the
     * fallback share title use it.
     */
    int themeId = -1;
    private StreamType sourceType = StreamType.STREAM;
    /**
     * Created once and then reused by showToast, which gives it new text each time instead of
     * making another toast.
     */
    private Toast toast = null;
    /**
     * Restored from saved state; when it is set at creation, the playlist is loaded with a maximum
     * age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * The fetch started for dialog 3; showMetadata clears it when a result is shown, and onDestroy
     * cancels it.
     */
    InfoTask infoTask;
    /**
     * Track whose info dialog 3 is fetching; it is kept across recreation under the
     * GettingTrackInfo key, which also makes onCreate treat the info dialog as pending.
     */
    AudioItem pendingItem;
    /**
     * URI that isNewLastHtml compares with before a live-stream metadata fetch; volatile, so a
     * write on one thread is seen by reads on another.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expansion; it chooses between loading and building in
     * onCreate and gates the manager calls in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next bindListAdapter that finds the service starts track 0 if the service is
     * idle or busy with another list, then clears the flag.
     */
    boolean needsSync;
    private boolean configChanging;
    /**
     * Carries the list view's saved state from onRestoreInstanceState to the next onResume, which
     * applies it and clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null when the menu lacks that item or has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the refresh item existed, so that
     * onCreateOptionsMenu can replay it.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Every use here checks it for null; onDestroy clears it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    Playlist playlist;
    /**
     * Added to list view positions to turn them into playlist indices in click and context-menu
     * handling.
     */
    private int listOffset;
    private TextView trackTitleView;
    private TextView totalTimeView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; the audio
     * receiver compares it with no_track, and it is saved as StatusText.
     */
    String statusText;
    private Audio140778$AudioServiceReceiver audioReceiver;
    private Audio140778$SetRingtoneReceiver ringtoneReceiver;
    private Audio140778$PlaylistManagerReceiver playlistReceiver;
    boolean showingTrackTime;
    private InfoTask trackInfoTask;
    PlaylistLoader pendingTask;
    /**
     * onStart binds only when bound and bindRequested are both false, so a request already in
     * flight is not repeated; onStop unbinds when either is set and clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches, all on here, that gate the ringtone, notification, alarm and share entries
     * of the context menu and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Chooses between wiring the options-menu share provider and removing the share item.
     */
    private boolean shareMenuEnabled = true;
    /** The options menu's share provider; a new now-playing text gives it a fresh intent. */
    ShareActionProvider shareProvider;
    boolean pendingLoad = false;
    /**
     * Bound to the thread that constructs the activity; info-fetch results and errors are posted
     * through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    private ServiceConnection playerConnection = new Audio140778PlayerConnection(this);

    private ServiceConnection cacheConnection = new Audio140778CacheConnection(this);

    /**
     * The audio receiver starts it on Paused and stops it on Preparing, Stopped and Playing; the
     * playlist receiver restarts it when a reloaded list finds the player paused.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio140778ProgressCallback(
            this));

    /**
     * updateSeekBar posts it one second after each refresh while the service is playing.
     */
    Runnable progressUpdater = new Audio140778ProgressRunnable(this);

    /**
     * Builds "title (creator, album, date)", leaving out empty parts, and adds the URI for remote
     * items. A non-empty result is then wrapped in the listening_to string. For example, title
     * "Song", no creator, album "Live" and date "2001" give "Song (Live, 2001)". An item without a
     * title uses only its URI, and a null item, or one with no title or URI, gives an empty string.
     */
    private String describeItem(AudioItem item) {
        String result = "";

        if (item != null) {
            String title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                String creator = item.getArtist();
                String album = item.getAlbum();
                String date = item.getYear();
                boolean haveCreator = (creator != null)
                        && (creator.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveDate = (date != null) && (date.length() > 0);

                result = title;

                // Parts are joined with ", " only between those present, so an item with only a
                // date gives "Title (2001)" and one with creator and date gives "Title (Artist,
                // 2001)".
                if (haveCreator || haveAlbum || haveDate) {
                    result += " (";

                    if (haveCreator) {
                        result += creator;

                        if (haveAlbum) {
                            result += ", " + album;
                        }

                        if (haveDate) {
                            result += ", " + date;
                        }
                    } else if (haveAlbum) {
                        result += album;

                        if (haveDate) {
                            result += ", " + date;
                        }
                    } else if (haveDate) {
                        result += date;
                    }

                    result += ")";
                }

                if (!item.isAsset()) {
                    if (result.length() > 0) {
                        result += " ";
                    }

                    result += item.getUri();
                }
            } else {
                String uri = item.getUri();

                if ((uri != null) && (uri.length() > 0)) {
                    result = item.getUri();
                }
            }
        }

        // Only a non-empty result is wrapped, so callers can test the length to detect that there
        // was nothing to describe.
        if (result.length() > 0)
            result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * The checks run in order: external storage mounted, a playlist, a valid index and item, not a
     * live stream, and for the ringtone type a device with a phone radio; the first failure shows
     * a toast naming the reason. On success SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type, and it reports back through the broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setAsRingtone(int position, int toneType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast
                                .makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                getTypeLabel(toneType)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!isGsmPhone()
                            && (toneType == RingtoneManager.TYPE_RINGTONE)) {
                        // isGsmPhone is true unless the device reports PHONE_TYPE_NONE, so a
                        // device without a phone radio cannot take a ringtone but can still take
                        // notification and alarm sounds.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);

                        intent.putExtra(
                                "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE",
                                toneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(toneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the playlist saved in Audio140778_playlist.json, passing the
     * maximum age in milliseconds; the outcome comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. Callers pass 86400000, that is 24 × 60 × 60 × 1000 or one day, or 0
     * while the info dialog is showing or pending.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140778.PlaylistManager.action.LOAD",
                null, this, Audio140778_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
                "Audio140778_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only hands it the current
     * playlist, so the same adapter survives reloads and expansions. It then restores the saved
     * scroll position and, when needsSync is set, may start playback. A null list view skips all
     * of this.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio140778);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences pref = getPreferences(MODE_PRIVATE);

            if (pref != null) {
                // listIndex and listTop are written by savePositionState; both default to 0, the
                // top of the list.
                int pos = pref.getInt("listIndex", 0);
                int offset = pref.getInt("listTop", 0);

                getListView().setSelectionFromTop(pos, offset);
            }

            if (needsSync && (playlist != null) && (audioService != null)) {
                boolean isPlaying = playlist.isSameList(audioService.getPlaylist());

                // Playback starts at track 0 when the service is idle, or when it is active with a
                // different list; a service already holding this list is left alone.
                if (audioService.isIdle()
                        || (audioService.isActive() && !isPlaying)) {
                    playTrack(0);
                }

                needsSync = false;
            }
        }
    }

    /**
     * Fills the info-dialog texts for a stream. Metadata is used only when it is non-null and is
     * not the very instance that TrackMetadata.empty() returns, which is what onPrepareDialog
     * passes when it skips a live-stream fetch. With a song title, the dialog title reads the item
     * title, a blank line, then the song title.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Five lines: online when the status is non-zero and offline at 0, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // sections for stream info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends the pending fetch and posts the display work to the handler, so it runs on the
     * handler's thread whichever thread delivered the result.
     */
    void showMetadata(AudioItem item, TrackMetadata metadata) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            Audio140778MetadataUpdateRunnable runnable = new Audio140778MetadataUpdateRunnable(this,
                    item, metadata);

            handler.post(runnable);
        }
    }

    void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;

            // Any other PlayOrder value falls back to the off icon.
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the mode to this playlist, shuffling it when shuffle is turned on, then to the
     * service's list. It then updates the indicator, stores the mode name under PLAYLIST_MODE for
     * getShuffleMode and shows the message when it is non-empty.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);

            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(shuffleMode);

            if (shuffleMode == PlayOrder.SHUFFLE) {
                // This playlist is already shuffled by now; the service's list is shuffled as well
                // only when its order differs from this playlist's, so an identical order is kept.
                boolean reshuffle = true;

                if (playlist != null) {
                    if (servicePlaylist.isSameOrder(playlist)) {
                        reshuffle = false;
                    }
                }

                if (reshuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
                MODE_PRIVATE);

        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();

            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }

        // Menu paths pass null and get no toast; the indicator tap passes a message.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (repeatMode) {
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
            }
        }
    }

    /**
     * Sets the mode on the service itself and on this playlist, updates the indicator and stores
     * the mode name under REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
                MODE_PRIVATE);

        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();

            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is made visible: pause only when playing is true and the
     * service holds this list. For example, a service playing another list passes true here but
     * still shows play, because that playback does not belong to this screen.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean inOurPlaylist = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (inOurPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (inOurPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Returns true when the given page differs from the last one that could not
     * be read.
     */

    boolean isNewLastHtml(String html) {
        // A null argument gives false, and while lastBadHtml is null every non-null argument
        // counts as new.
        boolean result = ((html != null) && !html.equals(lastBadHtml));

        return result;
    }

    /*
     * Returns true when the track behind the given address has already been
     * downloaded to the cache.
     */

    boolean isCached(String uri) {
        // False when the cache service is not available or the URI is null or empty; otherwise the
        // existence of the file at getCachePath decides.
        return (audioCacheService != null) && (uri != null)
                && (uri.length() > 0)
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Marks the index current, hands the whole playlist to the service and sends its play action
     * with that index as TRACK_INDEX. The item is read from the list adapter, so an adapter must
     * already be set; nothing is sent when the item or the service is null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);

        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());

                intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar look the view up
                // again and reset the title from the service.
                trackTitleView = null;

                // When the service reference exists but no binding is recorded, the same play
                // intent is used to bind; otherwise the bar refreshes at once.
                if (!bound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /*
     * Hands the given playlist to the audio service, carrying over the track
     * the service is positioned on when it holds the same playlist.
     */

    void applyPlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();

                // equalsPlaylist is tested against the field, while the remaining checks use the
                // argument; the callers here pass the field itself.
                if (!servicePlaylist.equalsPlaylist(this.playlist)) {
                    // A service holding a different list keeps it, because the method returns
                    // without pushing anything.
                    if (!servicePlaylist.isSameList(playlist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's own index is kept when it points at the item the service is
                    // playing; otherwise the playing item is looked up in the new playlist by
                    // equality, then by URI. For example, index 2 holding a different item than
                    // the one playing, whose URI sits at 5 in the new list, yields 5; with no
                    // playing item the result is -1.
                    if ((index == -1)
                            || !AudioItem.isSame(servicePlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);

                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                playlist.setPlayerState(audioService.getState());
            }

            // Reached both when the service has no list and when it holds this one; the service
            // then refreshes from the new playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * Empty or null text is ignored; otherwise the single toast gets the new text and is shown.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value; setAsRingtone passes only those three.
     */
    private String getTypeLabel(int type) {
        String result = null;

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * The view is looked up on first use and cached, as in setCurrentTime; a layout without it
     * makes the call do nothing.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Builds a playlist without tracks that has the fixed path, the current shuffle and repeat
     * modes and this class as owner, and places it in the manager's static slot. It then sends
     * EXPAND with the four track resource arrays and the file name, asking for a save afterwards.
     * Refresh progress shows until a PLAYLIST_EXPANDED or ERROR broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140778.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio140778_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Audio140778/playlist_601919_608504_140778").setExpandMode(
                        ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
                        getRepeatMode()).setOwnerClassName(getClass().getName()).build();

        if (newPlaylist != null) {
            Audio140778_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140778_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140778_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140778_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140778_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
                    "Audio140778_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the builder gives null, a toast reports the failure and the existing playlist
            // is bound as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved state and the
     * receivers still see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE, with OFF as the default. When a preferences object exists the result is
     * never null, so the playlist, service and OFF fallbacks apply only if none is returned. A
     * stored string that names no RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
                MODE_PRIVATE);

        if (pref != null) {
            String text = pref.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());

            result = RepeatMode.valueOf(text);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same scheme for PLAYLIST_MODE, with SEQUENTIAL as the default and the playlist, the service
     * and then SEQUENTIAL as the fallbacks.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder result = null;
        SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
                MODE_PRIVATE);

        if (pref != null) {
            String text = pref.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());

            result = PlayOrder.valueOf(text);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else if (audioService != null) {
                result = audioService.getPlayOrder();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }

        return result;
    }

    private void savePositionState() {
        // Save index and top position

        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // Top edge of the first visible row, negative when it is scrolled partly off; for example
        // row 5 with 20 pixels hidden stores listIndex 5 and listTop -20, which
        // setSelectionFromTop in bindListAdapter restores.
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();

            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);

                // The player state and current track are stored as well, but only when a playlist
                // exists.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is null; otherwise true only when the service
     * holds the same list as this screen.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;

        if (audioService != null) {
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                result = playlist.isSameList(servicePlaylist);
            }
        }

        return result;
    }

    /**
     * True when no TelephonyManager is returned or when the phone type is anything but
     * PHONE_TYPE_NONE.
     */
    private boolean isGsmPhone() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return ((mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Chooses the share text in this order: first the service's now-playing text, unless it is
     * empty or no_track, followed by the item URI when the item is not an asset; then a
     * description of this playlist's current item; finally listening_to with the action bar title.
     * For example, a now-playing text of "Song" for a remote item gives the listening_to text for
     * "Song", a space and its URI.
     */
    Intent buildShareIntent() {
        String playStatusText = "";

        if ((audioService != null) && audioService.hasTrack()) {
            String currentTitle = audioService.getNowPlayingText();

            if ((currentTitle != null) && (currentTitle.length() > 0)
                    && !currentTitle.equals(getString(R.string.no_track))) {
                playStatusText = getString(R.string.listening_to, currentTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if ((currentItem != null) && !currentItem.isAsset()) {
                if (playStatusText.length() > 0) {
                    playStatusText += " ";
                }

                playStatusText += currentItem.getUri();
            }
        } else if ((playlist != null)
                && (playlist.getCurrentIndex() != -1)) {
            // Reached only when the service has no track and the playlist has a current index.
            AudioItem lastItem = playlist.getCurrentItem();

            playStatusText = describeItem(lastItem);
        }

        if (playStatusText.length() == 0) {
            playStatusText = getString(R.string.listening_to, ActionBarHelper.getTitle(
                    this, themeId));
        }

        Intent result = new Intent(Intent.ACTION_SEND);

        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, playStatusText);
        return result;
    }

    /**
     * Until the refresh item exists, the request is only remembered in refreshPending, and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu creation does not show a stale indicator.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshPending = false;
    }

    /**
     * The bar is looked up anew on every call because onStop clears the field. It is enabled only
     * while the service holds this list; its maximum is the track duration and its progress is the
     * current position, and a position or duration of -1 from the service is shown as 0:00.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is refreshed from the service only when the cached title view was
                    // dropped, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // While the service is playing, progressUpdater is posted to run one second
                    // later.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new seek listener is attached on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio140778SeekListener(this));
                // The buttons follow the service's isPlaying, which updatePlayPauseButtons narrows
                // further to this list.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist itself reaches the manager through the
     * static slot, which is set before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140778.PlaylistManager.action.SAVE",
                null, this, Audio140778_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
                "Audio140778_playlist.json");
        Audio140778_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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
     * Handles the control buttons. Pause and stop only send the service's actions and do nothing
     * while the service is null.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // The play index is the playlist's current index, or 0 without a playlist;
                    // PLAYER_TYPE 0 matches the value onStart binds with.
                    int index = 0;

                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }

                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
                    intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous goes through the service only while it holds this list; otherwise only
                // this playlist's selection moves and the list redraws, without starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Next mirrors previous and, when done locally, advances with
                // AdvanceReason.MANUAL.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Tapping shuffle toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    String message = getString(R.string.audio_shuffle_is_on);

                    setShuffleMode(PlayOrder.SHUFFLE, message);
                } else {
                    String message = getString(R.string.audio_shuffle_is_off);

                    setShuffleMode(PlayOrder.SEQUENTIAL, message);
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                String message;

                // Tapping repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the
                // new mode.
                switch (repeatMode) {
                case OFF:
                    message = getString(R.string.repeating_current_song);
                    setRepeatMode(RepeatMode.ONE_TRACK, message);
                    break;

                case ONE_TRACK:
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(RepeatMode.ALL_TRACKS, message);
                    break;

                case ALL_TRACKS:
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(RepeatMode.OFF, message);
                    break;

                default:
                }
            }
        }
    }

    /**
     * Dispatches by group id: 1 to 3 set ringtone, notification or alarm sounds, 4 shares, 6 opens
     * the track info dialog, 11 and 12 start a download with and without autoplay, 13 cancels one,
     * 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes the cached file. Unknown
     * groups go to the superclass, and every handled group returns true even when its own checks
     * fail.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();

        if (itemId != -1) {
            // Item ids are list positions; the group tells which action was chosen.
            int position = listOffset + itemId;
            AudioItem selectedItem = null;

            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }

                break;

            case 4:
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            // A local statusText shadows the field, so sharing a row leaves the
                            // screen's title untouched; an empty description falls back to the
                            // action bar title.
                            String statusText = describeItem(selectedItem);

                            if (statusText.length() == 0) {
                                statusText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, statusText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;

            case 6:
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        pendingItem = selectedItem;
                        // Dialog 3 is the progress dialog, and onPrepareDialog starts the fetch
                        // for pendingItem.
                        showDialog(3);
                    }
                }

                break;

            case 11:
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);

                    // Only cacheable items that are not live streams are downloaded; with the
                    // cache service bound the call is direct, and otherwise a DOWNLOAD intent
                    // starts the service.
                    if ((selectedItem != null)
                            && selectedItem.isCacheable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(selectedItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }

                break;

            case 12:
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);

                    // Same as group 11, with autoplay false.
                    if ((selectedItem != null)
                            && selectedItem.isCacheable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(selectedItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }

                break;

            case 13:
                // Cancelling needs the bound cache service; this group has no intent fallback.
                if ((playlist != null) && (audioCacheService != null)) {
                    selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }

                break;

            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        // Pause acts only when the service holds this list and the row is its
                        // current track.
                        boolean isPlaylistTrack = playlist
                                .isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);

                        if (isPlaylistTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());

                            startService(intent);
                        }
                    }
                }

                break;

            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        // Stop uses the same test as pause: the service must hold this list and
                        // the row must be its current track.
                        boolean isPlaylistTrack = playlist
                                .isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);

                        if (isPlaylistTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());

                            startService(intent);
                        }
                    }
                }

                break;

            case 18:
                if (audioService != null) {
                    boolean invalidate = false;

                    if (playlist != null) {
                        // For the current track of the list the service holds, the player seeks to
                        // 0 and the cached progress is reset. For any other row only the cached
                        // progress is reset, and only when the cache service is bound. The list is
                        // redrawn whenever something changed.
                        boolean currentPlaylist = playlist
                                .isSameList(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);

                        if (currentPlaylist) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            invalidate = true;

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getItem(position).getUri(), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItem(position).getUri(), 0);
                            invalidate = true;
                        }
                    }

                    if (invalidate) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 19:
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);

                    if (selectedItem != null) {
                        // Deletion goes through the bound cache service directly, or through a
                        // DELETE intent when it is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.CYNEREN.SABAH.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the controls, action bar and background, restores the saved fields, then obtains the
     * playlist: directly from resources when it needs no expansion, or through the manager
     * otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean showTrackInfo = false;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);

            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated
                        .findViewById(R.id.track_title);

                if (titleView != null) {
                    // A color the parser rejects leaves the title's default color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        ImageButton imageButton;

        imageButton = (ImageButton) findViewById(R.id.prev);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View frame = findViewById(R.id.indicator_shuffle_box);

        if (frame != null) {
            frame.setOnClickListener(this);
        }

        frame = findViewById(R.id.indicator_repeat_box);

        if (frame != null) {
            frame.setOnClickListener(this);
        }

        // themeId stays set once fetched, so ActionBarHelper is asked only once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();

        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio140778_background_image);
        }

        View view = findViewById(R.id.background_frosting);

        if (view != null) {
            view.setBackgroundColor(2134061875);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState
                    .getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");

            // A pending info item means dialog 3 was open, which later selects a maximum playlist
            // age of 0.
            if (pendingItem != null) {
                showTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            statusText = savedInstanceState
                    .getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // When the manager is idle, expandable tracks are loaded from the saved file, while plain
        // tracks are built here from the resource arrays and bound at once. Otherwise a load or
        // expansion is already running, and its broadcast is handled once onStart registers the
        // receiver.
        if (!Audio140778_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio140778_track_types,
                    R.array.Audio140778_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge = 0;

                // The maximum age is one day (86400000 ms) normally, and 0 when the info dialog is
                // showing or pending.
                if (!showingTrackInfo && !showTrackInfo) {
                    maxAge = 86400000L;
                }

                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath("Audio140778/playlist_601919_608504_140778")
                        .setTracks(this, R.array.Audio140778_track_files,
                                R.array.Audio140778_track_titles,
                                R.array.Audio140778_track_descriptions,
                                R.array.Audio140778_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
                                getRepeatMode()).setOwnerClassName(getClass().getName()).build();
                bindListAdapter(list);
            }
        } else {
            // On a fresh start the flag is recomputed; after recreation the restored value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio140778_track_types,
                        R.array.Audio140778_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Audio140778_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);

        LifecycleHelper.onCreate(this, mainLayout);
        ActivityUtils.setup(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for one row: the header is the track title, and each entry's group names its
     * action while its id is the raw row position, to which onContextItemSelected adds listOffset.
     * Nothing is added for an invalid position, and the info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                String title = selectedItem.getTitle();

                menu.setHeaderTitle(title);

                String infoText = getString(R.string.audio_context_menu_track_info);

                menu.add(6, info.position, 0, infoText);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices with a phone radio, the same test
            // setAsRingtone applies.
            if (ringtoneEnabled && isGsmPhone()) {
                String setRingtoneTitle = getString(R.string.audio_context_menu_ringtone);

                menu.add(1, info.position, 0,
                        setRingtoneTitle);
            }

            if (notificationEnabled) {
                String setNotificationTitle = getString(R.string.audio_context_menu_notification_sound);

                menu.add(2, info.position, 0,
                        setNotificationTitle);
            }

            if (alarmEnabled) {
                String setAlarmTitle = getString(R.string.audio_context_menu_alarm_sound);

                menu.add(3, info.position, 0,
                        setAlarmTitle);
            }

            if (shareEnabled) {
                String shareMenuTitle = getString(R.string.audio_context_menu_share);

                menu.add(4, info.position, 0, shareMenuTitle);
            }
        }
    }

    /**
     * Creates dialog 0 (about), 2 (track info, whose view is kept for onPrepareDialog and
     * onSaveInstanceState) and 3 (an indeterminate progress shown while info is fetched); other
     * ids go to the superclass. Managed dialogs are created once and prepared before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
        case 0:
            result = AboutDialogFactory.createAboutDialog(this);

            break;

        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);

            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title).setView(
                            trackInfoView).setPositiveButton(
                            android.R.string.ok, new Audio140778InfoOkListener(this))
                    .setOnCancelListener(new Audio140778InfoCancelListener(this)).create();

            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio140778ProgressCancelListener(this));
            result = progressDialog;

            break;

        default:
            result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);

            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider) share
                        .getActionProvider();

                if (provider != null) {
                    // The provider gets an initial intent and is kept, so the audio receiver can
                    // replace that intent when the now-playing text changes.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                    shareProvider = provider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needRefreshAction is set, and a progress request made
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service and background image references; the receivers
     * and the binding are released in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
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
     * Plays the playlist index behind the row; a negative index is ignored.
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
     * Handled items set result to true, and anything left false is offered to ActionBarHelper and
     * then to the superclass. The shuffle items apply the mode but leave result false, so they
     * still reach those handlers; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }

            // Scrolls to the current track only while the service is active on this list;
            // otherwise a toast says there is none.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();

            result = true;
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());

                startService(intent);
            }

            result = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            result = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            result = false;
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

        case R.id.refresh:
            // The scroll position is saved first, so bindListAdapter can restore it once the
            // expanded playlist arrives.
            savePositionState();
            expandPlaylist();
            result = true;
            break;
        }

        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving on each pause lets bindListAdapter restore the list position later.
        savePositionState();
        configChanging = false;
    }

    /**
     * For dialog 2, fills the track info view: the title falls back to track_has_no_title, and the
     * artist, album, year, stream and description sections each show only when their text is
     * non-empty. For dialog 3, starts the fetch that fills those texts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);

                    if (textView != null) {
                        if ((trackInfoTitle != null)
                                && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Heading, divider and text are shown or hidden together, so an empty field
                    // leaves no gap.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);

                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if ((trackInfoArtist != null)
                            && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);

                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if ((trackInfoAlbum != null)
                            && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);

                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);

                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((trackInfoShoutcast != null)
                            && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);

                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if ((trackInfoDescription != null)
                            && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                scrollView
                                        .post(new Audio140778ScrollToBottomRunnable(this,
                                                scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream metadata unless the URI equals lastBadHtml, in which case
            // empty metadata is shown at once; assets read from the packaged file; other items
            // query the stream URI.
            if (pendingItem != null) {
                if (pendingItem.getType().isLiveStream()) {
                    if (isNewLastHtml(pendingItem.getUri())) {
                        Audio140778MetadataCallback callback = new Audio140778MetadataCallback(this,
                                pendingItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);

                        infoTask = task;
                        task.execute(pendingItem.getUri());
                    } else {
                        TrackMetadata metadata = TrackMetadata
                                .empty();

                        showMetadata(pendingItem, metadata);
                    }
                } else {
                    String uri = pendingItem.getUri();
                    AudioItem tempItem = pendingItem;
                    Audio140778TrackInfoCallback callback = new Audio140778TrackInfoCallback(this,
                            pendingItem);

                    if (pendingItem.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);

                        infoTask = task;

                        try {
                            // An asset lives under the playlist folder when one is set, so folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            String fileName = pendingItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            if ((folder != null) && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(
                                    fileName);

                            task.execute(fd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and an
                            // error runnable is posted with the item saved before clearing.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Audio140778IoErrorRunnable(this,
                                        tempItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);

                        infoTask = task;
                        task.execute(uri);
                    }
                }
            } else {
                // Without a pending item, a different runnable is posted instead of starting a
                // fetch.
                if (handler != null) {
                    handler.post(new Audio140778NoItemRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, checks the submenu items that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null) {
                int id = R.id.shuffle_mode_on;
                PlayOrder shuffleMode = getShuffleMode();

                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }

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
                int id = R.id.repeat_mode_off;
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

    /**
     * For expandable playlists, re-reads the manager's status: EXPANDED triggers a fresh expansion
     * and SAVED a load with a one-day maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio140778_PlaylistManager
                    .readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those onCreate reads, LastBad7Html included as spelled; the list state is
     * also kept in listState for onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /*
         * Store the list state so that onRestoreInstanceState can restore the
         * list position.
         */

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog scroll offset is captured and written only while the info dialog is showing.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);

                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds with the START action unless a bind is live or requested, registers each receiver
     * once, and refreshes the seek bar. The registrations pair with onStop, so broadcasts reach
     * this screen only between the two calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getStreamType(this);

        if (!bound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");

            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio140778$AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140778$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140778.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio140778$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // With no service yet, updateSeekBar just disables the bar.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the track info task. It unbinds even when only a request was made, unregisters the
     * receivers, and drops the title and seek bar views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio140778_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (bound || bindRequested) {
            unbindService(playerConnection);
            bound = false;
            bindRequested = false;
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
