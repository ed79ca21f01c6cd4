/*
 * Shows one fixed playlist of audio tracks in a list screen with play, pause, stop, previous,
 * next, shuffle and repeat controls, and drives a bound AudioService that does the playback. The
 * playlist is either built at once from resource arrays or, when expandable, loaded, expanded and
 * saved by Audio140659_PlaylistManager through intents. The finished list comes back through the
 * manager's static current-playlist slot and is announced by a broadcast to
 * PlaylistManagerReceiver. Playback state flows back from the service as broadcasts to
 * AudioServiceReceiver, which update the seek bar, times, title and play/pause buttons. Shuffle
 * and repeat choices are stored in a shared preferences file and applied again whenever a new
 * playlist arrives, while the service binding and receivers live from onStart to onStop.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
 * The control buttons and the shuffle and repeat boxes all register this activity as their click
 * listener, so onClick dispatches on the clicked view's id.
 */
public class Audio140659 extends SherlockListActivity
    implements View.OnClickListener
{
    private static boolean debugEnabled = true;

    /** Provides the screen titles. */
    private static HomeUpHelper menuHelper = new HomeUpHelper();

    /**
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". An item
     * without a title uses its URI alone. A null track, or one with neither title nor URI, gives
     * an empty string.
     */
    private String buildNowPlayingText(AudioItem track)
    {
        String nowPlaying = "";
        if (null != track) {
            String title = track.getTitle();
            if (null != title && title.length() > 0) {
                nowPlaying = title;
                String artist = track.getArtist();
                boolean hasArtist = false;
                if (null != artist && artist.length() > 0) {
                    hasArtist = true;
                }
                String album = track.getAlbum();
                boolean hasAlbum = false;
                if (null != album && album.length() > 0) {
                    hasAlbum = true;
                }
                String year = track.getYear();
                boolean hasYear = false;
                if (null != year && year.length() > 0) {
                    hasYear = true;
                }
                // The bracketed part lists only the fields that are present, comma-separated in
                // artist, album, year order; for example album "B" and year "2001" with no artist
                // give " (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Items that are not assets also get their URI after a space, so title "Song" with
                // no other fields and URI "u" becomes "Song u"; asset items show metadata only.
                if (!track.isAsset()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.getUri();
                }
            }
            else {
                String error = track.getUri();
                if (null != error && error.length() > 0) {
                    nowPlaying = track.getUri();
                }
            }
        }
        // The text is wrapped in the listening_to resource only when something was found, so
        // callers can test for length 0 and pick their own fallback, as buildShareIntent and the
        // share case of onContextItemSelected do.
        String listeningTo = nowPlaying.length() == 0 ? "" : getString(R.string.listening_to, nowPlaying);
        return listeningTo;
    }

    /**
     * Checks the request step by step and hands the work to SetRingtoneService; each failed check
     * ends in a long toast instead. The order is: external storage mounted, playlist present,
     * index valid, item not a live stream, and for the ringtone type only, a phone radio present.
     * The type must be one of the three RingtoneManager types, since getTypeName throws for any
     * other; onContextItemSelected passes only those three.
     */
    private void setRingtone(int index, int type)
    {
        // Storage is checked first, so without mounted storage no other condition is examined and
        // the user sees only the storage message worded with the requested type's label.
        boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isExternalStorageAvailable) {
            if (null != playlist) {
                AudioItem item = null;
                // getItem is only called for an index the playlist accepts, so an out-of-range
                // position ends in the could-not-get-item toast rather than reaching the service.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (null != item) {
                    // Items whose type is a live stream are refused with a message naming the
                    // requested sound type.
                    boolean isLive = item.getType().isLiveStream();
                    if (isLive) {
                        String typeName = getTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasCellularPhone() && RingtoneManager.TYPE_RINGTONE == type) {
                        int msgId = R.string.unable_to_set_ringtone_on_wifi;
                        Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                    }
                    else {
                        int ringtoneType = type;
                        // The item, the playlist folder and the ringtone type travel to
                        // SetRingtoneService as extras; its outcome comes back as the RINGTONE_SET
                        // and ERROR broadcasts registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        String extraItem = "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM";
                        intent.putExtra(extraItem, item);
                        String extraFolder = "com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER";
                        String folder = playlist.getFolder();
                        intent.putExtra(extraFolder, folder);
                        String extraType = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE";
                        intent.putExtra(extraType, ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    int msgId = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            }
            else {
                int msgId = R.string.error_no_playlist;
                Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String typeName = getTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio140659_PlaylistManager to read the saved playlist file, with maxAge in
     * milliseconds; callers pass 0 or one day (86,400,000 ms). The answer arrives later as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which PlaylistManagerReceiver turns into a
     * shown playlist or an expansion request.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140659.PlaylistManager.action.LOAD", null, this, Audio140659_PlaylistManager.class);
        String extraFilename = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
        String filename = "Audio140659_playlist.json";
        intent.putExtra(extraFilename, filename);
        String extraMaxAge = "com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS";
        intent.putExtra(extraMaxAge, maxAge);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, restores the scroll position written by
     * saveListPosition, and may start playback once. The adapter is created on the first call and
     * afterwards only given the new playlist, so the ListView keeps one adapter across reloads. A
     * null view makes the whole call do nothing.
     */
    private void refreshList(ListView view)
    {
        if (null != view) {
            if (null == getListAdapter()) {
                Context context = this;
                Playlist trackList = playlist;
                int rowResourceId = R.layout.audio_list_row_audio140659;
                PlaylistAdapter audioAdapter = new PlaylistAdapter(context, trackList, rowResourceId);
                setListAdapter(audioAdapter);
            }
            else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
                if (null != audioAdapter) {
                    audioAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (null != prefs) {
                // Defaults of 0 scroll to the top on a first run; the values are the first visible
                // row and that row's pixel offset as stored by saveListPosition.
                int firstVisiblePosition = prefs.getInt("listIndex", 0);
                int scrollOffsetFromTop = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(firstVisiblePosition, scrollOffsetFromTop);
            }
            // needsRestore is consumed once: with the service idle, or paused on a different
            // playlist, playback starts at track 0; the flag is cleared in every case so later
            // refreshes do not start playback again.
            if (needsRestore && null != playlist && null != audioService) {
                boolean isAudioServicePlaylist = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                }
                else if (audioService.isPaused() && !isAudioServicePlaylist) {
                    playTrack(0);
                }
                needsRestore = false;
            }
        }
    }

    /**
     * Gets the type name.
     *
     * @return the type name
     */
    private String getTypeName(int ringtoneType)
    {
        // Turns a RingtoneManager type into its localized label for toast messages; only
        // TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted and any other value throws
        // IllegalArgumentException.
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    private void setTimeTotal(String time)
    {
        // The view is looked up lazily and kept; until the lookup succeeds each call tries again,
        // so a call before the controls exist just does nothing.
        if (null == timeTotalView) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (null != timeTotalView) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Sets the current time.
     *
     * @param time the new current time
     */
    final void setTimeCurrent(String time)
    {
        // Same lazy lookup as setTimeTotal; stopBlinking only makes this view visible once it has
        // been resolved here.
        if (null == timeCurrentView) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (null != timeCurrentView) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Requests a new expansion of the playlist from Audio140659_PlaylistManager, passing the
     * resource ids of the four track arrays and asking it to save the result to the JSON file. The
     * track-less playlist shell carries the stored shuffle and repeat modes and this class's name
     * as owner, and is put into the manager's static current-playlist slot before the intent is
     * sent. Completion comes back as PLAYLIST_EXPANDED, where PlaylistManagerReceiver ends the
     * spinner started here.
     */
    final void expandPlaylist()
    {
        Context context = getApplicationContext();
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140659.PlaylistManager.action.EXPAND", null, context, Audio140659_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this)
            .setPath("Audio140659/playlist_601919_608504_140659")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();
        // When the builder yields nothing the user gets a toast and the list is redrawn from the
        // existing playlist, so no spinner is started for a request that was never sent.
        if (null != currentPlaylist) {
            Audio140659_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            String extraFilesResId = "com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID";
            int filesResId = R.array.Audio140659_track_files;
            intent.putExtra(extraFilesResId, filesResId);
            String extraTitlesResId = "com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID";
            int titlesResId = R.array.Audio140659_track_titles;
            intent.putExtra(extraTitlesResId, titlesResId);
            String extraDescriptionsResId = "com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
            int descriptionsResId = R.array.Audio140659_track_descriptions;
            intent.putExtra(extraDescriptionsResId, descriptionsResId);
            String extraTypesResId = "com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID";
            int typesResId = R.array.Audio140659_track_types;
            intent.putExtra(extraTypesResId, typesResId);
            String extraFilename = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
            String filename = "Audio140659_playlist.json";
            intent.putExtra(extraFilename, filename);
            String extraSave = "com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
            // SAVE_AFTER_EXPANDING makes the manager write the expanded list to the same file name
            // that loadPlaylist and savePlaylist use.
            intent.putExtra(extraSave, true);
            startService(intent);
            // Starts the indeterminate refresh spinner, or marks it pending when the options menu
            // has not been built yet.
            showRefreshProgress();
        }
        else {
            int msgId = R.string.unable_to_expand_playlist;
            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
            ListView view = getListView();
            refreshList(view);
        }
    }

    /**
     * Sets the track title.
     *
     * @param trackTitle the new track title
     */
    final void setTrackTitle(String trackTitle)
    {
        // statusText is set even when the view cannot be found, because onSaveInstanceState stores
        // it and AudioServiceReceiver compares it with the no_track string.
        statusText = trackTitle;
        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads the repeat mode stored by setRepeatMode, defaulting to OFF when nothing is stored.
     * Because valueOf either returns a constant or throws, the playlist, service and OFF fallbacks
     * below are reached only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences sharedPref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (null != sharedPref) {
            String modeName = sharedPref.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (null == mode) {
            if (null != playlist) {
                mode = playlist.getRepeatMode();
            }
            else if (null != audioService) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same pattern as getRepeatMode for the shuffle order stored under PLAYLIST_MODE by
     * setShuffleMode, defaulting to SEQUENTIAL.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder order = null;
        SharedPreferences sharedPref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (null != sharedPref) {
            String orderName = sharedPref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(orderName);
        }
        if (null == order) {
            if (null != playlist) {
                order = playlist.getPlayOrder();
            }
            else if (null != audioService) {
                order = audioService.getPlayOrder();
            }
            else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Save list position.
     */
    private void saveListPosition()
    {
        // Stores the scroll state in this activity's private preferences for refreshList: the
        // first visible row and the top pixel of the first child, which is negative when that row
        // is partly scrolled off, e.g. -20 for a row moved up by 20 pixels. With no children the
        // offset stays 0.
        ListView list = getListView();
        int firstVisiblePosition = list.getFirstVisiblePosition();
        int scrollOffsetFromTop = 0;
        View listItem = list.getChildAt(0);
        if (null != listItem) {
            scrollOffsetFromTop = listItem.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", scrollOffsetFromTop);
                // Player state and current index are stored as well when a playlist exists; commit
                // writes synchronously, so the values are on disk before this method returns.
                if (null != playlist) {
                    String playerStateName = playlist.getPlayerState().name();
                    editor.putString("playerState", playerStateName);
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks if is audio service playlist.
     *
     * @return true, if is audio service playlist
     */
    final boolean isPlayingPlaylist()
    {
        // True only when the service is bound, a playlist is loaded and the service holds the same
        // list as this screen; the controls use it to choose between commanding the service and
        // just moving the local cursor.
        return (null != audioService && null != playlist && playlist.isSameList(audioService.getPlaylist()));
    }

    private boolean hasCellularPhone()
    {
        // Defaults to true when no TelephonyManager is available, so only a device reporting
        // PHONE_TYPE_NONE counts as having no phone; that hides the ringtone menu entry and blocks
        // setting ringtones.
        boolean hasCellularPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            int phoneType = telephonyManager.getPhoneType();
            hasCellularPhone = (TelephonyManager.PHONE_TYPE_NONE != phoneType);
        }
        return hasCellularPhone;
    }

    /**
     * Builds the share intent.
     *
     * @return the intent
     */
    private Intent buildShareIntent()
    {
        // Picks the share text in priority order: the service's now-playing text unless it is the
        // no_track placeholder, plus the URI of a non-asset track; then the playlist's current
        // item formatted by buildNowPlayingText; finally the screen title. For example a service
        // showing "Song" for a streamed track at URI u gives the listening_to sentence for "Song"
        // followed by " u".
        String shareText = "";
        if (null != audioService && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (null != title && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if (null != track) {
                if (!track.isAsset()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += track.getUri();
                }
            }
        }
        else if (null != playlist && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            shareText = buildNowPlayingText(track);
        }
        // An empty result from either branch falls back to the ActionBarHelper title for the
        // current theme, wrapped in the same listening_to sentence.
        if (shareText.length() == 0) {
            String name = ActionBarHelper.getTitle(Audio140659.this, themeId);
            shareText = getString(R.string.listening_to, name);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String extraText = Intent.EXTRA_TEXT;
        intent.putExtra(extraText, shareText);
        return intent;
    }

    private void showRefreshProgress()
    {
        // The action view can only be swapped once onCreateOptionsMenu has found the refresh item;
        // before that showProgress records the request, and onCreateOptionsMenu calls back here to
        // apply it.
        if (null != refreshItem) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        }
        else {
            showProgress = true;
        }
    }

    final void hideRefreshProgress()
    {
        // Clears both the spinner and any pending request, so a spinner requested before the menu
        // existed is dropped as well.
        if (null != refreshItem) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Updates the seek bar and track title view.
     */
    final void updatePlayerControls()
    {
        // Looks the seek bar up again on every call because onStop clears the field. When the
        // service holds this screen's playlist, the bar's range becomes the track duration,
        // position and total are shown as text, and progressUpdater is scheduled again while
        // playing; otherwise the bar is disabled.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (null != seekBar) {
            if (null != audioService && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (!audioService.hasTrack()) {
                    seekBar.setProgress(0);
                }
                else {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    if (null == trackTitleView) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means the service has none yet, shown as progress 0 and
                    // "0:00"; a duration of -1 likewise shows a total of "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String current = TimeFormat.format(currentPosition);
                        setTimeCurrent(current);
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String total = TimeFormat.format(duration);
                        setTimeTotal(total);
                    }
                    else {
                        setTimeTotal("0:00");
                    }
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        // Scheduled only while playing, one second (1000 ms) ahead, so a paused
                        // track does not keep refreshes going from here.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                // A new listener is attached on each call; setOnSeekBarChangeListener replaces the
                // previous one rather than adding to it.
                SeekBar.OnSeekBarChangeListener listener = new SeekBarListenerAlt2(this);
                seekBar.setOnSeekBarChangeListener(listener);
                boolean isPlaying = audioService.isPlaying();
                updatePlayPause(isPlaying);
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sends the current playlist to Audio140659_PlaylistManager to be saved as
     * Audio140659_playlist.json. The list travels through the manager's static current-playlist
     * slot, filled before startService is called. The manager's PLAYLIST_SAVED broadcast triggers
     * no action in PlaylistManagerReceiver.
     */
    final void savePlaylist()
    {
        Context context = Audio140659.this;
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140659.PlaylistManager.action.SAVE", null, context, Audio140659_PlaylistManager.class);
        String extraFilename = "com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME";
        String filename = "Audio140659_playlist.json";
        intent.putExtra(extraFilename, filename);
        Audio140659_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // LifecycleHelper is told about the back press before the default handling finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Play, pause and stop send the service's own action intents; previous and next command
        // the service only when it holds this playlist, and otherwise move the local cursor and
        // redraw the rows; the shuffle and repeat boxes switch modes with a toast.
        if (null != v) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (null != audioService) {
                    // The service is first given this screen's playlist, so pressing play switches
                    // it over from any other list; the index sent is the playlist's current index,
                    // or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    String action = audioService.getPlayAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    String extraIndex = "com.CYNEREN.SABAH.extra.TRACK_INDEX";
                    Playlist trackList = playlist;
                    int trackIndex = null != trackList ? trackList.getCurrentIndex() : 0;
                    intent.putExtra(extraIndex, trackIndex);
                    String extraPlayerType = "com.CYNEREN.SABAH.extra.PLAYER_TYPE";
                    // PLAYER_TYPE 0 matches the value onStart passes when binding the service.
                    intent.putExtra(extraPlayerType, 0);
                    startService(intent);
                }
            }
            else if (vid == R.id.pause) {
                if (null != audioService) {
                    String action = audioService.getPauseAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (vid == R.id.stop) {
                if (null != audioService) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (vid ==R.id.prev) {
                if (isPlayingPlaylist()) {
                    String action = audioService.getPreviousAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.previous();
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (null != playlistAdapter) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    int msgId = R.string.error_no_playlist;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            }
            else if (vid ==R.id.next) {
                if (isPlayingPlaylist()) {
                    String action = audioService.getNextAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                    if (null != playlistAdapter) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    int msgId = R.string.error_no_playlist;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            }
            else if (vid ==R.id.indicator_shuffle_box) {
                // Shuffle toggles between two orders: SEQUENTIAL goes to SHUFFLE, and any other
                // order goes back to SEQUENTIAL.
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (vid ==R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per click,
                // with a toast naming the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The menu item's id is the row's adapter position and its group id picks the action;
        // listOffset is added to turn the position into a playlist index, matching how
        // onCreateContextMenu assigned the ids. An id of -1 and any unknown group go to the
        // superclass.
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            handled = true;
            position += listOffset;
            int type = 0;
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    // Each sound-type action is gated again here by its allowed flag, on top of
                    // the flag checks made when the menu was built.
                    if (ringtoneAllowed) {
                        type = RingtoneManager.TYPE_RINGTONE;
                        setRingtone(position, type);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationAllowed) {
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        setRingtone(position, type);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmAllowed) {
                        type = RingtoneManager.TYPE_ALARM;
                        setRingtone(position, type);
                    }
                    break;
                // Sharing from a row builds text for that row's track rather than the playing one,
                // with the same title fallback as buildShareIntent.
                case 4: { // share
                    if (shareAllowed) {
                        Intent intent = null;
                        if (null != playlist) {
                            AudioItem track = playlist.getItem(position);
                            if (null != track) {
                                String shareText = buildNowPlayingText(track);
                                if (shareText.length() == 0) {
                                    String name = ActionBarHelper.getTitle(Audio140659.this, themeId);
                                    shareText = getString(R.string.listening_to, name);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                String extraText = Intent.EXTRA_TEXT;
                                intent.putExtra(extraText, shareText);
                            }
                            else {
                                int msgId = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            int msgId = R.string.error_no_playlist;
                            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                        }
                        if (null != intent) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Only records the item and opens dialog 3; the metadata load itself starts in
                // onPrepareDialog for that dialog, and its result later fills the track info
                // dialog.
                case 6: { // track info
                    AudioItem info = null;
                    if (null != playlist) {
                        info = playlist.getItem(position);
                        if (null != info) {
                            info.getType().isLiveStream();
                            trackInfoItem = info;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 differ only in autoplay; live streams and items not marked
                // cacheable are skipped. A bound cache service is called directly, otherwise
                // AudioCacheService is started with a DOWNLOAD intent carrying the URI and the
                // autoplay flag.
                case 11: // download to cache and play
                    if (null != playlist) {
                        AudioItem track = playlist.getItem(position);
                        if (null != track && track.isCacheable()) {
                            boolean isLive = track.getType().isLiveStream();
                            if (!isLive) {
                                boolean playOnDownload = true;
                                String uri = track.getUri();
                                if (null != cacheService) {
                                    cacheService.startDownload(uri, false, playOnDownload);
                                }
                                else {
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                                    String extraUri = "com.CYNEREN.SABAH.extra.FROM_URI";
                                    intent.putExtra(extraUri, uri);
                                    String extraPlay = "com.CYNEREN.SABAH.extra.AUTOPLAY";
                                    intent.putExtra(extraPlay, playOnDownload);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12: // download to cache
                    if (null != playlist) {
                        AudioItem track = playlist.getItem(position);
                        if (null != track && track.isCacheable()) {
                            boolean isLive = track.getType().isLiveStream();
                            if (!isLive) {
                                boolean playOnDownload = false;
                                String uri = track.getUri();
                                if (null != cacheService) {
                                    cacheService.startDownload(uri, false, playOnDownload);
                                }
                                else {
                                    Context context = getApplicationContext();
                                    Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                                    String extraUri = "com.CYNEREN.SABAH.extra.FROM_URI";
                                    intent.putExtra(extraUri, uri);
                                    String extraPlay = "com.CYNEREN.SABAH.extra.AUTOPLAY";
                                    intent.putExtra(extraPlay, playOnDownload);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; this group has no intent
                // fallback.
                case 13: // purge track cache
                    if (null != playlist && null != cacheService) {
                        AudioItem track = playlist.getItem(position);
                        if (null != track) {
                            String uri = track.getUri();
                            cacheService.cancelDownload(uri);
                        }
                    }
                    break;
                case 14:
                case 15: // play
                    playTrack(position);
                    break;
                // Pause and stop act only when the service holds this playlist and the clicked row
                // is its current track; autoresume is switched off before the action intent is
                // sent.
                case 16: { // pause
                    if (null != audioService && null != playlist) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSameList(audioServicePlaylist);
                        int pausedIndex = position;
                        if (isSamePlaylist && playlist.isCurrentIndex(pausedIndex)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            String action = audioService.getPauseAction();
                            Intent intent = new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: // stop
                    if (null != audioService && null != playlist) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSameList(audioServicePlaylist);
                        int stoppedIndex = position;
                        if (isSamePlaylist && playlist.isCurrentIndex(stoppedIndex)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            String action = audioService.getStopAction();
                            Intent intent = new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the stored progress of the row's item to 0 by its key; when that item is
                // the playing track the service is also rewound to 0. Rows are redrawn only if
                // something was reset.
                case 18: // purge cache
                    if (null != audioService && null != playlist) {
                        boolean purged = false;
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        if (playlist.isSameList(audioServicePlaylist) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (null != cacheService) {
                                cacheService.setProgress(playlist.getItem(position).getKey(), 0);
                            }
                            purged = true;
                        }
                        else if (null != cacheService) {
                            cacheService.setProgress(playlist.getItem(position).getKey(), 0);
                            purged = true;
                        }
                        if (purged) {
                            BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                            if (null != playlistAdapter) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy by URI, through the bound cache service when present or
                // otherwise through a DELETE intent to AudioCacheService.
                case 19: // delete cached track
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            if (null != cacheService) {
                                String audioId = audioItem.getUri();
                                cacheService.deleteCache(audioId);
                            }
                            else {
                                Context context = getApplicationContext();
                                Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, context, AudioCacheService.class);
                                String uri = audioItem.getUri();
                                String extraUri = "com.CYNEREN.SABAH.extra.FROM_URI";
                                intent.putExtra(extraUri, uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the screen, restores saved state, then obtains the playlist. If
        // Audio140659_PlaylistManager is already loading or expanding, no new request is sent and
        // only the spinner is restored; otherwise an expandable playlist is loaded asynchronously
        // and a non-expandable one is built at once from the resource arrays and shown.
        super.onCreate(savedInstanceState);
        int layoutId = R.layout.audio_list;
        setContentView(layoutId);
        int stubId = R.id.music_controls;
        ViewStub musicControlsStub = (ViewStub)findViewById(stubId);
        // The music controls come from a ViewStub; setInflatedId(View.NO_ID) leaves the inflated
        // root's own id unchanged, and a failed inflation hides the stub.
        if (null != musicControlsStub) {
            int inflaterId = R.layout.music_controls;
            musicControlsStub.setLayoutResource(inflaterId);
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (null == inflated) {
                musicControlsStub.setVisibility(View.GONE);
            }
            else {
                int titleId = R.id.track_title;
                TextView text = (TextView)inflated.findViewById(titleId);
                if (null != text) {
                    // A colour string the parser rejects is ignored and the title keeps its layout
                    // colour.
                    try {
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        /* ignore */
                    }
                }
            }
        }
        // The button fields may already be set, so they are only looked up when null;
        // updatePlayPause relies on the same fields.
        if (null == playButton) {
            int playId = R.id.play;
            playButton = (ImageButton)findViewById(playId);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            int pauseId = R.id.pause;
            pauseButton = (ImageButton)findViewById(pauseId);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (null != prevButton){
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (null != nextButton){
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (null != shuffleBox) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (null != repeatBox) {
            repeatBox.setOnClickListener(this);
        }
        // themeId starts at -1 and is resolved once; the value is reused for the action bar here,
        // in onStart and for the share fallback title.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            boolean showHome = false;
            boolean homeAsUp = menuHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, showHome, homeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = (ListView)getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        int imageId = R.id.background_image;
        backgroundImage = (ImageView)findViewById(imageId);
        if (null != backgroundImage) {
            int imageResId = R.drawable.audio140659_background_image;
            ImageLoader.load(backgroundImage, getResources(), imageResId);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (null != frosting) {
            // A half-transparent grey is laid over the background image; in this ARGB value the
            // top byte 0x7f is the alpha.
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean dialogRestored = false;
        // Restores the track info dialog fields and UI flags written by onSaveInstanceState under
        // the same keys; a saved pending item marks a track info load in progress, which makes the
        // playlist below load with maxAge 0.
        if (null != savedInstanceState) {
            String showing = "ShowingTrackInfo";
            showingTrackInfo = savedInstanceState.getBoolean(showing);
            String lastBad7Html = "LastBad7Html";
            lastHtml = savedInstanceState.getString(lastBad7Html);
            String got = "got mLastBad7Html: " + lastHtml;
            String gettingTrackInfo = "GettingTrackInfo";
            Parcelable savedItem = savedInstanceState.getParcelable(gettingTrackInfo);
            if (null != savedItem) {
                trackInfoItem = (AudioItem)savedItem;
                dialogRestored = true;
            }
            String savedTrackTitle = "TrackInfoTitle";
            trackInfoTitle = savedInstanceState.getString(savedTrackTitle);
            String savedAlbum = "TrackInfoAlbum";
            trackInfoAlbum = savedInstanceState.getString(savedAlbum);
            String savedArtist = "TrackInfoArtist";
            trackInfoArtist = savedInstanceState.getString(savedArtist);
            String savedYear = "TrackInfoYear";
            trackInfoYear = savedInstanceState.getString(savedYear);
            String savedShoutcast = "TrackInfoShoutcast";
            trackInfoShoutcast = savedInstanceState.getString(savedShoutcast);
            String savedDescription = "TrackInfoDescription";
            trackInfoDescription = savedInstanceState.getString(savedDescription);
            String savedScrollY = "TrackInfoScrollY";
            trackInfoScrollY = savedInstanceState.getInt(savedScrollY, 0);
            String savedStatusText = "StatusText";
            statusText = savedInstanceState.getString(savedStatusText);
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            String key = "StartProgressWhenActionReady";
            showProgress = savedInstanceState.getBoolean(key);
            key = "NeedRefreshAction";
            needRefreshAction = savedInstanceState.getBoolean(key);
            key = "PlaylistIsExpandable";
            playlistExpandable = savedInstanceState.getBoolean(key);
        }
        needsRestore = false;
        // Checking the manager first avoids sending a second load request while one from an
        // earlier instance is still running.
        if (!Audio140659_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio140659_track_types, R.array.Audio140659_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean dialogNeedsUpdate = (showingTrackInfo || dialogRestored);
                // maxAge is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, or 0 when the track info
                // dialog is showing or its load was restored.
                long maxAge = (dialogNeedsUpdate ? 0 : 24 * 60 * 60 * 1000);
                loadPlaylist(maxAge);
            }
            else {
                Context context = this;
                // Non-expandable lists are built synchronously from the four track arrays with the
                // stored modes, so the list can be shown immediately.
                playlist = new PlaylistBuilder(context)
                    .setPath("Audio140659/playlist_601919_608504_140659")
                    .setTracks(this, R.array.Audio140659_track_files, R.array.Audio140659_track_titles, R.array.Audio140659_track_descriptions, R.array.Audio140659_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();
                refreshList(list);
            }
        }
        else {
            // On a fresh start the flags are computed here; after recreation they already came
            // from the bundle above.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140659_track_types, R.array.Audio140659_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean isExpanding = Audio140659_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                showRefreshProgress();
            }
        }
        int controlStreamType = AudioManager.STREAM_MUSIC;
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(controlStreamType);
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);
        ActivityUtils.setup(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (null != display) {
            lastRotation = display.getRotation();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Builds the row menu: the track title as header, then track info and the allowed
        // ringtone, notification, alarm and share entries. Each entry's id is the adapter position
        // without listOffset, since onContextItemSelected adds it; group ids 1 to 4 and 6 select
        // the action there. Rows outside the playlist get no entries.
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the ListView is registered for a context menu, in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listRow = info.position + listOffset;
        if (null != playlist && playlist.isValidIndex(listRow)) {
            AudioItem track = playlist.getItem(listRow);
            if (null != track) {
                String title = track.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, matching the check setRingtone
            // makes.
            if (ringtoneAllowed && hasCellularPhone()) {
                int groupId = 1;
                int itemId = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_ringtone;
                menu.add(groupId, itemId, order, titleRes);
            }
            if (notificationAllowed) {
                int groupId = 2;
                int itemId = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_notification_sound;
                menu.add(groupId, itemId, order, titleRes);
            }
            if (alarmAllowed) {
                int groupId = 3;
                int itemId = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_alarm_sound;
                menu.add(groupId, itemId, order, titleRes);
            }
            if (shareAllowed) {
                int groupId = 4;
                int itemId = info.position;
                int order = 0;
                int titleRes = R.string.audio_context_menu_share;
                menu.add(groupId, itemId, order, titleRes);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Creates dialogs by id: 0 the about box, 2 the track info view, 3 an indeterminate
        // progress dialog while track info loads. trackInfoView is kept so onPrepareDialog and
        // onSaveInstanceState can reach its fields; other ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
            case 0: // about
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2: { // track info
                LayoutInflater factory = LayoutInflater.from(this);
                int infoId = R.layout.audio_track_info;
                trackInfoView = factory.inflate(infoId, null);
                int titleId = R.string.track_info_dialog_title;
                DialogClickListener4 clickListener = new DialogClickListener4(this);
                DialogCancelListener3 cancelListener = new DialogCancelListener3(this);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(titleId)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setOnCancelListener(cancelListener)
                    .create();
                break;
            }
            case 3: { // loading track info
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                String progressMsg = getString(R.string.getting_track_info);
                progress.setMessage(progressMsg);
                progress.setIndeterminate(true);
                CancelLoadListener2 dialogListener = new CancelLoadListener2(this);
                progress.setOnCancelListener(dialogListener);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the list menu and then the default menu into the same Menu. The share item gets
        // a ShareActionProvider with the current share intent, kept so later now-playing changes
        // can refresh it; the refresh item is kept only when needRefreshAction is set, and a
        // spinner requested earlier is applied now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            int shareId = R.id.share;
            MenuItem shareItem = menu.findItem(shareId);
            if (null != shareItem) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (null != provider) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                    shareActionProvider = provider;
                }
            }
        }
        else {
            int shareId = R.id.share;
            menu.removeItem(shareId);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            int refreshId = R.id.refresh;
            this.refreshItem = menu.findItem(refreshId);
            if (showProgress) {
                showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            int refreshId = R.id.refresh;
            menu.removeItem(refreshId);
        }
        boolean superResult = super.onCreateOptionsMenu(menu);
        return superResult;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // Cancels any running track info task and drops the references to the service, the pending
        // item and the background image's drawables, so they are no longer reachable from this
        // destroyed instance.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService localService = audioService;
        if (null != infoTask) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (null != backgroundImage) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Adapter positions are shifted by listOffset into playlist indices; a negative result
        // starts nothing.
        int listIndex = listOffset + position;
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh saves the scroll position before requesting a new expansion. The shuffle items
        // leave handled false, so after switching mode they also reach ActionBarHelper and the
        // superclass. Jump to current track selects the playing row only when the service is
        // active on this playlist, otherwise it shows a toast.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (null != audioService) {
                    String action = audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // saveListPosition runs first so refreshList can return to the same rows once the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (null != playlist) {
                    AudioService localService = audioService;
                }
                if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if (! handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved each time the screen leaves the foreground; refreshList
        // reads it back.
        saveListPosition();
        // onRetainNonConfigurationInstance sets this flag again when a configuration change is
        // under way.
        retainingConfig = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Fills dialog 2 from the trackInfo fields each time it is shown, and for dialog 3 starts
        // the background load that produces those fields.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional section (artist, album, year, stream info, description) shows its
            // heading, divider line and text only when its field is non-empty and hides all three
            // otherwise; an empty title shows track_has_no_title.
            if (showingTrackInfo) {
                if (null != trackInfoView) {
                    int titleId = R.id.title_text;
                    TextView titleText = (TextView)trackInfoView.findViewById(titleId);
                    if (null != titleText) {
                        if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            String noTitle = getString(R.string.track_has_no_title);
                            titleText.setText(noTitle);
                        }
                    }
                    int artistHeadingId = R.id.artist_heading;
                    View artistHeading = trackInfoView.findViewById(artistHeadingId);
                    int artistLineId = R.id.artist_line;
                    View artistLine = trackInfoView.findViewById(artistLineId);
                    int artistId = R.id.artist_text;
                    TextView artistText = (TextView)trackInfoView.findViewById(artistId);
                    if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (null != artistText) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (null != artistText) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    int albumHeadingId = R.id.album_heading;
                    View albumHeading = trackInfoView.findViewById(albumHeadingId);
                    int albumLineId = R.id.album_line;
                    View albumLine = trackInfoView.findViewById(albumLineId);
                    int albumId = R.id.album_text;
                    TextView albumText = (TextView)trackInfoView.findViewById(albumId);
                    if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (null != albumText) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (null != albumText) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    int yearHeadingId = R.id.year_heading;
                    View yearHeading = trackInfoView.findViewById(yearHeadingId);
                    int yearLineId = R.id.year_line;
                    View yearLine = trackInfoView.findViewById(yearLineId);
                    int yearId = R.id.year_text;
                    TextView yearText = (TextView)trackInfoView.findViewById(yearId);
                    if (null != trackInfoYear && trackInfoYear.length() > 0) {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (null != yearText) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (null != yearText) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    int shoutcastHeadingId = R.id.shoutcast_heading;
                    View shoutcastHeading = trackInfoView.findViewById(shoutcastHeadingId);
                    int shoutcastLineId = R.id.shoutcast_line;
                    View shoutcastLine = trackInfoView.findViewById(shoutcastLineId);
                    int shoutcastTextId = R.id.shoutcast_text;
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(shoutcastTextId);
                    if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastText) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (null != shoutcastText) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    int descriptionHeadingId = R.id.description_heading;
                    View descriptionHeading = trackInfoView.findViewById(descriptionHeadingId);
                    int descriptionLineId = R.id.description_line;
                    View descriptionLine = trackInfoView.findViewById(descriptionLineId);
                    int descriptionTextId = R.id.description_text;
                    TextView descriptionText = (TextView)trackInfoView.findViewById(descriptionTextId);
                    if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionText) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            int scrollViewId = R.id.scrollview;
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(scrollViewId);
                            if (null != scrollView) {
                                // Restoring trackInfoScrollY is posted to the scroll view so it
                                // runs after the description text has been laid out.
                                Runnable task = new ScrollToLastPosition(this, scrollView);
                                scrollView.post(task);
                            }
                        }
                    }
                    else {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (null != descriptionText) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            // Live streams go through MetadataFetchTask only when their URI differs from lastHtml;
            // for the same URI empty metadata is reported at once. Other items use MetadataTask on
            // an asset file descriptor or StreamInfoTask on the URI. The running task is kept in
            // infoTask so onDestroy can cancel it.
            if (null != trackInfoItem) {
                AudioItem info = trackInfoItem;
                boolean isBad7 = info.getType().isLiveStream();
                if (isBad7) {
                    String uri = info.getUri();
                    boolean isNewHtml = isNewHtml(uri);
                    if (isNewHtml) {
                        trackInfoItem = info;
                        TrackLoadListener2 listener = new TrackLoadListener2(this, info);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        String url = info.getUri();
                        task.execute(url);
                    }
                    else {
                        TrackMetadata metadata = TrackMetadata.empty();
                        onTrackInfoLoaded(info, metadata);
                    }
                }
                else {
                    trackInfoItem = info;
                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, info);
                    if (info.isAsset()) {
                        MetadataTask asset = new MetadataTask(callback);
                        infoTask = asset;
                        try {
                            String assetName = info.getUri();
                            String folder = null != playlist ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set,
                            // e.g. folder "a" and URI "b.mp3" open "a/b.mp3".
                            if (null != folder && ! "".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }
                            AssetManager assets = getAssets();
                            AssetFileDescriptor fd = assets.openFd(assetName);
                            AssetFileDescriptor location = fd;
                            asset.execute(location);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (null != handler) {
                                Runnable task = new ShowTrackInfoTask3(this, info);
                                handler.post(task);
                            }
                        }
                    }
                    else {
                        StreamInfoTask stream = new StreamInfoTask(callback);
                        infoTask = stream;
                        String location = info.getUri();
                        stream.execute(location);
                    }
                }
            }
            else {
                // With no pending item there is nothing to load, so an error toast is posted
                // instead.
                if (null != handler) {
                    Runnable task = new ToastTrackInfoError(this);
                    handler.post(task);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the shuffle and repeat submenu entries that match the stored modes, so the menu
        // reflects changes made with the on-screen boxes.
        int shuffleModeId = R.id.shuffle_mode;
        MenuItem shuffleModeItem = menu.findItem(shuffleModeId);
        if (null != shuffleModeItem) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (null != shuffleModeMenu) {
                PlayOrder shuffleMode = getShuffleMode();
                int modeResId = R.id.shuffle_mode_on;
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    modeResId = R.id.shuffle_mode_off;
                }
                MenuItem modeItem = shuffleModeMenu.findItem(modeResId);
                if (null != modeItem) {
                    modeItem.setChecked(true);
                }
            }
        }
        int repeatModeId = R.id.repeat_mode;
        MenuItem repeatModeItem = menu.findItem(repeatModeId);
        if (null != repeatModeItem) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (null != repeatModeMenu) {
                RepeatMode repeatMode = getRepeatMode();
                int modeResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: {
                        modeResId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        modeResId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        modeResId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }
                MenuItem modeItem = repeatModeMenu.findItem(modeResId);
                if (null != modeItem) {
                    modeItem.setChecked(true);
                }
            }
        }
        boolean superResult = super.onPrepareOptionsMenu(menu);
        return superResult;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For an expandable playlist the manager's status decides the follow-up: EXPANDED expands
        // again, SAVED reloads with a one-day maxAge, and other statuses send no request.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio140659_PlaylistManager.getStatus(Audio140659.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        String key = "listState";
        // The ListView state is held until onResume, when the list has its adapter, and applied
        // there once.
        listState = savedInstanceState.getParcelable(key);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null) {
            ListView list = (ListView)getListView();
            list.onRestoreInstanceState(listState);
            // Cleared after use so a later resume does not jump back to an old scroll state.
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that this instance is being torn down for a configuration change; onPause clears
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the list state, the pending track info item, the dialog fields and the UI flags
        // under the keys onCreate and onRestoreInstanceState read. The description scroll position
        // is captured only while the track info dialog is showing; otherwise onCreate restores 0.
        super.onSaveInstanceState(outState);
        ListView list = (ListView)getListView();
        listState = list.onSaveInstanceState();
        String key = "listState";
        outState.putParcelable(key, listState);
        if (null != trackInfoItem) {
            String savedInfo = "GettingTrackInfo";
            outState.putParcelable(savedInfo, trackInfoItem);
        }
        String savedHtml = "LastBad7Html";
        outState.putString(savedHtml, lastHtml);
        String showing = "ShowingTrackInfo";
        outState.putBoolean(showing, showingTrackInfo);
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                int scrollId = R.id.scrollview;
                View scrollView = trackInfoView.findViewById(scrollId);
                if (null != scrollView) {
                    trackInfoScrollY = scrollView.getScrollY();
                    String savedScrollY = "TrackInfoScrollY";
                    outState.putInt(savedScrollY, trackInfoScrollY);
                }
            }
        }
        // Each field goes under the key carrying its own name, e.g. trackInfoAlbum under
        // TrackInfoAlbum, which is what onCreate reads back.
        String savedInfo = "TrackInfoTitle";
        outState.putString(savedInfo, trackInfoTitle);
        String savedArtist = "TrackInfoAlbum";
        outState.putString(savedArtist, trackInfoAlbum);
        String savedYear = "TrackInfoArtist";
        outState.putString(savedYear, trackInfoArtist);
        String savedDate = "TrackInfoYear";
        outState.putString(savedDate, trackInfoYear);
        String savedShoutcast = "TrackInfoShoutcast";
        outState.putString(savedShoutcast, trackInfoShoutcast);
        String savedDescription = "TrackInfoDescription";
        outState.putString(savedDescription, trackInfoDescription);
        key = "StartProgressWhenActionReady";
        outState.putBoolean(key, showProgress);
        key = "NeedRefreshAction";
        outState.putBoolean(key, needRefreshAction);
        key = "PlaylistIsExpandable";
        outState.putBoolean(key, playlistExpandable);
        key = "StatusText";
        outState.putString(key, statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        // Binds AudioService, registers the three broadcast receivers, then brings the controls
        // and share intent up to date. Each receiver is registered only while its field is null
        // and onStop nulls the fields, so each start registers each receiver once.
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getStreamType(this);
        if (! serviceBound && ! serviceBinding) {
            // serviceBinding is set before bindService so another onStart before the connection
            // callback does not bind a second time.
            serviceBinding = true;
            Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            String extraPlayer = "com.CYNEREN.SABAH.extra.PLAYER_TYPE";
            intent.putExtra(extraPlayer, 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (null == audioServiceReceiver) {
            String channels = "com.CYNEREN.SABAH.broadcast.STATE_CHANGED";
            IntentFilter filter = new IntentFilter(channels);
            channels = "com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.broadcast.POSITION_CHANGED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.broadcast.TRACK_CHANGED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.broadcast.ERROR";
            filter.addAction(channels);
            String category = Intent.CATEGORY_DEFAULT;
            filter.addCategory(category);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (null == ringtoneReceiver) {
            String channels = "com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET";
            IntentFilter filter = new IntentFilter(channels);
            channels = "com.CYNEREN.SABAH.SetRingtoneService.ERROR";
            filter.addAction(channels);
            String category = Intent.CATEGORY_DEFAULT;
            filter.addCategory(category);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (null == playlistManagerReceiver) {
            String channels = "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_LOADED";
            IntentFilter filter = new IntentFilter(channels);
            channels = "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_SAVED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            filter.addAction(channels);
            channels = "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.ERROR";
            filter.addAction(channels);
            String category = Intent.CATEGORY_DEFAULT;
            filter.addCategory(category);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (null != playlistManagerReceiver) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If the service is not connected yet, updatePlayerControls disables the seek bar.
        this.updatePlayerControls();
        if (null != shareActionProvider) {
            shareActionProvider.setShareIntent(buildShareIntent());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache state task, unbinds the service and unregisters all three receivers. The
        // cached title view and seek bar are cleared so they are looked up again after a restart.
        super.onStop();
        if (playlistExpandable) {
            boolean isSavingOrExpanding = Audio140659_PlaylistManager.isSavingOrExpanding(this);
            if (! isSavingOrExpanding) {
                savePlaylist();
            }
        }
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (null != playlistManagerReceiver) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint()
    {
        AudioService localService = audioService;
    }

    /**
     * The main list of playlist audio items.
     */
    Playlist playlist = null;

    /** A pending task of the list. */
    PlaylistLoader pendingTask;

    /**
     * The view to display the current time.
     */
    TextView timeCurrentView;
    boolean blinkVisible;

    /**
     * The seek bar.
     */
    SeekBar seekBar = null;

    /** The view to display the total time of the current song. */
    private TextView timeTotalView = null;

    /**
     * The view to display the current track.
     */
    private TextView trackTitleView;
    
    /**
     * The background image.
     */
    private ImageView backgroundImage;

    /** The play button. */
    private ImageButton playButton = null;

    /** The pause 'button'. */
    private ImageButton pauseButton = null;

    /** The audio service. */
    AudioService audioService = null;

    /** The audio service receiver. */
    private AudioServiceReceiver audioServiceReceiver = null;

    /** The ringtone receiver. */
    private SetRingtoneReceiver ringtoneReceiver = null;

    /** The playback mode from the preferences. */
    private StreamType playerType = StreamType.STREAM;

    /** The cache connection. */
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
    
    /** The cache state task. */
    private CacheStateUpdater loadTask;

    /** The cache service. */
    AudioCacheService cacheService;

    /** Whether or not the cache service is bound. */
    boolean cacheBound;

    /** The cache ready flag. */
    boolean cacheReady = false;

    /** The player list state. */
    private Parcelable listState = null;

    /**
     * The playlist manager receiver.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /** The last html. */
    volatile String lastHtml;

    /**
     * Whether or not playback should start when the list is refreshed.
     */
    boolean needsRestore;

    /**
     * The last rotation.
     */
    private int lastRotation = -1;

    /**
     * Whether or not configuration can be retained.
     */
    private boolean retainingConfig;

    /** Whether or not the playlist can be expanded. */
    private boolean playlistExpandable;

    /** The refresh menu item. */
    private MenuItem refreshItem;

    /** Whether or not to show the progress when the action item is ready. */
    private boolean showProgress;

    /** Whether or not we need the refresh action. */
    private boolean needRefreshAction;

    /** The task that loads track info. */
    InfoTask infoTask;

    /** The theme id. */
    int themeId = -1;

    /** The offset added to list positions. */
    private int listOffset;

    /**
     * The main audio service connection.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnectionAlt2(this);

    /** Whether or not setting a track as ringtone is allowed. */
    private boolean ringtoneAllowed = true;

    /** Whether or not setting a track as notification sound is allowed. */
    private boolean notificationAllowed = true;

    /** Whether or not setting a track as alarm sound is allowed. */
    private boolean alarmAllowed = true;

    /** Whether or not sharing is allowed. */
    private boolean shareAllowed = true;

    /** Whether or not the share menu item is shown. */
    private boolean shareMenuEnabled = true;

    /** The share action provider of the options menu. */
    private ShareActionProvider shareActionProvider;

    /** The showing track info flag. */
    boolean showingTrackInfo;

    private void updatePlayPause(boolean isPlaying)
    {
        // Pause is shown and play hidden only when isPlaying is true and the service holds this
        // screen's playlist; for any other list both revert to play, even if the service is
        // playing something else.
        boolean playing = isPlaying && isPlayingPlaylist();
        if (null == playButton) {
            int playId = R.id.play;
            playButton = (ImageButton)findViewById(playId);
        }
        if (null != playButton) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            int pauseId = R.id.pause;
            pauseButton = (ImageButton)findViewById(pauseId);
        }
        if (null != pauseButton) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isNewHtml(String bad7)
    {
        // A null URI counts as not new; any other URI is new unless it equals lastHtml.
        return (bad7 != null && !bad7.equals(lastHtml));
    }

    /**
     * Plays the given track index.
     *
     * @param index The 0-based index of the track to play.
     */
    void playTrack(int index)
    {
        // Moves the playlist cursor, then asks the service to play that index from this playlist
        // with autoresume off. When the service is not bound yet the same intent is used for
        // bindService; when bound, the controls update at once.
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter at the same index, so the index must be within the
        // adapter's range.
        Object selectedItem = getListAdapter().getItem(index);
        if (null != selectedItem) {
            AudioItem item = (AudioItem) selectedItem;
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                audioService.setAutoResume(false);

                Context context = this;
                Intent intent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
                String extraIndex = "com.CYNEREN.SABAH.extra.TRACK_INDEX";
                intent.putExtra(extraIndex, index);
                startService(intent);

                // Cleared so the next setTrackTitle looks the view up again.
                trackTitleView = null;
                if (! serviceBound) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updatePlayerControls();
                }
            }
        }
    }

    /** Whether or not the audio service is bound. */
    boolean serviceBound = false;

    /** A flag indicating the audio service is getting bound. */
    private boolean serviceBinding = false;

    /**
     * The progress ticker.
     */
    ProgressTicker hideController = new ProgressTicker(new BlinkRunnableAlt2(this));

    /** The track title/status. */
    String statusText;

    private void showToast(String text)
    {
        // One Toast is created once and then only has its text replaced, so quick shuffle or
        // repeat clicks update one message instead of queueing several. Null or empty text shows
        // nothing.
        if (text != null && text.length() > 0) {
            if (null == toast) {
                Context context = this;
                String msg = "";
                int duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, msg, duration);
            }
            if (null != toast) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    void onTrackInfoLoaded(AudioItem what, TrackMetadata meta)
    {
        // Completion callback of the track info tasks: the pending load is cleared so
        // onSaveInstanceState no longer stores it, and the display step is posted through the
        // handler, which runs it on the thread that created this activity.
        infoTask = null;
        trackInfoItem = null;
        if (null != handler) {
            Runnable showTask = new PlayTrackRunnableAlt(this, what, meta);
            handler.post(showTask);
        }
    }

    /**
     * Fills the track info fields from the given item and stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata)
    {
        // For stream metadata other than the empty instance, the title gains the current song
        // after a blank line, e.g. item "Radio" and song "Tune" give "Radio", two line breaks,
        // "Tune"; the stream info lists status, listener counts and bitrate one per line. Artist,
        // album and year are blanked in both cases and the description comes from the item.
        if (null != metadata && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online and 0 as offline.
            String status = metadata.getStatus() != 0
                ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline);
            trackInfoShoutcast = new StringBuilder()
                .append(status).append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Checks whether the given track is in the cache.
     */
    private boolean isCached(String uri)
    {
        // True only for a bound cache service and a non-empty URI whose cache path exists as a
        // file.
        return null != cacheService && null != uri && uri.length() > 0
            && new File(cacheService.getCachePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping its current track.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Hands a newly loaded list to the service while keeping its position. Unless the service
        // list equals the activity's playlist field, which both receivers set to newPlaylist
        // first, a list that is not the same list as the service's is left alone and the method
        // returns. Otherwise the current index is carried over, the player state copied and the
        // list installed.
        if (null != audioService && null != newPlaylist) {
            Playlist serviceList = audioService.getPlaylist();
            if (null != serviceList) {
                Playlist.prepareComparison();
                if (! serviceList.equalsPlaylist(playlist)) {
                    if (! serviceList.isSameList(newPlaylist)) {
                        return;
                    }
                    // set the new list's current track index based on the service list's current track index
                    int currentTrackIndex = serviceList.getCurrentIndex();
                    // The service list's index is trusted only while its item is still the one the
                    // service is playing; otherwise the playing item is searched in the new list,
                    // first as an item and then by URI. If the service plays URI u and the new
                    // list holds u at position 3, index 3 becomes current; if neither search finds
                    // it the index is -1 and the new list's cursor is left unchanged.
                    if (currentTrackIndex == -1
                            || !AudioItem.isSame(serviceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (null != currentAudioItem) {
                            currentTrackIndex = newPlaylist.indexOf(currentAudioItem);
                            if (currentTrackIndex == -1) {
                                String audioId = currentAudioItem.getUri();
                                currentTrackIndex = newPlaylist.indexOfUri(audioId);
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service without a playlist gets the new one directly, with no index transfer.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the blinking of the current time and shows it.
     */
    private void stopBlinking()
    {
        // The view is made visible explicitly after the ticker stops, so it is not left hidden
        // whichever phase the blinking stopped in.
        if (null != hideController) {
            hideController.stop();
        }
        if (null != timeCurrentView) {
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    private void resetProgress()
    {
        // Used when playback stops: the seek bar returns to 0 and the current time to "0:00".
        if (null == seekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Starts the blinking of the current time.
     */
    void startBlinking()
    {
        // Used for the Paused state, from AudioServiceReceiver and after a playlist load.
        if (null != hideController) {
            hideController.start();
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the preferences.
     */
    private void updateModeIndicators()
    {
        // Called after a new playlist arrives so the indicator images match the stored modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Once the audio service is connected, the rows' cache states are brought in line with it.
     */
    static void startCacheSync(Audio140659 activity)
    {
        // Any previous CacheStateUpdater is cancelled first so at most one runs per activity;
        // onStop cancels the one left in loadTask.
        if (null != activity.loadTask) {
            activity.loadTask.cancel(true);
        }
        activity.loadTask = new CacheStateUpdater();
        activity.loadTask.audio = activity;
        activity.loadTask.execute();
    }

    /**
     * True when id names the item the service holds as its current track.
     */
    static boolean isItemActive(Audio140659 activity, String id)
    {
        // Compares by key, so the result is false when the service is unbound, has no current
        // item, or id is null.
        AudioItem item = null != activity.audioService ? activity.audioService.getCurrentItem() : null;
        return null != item && null != id && id.equals(item.getKey());
    }

    /** The pending track info load. */
    AudioItem trackInfoItem;
    
    /**
     * The handler used to post UI updates.
     */
    private final Handler handler = new Handler();

    /** The track info. */
    private View trackInfoView;
    
    /** The track title. */
    String trackInfoTitle;

    /** The track album. */
    String trackInfoAlbum;

    /** The track artist. */
    String trackInfoArtist;

    /** The track year. */
    String trackInfoYear;

    /** The track shoutcast info. */
    String trackInfoShoutcast;

    /** The track description. */
    String trackInfoDescription;

    /** The scroll Y position of the track description text. */
    int trackInfoScrollY;

    /**
     * The Runnable to update the progress bar.
     */
    Runnable progressUpdater = new ProgressTicker2(this);

    /**
     * Sets the shuffle mode.
     *
     * @param order The new shuffle mode.
     * @param toastMsg The optional message to display in a Toast.
     */
    private void setShuffleMode(PlayOrder order, String toastMsg)
    {
        // Applies the order to the local playlist and to the service's playlist, then updates the
        // indicator, stores the order under PLAYLIST_MODE and shows the optional toast. The
        // service list is shuffled on its own only when its order differs from the local one, so a
        // list whose order already matches the freshly shuffled local list is not shuffled a
        // second time.
        Playlist localPlaylist = null;
        if (null != playlist) {
            localPlaylist = playlist;
            localPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                localPlaylist.shuffle();
            }
        }
        Playlist servicelPlaylist = null;
        if (null != audioService) {
            servicelPlaylist = audioService.getPlaylist();
        }
        if (null != servicelPlaylist) {
            servicelPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean isSamePlaylist = false;
                if (null != localPlaylist) {
                    isSamePlaylist = servicelPlaylist.isSameOrder(localPlaylist);
                }
                if (! isSamePlaylist) {
                    servicelPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);
        // getShuffleMode reads this same file and key, so the choice survives restarts and is
        // reapplied to loaded playlists.
        SharedPreferences sharedPref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (null != editor) {
                String modeName = order.name();
                editor.putString("PLAYLIST_MODE", modeName);
                editor.commit();
            }
        }
        if (null != toastMsg && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Updates the shuffle indicator.
     *
     * @param order The new shuffle mode.
     */
    private void updateShuffleIndicator(PlayOrder order)
    {
        int indicatorId = R.id.indicator_shuffle;
        ImageView image = (ImageView) findViewById(indicatorId);
        // Any order other than SHUFFLE shows the off image.
        if (null != image) {
            switch (order) {
                case SEQUENTIAL: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_shuffle_off;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
                case SHUFFLE: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_shuffle_on;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
                default: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_shuffle_off;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param mode The new repeat mode.
     * @param toastMsg The optional message to display in a Toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg)
    {
        // Unlike shuffle, repeat is set on the service itself and on the local playlist, then
        // stored under REPEAT_MODE for getRepeatMode.
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }
        if (null != playlist) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
        if (null != sharedPref) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (null != editor) {
                String modeName = mode.name();
                editor.putString("REPEAT_MODE", modeName);
                editor.commit();
            }
        }
        if (null != toastMsg && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Updates the repeat indicator.
     *
     * @param mode The repeat mode.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        int indicatorId = R.id.indicator_repeat;
        ImageView image = (ImageView) findViewById(indicatorId);
        // Each repeat mode has its own image; an unrecognised mode shows the off image.
        if (null != image) {
            switch (mode) {
                case OFF: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_repeat_off;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
                case ONE_TRACK: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_repeat_one;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
                case ALL_TRACKS: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_repeat_all;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
                default: {
                    Resources res = getResources();
                    int indicatorResId = R.drawable.ic_indicator_repeat_off;
                    Drawable drawable = res.getDrawable(indicatorResId);
                    image.setImageDrawable(drawable);
                    break;
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            @SuppressWarnings("unused")
            Audio140659 activity = audio;
        }

        /** The audio. */
        Audio140659 audio;
    }

    /**
     * Reacts to the playback broadcasts registered in onStart. Every broadcast is ignored unless
     * the service holds this screen's playlist, so playback of another list leaves these controls
     * alone.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean playingPlaylist = audio.isPlayingPlaylist();
            if (playingPlaylist) {
                // Preparing and Playing show pause and stop blinking, Paused shows play and starts
                // blinking, Stopped resets the progress; the rows are redrawn after every state
                // change.
                if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                    String playerStateName = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                    intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    PlayerState state = PlayerState.valueOf(playerStateName);
                    switch (state) {
                        case Preparing: {
                            if (null != audio.audioService) {
                                String status = audio.audioService.getNowPlayingText();
                                audio.setTrackTitle(status);
                            }
                            boolean isPlaying = true;
                            audio.updatePlayPause(isPlaying);
                            audio.stopBlinking();
                            if (null != audio.seekBar) {
                                audio.seekBar.setProgress(0);
                            }
                            audio.setTimeCurrent("0:00");
                            break;
                        }
                        case Stopped: {
                            audio.resetProgress();
                            boolean isPlaying = false;
                            audio.updatePlayPause(isPlaying);
                            audio.stopBlinking();
                            // On stop the title is cleared, unless it already shows the no_track
                            // text.
                            if (null != audio.statusText && ! audio.statusText.equals(audio.getString(R.string.no_track))) {
                                String status = "";
                                audio.setTrackTitle(status);
                            }
                            break;
                        }
                        case Playing: {
                            @SuppressWarnings("unused")
                            Audio140659 activity = audio;
                            // updatePlayerControls restarts the one-second progress updates for
                            // the playing state.
                            audio.updatePlayerControls();
                            boolean isPlaying = true;
                            audio.updatePlayPause(isPlaying);
                            audio.stopBlinking();
                            break;
                        }
                        case Paused: {
                            boolean isPlaying = false;
                            audio.updatePlayPause(isPlaying);
                            audio.startBlinking();
                            break;
                        }
                        default:
                            break;
                    }
                    BaseAdapter playlistAdapter = (BaseAdapter)audio.getListAdapter();
                    if (null != playlistAdapter) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                    // Only updates while the seek bar is resolved; onStop clears it.
                    if (null != audio.seekBar) {
                        int seekPosition = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                        audio.seekBar.setProgress(seekPosition);
                        String current = TimeFormat.format(seekPosition);
                        audio.setTimeCurrent(current);
                    }
                }
                else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows no_track. While the service is stopped, non-empty text
                    // becomes an empty title, unless the current status is the no_track text.
                    String status = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                    if (null == status || status.length() == 0) {
                        status = audio.getString(R.string.no_track);
                    }
                    else {
                        if (null != audio.audioService) {
                            PlayerState playerState = audio.audioService.getState();
                            if (playerState == PlayerState.Stopped) {
                                if (null != audio.statusText && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                    status = "";
                                }
                            }
                        }
                    }
                    audio.setTrackTitle(status);
                    // The share provider gets a new intent so sharing picks up the changed text.
                    if (null != audio.shareActionProvider) {
                        audio.shareActionProvider.setShareIntent(audio.buildShareIntent());
                    }
                }
                else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)
                        && "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                    // TRACK_CHANGED broadcasts cause no change here; an error shows its message in
                    // the title line.
                    String message = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                    if (null != message) {
                        audio.setTrackTitle(message);
                    }
                }
            }
        }

        /**
         * Instantiates a new audio service receiver.
         *
         * @param activity
         */
        public AudioServiceReceiver(Audio140659 activity)
        {
            audio = activity;
        }

        /** The audio. */
        final Audio140659 audio;
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action);
            }
        }

        /**
         * Instantiates a new ringtone receiver.
         *
         * @param activity
         */
        public SetRingtoneReceiver(Audio140659 activity)
        {
            audio = activity;
        }

        /** The audio. */
        final Audio140659 audio;
    }

    /**
     * Completes the asynchronous requests sent to Audio140659_PlaylistManager. A loaded or
     * expanded list is taken from the manager's static slot, given the stored repeat and shuffle
     * modes, synced to the service and shown; a missing saved list triggers an expansion, and an
     * expansion error ends the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service was on this screen's list is decided before audio.playlist
                // is replaced, because afterwards the comparison would be against the new list. A
                // service with no playlist counts as active so it receives the new one.
                boolean isPlaylistActive = false;
                if (null != audio.audioService) {
                    Playlist currentPlaylist = audio.audioService.getPlaylist();
                    if (null != currentPlaylist) {
                        isPlaylistActive = currentPlaylist.isSameList(audio.playlist);
                    }
                    else { // the service has no playlist yet
                        isPlaylistActive = true;
                    }
                }
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getShuffleMode();
                Playlist newPlaylist = Audio140659_PlaylistManager.getCurrentPlaylist();
                if (null != newPlaylist) {
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    audio.syncServicePlaylist(audio.playlist);
                    audio.refreshList(audio.getListView());
                    audio.updateModeIndicators();
                    // The file is written again right after loading, now with the modes just
                    // applied.
                    audio.savePlaylist();
                    if (isPlaylistActive) {
                        // The service is non-null here because isPlaylistActive can only become
                        // true inside the null check above.
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                    audio.updatePlayerControls();
                    // A paused service gets the blinking current time back, which
                    // updatePlayerControls does not start.
                    if (null != audio.audioService && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused) {
                        audio.startBlinking();
                    }
                }
            }
            else if ("com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved list, a full expansion is requested, which shows the
                // spinner.
                audio.expandPlaylist();
            }
            else if ("com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaylistActive = false;
                if (null != audio.audioService) {
                    Playlist currentPlaylist = audio.audioService.getPlaylist();
                    if (null != currentPlaylist) {
                        isPlaylistActive = currentPlaylist.isSameList(audio.playlist);
                    }
                    else { // the service has no playlist yet
                        isPlaylistActive = true;
                    }
                }
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getShuffleMode();
                Playlist newPlaylist = Audio140659_PlaylistManager.getCurrentPlaylist();
                if (null != newPlaylist) {
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    audio.syncServicePlaylist(audio.playlist);
                    audio.refreshList(audio.getListView());
                    audio.updateModeIndicators();
                    if (isPlaylistActive) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                }
                // Runs whether or not a playlist was obtained, ending the spinner started in
                // expandPlaylist.
                audio.hideRefreshProgress();
            }
            else if (!"com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.CYNEREN.SABAH.Audio140659.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PLAYLIST_SAVED needs no action; for errors only the ERROR_EXPANDING status has
                // an effect, ending the spinner.
                String statusName = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
                if (null != statusName) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            audio.hideRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Instantiates a new playlist manager receiver.
         *
         * @param activity
         */
        public PlaylistManagerReceiver(Audio140659 activity)
        {
            audio = activity;
        }

        /** The audio. */
        final Audio140659 audio;
    }

}
