/*
 * An Android list screen that shows one playlist built from resource arrays. The user can play,
 * pause, step, shuffle and repeat tracks through a bound AudioService, and each track has context
 * actions such as track info, ringtone setting, sharing and cache control. The playlist comes
 * straight from the arrays, or, when it is expandable, from Audio140776_PlaylistManager through
 * LOAD and EXPAND service intents whose answers arrive as broadcasts at the playlist-manager
 * receiver. onStart binds the player and registers three receivers, and onStop unbinds and
 * unregisters them, so service-driven updates only reach the screen between those two calls.
 * Shuffle and repeat choices are stored in the "com.CYNEREN.SABAH.AudioActivity" preferences and
 * take precedence over whatever the playlist or the service holds.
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

public class Audio140776
    extends SherlockListActivity
    implements View.OnClickListener
{

    /**
     * Delegates to TimeFormat, so the receivers format positions the same way refreshControls
     * does.
     */
    static String formatTime(int i)
    {
        return TimeFormat.format(i);
    }

    /**
     * Builds a one-line label for an item. When the item has a title, any non-empty artist, album
     * and year follow it in that order, inside parentheses and separated by commas. For example,
     * title "Song", artist "A" and album "B" give "Song (A, B)", and with no artist the label is
     * "Song (B)". An item without a title falls back to its URI alone, with no parentheses and no
     * second URI. The label is then wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem audioitem)
    {
        String s;
        if (audioitem != null)
        {
            if ((s = audioitem.getTitle()) == null || s.length() <= 0)
            {
                s = audioitem.getUri();
                if (s != null && s.length() > 0)
                {
                    s = audioitem.getUri();
                } else
                {
                    s = "";
                }
            } else
            {
                String s1 = audioitem.getArtist();
                String s2 = audioitem.getAlbum();
                String s3 = audioitem.getYear();
                boolean flag;
                if (s1 != null && s1.length() > 0)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                boolean flag1;
                if (s2 != null && s2.length() > 0)
                {
                    flag1 = true;
                } else
                {
                    flag1 = false;
                }
                boolean flag2;
                if (s3 != null && s3.length() > 0)
                {
                    flag2 = true;
                } else
                {
                    flag2 = false;
                }
                if (flag || flag1 || flag2)
                {
                    s = (new StringBuilder()).append(s).append(" (").toString();
                    if (flag)
                    {
                        s = (new StringBuilder()).append(s).append(s1).toString();
                        if (flag1)
                        {
                            s = (new StringBuilder()).append(s).append(", ").append(s2).toString();
                        }
                        if (flag2)
                        {
                            s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                        }
                    } else
                    if (flag1)
                    {
                        s = (new StringBuilder()).append(s).append(s2).toString();
                        if (flag2)
                        {
                            s = (new StringBuilder()).append(s).append(", ").append(s3).toString();
                        }
                    } else
                    if (flag2)
                    {
                        s = (new StringBuilder()).append(s).append(s3).toString();
                    }
                    s = (new StringBuilder()).append(s).append(")").toString();
                }
                // Only a titled item gets its URI appended, after a space, for example "Song (A)"
                // followed by a space and the URI.
                if (audioitem.showsUri())
                {
                    if (s.length() > 0)
                    {
                        s = (new StringBuilder()).append(s).append(" ").toString();
                    }
                    s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
                }
            }
        } else
        {
            s = "";
        }
        // A null item, or one with no title or URI, gives an empty string.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * The checks run in order: external storage is mounted, a playlist is present, the index is
     * valid, the item is not a live stream, and a phone radio exists when the type is 1. The first
     * check that fails shows a long toast and nothing is started. On success the item, the
     * playlist folder and the type go to SetRingtoneService. j must be 1, 2 or 4, because
     * ringtoneTypeName throws for any other value on the live-stream and no-storage paths.
     */
    private void setAsRingtone(int i, int j)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioitem;
                if (playlist.isValidIndex(i))
                {
                    audioitem = playlist.getItem(i);
                } else
                {
                    audioitem = null;
                }
                if (audioitem != null)
                {
                    if (audioitem.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(j)), 1).show();
                    } else
                    if (!hasTelephony() && j == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(j)), 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing l as the maximum age in
     * milliseconds. The reply is PLAYLIST_LOADED, where the receiver adopts the manager's current
     * playlist, or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.LOAD", null, this, Audio140776_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140776_playlist.json");
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Binds the list to the current playlist, reusing an existing adapter by swapping its
     * playlist. It then scrolls back to the spot savePosition stored under listIndex and listTop.
     * When needsListRestore is set and the service is either idle or active on a different list,
     * the first track is started. The flag is cleared only when both a playlist and a service
     * exist, so an earlier call leaves it set for a later one.
     */
    private void refreshList(ListView listview)
    {
        if (listview != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140776));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                // Both values default to 0, so a first run starts at the top of the list.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if (needsListRestore && playlist != null && audioService != null)
            {
                boolean flag = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !flag)
                {
                    playTrack(0);
                }
                needsListRestore = false;
            }
        }
    }

    /**
     * Static entry point for the receivers, which cannot call the private refreshList.
     */
    static void showList(Audio140776 audio, ListView listview)
    {
        audio.refreshList(listview);
    }

    /**
     * Fills the trackInfo fields that dialog 2 displays. When the metadata is not the value
     * returned by TrackMetadata.empty() (compared by identity), the title gains two line
     * separators and the stream's song title, if it has one. The shoutcast text then lists status,
     * current and unique listeners, peak listeners, maximum listeners and bitrate, one per line,
     * where status 0 reads as offline and any other value as online. Artist, album and year are
     * always blanked and the description always comes from the item, so onPrepareDialog hides
     * those three sections.
     */
    static void loadTrackInfo(Audio140776 audio, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        if (trackmetadata != null && trackmetadata != TrackMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if (trackmetadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = (new StringBuilder()).append(audioitem.getTitle()).append(s).append(s).append(trackmetadata.getSongTitle()).toString();
            } else
            {
                audio.trackInfoTitle = audioitem.getTitle();
            }
            audio.trackInfoShoutcast = (new StringBuilder())
                .append(trackmetadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))
                .append(s)
                .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(trackmetadata.getCurrentListeners()), Integer.valueOf(trackmetadata.getUniqueListeners())))
                .append(s)
                .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(trackmetadata.getPeakListeners())))
                .append(s)
                .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(trackmetadata.getMaxListeners())))
                .append(s)
                .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(trackmetadata.getBitrate())))
                .toString();
        } else
        {
            audio.trackInfoTitle = audioitem.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Clears the task and the pending item before posting, so onSaveInstanceState and onDestroy no
     * longer see a fetch in progress. The ScreenTwoTrackStartRunnable then runs later on the
     * handler's thread.
     */
    private void showTrackInfoLater(AudioItem item, TrackMetadata metadata)
    {
        itemTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new ScreenTwoTrackStartRunnable(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIcon(PlayOrder playorder)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageview != null)
        {
            switch (playorder)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and, if the service is bound, to the service's
     * playlist. Choosing SHUFFLE reshuffles the activity's list every time. The service's list is
     * shuffled only when there is no activity list, or when the two lists are not in the same
     * order after that shuffle. The mode is saved under PLAYLIST_MODE, which getPlaylistMode reads
     * first, and s is shown as a toast when it is non-empty.
     */
    private void setShuffleMode(PlayOrder playorder, String s)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist playlist1;
        if (audioService != null)
        {
            playlist1 = audioService.getPlaylist();
        } else
        {
            playlist1 = null;
        }
        if (playlist1 != null)
        {
            playlist1.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE && (playlist == null || !playlist1.isSameOrder(playlist)))
            {
                playlist1.shuffle();
            }
        }
        updateShuffleIcon(playorder);
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playorder.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS each get their own icon. OFF and any other value show the
     * repeat-off icon.
     */
    private void updateRepeatIcon(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
        {
            switch (repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Pushes the mode to the service and to the activity's playlist, updates the icon, and saves
     * the name under REPEAT_MODE, which getRepeatMode reads first. A non-empty s is shown as a
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatmode);
        }
        updateRepeatIcon(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    /**
     * Exactly one of the play and pause buttons ends up visible. Pause shows only when flag is
     * true and this activity's list is the one the service plays; otherwise play shows. Each
     * button is looked up and cached on first use if onCreate did not already find it.
     */
    private void updatePlayButtons(boolean flag)
    {
        boolean flag1;
        if (flag && isPlayingPlaylist())
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (flag1)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (flag1)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A track counts as cached only when the cache service is bound, the URI is non-empty, and a
     * file exists at the service's cache path for that URI. With no bound service the answer is
     * false.
     */
    static boolean isCached(Audio140776 audio, String s)
    {
        return audio.audioCacheService != null && s != null && s.length() > 0 && new File(audio.audioCacheService.getCachePath(s)).exists();
    }

    /**
     * A null URI counts as not different, so onPrepareDialog skips the fetch for it and shows
     * empty metadata instead.
     */
    private boolean differsFromLastBad7(String s)
    {
        return s != null && !s.equals(lastBad7Html);
    }

    /**
     * Makes index i current, hands the playlist to the service, turns auto-resume off, and starts
     * the play action with TRACK_INDEX i. If the service is not bound yet, the same intent is used
     * to bind, and bindRequested stops onStart from binding a second time. When the service is
     * already bound, the controls are refreshed at once. If the adapter has no item at i or the
     * service is missing, nothing is started, but the playlist's current index has already moved.
     */
    private void playTrack(int i)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(i);
        }
        if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", i);
            startService(intent);
            // The cached title view is dropped so it is looked up again. refreshControls writes
            // the now-playing text only while this view is null.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, 1);
            } else
            {
                refreshControls();
            }
        }
    }

    /**
     * Static entry point through which a finished track-info fetch is handed back to the activity.
     */
    static void postTrackInfo(Audio140776 audio, AudioItem item, TrackMetadata metadata)
    {
        audio.showTrackInfoLater(item, metadata);
    }

    /**
     * Hands a playlist to the service while keeping the service's place in it. If the service
     * holds a list that is not equalsPlaylist to the activity's but passes isSameList, the
     * service's current item is located in the new list. The service list's own current index is
     * used when its item matches; otherwise the item is looked up by identity and then by URI. For
     * example, if the service is at index 3 but that item is not its current one, and the URI is
     * found at 5, index 5 becomes current. If the service holds a different list altogether, the
     * method returns without replacing it.
     */
    static void syncServicePlaylist(Audio140776 audio, Playlist playlist)
    {
        if (audio.audioService != null && playlist != null)
        {
            Playlist playlist1 = audio.audioService.getPlaylist();
            if (playlist1 != null)
            {
                Playlist.prepareComparison();
                if (!playlist1.equalsPlaylist(audio.playlist))
                {
                    if (!playlist1.isSameList(playlist))
                    {
                        return;
                    }
                    int i = playlist1.getCurrentIndex();
                    if (i == -1 || !AudioItem.isSame(playlist1.getItem(i), audio.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audio.audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            i = playlist.indexOf(audioitem);
                            if (i == -1)
                            {
                                i = playlist.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            i = -1;
                        }
                    }
                    // An index of -1, or any other index outside the new list, leaves its current
                    // index unchanged.
                    if (playlist.isValidIndex(i))
                    {
                        playlist.setCurrentIndex(i);
                    }
                }
                // The service's player state is copied in both the equal and the same-list cases.
                playlist.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    /**
     * Static entry point for the receivers. They pass true for the preparing and playing states
     * and false for stopped and paused.
     */
    static void showPlayState(Audio140776 audio, boolean flag)
    {
        audio.updatePlayButtons(flag);
    }

    /**
     * A single Toast is kept and its text replaced, rather than a new toast being made for each
     * message. Null or empty text is ignored.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    static boolean isNewBad7Uri(Audio140776 audio, String s)
    {
        return audio.differsFromLastBad7(s);
    }

    /**
     * Maps the type codes used by setAsRingtone (1, 2 and 4) to display names. Any other code
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int i)
    {
        switch (i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());

        case 1:
            return getString(R.string.ringtone);

        case 2:
            return getString(R.string.notification_sound);

        case 4:
            return getString(R.string.alarm_sound);
        }
    }

    /**
     * Looks up the total-time view on first use and caches it. A layout without this view is
     * skipped silently.
     */
    private void setTotalTime(String s)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(s);
        }
    }

    /**
     * Static setter that resets the saved scroll of the track-info view to the top and returns the
     * new value, 0.
     */
    static int clearTrackInfoScrollY(Audio140776 audio)
    {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Uses the same lazy lookup as setTotalTime. stopTicker also reads currentTimeView, which
     * stays null until this method has run once.
     */
    final void setCurrentTime(String s)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(s);
        }
    }

    /**
     * Static clearer for pendingItem that returns the new value, null.
     */
    static AudioItem clearPendingItem(Audio140776 audio)
    {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Starts a fresh expansion. A playlist is built with the shared path, AUTOMATIC expand mode
     * and the stored order and repeat, but with no tracks set, and it is placed in the manager's
     * static current slot. The EXPAND intent names the four resource arrays that describe the
     * tracks and the JSON file to save to afterwards. The spinner stays up until the receiver sees
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast is
     * shown and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140776_PlaylistManager.class);
        Playlist playlist = (new PlaylistBuilder(this)).setPath("Audio140776/playlist_601919_608504_140776").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        if (playlist != null)
        {
            // The intent carries only resource IDs and a file name. The playlist itself reaches
            // the manager through this static slot, which is filled before startService.
            Audio140776_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140776_track_files);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140776_track_titles);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140776_track_descriptions);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140776_track_types);
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140776_playlist.json");
            intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            refreshList(getListView());
        }
    }

    /**
     * Also stores the text in statusText. The receivers compare statusText with the no_track
     * string, and onSaveInstanceState keeps it across recreation.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(s);
        }
    }

    /**
     * Static clearer for itemTask that returns the new value, null.
     */
    static InfoTask clearItemTask(Audio140776 audio)
    {
        audio.itemTask = null;
        return null;
    }

    /**
     * Returns the mode stored under REPEAT_MODE, or OFF when none is stored. The playlist, the
     * service and OFF are used as fallbacks only when getSharedPreferences returns null. A stored
     * name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatmode == null)
        {
            if (playlist != null)
            {
                repeatmode = playlist.getRepeatMode();
            } else
            if (audioService != null)
            {
                repeatmode = audioService.getRepeatMode();
            } else
            {
                repeatmode = RepeatMode.OFF;
            }
        }
        return repeatmode;
    }

    /**
     * Follows the same precedence for PLAYLIST_MODE, with SEQUENTIAL as the default. The stored
     * name wins, and the fallbacks run only when there is no preferences object.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playorder == null)
        {
            if (playlist != null)
            {
                playorder = playlist.getPlayOrder();
            } else
            if (audioService != null)
            {
                playorder = audioService.getPlayOrder();
            } else
            {
                playorder = PlayOrder.SEQUENTIAL;
            }
        }
        return playorder;
    }

    /**
     * Records the first visible row and its pixel offset, using 0 when no row is shown, so
     * refreshList can return to the same scroll spot. When a playlist exists, its player state and
     * current index are stored too. These values go to the activity's private preferences, not to
     * the shared AudioActivity file that holds the modes.
     */
    private void savePosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        if (view == null)
        {
            j = 0;
        } else
        {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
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
     * True only when the service is bound, the activity has a playlist, and isSameList matches
     * them. The service receiver gates all of its handling on this check, and so do the prev and
     * next buttons.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    /**
     * Stops the timer if there is one. The current-time view, once looked up, is left visible.
     */
    static void stopTicker(Audio140776 audio)
    {
        if (audio.updateTimer != null)
        {
            audio.updateTimer.stop();
        }
        if (audio.currentTimeView != null)
        {
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Otherwise, phone type 0
     * (TelephonyManager.PHONE_TYPE_NONE) means there is no phone radio.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Chooses the share text in this order. When the service has a track, its now-playing text is
     * used, wrapped in listening_to, unless it is empty or equals no_track; the current item's URI
     * follows when the item shows URIs. Otherwise, when the playlist has a current index,
     * buildTrackLabel of that item is used. If both give nothing, listening_to wraps the action
     * bar title. The result is a plain-text SEND intent.
     */
    Intent buildShareIntent()
    {
        String s = "";
        if (audioService != null && audioService.hasTrack())
        {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
            {
                s = getString(R.string.listening_to, s1);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.showsUri())
            {
                if (s.length() > 0)
                {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = buildTrackLabel(playlist.getCurrentItem());
        }
        String s2 = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : s;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s2);
        return intent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu. An earlier request is kept in
     * progressPending and replayed there, and onSaveInstanceState keeps it across recreation.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    /**
     * Static reset called when the player reports Stopped. It looks the seek bar up again if
     * onStop dropped the cached one.
     */
    static void resetProgress(Audio140776 audio)
    {
        if (audio.seekBar == null)
        {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null)
        {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and any pending request, so a later onCreateOptionsMenu does not start
     * the spinner again.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks up the seek bar on every call. While this list is playing, it enables the bar, sets
     * its maximum to the track duration, and shows the position and duration, with -1 from the
     * service shown as 0 and "0:00". While the service is playing, it also posts progressUpdater
     * after 1000 ms. A new seek listener is installed on each call, and the play and pause buttons
     * follow isPlaying. In every other case the bar is disabled and left as it is.
     */
    final void refreshControls()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                // With no track loaded, the progress goes to 0 but the maximum and both times are
                // left unchanged.
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i = audioService.getPosition();
                    if (i != -1)
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormat.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                    {
                        setTotalTime(TimeFormat.format(j));
                    } else
                    {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ScreenTwoSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent names only the file, so the playlist is put in the manager's slot before the
     * service starts. The manager's PLAYLIST_SAVED reply is not acted on by the playlist receiver.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140776.PlaylistManager.action.SAVE", null, this, Audio140776_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140776_playlist.json");
        Audio140776_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Restarts the ticker whose ScreenTwoBlinkRunnable flips blinkVisible. The service receiver
     * starts it on pause and stops it for the other states.
     */
    static void startTicker(Audio140776 audio)
    {
        if (audio.updateTimer != null)
        {
            audio.updateTimer.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes, not from the playlist.
     */
    static void updateModeIcons(Audio140776 audio)
    {
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Static entry point that starts track 0.
     */
    static void playFirstTrack(Audio140776 audio)
    {
        audio.playTrack(0);
    }

    /**
     * Static clearer for needsListRestore that returns the new value, false.
     */
    static boolean clearNeedsListRestore(Audio140776 audio)
    {
        audio.needsListRestore = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Audio140776 audio)
    {
        audio.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    /**
     * LifecycleHelper runs before the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the playlist to the service and then starts the play
     * action at the playlist's current index, or at 0 when there is no playlist. Pause and stop
     * only send the service action. Prev and next go through the service while it plays this list;
     * otherwise they move the playlist's own cursor and redraw the rows, or show a toast when
     * there is no playlist. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat
     * box cycles OFF, ONE_TRACK, ALL_TRACKS, each change with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else
                if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                    {
                        baseadapter.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else
                if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                    {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if (id == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else
            if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode)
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
    }

    /**
     * The item ID is the row position set in onCreateContextMenu, so trackOffset is added to get
     * the playlist index, and an ID of -1 goes to the superclass. Groups 1 to 3 set a ringtone
     * (type 1), notification sound (type 2) or alarm sound (type 4) when allowed, group 4 shares
     * the track, and group 6 fetches track info. Groups 11 to 19 play, pause, stop, rewind and
     * manage the cached copy. An unknown group returns the superclass result, and every handled
     * group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        if (i == -1)
        {
            return super.onContextItemSelected(menuitem);
        }
        int j = trackOffset + i;
        switch (menuitem.getGroupId())
        {
        default:
            return super.onContextItemSelected(menuitem);

        case 14:
            playTrack(j);
            break;

        case 15:
            playTrack(j);
            break;

        case 16:
            // Pause and stop act only on the row that is the service's current track in this list.
            // Any other row is ignored.
            if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
            {
                audioService.refresh();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
            {
                audioService.refresh();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Rewinds the row. If it is the current track of this list, the player seeks to 0 and
        // auto-resume is turned off. In both cases the cache service's saved progress for the URI
        // is set to 0 when that service is bound. Rows are redrawn only when something changed, so
        // a non-current row with no cache service changes nothing.
        case 18:
            if (audioService != null && playlist != null)
            {
                boolean flag;
                if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getItem(j).getUri(), 0);
                    }
                    flag = true;
                } else
                if (audioCacheService != null)
                {
                    audioCacheService.setProgress(playlist.getItem(j).getUri(), 0);
                    flag = true;
                } else
                {
                    flag = false;
                }
                if (flag)
                {
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                    {
                        baseadapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Deletes the cached copy through the bound cache service, or through a DELETE intent to
        // AudioCacheService when it is not bound.
        case 19:
            if (playlist != null)
            {
                AudioItem audioitem5 = playlist.getItem(j);
                if (audioitem5 != null)
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.deleteCache(audioitem5.getUri());
                    } else
                    {
                        Intent intent3 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent3.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioitem5.getUri());
                        startService(intent3);
                    }
                }
            }
            break;

        // Stores the item in pendingItem and shows dialog 3, whose onPrepareDialog starts the
        // fetch for that item.
        case 6:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(j);
                if (audioitem != null)
                {
                    audioitem.getType().isLiveStream();
                    pendingItem = audioitem;
                    showDialog(3);
                }
            }
            break;

        // Downloads a cacheable, non-live item with autoplay on; group 12 does the same with
        // autoplay off. It uses the bound cache service, or a DOWNLOAD intent when that service is
        // not bound.
        case 11:
            if (playlist != null)
            {
                AudioItem audioitem1 = playlist.getItem(j);
                if (audioitem1 != null && audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.startDownload(audioitem1.getUri(), false, true);
                    } else
                    {
                        Intent intent2 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent2.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioitem1.getUri());
                        intent2.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                        startService(intent2);
                    }
                }
            }
            break;

        case 12:
            if (playlist != null)
            {
                AudioItem audioitem2 = playlist.getItem(j);
                if (audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getType().isLiveStream())
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.startDownload(audioitem2.getUri(), false, false);
                    } else
                    {
                        Intent intent1 = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent1.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioitem2.getUri());
                        intent1.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                        startService(intent1);
                    }
                }
            }
            break;

        // Cancelling needs the bound cache service. Without it, nothing is done.
        case 13:
            if (playlist != null && audioCacheService != null)
            {
                AudioItem audioitem3 = playlist.getItem(j);
                if (audioitem3 != null)
                {
                    audioCacheService.cancelDownload(audioitem3.getUri());
                }
            }
            break;

        // Group 3 maps to ringtone type 4, so it is the one group whose number differs from its
        // type code.
        case 1:
            if (ringtoneAllowed)
            {
                setAsRingtone(j, 1);
            }
            break;

        case 2:
            if (notificationAllowed)
            {
                setAsRingtone(j, 2);
            }
            break;

        case 3:
            if (alarmAllowed)
            {
                setAsRingtone(j, 4);
            }
            break;

        // Shares the chosen row with the same label and fallback as the playlist branch of
        // buildShareIntent. A missing playlist or item shows a toast instead.
        case 4:
            if (shareAllowed)
            {
                Intent intent;
                if (playlist != null)
                {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if (audioitem4 != null)
                    {
                        String s = buildTrackLabel(audioitem4);
                        String s1 = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : s;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s1);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        intent = null;
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    intent = null;
                }
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
            break;
        }
        return true;
    }

    /**
     * Builds the screen first, then decides where the playlist comes from. Saved state restores
     * the track-info fields, the status text and the progress and refresh flags. If the playlist
     * manager is not already loading or expanding, an expandable playlist is loaded from its saved
     * file, and a fixed playlist is built from the resource arrays and shown at once. If the
     * manager is busy, its broadcast delivers the playlist later, so only expandability and the
     * spinner are set up here.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the ID from its own layout.
            viewstub.setInflatedId(-1);
            View controls = viewstub.inflate();
            if (controls == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception)
                    {
                        // keep the default text color
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }
        // themeId starts at -1 and is resolved only once, so later calls keep the first value.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, uiHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140776_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(2134061875);
        }
        boolean flag;
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            String s = (new StringBuilder()).append("got mLastBad7Html: ").append(lastBad7Html).toString();
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // True when a track-info fetch was in progress, or the info dialog was showing, before
            // recreation.
            flag = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            flag = false;
        }
        needsListRestore = false;
        if (!Audio140776_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140776_track_types, R.array.Audio140776_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // A normal start allows a saved playlist up to 86400000 ms (one day) old. A start
                // that was showing or fetching track info passes 0.
                loadPlaylist(!showingTrackInfo && !flag ? 86400000L : 0L);
            } else
            {
                // A non-expandable playlist needs no round trip through the manager: its tracks
                // come straight from the four resource arrays.
                playlist = (new PlaylistBuilder(this)).setPath("Audio140776/playlist_601919_608504_140776").setTracks(this, R.array.Audio140776_track_files, R.array.Audio140776_track_titles, R.array.Audio140776_track_descriptions, R.array.Audio140776_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
                refreshList(listview);
            }
        } else
        {
            // When there is saved state, the expandability and refresh flags were already restored
            // from the bundle.
            if (bundle == null)
            {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140776_track_types, R.array.Audio140776_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio140776_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume on this
        // screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds a track-info entry for a real item. When allowed, it also adds ringtone (only with a
     * phone radio), notification, alarm and share entries. Each entry's ID is the row position,
     * which onContextItemSelected offsets by trackOffset again. A row outside the playlist gets no
     * entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + trackOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony())
            {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
            {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed)
            {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed)
            {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track-info box; its inflated view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
     * progress dialog shown while track info is fetched, and cancelling it goes to
     * Audio140776LoadCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio140776TrackInfoOkListener(this)).setOnCancelListener(new Audio140776TrackInfoCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new Audio140776LoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets the current share intent and is kept in shareProvider. The refresh
     * item is kept only when needRefreshAction is set, and a spinner requested before the menu
     * existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled)
        {
            MenuItem menuitem1 = menu.findItem(R.id.share);
            if (menuitem1 != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem1.getActionProvider();
                if (shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                    shareProvider = shareactionprovider;
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showProgress();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the references to the service, the pending item
     * and the background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (itemTask != null)
        {
            itemTask.cancel(true);
            itemTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Rows map to playlist indexes by adding trackOffset, and a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = trackOffset + i;
        if (j >= 0)
        {
            playTrack(j);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * flag records whether the item was handled here. Unhandled items go on to ActionBarHelper and
     * then to the superclass. The shuffle items act and still leave flag false, so they are passed
     * on as well. The repeat items act only when a playlist exists. Refresh saves the list
     * position before the expansion replaces the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch (menuitem.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            flag = true;
            break;

        case R.id.refresh:
            savePosition();
            expandPlaylist();
            flag = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            flag = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            flag = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            flag = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
                break;
            }
            flag = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
                break;
            }
            flag = false;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
                break;
            }
            flag = false;
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService audioservice = audioService;
            }
            // Scrolls to the current track only while the service is active on this list.
            // Otherwise a toast says there is no current track.
            if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
                getListView().setSelection(playlist.getCurrentIndex());
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the list position each time the screen leaves the foreground, and refreshList reads it
     * back.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        configChanging = false;
    }

    /**
     * For dialog 2, each info section (heading, divider line and text) is shown only when its
     * field is non-empty and hidden otherwise; an empty title shows track_has_no_title. For dialog
     * 3, this is where the fetch for pendingItem starts.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    } else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // The post delays Audio140776ScrollRestorer until the scroll view's
                            // queue runs, after the text has been set.
                            scrollview.post(new Audio140776ScrollRestorer(this, scrollview));
                        }
                    }
                } else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if (i == 3)
        {
            // A live stream gets a MetadataFetchTask, unless its URI equals lastBad7Html, in which
            // case empty metadata is posted at once. A local asset is opened from the playlist
            // folder and read by MetadataTask, and any other item goes to StreamInfoTask. The
            // running task is kept in itemTask so onDestroy can cancel it.
            AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                if (audioitem.getType().isLiveStream())
                {
                    if (differsFromLastBad7(audioitem.getUri()))
                    {
                        pendingItem = audioitem;
                        Audio140776MetadataFetchListener metadatafetchlistener = new Audio140776MetadataFetchListener(this, audioitem);
                        MetadataFetchTask metadatafetchtask = new MetadataFetchTask(metadatafetchlistener);
                        itemTask = metadatafetchtask;
                        metadatafetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        showTrackInfoLater(audioitem, TrackMetadata.empty());
                    }
                } else
                {
                    pendingItem = audioitem;
                    Audio140776TrackInfoListener trackinfolistener = new Audio140776TrackInfoListener(this, audioitem);
                    if (audioitem.isAsset())
                    {
                        MetadataTask metadatatask = new MetadataTask(trackinfolistener);
                        itemTask = metadatatask;
                        try
                        {
                            String s = audioitem.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/uri. For example, folder "tracks" and URI
                            // "a.mp3" give "tracks/a.mp3". A null or empty folder leaves the URI
                            // unchanged.
                            String s2 = s1 != null && !"".equals(s1) ? (new StringBuilder()).append(s1).append("/").append(s).toString() : s;
                            metadatatask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch (IOException ioexception)
                        {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // Audio140776AssetErrorRunnable is posted to the handler.
                            ioexception.printStackTrace();
                            itemTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Audio140776AssetErrorRunnable(this, audioitem));
                            }
                        }
                    } else
                    {
                        StreamInfoTask streaminfotask = new StreamInfoTask(trackinfolistener);
                        itemTask = streaminfotask;
                        streaminfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if (handler != null)
            {
                // With no pending item, Audio140776MissingItemRunnable is posted.
                handler.post(new Audio140776MissingItemRunnable(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat submenu entries that match the
     * stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null)
            {
                MenuItem menuitem1 = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuitem1 != null)
                {
                    menuitem1.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu submenu1 = repeatItem.getSubMenu();
            if (submenu1 != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int i;
                switch (repeatmode)
                {
                case OFF:
                    i = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    i = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    i = R.id.repeat_mode_all;
                    break;

                default:
                    i = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuitem2 = submenu1.findItem(i);
                if (menuitem2 != null)
                {
                    menuitem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, returning to the screen re-expands when the manager last
     * reported EXPANDED. It reloads the saved file, with a maximum age of one day, when the
     * manager reported SAVED. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistIsExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Audio140776_PlaylistManager.getStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (playliststatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list's scroll state is held here until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The state is applied once and then cleared, so a later resume does not jump back to an
        // old scroll position.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining state, and onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything that onCreate restores. TrackInfoScrollY is written only while the info
     * dialog is showing, so otherwise onCreate falls back to its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with a START intent unless a bind is already done or pending. It then
     * registers the player, ringtone and playlist-manager receivers, each only if it is not
     * already registered, and refreshes the controls. Binding completes asynchronously, so the
     * refresh here may find no service and disable the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playMode = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, 1);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio140776$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio140776$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.CYNEREN.SABAH.Audio140776.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio140776$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentfilter2);
            }
        }
        refreshControls();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding, infoTask is cancelled, and the service is unbound. Each receiver is unregistered
     * and nulled so onStart registers a fresh one, the cached views are dropped, and the spinner
     * is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistIsExpandable && !Audio140776_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        if (serviceBound || bindRequested)
        {
            // The service is unbound even when only a bind was requested, and both flags are reset
            // so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

    private static boolean firstLaunch = true;
    private static HomeUpHelper uiHelper = new HomeUpHelper();
    private Audio140776$PlaylistManagerReceiver playlistManagerReceiver;
    private BackgroundTask infoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view. It is saved in the bundle and reset through
     * clearTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The texts shown in dialog 2. loadTrackInfo fills them, and the bundle carries them across
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is saved as GettingTrackInfo so a recreated
     * screen still knows about it.
     */
    AudioItem pendingItem;
    /**
     * The running track-info task, which onDestroy cancels.
     */
    InfoTask itemTask;
    /**
     * URI compared by differsFromLastBad7. A live stream whose URI equals this value skips the
     * metadata fetch, and the value is kept in the bundle.
     */
    volatile String lastBad7Html;
    private boolean playlistIsExpandable;
    /**
     * When set, refreshList starts track 0 once the service is idle or on another list.
     */
    boolean needsListRestore;
    private boolean configChanging;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is requested before the refresh menu item exists.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is true for an expandable playlist.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Offset added to row positions to get playlist indexes in clicks and context menus.
     */
    private int trackOffset;
    Playlist playlist;
    PlaylistLoader playlistLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle.
     */
    String statusText;
    /**
     * The bound player service. It is null until binding delivers it and again after onDestroy.
     */
    AudioService audioService;
    private Audio140776$AudioServiceReceiver audioServiceReceiver;
    boolean startedFlag;
    AudioCacheService audioCacheService;
    // Flips each tick of the pause blink; ScreenTwoBlinkRunnable shows the time when it is set.
    boolean blinkVisible;
    private Audio140776$SetRingtoneReceiver ringtoneReceiver;
    int themeId = -1;
    private StreamType playMode = StreamType.STREAM;
    private Toast toast = null;
    /**
     * bindRequested also covers a bind still in progress, so onStart and playTrack do not bind
     * twice. onStop clears both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both adding the context entries and handling them.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true;
    /** The options menu's share provider; a new now-playing text gives it a fresh intent. */
    ShareActionProvider shareProvider;
    boolean pending = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new ScreenTwoServiceConnection(this);
    private ServiceConnection cacheConnection = new ScreenTwoCacheConnection(this);
    /**
     * Ticker that drives the blinking time while paused. It is started on pause and stopped for
     * the other states.
     */
    ProgressTicker updateTimer = new ProgressTicker(new ScreenTwoBlinkRunnable(this));
    /**
     * Posted by refreshControls, one second later, while the service is playing.
     */
    Runnable progressUpdater = new ScreenTwoProgressUpdater(this);

}
