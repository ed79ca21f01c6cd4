/*
 * Drives a list screen that shows one bundled playlist and controls playback through a bound
 * AudioService. onStart binds the service and registers three receivers (audio service, ringtone
 * service, playlist manager); onStop saves the playlist, unbinds and unregisters them, so the
 * receivers act only between those calls. The playlist either comes from
 * Audio140763_PlaylistManager through load, expand and save requests whose results arrive at
 * Audio140763$PlaylistManagerReceiver, or is built directly from resource arrays when it is not
 * expandable. User actions from list clicks, control buttons and menus reach the service as
 * start-service intents, while repeat and shuffle modes are kept in shared preferences and
 * mirrored into the activity's and the service's playlists. Track info is read by background tasks
 * behind dialog 3 and shown in dialog 2.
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
 * {@link SherlockListActivity} that plays and manages audio.
 */
public class Audio140763 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean sFirstLaunch = true;

    /**
     * Whether to show "up" icon.
     */
    private static HomeUpHelper sActivityHelper = new HomeUpHelper();

    /**
     * {@link Audio140763_PlaylistManager} receiver.
     */
    private Audio140763$PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask6 mRefreshTask;

    /**
     * {@link View} of the track info dialog.
     */
    private View mTrackInfoView;

    /**
     * Track info
     */
    int mTrackInfoScrollY;
    /**
     * Text for the track info dialog (id 2), filled by setTrackInfo or restored from the bundle in
     * onCreate, and written back in onSaveInstanceState so the dialog keeps its content across
     * recreation. onPrepareDialog hides any section whose string is null or empty.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;

    /**
     * {@link AudioItem} whose track info is being read.
     */
    AudioItem mTrackInfoItem;

    /**
     * Task that reads info from the audio track.
     */
    InfoTask mTrackInfoLoader;

    /**
     * URI for which getting track info last failed.
     */
    volatile String mLastBadHtml;

    /**
     * Whether playlist is expandable.
     */
    private boolean mPlaylistIsExpandable;

    /**
     * Whether initial sync with this playlist and audio service needed.
     */
    boolean mNeedsInitialSync;

    /**
     * Instance state for retaining config.
     */
    private boolean mRetainingConfig;

    /**
     * Scroll position of list.
     */
    private Parcelable mListState;

    /**
     * Menu item for refreshing the playlist.
     */
    private MenuItem mRefreshItem;

    /**
     * Whether playlist's expand progress should appear.
     */
    private boolean mStartProgressWhenActionReady;

    /**
     * Whether action bar needs an item to refresh playlist.
     */
    private boolean mNeedRefreshAction;

    /**
     * Whether the track info dialog is currently showing.
     */
    boolean mShowingTrackInfo;

    /**
     * Offset from list row position to playlist index, added in onListItemClick,
     * onCreateContextMenu and onContextItemSelected; it starts at 0, so rows map one to one onto
     * playlist indices.
     */
    private int listOffset;

    /**
     * Playlist shown in the list; null until it is loaded, built or expanded, so most methods
     * check it before use.
     */
    Playlist mPlaylist;

    /**
     * Cleared through clearPlaylistOperation.
     */
    InfoTask mPlaylistOperation;

    /**
     * Progress bar.
     */
    SeekBar mSeekBar;

    /**
     * Text view showing current time.
     */
    TextView mTimeCurrentView;

    /**
     * Text view showing total audio playing time.
     */
    private TextView mTimeTotalView;

    /**
     * {@link View} that shows the title of the track currently playing.
     */
    private TextView mTrackTitleView;

    /**
     * Holds the loaded background drawable; onDestroy releases both its drawables and drops the
     * reference.
     */
    private ImageView backgroundImage;

    /**
     * Looked up lazily by updatePlayPauseButtons and onCreate; only one of the play and pause
     * buttons is visible at a time.
     */
    private ImageButton mPlayButton;

    private ImageButton mPauseButton;

    /**
     * Text string that appears when playing audio.
     */
    String mStatusText;

    /**
     * Plays, pauses and stops audio.
     */
    AudioService mAudioService;

    /**
     * Non-null exactly while registered: onStart creates and registers it, onStop unregisters it
     * and sets it back to null.
     */
    private Audio140763$AudioServiceReceiver mAudioReceiver;

    /**
     * Whether audio cache Service is bound.
     */
    boolean mAudioCacheServiceBound;

    /**
     * When null, the context menu's cache actions fall back to intents that start
     * AudioCacheService, and the cancel and rewind actions skip their cache step.
     */
    AudioCacheService cacheService;

    private Audio140763$SetRingtoneReceiver mRingtoneReceiver;

    /**
     * Theme ID.
     */
    int mThemeId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType mPlayerType = StreamType.STREAM;

    /**
     * The current Toast, if any.
     */
    private Toast mToast = null;

    /**
     * Read by playTrack, onStart and onStop; onStop resets it to false after unbinding.
     */
    boolean mServiceBound = false;

    /**
     * Set when a bind has been requested, before the connection reports back; together with
     * mServiceBound it keeps onStart and playTrack from binding twice and tells onStop to unbind.
     */
    private boolean mServiceStarted = false;

    /**
     * Feature switches checked before adding and handling context menu items; all start true and
     * no code in this class changes them.
     */
    private boolean mRingtoneEnabled = true;

    private boolean mNotificationEnabled = true;

    private boolean mAlarmEnabled = true;

    private boolean mShareEnabled = true;

    private boolean mShareMenuEnabled = true;

    private ShareActionProvider mShareActionProvider;

    boolean mBlinkVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so track info results posted
     * through it run on the main thread where dialogs and views may be touched.
     */
    private final Handler mHandler = new Handler();

    /**
     * Stays -1 until onCreate records the display's rotation.
     */
    private int mDisplayRotation = -1;

    /**
     * Connection given to bindService in onStart and playTrack and to unbindService in onStop; the
     * same object must be used for both calls.
     */
    private ServiceConnection mAudioConnection = new PlayerAltServiceConnection(
            this);

    private ServiceConnection cacheConnection = new PlayerAltCacheConnection(this);

    /**
     * Status bar progress indicator.
     */
    ProgressTicker mProgressTicker = new ProgressTicker(new PlayerAltBlinkTask(this));

    /**
     * {@link Runnable} that repeatedly updates progress bar.
     */
    Runnable mSeekUpdater = new PlayerAltProgressTask(this);

    /**
     * Static entry point so the receivers can format seek positions with TimeFormat.
     */
    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Constructs the "Now Playing" text from an {@link AudioItem}.
     * 
     * @param item
     *            The {@link AudioItem} that's currently playing.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Example: title "Song", artist "Band", no album and year "Y" give "Song (Band, Y)", and
        // an item that showsUri gets a space and its URI appended. A blank title falls back to the
        // URI alone, and a null item or blank title and URI gives "" rather than the listening_to
        // format.
        String nowPlayingText;
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present parts are joined with ", " in the fixed order artist, album, year; the
                // nested branches start each group with whichever part comes first, so no leading
                // comma appears.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                // Without a title the URI alone stands in, with no artist, album or year.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        } else {
            nowPlayingText = "";
        }
        // Passes through the listening_to format only when the text is not empty.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText)
                : "";
    }

    /**
     * Sets a playlist track as ringtone, notification or alarm sound.
     * 
     * @param position
     *            The position of the track in the playlist.
     * @param ringtoneType
     *            The ringtone type, i.e. RingtoneManager.TYPE_RINGTONE,
     *            RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM
     */
    private void setRingtone(int position, int ringtoneType) {

        // Do not attempt to set a ringtone if external storage is
        // not mounted
        if (!Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {

            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Checks run from broad to narrow: mounted storage, a playlist, a valid position, not a
        // live stream, and telephony when a ringtone is asked for. Only when all pass does
        // SetRingtoneService get the item, the playlist folder and the type; each failure shows
        // its own toast instead.
        if (mPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        } else {

            // isValidIndex guards getItem, so an out-of-range position ends in the
            // could_not_get_selected_item toast rather than an exception.
            AudioItem item = mPlaylist.isValidIndex(position) ? mPlaylist
                    .getItem(position) : null;
            if (item != null) {

                // Live streams are refused for every ringtone type, not only for ringtones.
                if (item.getType().isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasTelephony()
                        && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    // We are trying to set a ringtone on a WiFi device.
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The request is asynchronous; onStart registers
                    // Audio140763$SetRingtoneReceiver for the RINGTONE_SET and ERROR actions of
                    // this service.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
                            mPlaylist.getFolder());
                    intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }

            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * File name the playlist manager loads from and saves to; load, save and expand requests all
     * pass the same name, so they work on one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio140763_playlist.json";

    /**
     * Asks the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // Nothing comes back from this call; Audio140763$PlaylistManagerReceiver handles the
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAgeMilliseconds is forwarded
        // unchanged: onCreate passes 86400000 or 0, and onRestart passes 86400000.
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140763.PlaylistManager.action.LOAD", null, this,
                Audio140763_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);

        startService(intent);
    }

    /**
     * Shows the playlist in the list.
     */
    private void refreshListAdapter(ListView listView) {
        // A null listView skips everything, including the scroll restore and the initial sync.
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter, so the ListView keeps the same adapter object.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist,
                        R.layout.audio_list_row_audio140763);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }

            // Scroll to the previous scroll position
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                // Reads what savePlaybackPosition stored in the activity's own preferences: the
                // first visible row and its pixel offset from the top. With nothing stored both
                // default to 0, which scrolls to the top.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs at most once and only when playlist and service both exist: the first track
            // starts if the service is idle, or if it is inactive and holds another list. && binds
            // tighter than ||, so an idle service always triggers playback. The flag is cleared
            // whether or not a track started.
            if (mNeedsInitialSync && mPlaylist != null && mAudioService != null) {
                boolean samePlaylistPlaying = mPlaylist
                        .isSameList(mAudioService.getPlaylist());
                if (mAudioService.isIdle() || !mAudioService.isActive() && !samePlaylistPlaying) {
                    playTrack(0);
                }
                mNeedsInitialSync = false;
            }
        }
    }

    /**
     * Static bridges such as this one let the receiver and helper classes reach private members of
     * the activity.
     */
    static void updateListAdapter(Audio140763 activity, ListView listView) {
        activity.refreshListAdapter(listView);
    }

    /**
     * Fills the track info dialog fields from a live-stream metadata result. Real metadata appends
     * two line breaks and the song title to the item title when a song title exists, and builds
     * the five-line stream block; null, or an object that is the very one TrackMetadata.empty()
     * returns, leaves only the item title and an empty stream block. Artist, album and year are
     * always cleared, and the description always comes from the item.
     */
    static void setTrackInfo(Audio140763 activity, AudioItem item,
            TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            // The platform line separator is used for every break in the title and the stream
            // block.
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.mTrackInfoTitle = item.getTitle() + lineSeparator
                        + lineSeparator + metadata.getSongTitle();
            } else {
                activity.mTrackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak, maximum, then bitrate.
            activity.mTrackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity
                            .getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            activity.mTrackInfoTitle = item.getTitle();
            activity.mTrackInfoShoutcast = "";
        }
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoDescription = item.getDescription();
    }

    /**
     * The loader and pending item are cleared before posting, so onSaveInstanceState no longer
     * stores a pending read; PlayerAltTrackLoader then runs on the main thread through mHandler.
     * With a null handler nothing is shown.
     */
    private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
        mTrackInfoLoader = null;
        mTrackInfoItem = null;
        if (mHandler != null) {
            mHandler.post(new PlayerAltTrackLoader(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
            case SEQUENTIAL:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a play order to both the activity's playlist and the service's playlist, persists it
     * as PLAYLIST_MODE and shows the message. When switching to SHUFFLE, the activity's list is
     * shuffled first; the service's list is shuffled only when mPlaylist is null or isSameOrder
     * reports that the two differ. Icons are updated even when neither playlist exists.
     */
    private void setShuffleMode(PlayOrder order, String message) {

        if (mPlaylist != null) {
            mPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }

        Playlist audioServicePlaylist = (mAudioService != null) ? mAudioService.getPlaylist()
                : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if (mPlaylist == null
                        || !audioServicePlaylist.isSameOrder(mPlaylist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(order);

        // Save shuffle mode
        SharedPreferences preferences = getSharedPreferences(
                "com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum name so getPlaylistMode can read it back with valueOf; commit
                // writes synchronously before returning.
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // Tell user what happened.
        if (message != null && message.length() > 0) {
                // The options-menu paths pass null, so only taps on the indicator box show a
                // toast.
                showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their three indicator icons; any other value shows the
     * off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike shuffle, repeat mode is set on the service itself rather than on the service's
     * playlist, then on the activity's playlist; the mode is saved as REPEAT_MODE for
     * getRepeatMode and the icon follows it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }

        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        // Save repeat mode
        SharedPreferences preferences = getSharedPreferences(
                "com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Tell user what happened.
        if (message != null && message.length() > 0) {
                showToast(message);
        }
    }

    /**
     * Shows either the play or the pause button.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when playing is reported and the service holds this playlist; otherwise
        // play shows. Example: the service is playing another list, so isPlaying becomes false and
        // play is visible.
        if (!isPlaying || !isPlayingThisPlaylist()) {
            isPlaying = false;
        }

        // Looked up lazily because the controls come from the ViewStub inflated in onCreate; a
        // layout without the button leaves it null and skipped.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (isPlaying) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (isPlaying) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean canRefreshPlayer() {
        return true;
    }

    /**
     * Whether the track at the given URI is in the audio cache.
     */
    static boolean isCached(Audio140763 activity, String uri) {
        // Needs a bound cache service, a non-empty URI and an existing file at getCachePath(uri);
        // the null and empty checks come first, so getCachePath never receives them.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCachePath(uri)).exists();
    }

    /**
     * True for any non-null URL that differs from mLastBadHtml, the URI whose track info last
     * failed; onPrepareDialog uses it to skip a new metadata fetch for that same stream.
     */
    private boolean hasNewHtml(String url) {
        return url != null && !url.equals(mLastBadHtml);
    }

    /**
     * Plays track in {@link AudioService}.
     * 
     * @param index
     *            Index of the track in the playlist.
     */
    private void playTrack(int index) {
        // The index is made current in the activity's playlist first, so the service receives a
        // list that already points at the chosen track.
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(index);
        }

        // Precondition: the list adapter has been set, as refreshListAdapter does; the item is
        // read from the adapter rather than the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && mAudioService != null) {
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.refresh();
            mAudioService.setAutoResume(false);
            Intent intent = new Intent(mAudioService.getPlayAction(), null, this,
                    mAudioService.getClass());
            // TRACK_INDEX tells the service which track of the just-given playlist to play.
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);

            startService(intent);
            // Clearing the cached title view makes refreshPlayerUi take the title from the service
            // again, since it sets the title only when mTrackTitleView is null.
            mTrackTitleView = null;

            // The same intent starts the service and, if it is not bound yet, binds it;
            // mServiceStarted is set first so onStart will not bind a second time. Once bound, the
            // UI is refreshed at once.
            if (!mServiceBound) {
                mServiceStarted = true;
                bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    static void postTrackInfo(Audio140763 activity, AudioItem item,
            TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Hands this activity's playlist to the audio service, keeping the
     * service's current track if it plays the same playlist.
     */
    static void syncServicePlaylist(Audio140763 activity, Playlist playlist) {
        // Acts only when the service is bound and a playlist is given. If the service already
        // holds a list that differs from mPlaylist but isSameList as the new playlist, the new
        // list's current index is aligned with the service's track; if it holds a different list
        // altogether, the method returns without handing anything over. A service without a
        // playlist simply receives this one.
        if (activity.mAudioService != null && playlist != null) {
            Playlist audioServicePlaylist = activity.mAudioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // prepareComparison must run before equalsPlaylist on each call.
                Playlist.prepareComparison();
                if (!audioServicePlaylist.equalsPlaylist(activity.mPlaylist)) {
                    if (!audioServicePlaylist.isSameList(playlist)) {
                        return;
                    }
                    int index = audioServicePlaylist.getCurrentIndex();
                    // Example: service index 3 whose item isSame as the service's current item is
                    // kept. If the index is -1 or item 3 differs, the current item is looked up in
                    // the new list, first with indexOf and then by URI with indexOfUri; with no
                    // current item the index becomes -1.
                    if (index == -1
                            || !AudioItem.isSame(audioServicePlaylist.getItem(index),
                                    activity.mAudioService.getCurrentItem())) {
                        AudioItem item = activity.mAudioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list, such as -1 when the item was not
                    // found, leaves the new list's current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a list, including when the
                // two lists were equal and no index work was done.
                playlist.setPlayerState(activity.mAudioService.getState());
            }
            // Reached also when the service had no playlist, so a freshly bound service gets this
            // one; refresh follows every setPlaylist, as elsewhere in this class.
            activity.mAudioService.setPlaylist(playlist);
            activity.mAudioService.refresh();
        }
    }

    static void setPlayingButtons(Audio140763 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Reuses the existing toast object or creates a new one.
     * 
     * @param message
     *            The text of the message, displayed for Toast.LENGTH_SHORT.
     */
    private void showToast(String message) {
        // One Toast object is reused, so rapid taps update its text rather than creating a new
        // toast each time; null or empty messages show nothing.
        if (message != null && message.length() > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(message);
                mToast.show();
            }
        }
    }

    static boolean isDebugEnabled() {
        return false;
    }

    static boolean checkNewHtml(Audio140763 activity, String url) {
        return activity.hasNewHtml(url);
    }

    /**
     * Gets a type of ringtone as string
     * 
     * @param ringtoneType
     *            The type of ringtone to get as string.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException, which setRingtone passes on to its caller.
        String label;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Displays track's total time.
     * 
     * @param timeString
     *            Text string representation of track's total time.
     */
    private void setTotalTimeText(String timeString) {
        // Looked up lazily; a layout without time_total shows nothing.
        if (mTimeTotalView == null) {
            mTimeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (mTimeTotalView != null) {
            mTimeTotalView.setText(timeString);
        }
    }

    static boolean canUpdateNowPlaying() {
        return true;
    }

    static int resetTrackInfoScrollY(Audio140763 activity) {
        activity.mTrackInfoScrollY = 0;
        return 0;
    }

    /**
     * Displays track's current playing time.
     * 
     * @param timeString
     *            Text string representation of track's current playing time.
     */
    final void setCurrentTimeText(String timeString) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(timeString);
        }
    }

    static boolean isCacheDebugEnabled() {
        return false;
    }

    static AudioItem clearTrackInfoItem(Audio140763 activity) {
        activity.mTrackInfoItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to expand the playlist from the track
     * resources.
     */
    final void expandPlaylist() {

        // The playlist is built here and published through
        // Audio140763_PlaylistManager.setCurrentPlaylist before the request is sent; the intent
        // itself carries only the four resource array IDs, the file name and the save-after flag.
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140763.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio140763_PlaylistManager.class);
        // The new list takes the path, the owner class name and the current saved shuffle and
        // repeat modes; its tracks are left to the manager, which receives the resource IDs.
        Playlist playlist = new PlaylistBuilder(this)
                .setPath("Audio140763/playlist_601919_608504_140763")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwnerClassName(this.getClass().getName())
                .build();

        if (playlist != null) {
            Audio140763_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio140763_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio140763_track_titles);
            intent.putExtra(
                    "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio140763_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio140763_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            // Progress stays until the playlist receiver calls hideRefreshProgress on
            // PLAYLIST_EXPANDED or an ERROR with status ERROR_EXPANDING.
            showRefreshProgress();
        } else {
            // If the builder returns null, the toast explains and the existing playlist is shown
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Notifies the user about the currently playing track.
     */
    final void setTrackTitle(String title) {
        // mStatusText keeps the title even when the view is missing, so onSaveInstanceState stores
        // it and the receivers can compare it against no_track.
        mStatusText = title;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(title);
        }
    }

    static InfoTask clearTrackInfoLoader(Audio140763 activity) {
        activity.mTrackInfoLoader = null;
        return null;
    }

    /**
     * Gets the saved repeat mode.
     * 
     * @return RepeatMode.OFF, RepeatMode.ONE_TRACK or RepeatMode.ALL_TRACKS.
     */
    final RepeatMode getRepeatMode() {
        // Preferences normally decide: the stored name, or OFF when nothing is stored. valueOf
        // never returns null, so the playlist, service and OFF fallbacks are reached only if
        // getSharedPreferences returns null. A stored text that is not a RepeatMode name throws
        // IllegalArgumentException.
        RepeatMode repeat = null;

        SharedPreferences preferences = getSharedPreferences(
                "com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            repeat = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (repeat == null) {
            if (mPlaylist != null) {
                repeat = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                repeat = mAudioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Gets the saved shuffle mode.
     * 
     * @return PlayOrder.SEQUENTIAL or PlayOrder.SHUFFLE
     */
    final PlayOrder getPlaylistMode() {
        // Same order as getRepeatMode: the stored PLAYLIST_MODE name, defaulting to SEQUENTIAL,
        // with the playlist and service read only when preferences are null.
        PlayOrder order = null;
        SharedPreferences preferences = getSharedPreferences(
                "com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {

            if (mPlaylist != null) {
                order = mPlaylist.getPlayOrder();
            } else {
                if (mAudioService != null) {
                    order = mAudioService.getPlayOrder();
                } else {
                    order = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return order;
    }

    /**
     * Saves the list scroll position and the playlist state.
     */
    private void savePlaybackPosition() {
        // Example: if row 12 is the first visible and its top sits 30 px above the list, listIndex
        // 12 and listTop -30 are stored, and refreshListAdapter passes them to
        // setSelectionFromTop. An empty list stores a top of 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = (firstChild == null) ? 0 : firstChild.getTop();

        // getPreferences(0) is the activity's private file, separate from the
        // com.CYNEREN.SABAH.AudioActivity preferences that hold the repeat and shuffle modes.
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Core check before acting on service broadcasts and controls: true only when both exist
        // and the service's list isSameList as mPlaylist.
        return mAudioService != null && mPlaylist != null
                && mPlaylist.isSameList(mAudioService.getPlaylist());
    }

    static void stopProgressTicker(Audio140763 activity) {
        // Stops the blink, and once the time view is known leaves the current time visible.
        if (activity.mProgressTicker != null) {
            activity.mProgressTicker.stop();
        }
        if (activity.mTimeCurrentView != null) {
            activity.mTimeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports a
        // device without it, which hides the ringtone menu entry and blocks setting a ringtone.
        return tm == null
                || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates an {@link Intent} to share the currently playing audio track.
     * 
     * @return A share {@link Intent}.
     */
    private Intent createShareIntent() {
        // With a service track, the text is listening_to around the service's now-playing text,
        // skipped when that text is empty or equals no_track, plus the URI for items that show it.
        String audioTrackTitle = "";
        if (mAudioService != null && mAudioService.hasTrack()) {
            String title = mAudioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                audioTrackTitle = getString(R.string.listening_to, title);
            }
            AudioItem item = mAudioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (audioTrackTitle.length() > 0) {
                    audioTrackTitle += " ";
                }
                audioTrackTitle += item.getUri();
            }
        } else {
            // Without a service track, the playlist's current item is formatted by
            // buildNowPlayingText; an index of -1 leaves the text empty.
            if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
                AudioItem currentItem = mPlaylist
                        .getCurrentItem();
                audioTrackTitle = buildNowPlayingText(currentItem);
            }
        }

        // If neither source gave text, listening_to wraps the action bar title, so the shared text
        // is never empty.
        if (audioTrackTitle.length() == 0) {
            audioTrackTitle = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, mThemeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, audioTrackTitle);
        return intent;
    }

    /**
     * Start the progress indicator. If the action is ready it will appear
     * immediately. If not, it will appear when it is created. Also see
     * hideRefreshProgress();
     */
    private void showRefreshProgress() {
        // The pending flag is read by onCreateOptionsMenu, which calls this again once
        // mRefreshItem exists; the flag is also saved in the instance state so a recreated
        // activity still shows the progress.
        if (mRefreshItem != null) {
            mRefreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenActionReady = false;
        } else {
            mStartProgressWhenActionReady = true;
        }
    }

    static void resetSeekBar(Audio140763 activity) {
        if (activity.mSeekBar == null) {
            activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.mSeekBar != null) {
            activity.mSeekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Hide the progress indicator.
     */
    final void hideRefreshProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }

        mStartProgressWhenActionReady = false;
    }

    /**
     * Refreshes the progress bar and title, if playing this
     * {@link Playlist}.
     */
    final void refreshPlayerUi() {
        // Looked up again on each call because onStop sets mSeekBar to null; without a seek bar
        // the method returns before anything else, including the share intent refresh.
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        if (mSeekBar == null) {
            return;
        }

        // For another list or no service the bar is only disabled, so it cannot seek a track of
        // another list; its progress is left as it was.
        if (mAudioService != null && isPlayingThisPlaylist()) {
            mSeekBar.setEnabled(true);
            if (mAudioService.hasTrack()) {
                // Max is the duration, the same value the total time is formatted from, so
                // progress values set from getPosition fit within it.
                mSeekBar.setMax(mAudioService.getDuration());
                if (mTrackTitleView == null) {
                    setTrackTitle(mAudioService.getNowPlayingText());
                }
                int pos = mAudioService.getPosition();
                // -1 from getPosition or getDuration is shown as 0:00 instead of being formatted.
                if (pos != -1) {
                    mSeekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormat.format(pos));
                } else {
                    mSeekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = mAudioService.getDuration();
                if (duration != -1) {
                    setTotalTimeText(TimeFormat.format(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                if (mAudioService.isPlaying()) {
                    // mSeekUpdater is posted one second later, and only while the service is
                    // playing.
                    mSeekBar.postDelayed(mSeekUpdater, 1000L);
                }
            } else {
                mSeekBar.setProgress(0);
            }

            // A new listener replaces the previous one on each refresh.
            mSeekBar.setOnSeekBarChangeListener(new PlayerAltSeekListener(this));
            updatePlayPauseButtons(mAudioService.isPlaying());

        } else {
            mSeekBar.setEnabled(false);
        }
        refreshShareIntent();
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void savePlaylist() {
        // As with expandPlaylist, the playlist goes to the manager through setCurrentPlaylist, not
        // the intent; the intent carries only the file name.
        Intent intent = new Intent(
                "com.CYNEREN.SABAH.Audio140763.PlaylistManager.action.SAVE", null, this,
                Audio140763_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audio140763_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
    }

    static void startProgressTicker(Audio140763 activity) {
        if (activity.mProgressTicker != null) {
            activity.mProgressTicker.start();
        }
    }

    static void updateModeIcons(Audio140763 activity) {
        // Icons follow the saved preferences, not the modes stored in the playlist itself.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio140763 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialSync(Audio140763 activity) {
        activity.mNeedsInitialSync = false;
        return false;
    }

    static InfoTask clearPlaylistOperation(Audio140763 activity) {
        activity.mPlaylistOperation = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the superclass handles the back press.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play first gives the service this playlist, so it starts this list even if the
                // service held another; it sends the current index, or 0 without a playlist, and
                // does nothing until the service is bound.
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.refresh();
                    Intent intent = new Intent(mAudioService.getPlayAction(), null,
                            this, mAudioService.getClass());
                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
                            mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction(), null, this,
                            mAudioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this,
                            mAudioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only while it plays this list; otherwise they
                // move the current index of the local playlist and redraw the rows, so the next
                // play starts from the new position.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(mAudioService.getPreviousAction(), null, this,
                            mAudioService.getClass()));
                } else if (mPlaylist != null) {
                    mPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction(), null, this,
                            mAudioService.getClass()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; any stored value other than SEQUENTIAL
                // switches to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // at each step.
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Context items carry the list row as item ID and the action as group ID, as
        // onCreateContextMenu adds them; the row plus listOffset gives the playlist index. An ID
        // of -1 or an unknown group goes to the superclass.
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            handled = true;
            position += listOffset;
            int groupID = item.getGroupId();
            switch (groupID) {
            case 1: { // set as ringtone
                if (mRingtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: { // set as notification sound
                if (mNotificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: { // set as alarm
                if (mAlarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 4: { // share
                if (mShareEnabled) {
                    Intent shareIntent = null;
                    if (mPlaylist != null) {
                        AudioItem item2 = mPlaylist.getItem(position);
                        if (item2 != null) {
                            String textToShare = buildNowPlayingText(item2);
                            // The share text is built like the now-playing line; a track with
                            // neither title nor URI falls back to the action bar title.
                            if (textToShare.length() == 0) {
                                textToShare = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(this,
                                                mThemeId));
                            }

                            shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    textToShare);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }

            case 6: {
                // track info
                if (mPlaylist != null) {
                    AudioItem item2 = mPlaylist.getItem(position);
                    if (item2 != null) {
                        item2.getType().isLiveStream();
                        mTrackInfoItem = item2;
                        // Dialog 3 is the progress dialog whose onPrepareDialog starts the read
                        // for mTrackInfoItem, so the item must be set before showDialog.
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                // cache for off-line play
                if (mPlaylist != null) {
                    AudioItem item2 = mPlaylist.getItem(position);
                    if (item2 != null) {
                        // Only cacheable, non-live items are downloaded. With a bound cache
                        // service the download starts directly; otherwise an intent starts
                        // AudioCacheService with the URI. Group 11 passes true both as the third
                        // startDownload argument and as AUTOPLAY, group 12 passes false for both.
                        if (item2.isCacheable()) {
                            if (!item2.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(
                                            item2.getUri(),
                                            false, true);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.CYNEREN.SABAH.extra.FROM_URI",
                                            item2.getUri());
                                    cacheIntent
                                            .putExtra(
                                                    "com.CYNEREN.SABAH.extra.AUTOPLAY",
                                                    true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 12: {
                // cache for off-line
                if (mPlaylist != null) {
                    AudioItem item2 = mPlaylist.getItem(position);
                    if (item2 != null) {
                        if (item2.isCacheable()) {
                            if (!item2.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(
                                            item2.getUri(),
                                            false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "com.CYNEREN.SABAH.extra.FROM_URI",
                                            item2.getUri());
                                    cacheIntent
                                            .putExtra(
                                                    "com.CYNEREN.SABAH.extra.AUTOPLAY",
                                                    false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 13: {
                // stop caching for off-line use.
                if (mPlaylist != null) {
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (cacheService != null) {
                        AudioItem item2 = mPlaylist.getItem(position);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                }
                break;
            }

            // Groups 14 and 15 both play the track at that index.
            case 14: {
                // play
                playTrack(position);
                break;
            }

            case 15: {
                // play
                playTrack(position);
                break;
            }

            case 16: {
                // pause
                if (mAudioService != null && mPlaylist != null) {
                    // Pause and stop act only when the row is the current track of the same list
                    // the service holds; other rows are ignored.
                    if (mPlaylist.isSameList(mAudioService.getPlaylist())
                            && mPlaylist.isCurrentIndex(position)) {
                        mAudioService.refresh();
                        mAudioService.setAutoResume(false);
                        startService(new Intent(mAudioService.getPauseAction(),
                                null, this, mAudioService.getClass()));
                    }
                }
                break;
            }
            case 17: {
                // stop
                if (mAudioService != null && mPlaylist != null) {
                    if (mPlaylist.isSameList(mAudioService.getPlaylist())
                            && mPlaylist.isCurrentIndex(position)) {
                        mAudioService.refresh();
                        mAudioService.setAutoResume(false);
                        startService(new Intent(mAudioService.getStopAction(),
                                null, this, mAudioService.getClass()));
                    }
                }
                break;
            }
            case 18: {
                // rewind to start
                if (mAudioService != null && mPlaylist != null) {
                    // For the row that is playing, the service seeks to 0 and, with a bound cache
                    // service, the stored progress for its URI is reset too; for other rows only
                    // the stored progress is reset, which needs the cache service. The rows are
                    // redrawn only when one of these happened.
                    boolean resumed = false;
                    if (mPlaylist.isSameList(mAudioService.getPlaylist())
                            && mPlaylist.isCurrentIndex(position)) {
                        mAudioService.refresh();
                        mAudioService.setAutoResume(false);
                        mAudioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(mPlaylist.getItem(position).getUri(), 0);
                        }
                        resumed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(mPlaylist.getItem(position).getUri(), 0);
                        resumed = true;
                    }
                    if (resumed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // delete cache for off-line use.
                if (mPlaylist != null) {
                    AudioItem item2 = mPlaylist.getItem(position);
                    if (item2 != null) {
                        // Deletion goes to the bound cache service directly, or else as a DELETE
                        // intent carrying the URI.
                        if (cacheService != null) {
                            cacheService.deleteCache(item2.getUri());
                        } else {
                            Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Initializes the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The player controls are inflated into the music_controls stub; a missing stub leaves the
        // screen without them, and the lazy lookups elsewhere then find nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the ID given in its own XML.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure is ignored and the title keeps the colour from its
                        // layout.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Hook up listeners for the playback controls.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        View indicatorButton = findViewById(R.id.indicator_shuffle_box);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }
        indicatorButton = findViewById(R.id.indicator_repeat_box);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }

        // The theme is read once; -1 marks it as not yet read.
        if (mThemeId == -1) {
            mThemeId = ActionBarHelper.getThemeId(this);
        }

        // Prepare the action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false,
                    sActivityHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, mThemeId);
        }

        ListView listView = this.getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio140763_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7f333333);
        }

        boolean showingOrGettingTrackInfo;
        // On recreation the track info state, the last failing URI, the status text and the
        // refresh flags come back under the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mShowingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            mLastBadHtml = savedInstanceState.getString(
                    "LastBad7Html");
            String info = "got mLastBad7Html: " + mLastBadHtml;

            mTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            // A saved pending item counts as showing track info even if the dialog itself was not
            // yet up; it decides the max age below.
            showingOrGettingTrackInfo = mTrackInfoItem != null ? true : mShowingTrackInfo;
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            mStartProgressWhenActionReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            mPlaylistIsExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        } else {
            showingOrGettingTrackInfo = false;
        }

        mNeedsInitialSync = false;
        // When the manager is not busy with this activity, an expandable playlist is requested
        // from the saved file and a fixed one is built from the resource arrays at once. When it
        // is busy, no new request is sent and the result is left to the playlist receiver.
        if (!Audio140763_PlaylistManager.isLoadingOrExpanding(this)) {
            mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio140763_track_types,
                    R.array.Audio140763_track_files);
            if (mPlaylistIsExpandable) {
                mNeedRefreshAction = true;
                // a saved playlist up to one day old is used unless track info
                // is showing
                loadPlaylist(!mShowingTrackInfo && !showingOrGettingTrackInfo ? 86400000L : 0L);
            } else {
                mPlaylist = new PlaylistBuilder(this)
                        .setPath("Audio140763/playlist_601919_608504_140763")
                        .setTracks(this, R.array.Audio140763_track_files, R.array.Audio140763_track_titles,
                                R.array.Audio140763_track_descriptions, R.array.Audio140763_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(this.getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // Without a saved state the expandable flag is recomputed; otherwise it was restored
            // from the bundle above.
            if (savedInstanceState == null) {
                mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio140763_track_types,
                        R.array.Audio140763_track_files);
                mNeedRefreshAction = mPlaylistIsExpandable;
            }

            // An expand already running gets its refresh progress shown again.
            if (Audio140763_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (d != null) {
            mDisplayRotation = d.getRotation();
        }
    }

    /**
     * Prepares the context menu for the audio tracks list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds for the ListView registered in onCreate. Items are added with the action
        // as group and the raw row as ID; onContextItemSelected adds listOffset again. Nothing is
        // added for an invalid index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            AudioItem item = mPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // Without an item the generic header is used and the track info entry is left out.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, the same check setRingtone makes.
            if (mRingtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (mNotificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (mAlarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (mShareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Creates the about, track info and track info progress dialogs.
     * 
     * @param id
     *            The dialog's ID.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog;
        switch (id) {
        case 0: // about
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2: // track info
            LayoutInflater factory = LayoutInflater.from(this);
            int layoutId = R.layout.audio_track_info;
            // mTrackInfoView is kept so onPrepareDialog can fill its fields and
            // onSaveInstanceState can read its scroll position.
            mTrackInfoView = factory.inflate(layoutId, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(mTrackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new ProgressDismissListener(this))
                    .setOnCancelListener(new ProgressCancelListener6(this));
            dialog = builder.create();
            break;
        case 3: // getting track info
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TaskCancelListener4(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Prepares the options menu with refresh and share actions.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Create the audio list options menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share item.
        if (mShareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The provider is kept so its intent can be renewed when the now-playing text
                    // changes.
                    shareActionProvider.setShareIntent(createShareIntent());
                    mShareActionProvider = shareActionProvider;
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the default options menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. A progress request made before
        // the menu existed is carried out now through mStartProgressWhenActionReady.
        if (mNeedRefreshAction) {

            // Save a reference to the refresh item so we can show a progress
            // indicator.
            mRefreshItem = menu.findItem(R.id.refresh);

            if (mStartProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            mRefreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = mAudioService;
        // A running track info read is cancelled and the pending item and service reference are
        // dropped, after LifecycleHelper and the superclass have run.
        if (mTrackInfoLoader != null) {
            mTrackInfoLoader.cancel(true);
            mTrackInfoLoader = null;
        }
        mTrackInfoItem = null;
        mAudioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus listOffset is the track index; a negative result starts nothing but
        // the superclass is still called.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        case R.id.stop:
            if (mAudioService != null) {
                startService(new Intent(mAudioService.getStopAction(), null, this,
                        mAudioService.getClass()));
            }
            handled = true;
            break;
        // The scroll position is saved first, so the rebuilt list can return to it, then the
        // playlist is expanded again from resources.
        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        // Shuffle items set the mode but report false, so ActionBarHelper and the superclass still
        // see them.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // Repeat items need a playlist; without one they fall through to ActionBarHelper and
            // the superclass.
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if (mPlaylist != null) {
                AudioService audioService = mAudioService;
            }
            // Scrolls to the current track only when the active service plays this list; otherwise
            // a toast says there is no current track.
            if (mAudioService != null && mAudioService.isActive() && mPlaylist != null && mPlaylist.isSameList(mAudioService.getPlaylist())) {
                getListView().setSelection(mPlaylist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so refreshListAdapter can restore it later.
        savePlaybackPosition();
        // Reset on each pause; onRetainNonConfigurationInstance sets it again during a
        // configuration change.
        mRetainingConfig = false;
    }

    /**
     * Fills the track info dialog, or starts reading track info for the
     * progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, each section (artist, album, year, stream info, description) shows its
        // heading, divider and text only when its string is non-empty, and hides all three
        // otherwise; the title falls back to track_has_no_title.
        if (id == 2) { // track info
            if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView text;
                View heading;
                View line;

                text = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        text.setText(mTrackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.artist_heading);
                line = mTrackInfoView.findViewById(R.id.artist_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }

                }

                heading = mTrackInfoView.findViewById(R.id.album_heading);
                line = mTrackInfoView.findViewById(R.id.album_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.year_heading);
                line = mTrackInfoView.findViewById(R.id.year_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }

                }

                heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                line = mTrackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null
                        && mTrackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }

                }

                heading = mTrackInfoView
                        .findViewById(R.id.description_heading);
                line = mTrackInfoView.findViewById(R.id.description_line);
                text = (TextView) mTrackInfoView
                        .findViewById(R.id.description_text);
                if (mTrackInfoDescription != null
                        && mTrackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) mTrackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs from the message queue after the new text
                            // has been set.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { // getting new track info
            // Dialog 3 starts the read that later fills dialog 2. Live streams fetch metadata by
            // URI unless that URI last failed, in which case empty metadata is shown at once;
            // asset tracks are read from an AssetFileDescriptor; other tracks use StreamInfoTask
            // on the URI. Each loader is stored so onDestroy can cancel it.
            AudioItem item = mTrackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (hasNewHtml(item.getUri())) {
                        mTrackInfoItem = item;
                        PlayerAltLoadCallback callback = new PlayerAltLoadCallback(
                                this, item);
                        MetadataFetchTask loader = new MetadataFetchTask(
                                callback);
                        mTrackInfoLoader = loader;
                        loader.execute(item.getUri());
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    mTrackInfoItem = item;
                    PlayerAltInfoCallback callback = new PlayerAltInfoCallback(
                            this, item);
                    // Asset tracks are opened under the playlist folder: folder "F" and URI "a"
                    // open "F/a", and an empty folder uses the URI alone. A null mPlaylist gives
                    // no folder.
                    if (item.isAsset()) { // bundled in the app's assets
                        MetadataTask loader = new MetadataTask(callback);
                        mTrackInfoLoader = loader;
                        try {
                            String url = item.getUri();
                            String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                            String path = url;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + url;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            loader.execute(afd);
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackInfoRunnable is posted for the item instead.
                            ex.printStackTrace();
                            mTrackInfoLoader = null;
                            mTrackInfoItem = null;
                            if (mHandler != null) {
                                mHandler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }

                    } else {
                        StreamInfoTask loader = new StreamInfoTask(callback);
                        mTrackInfoLoader = loader;
                        loader.execute(item.getUri());
                    }

                }

            } else {
                // With no pending item, TrackInfoErrorRunnable9 is posted instead of a read.
                if (mHandler != null) {
                    mHandler.post(new TrackInfoErrorRunnable9(this));
                }
            }
        }
    }

    /**
     * Updates the menu with the current repeat & shuffle modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // set the shuffle submenu to reflect the current shuffle mode
        MenuItem shuffleMenuItem = menu
                .findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null) {
                // The submenu entry for the saved order is checked; any order other than
                // SEQUENTIAL checks shuffle on.
                PlayOrder mode = getPlaylistMode();
                MenuItem item = submenu
                        .findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // repeat
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubmenu = repeatMenuItem.getSubMenu();
            if (repeatSubmenu != null) {
                // Any repeat mode other than the three known ones checks repeat off.
                RepeatMode repeatMode = getRepeatMode();
                int id;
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

                MenuItem item = repeatSubmenu.findItem(id);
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
        // For expandable playlists the manager's last status decides: EXPANDED runs the expand
        // again, SAVED reloads the saved file with the one-day limit onCreate also uses, and other
        // statuses do nothing.
        if (mPlaylistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140763_PlaylistManager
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
        // The list state is held until onResume, which restores the ListView and clears the field.
        mListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        mRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here must match those read in onCreate and onRestoreInstanceState.
        mListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mListState);
        // Stored only while a read is pending; onCreate treats its presence as showing track info.
        if (mTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", mTrackInfoItem);
        }
        outState.putString("LastBad7Html", mLastBadHtml);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        // The dialog's scroll position is saved only while the dialog is showing and its view
        // exists.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mTrackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                mStartProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                mPlaylistIsExpandable);
        outState.putString("StatusText", mStatusText);
    }

    /**
     * Registers broadcast receivers, binds the service and updates the player
     * UI.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), mThemeId);
        mPlayerType = PodcastPreferences.getStreamType(this);
        // Binding happens at most once between onStart and onStop: mServiceStarted is set before
        // the asynchronous bind completes.
        if (!mServiceBound && !mServiceStarted) {
            mServiceStarted = true;
            Intent intent = new Intent(
                    "com.CYNEREN.SABAH.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if absent; onStop unregisters and nulls it,
        // so registration and unregistration stay paired.
        if (mAudioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioReceiver = new Audio140763$AudioServiceReceiver(this);
            if (mAudioReceiver != null) {
                registerReceiver(mAudioReceiver, filter);
            }
        }

        if (mRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mRingtoneReceiver = new Audio140763$SetRingtoneReceiver(this);
            if (mRingtoneReceiver != null) {
                registerReceiver(mRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.SABAH.Audio140763.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio140763$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver,
                    filter);
            }
        }
        // With no service yet this only disables the seek bar; the bound service's broadcasts and
        // connection bring the rest.
        refreshPlayerUi();
    }

    /**
     * Saves the playlist, unbinds the service and unregisters the broadcast
     * receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (mPlaylistIsExpandable && !Audio140763_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
        // Unbinds when a bind was requested, even if the connection never reported it, then clears
        // both flags so the next onStart binds again.
        if (mServiceBound || mServiceStarted) {
            unbindService(mAudioConnection);
            mServiceBound = false;
            mServiceStarted = false;
        }
        if (mAudioReceiver != null) {
            unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
        if (mRingtoneReceiver != null) {
            unregisterReceiver(mRingtoneReceiver);
            mRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped; setTrackTitle and refreshPlayerUi look them up again.
        mTrackTitleView = null;
        mSeekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = mAudioService;
    }
}
