/*
 * A list screen for one fixed audio playlist that drives a bound AudioService and mirrors its
 * state. The playlist comes from resource arrays: it is built directly in onCreate, or, when
 * Playlist.isExpandable says so, loaded or expanded by the Audio140652_PlaylistManager service,
 * whose broadcasts hand the result back through Audio140652$PlaylistManagerReceiver. onStart binds
 * AudioService and registers three receivers, and onStop unbinds and unregisters them, so service
 * broadcasts reach this screen only between those calls. User actions become intents for
 * AudioService, SetRingtoneService or AudioCacheService, or direct calls on the bound services.
 * Shuffle and repeat modes live in the shared preferences file com.CYNEREN.SABAH.AudioActivity and
 * are read back on each use, while the list scroll position goes to the activity's own
 * preferences.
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

public class Audio140652 extends SherlockListActivity
	implements View.OnClickListener {

    private static boolean flagEnabled = true;

	/**
	 * Shared by all instances; it is only asked whether the action bar home button should act as
	 * up for the "list" screen.
	 */
	private static HomeUpHelper styleFactory = new HomeUpHelper();

    private Audio140652$PlaylistManagerReceiver playlistManagerReceiver;
    private android.os.AsyncTask<?, ?, ?> expandTask;

	/**
	 * Inflated when dialog 2 is first created, then filled by onPrepareDialog and read for its
	 * scroll offset in onSaveInstanceState; null before that.
	 */
	private View                          trackInfoView;
    /**
     * These values back the track info dialog: setTrackInfo fills the strings, onPrepareDialog
     * shows each non-empty one, and all are saved and restored through the instance state bundle.
     */
    int                                   trackInfoScrollY;
    String                                trackInfoTitle;
    String                                trackInfoAlbum;
    String                                trackInfoArtist;
    String                                trackInfoYear;
    String                                trackInfoShoutcast;
    String                                trackInfoDescription;

    // Last item acted on from context menu
    // (for operations that are async)
    AudioItem            pendingTrackItem;
    /**
     * The metadata task started for dialog 3; onDestroy cancels it and postTrackInfo clears it
     * once results arrive.
     */
    InfoTask             trackInfoTask;

    /**
     * The value isNewHtml compares a stream URI against; it survives recreation under the key
     * LastBad7Html.
     */
    volatile String      lastHtml;

    /**
     * True when the resource arrays need expansion. It gates the manager load in onCreate, the
     * reload in onRestart and the save in onStop.
     */
    private boolean      playlistExpandable;
    /**
     * When true, setupListAdapter starts track 0 once and then clears it; onCreate sets it to
     * false.
     */
    boolean              pendingInitialSeek;
    private boolean      retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it and then
     * clears it.
     */
    private Parcelable   listState;
    /**
     * refreshMenuItem is non-null only when the refresh action was kept in the menu. If
     * showProgressIndicator runs before the menu exists, startProgressWhenReady records the
     * request and onCreateOptionsMenu replays it.
     */
    private MenuItem     refreshMenuItem;
    private boolean      startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; it is set only for expandable
     * playlists and saved across recreation.
     */
    private boolean      needRefreshAction;
    /**
     * True while the track info dialog is up; it makes onCreate load with a zero maximum age and
     * lets onPrepareDialog fill dialog 2.
     */
    boolean              showingTrackInfo;
    /**
     * Added to each list row or context menu position to get a playlist index; it starts at 0.
     */
    private int          positionOffset;

    /**
     * The playlist this screen shows. It can differ from the service's playlist, which
     * isPlayingCurrentPlaylist checks with isSameList; the manager receiver replaces it after a
     * load or expansion.
     */
    Playlist             playlist;
    PlaylistLoader       pendingTask;

    /**
     * seekBar and currentTimeView are found lazily; onStop drops seekBar so the next start looks
     * it up again.
     */
    SeekBar             seekBar;
    TextView            currentTimeView;
    private TextView    totalTimeView;
    private TextView    trackTitleView;
    private ImageView   backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is not found; the
     * service receiver compares it with R.string.no_track.
     */
    String              statusText;

    /**
     * Null until the player connection supplies it and again after onDestroy; callers here check
     * it before use.
     */
    AudioService        audioService;
    private Audio140652$AudioServiceReceiver audioServiceReceiver;
    boolean             blinkVisible;
    /**
     * When null, the download and delete actions fall back to starting AudioCacheService with an
     * intent.
     */
    AudioCacheService   audioCacheService;
    private Audio140652$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means the theme has not been resolved yet, and onCreate then asks ActionBarHelper for it.
	 */
	int                 themeIndex         = -1;
    private StreamType  playerType         = StreamType.STREAM;
    /**
     * One Toast is reused, so a new message replaces the text of the previous one instead of
     * stacking another.
     */
    private Toast       toast              = null;

    /**
     * bindInProgress is set before bindService so that onStart and playTrackAt do not bind again
     * while a bind is pending; onStop clears both flags.
     */
    boolean              serviceConnected = false;
    private boolean      bindInProgress = false;

    /**
     * These flags decide which context menu entries appear and whether their actions run;
     * shareMenuEnabled controls the action bar share item.
     */
    private boolean      ringtoneAllowed = true;
    private boolean      notificationAllowed = true;
    private boolean      alarmAllowed = true;
    private boolean      shareAllowed = true;
    private boolean      shareMenuEnabled = true;
    private ShareActionProvider shareProvider;

    boolean              loadingInProgress = false;

    /**
     * Bound to the looper of the thread that constructs the activity; track info results and
     * errors are posted through it.
     */
    private final Handler handler = new Handler();

    private int          lastRotation    = -1;

    /**
     * Both connections receive this activity; the player connection is the one bound in onStart
     * and playTrackAt and unbound in onStop.
     */
    private ServiceConnection    playerConnection =
            new Audio140652ServiceConnection(this);

    private ServiceConnection    playlistConnection =
            new Audio140652CacheConnection(this);

    /**
     * progressTicker is started and stopped by the service receiver according to player state;
     * seekBarUpdater is posted 1000 ms after refreshPlayerControls while playing.
     */
    ProgressTicker       progressTicker = new ProgressTicker(new Audio140652ProgressTickListener(this));
    Runnable             seekBarUpdater = new Audio140652SeekBarUpdater(this);

    /**
     * Builds the share text for one item. For example, title "Song", artist "Band", year "1999"
     * and no album give "Song (Band, 1999)". A remote item then gets a space and its URI. Without
     * a title the URI alone is used, or "" if there is none. A non-empty result goes through
     * R.string.listening_to.
     */
    private String describeItem(AudioItem item) {
        String result = "";

        if (item != null) {
            String title=item.getTitle();
            if (title != null && title.length() > 0) {
                String artist=item.getArtist();
                String albumTitle=item.getAlbum();
                String year=item.getYear();
                boolean haveArtist =artist != null && artist.length() > 0;
                boolean haveAlbum = albumTitle != null && albumTitle.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                result=title;

                if (haveArtist || haveAlbum || haveYear) {
                	result +=" (";

                	if (haveArtist) {
                		result +=artist;
                		if (haveAlbum) {
                			result += ", "+albumTitle;
                		}
                		if (haveYear) {
                			result += ", "+year;
                		}
                	} else if (haveAlbum) {
                		result += albumTitle;
                		if (haveYear) {
                			result += ", "+year;
                		}
                	} else if (haveYear) {
                		result += year;
                	}

                	result += ")";
                }

                // Append the media URI for remote tracks
                if (!item.isAsset()) {
                	if (result.length() > 0) {
                		result += " ";
                	}
                	result += item.getUri();
                }

            }
            else {
                String mediaUri=item.getUri();
                if (mediaUri != null && mediaUri.length() > 0) {
                    result=item.getUri();
                } else {
                    result="";
                }
            }
        }

        return result.length() == 0 ? "" : getString(R.string.listening_to,
        		result);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid position, not a live
     * stream, and phone service when a ringtone is set. Only when all pass is SetRingtoneService
     * started with the item, folder and type; each failed check shows a long toast instead. The
     * type name is looked up only for the live stream and no-storage messages, so only those paths
     * can throw for an unknown type.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                		getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                    	// A ringtone can't be set without phone service
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent    intent  =
                            new Intent(this,
                                    SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

                        intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE",
                                type);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
            		getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasPhoneService() {
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    	if (telephonyManager != null) {
    		// For example, a Wi-Fi-only tablet reports PHONE_TYPE_NONE.
    		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    	}

    	// If we can't run this check, assume have phone service
    	// (false only if can definitively say don't have phone service)
    	return true;
    }

    /**
     * When the refresh item is not there yet, the request is stored for onCreateOptionsMenu
     * instead of being lost.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
            		R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady=false;
        } else {
            startProgressWhenReady=true;
        }
    }

    /**
     * Also clears the deferred request, so a later menu creation does not start a spinner for work
     * that has already finished.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady=false;
    }

	/**
	 * Sends the manager a LOAD request naming the saved JSON file and a maximum age in
	 * milliseconds. onCreate and onRestart pass 24 hours, 24*60*60*1000 = 86,400,000, and onCreate
	 * passes 0 while track info is shown or being restored. The manager receiver handles
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistIfStale(long maxAgeMs) {
		Intent i=new Intent("com.CYNEREN.SABAH.Audio140652.PlaylistManager.action.LOAD",
      		null, this, Audio140652_PlaylistManager.class);

		i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				  "Audio140652_playlist.json");
		i.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
				  maxAgeMs);

		startService(i);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll position written by savePreferences. If an initial start was requested, it plays
	 * track 0 when the service is idle, or when the service is active on another list.
	 */
	void setupListAdapter(ListView lv) {
        if (lv != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this,
	                    playlist, R.layout.audio_list_row_audio140652));
	        } else {
	            PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();

	            if (pa != null) {
	            	pa.setPlaylist(playlist);
	            }
	        }

	        SharedPreferences  settings = getPreferences(Context.MODE_PRIVATE);

	        if (settings != null) {
	            int listIndex=settings.getInt("listIndex", 0);
	            int listTop  =settings.getInt("listTop", 0);

	            // With nothing saved, both values default to 0, the top of the list.
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }

	        // Start the first item if requested (unless already started)
	        if (pendingInitialSeek && playlist != null &&
	        		audioService != null) {
	        	boolean samePlaylist= playlist.isSameList(audioService.getPlaylist());

	            if (audioService.isIdle() ||
	            		(audioService.isActive() && !samePlaylist)) {
	                playTrackAt(0);
	            }
	            // Cleared whether or not playback started, so the automatic start is tried at most
	            // once.
	            pendingInitialSeek=false;
	        }
        }
	}

	/**
	 * Applies the order to both the activity's playlist and the service's playlist, redraws the
	 * indicator, stores the choice and shows the feedback toast when there is one.
	 */
	private void setShuffleMode(PlayOrder playOrder, String feedback) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// The service may hold a different playlist, so update it too
		Playlist plist =
				audioService!=null ? audioService.getPlaylist() : null;

		if (plist != null) {
			plist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				// The activity's playlist was just shuffled. The service's copy is shuffled
				// separately only when there is no activity playlist or isSameOrder reports that
				// the two differ.
				if (playlist == null ||
					!plist.isSameOrder(playlist)) {
					plist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

        // Stored under PLAYLIST_MODE in the file getShuffleMode reads, so later reads return this
        // value; commit writes synchronously.
        SharedPreferences settings=
            getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
            		Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor=settings.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
	    ImageView iv=(ImageView)findViewById(R.id.indicator_shuffle);

	    if (iv != null) {
	    	switch (playOrder) {
	    	case SEQUENTIAL:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
	    		break;

	    	case SHUFFLE:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_on));
	    		break;

	    	default:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
	    }
	}

	/**
	 * Same pattern as setShuffleMode, using the key REPEAT_MODE, except that the service gets the
	 * mode directly rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String feedback) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

        SharedPreferences settings=
            getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
            		Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor=settings.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);
		}
	}

	/**
	 * Any unmatched mode falls back to the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
	    ImageView iv=(ImageView)findViewById(R.id.indicator_repeat);

	    if (iv != null) {
	    	switch (repeatMode) {
	    	case OFF:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
	    		break;

	    	case ALL_TRACKS:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_all));
	    		break;

	    	case ONE_TRACK:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_one));
	    		break;

	    	default:
	    		iv.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
	    }
	}

	/**
	 * Play and pause are shown one at a time. Pause appears only when the player reports playing
	 * and its playlist is this screen's. For example, while the service plays another list, this
	 * screen keeps showing play.
	 */
	void updatePlayPauseButtons(boolean playerIsPlaying) {
		boolean isPlaying = playerIsPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null value that differs from lastHtml; null always gives false.
	 */
	boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastHtml));
    }

	/**
	 * Marks the row as current, pushes this playlist to the service, turns off auto resume and
	 * starts the play action with the index. Without a bound service, only the playlist index
	 * changes.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

        // Needs the list adapter to be set; the adapter's item decides whether anything plays.
        AudioItem item=(AudioItem)getListAdapter().getItem(position);

        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();

        	audioService.setAutoResume(false);

            Intent intent=new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);

            startService(intent);

            // Dropping the title view makes refreshPlayerControls look it up again and set the
            // now-playing text.
            trackTitleView=null;

            // The same intent is used to start and to bind; the flag is set first so onStart will
            // not bind again meanwhile.
            if (!serviceConnected) {
            	this.bindInProgress=true;

                bindService(intent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlayerControls();
            }
        }
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
	}

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

	/**
	 * Finds the view once and keeps it; if the layout has no such view, the text is dropped.
	 */
	private void setTotalTime(String tv)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(tv);
		}
	}

	/**
	 * Same lazy lookup as setTotalTime, applied to the current time label.
	 */
	final void setCurrentTime(String tv)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(tv);
		}
	}

	/**
	 * Builds a playlist with the path, modes and owner but no tracks set here, stores it as the
	 * manager's current playlist, then asks the manager to fill it from the four resource arrays
	 * and save the result to the JSON file. The spinner shown here is hidden by the manager
	 * receiver on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
        Intent              intent=new Intent("com.CYNEREN.SABAH.Audio140652.PlaylistManager.action.EXPAND",
          		null, getApplicationContext(),
          		Audio140652_PlaylistManager.class);
        PlaylistBuilder pb = new PlaylistBuilder(this);

        Playlist        expansionList = pb.setPath("Audio140652/playlist_601919_608504_140652")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName()).build();

        if (expansionList != null) {
        	Audio140652_PlaylistManager.setCurrentPlaylist(expansionList);

        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
        			com.CYNEREN.SABAH.R.array.Audio140652_track_files);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
        			com.CYNEREN.SABAH.R.array.Audio140652_track_titles);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        			com.CYNEREN.SABAH.R.array.Audio140652_track_descriptions);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        			com.CYNEREN.SABAH.R.array.Audio140652_track_types);

        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
        			"Audio140652_playlist.json");
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        			true);

        	startService(intent);
        	showProgressIndicator();
        } else {
        	// If the builder returns nothing, the list is bound to the existing playlist, which
        	// may be null.
        	Toast.makeText(this, R.string.unable_to_expand_playlist,
        			Toast.LENGTH_LONG).show();

        	setupListAdapter(getListView());
        }
	}

    /**
     * statusText is updated even when the view cannot be found, so saved state and the receiver
     * checks see the latest text.
     */
    final void setTrackTitle(String tv)
    {
        statusText=tv;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(tv);
		}
    }

    /**
     * Read from the shared preferences "com.CYNEREN.SABAH.AudioActivity", defaulting to OFF. valueOf
     * either returns a constant or throws, so the fallbacks run only when getSharedPreferences
     * returns null. An unknown stored name throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode result=null;
        SharedPreferences settings =
            getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
        	result=RepeatMode.valueOf(settings.
        			getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode, with the key PLAYLIST_MODE and the default SEQUENTIAL; an
     * unknown stored name throws.
     */
    final PlayOrder getShuffleMode() {
    	PlayOrder result=null;
        SharedPreferences settings =
            getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
        	result=PlayOrder.valueOf(settings.
        			getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Saves the first visible row and its top offset in pixels, which is negative when that row is
	 * partly scrolled off, so setupListAdapter can restore the exact scroll. For example, row 12
	 * at -40 is restored with setSelectionFromTop(12, -40). The playlist's player state and
	 * current index are stored too.
	 */
	private void savePreferences() {
		int listIndex, listTop;

		listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, which gives a top offset of 0.
		listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences  settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor=settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
	}

	/**
	 * True only with a bound service, a playlist on this screen, and isSameList matching the
	 * service's playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null &&
				playlist != null &&
				playlist.isSameList(
				audioService.getPlaylist()));
	}

    /**
     * Share text precedence: first the service's now-playing text, unless it is the no_track
     * string, plus the URI of a non-asset item; then describeItem of this playlist's current item;
     * then listening_to with the action bar title.
     */
    private Intent buildShareIntent() {
    	String status = "";

    	if (audioService != null && audioService.hasTrack()) {
    		String statusPrefix =audioService.getNowPlayingText();

    		if (statusPrefix != null && statusPrefix.length() > 0 &&
    				!statusPrefix.equals(getString(R.string.no_track))) {
    			status = getString(R.string.listening_to, statusPrefix);
    		}

    		AudioItem item=audioService.getCurrentItem();

    		if (item != null && !item.isAsset()) {
    			if (status.length() > 0) {
    				status += " ";
    			}

    			status += item.getUri();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// describeItem already wraps its result in listening_to.
    		status = describeItem(playlist.getCurrentItem());
    	}

    	if (status.length() == 0) {
    		// Reached, for example, when the service has no track and this playlist's index is -1.
    		status = getString(R.string.listening_to,
    				ActionBarHelper.getTitle(this, themeIndex));
    	}

        Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);

        return shareIntent;
    }

    // Fill the track info dialog values from an item and its stream metadata
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The comparison with TrackMetadata.empty() is by reference. A non-zero status reads as
        // online. Example: the item "Radio" with the song title "News" gives the title Radio, two
        // line separators, then News.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always emptied, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, so saved state no longer names the item, then posts
     * the dialog update to the handler's thread.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Audio140652PostTrackInfoRunnable(this, item, metadata));
        }
    }

    /**
     * True only when the cache service is bound and the file at its cache path for this URI
     * exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    // Hand a newly loaded playlist to the service, keeping the service's
    // current track selected when the playlists match
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service and a new playlist. When equalsPlaylist says the
        // service's playlist differs from this screen's current one, and isSameList says it is not
        // the new list either, the service keeps its own playlist and nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();

                if (!servicePlaylist.equalsPlaylist(playlist)) {
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept when it points at the service's current item.
                    // Otherwise the item is searched for in the new list, first with indexOf and
                    // then by URI. Example: a service index of 3 while its current item sits at 5
                    // in the new list gives 5. An index of -1 or out of range leaves the new
                    // list's index as it was.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes the service's player state even when the index search was
                // skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the ticker even before the time view has been found; the view is shown once found.
     */
    void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if needed and zeroes both it and the time label.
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
     * Always looks the seek bar up again. It is enabled only when the service plays this screen's
     * playlist. Then its maximum is the duration, a position or duration of -1 reads as 0:00, and
     * while playing seekBarUpdater is posted after 1000 ms. Otherwise it is disabled and its
     * values are left as they were. The share intent is refreshed in every case.
     */
    final void refreshPlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is written only when the view has not been found yet, as after
                    // playTrackAt or onStop.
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

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new Audio140652SeekBarListener(this));
                // The buttons follow the player here because this path runs only for the current
                // playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
        refreshShareIntent();
    }

    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
        if (shareProvider != null) {
            shareProvider.setShareIntent(buildShareIntent());
        }
    }

    /**
     * The playlist is handed over through setCurrentPlaylist, not through the intent, before the
     * SAVE request starts the manager.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.SABAH.Audio140652.PlaylistManager.action.SAVE",
                null, this, Audio140652_PlaylistManager.class);

        intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
                "Audio140652_playlist.json");
        Audio140652_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences, not from the playlist.
     */
    void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play re-sends this screen's playlist and starts at its current index, or at 0 without a
     * playlist. Previous and next go to the service only when it plays this playlist. Otherwise
     * they just move this playlist's index and repaint the list, without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
            	if (audioService != null) {
                	// Re-set the playlist to play from
                	audioService.setPlaylist(playlist);

                	audioService.refresh();

                    Intent intent=new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
                    		playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }

                break;

            case R.id.pause:
            	if (audioService != null) {
            		Intent intent=new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());

                    startService(intent);
            	}

                break;

            case R.id.stop:
            	if (audioService != null) {
                    Intent intent=
                    	new Intent(audioService.getStopAction(), null,
                        		this, audioService.getClass());

                    startService(intent);
            	}
            	break;

            case R.id.prev:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent=
                        new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());

                    startService(intent);
            	} else if (playlist != null) {
                	playlist.previous();

					BaseAdapter  pa=(BaseAdapter)getListAdapter();
					if (pa != null) {
						pa.notifyDataSetChanged();
					}
                } else {
                	Toast.makeText(this, R.string.error_no_playlist,
                			Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent=
                        new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());

                    startService(intent);
               	} else if (playlist != null) {
                	playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter pa=(BaseAdapter)getListAdapter();
					if (pa != null) {
						pa.notifyDataSetChanged();
					}
                } else {
                	Toast.makeText(this, R.string.error_no_playlist,
                			Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.indicator_shuffle_box:
            	// Toggle shuffle
            	if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
            		setShuffleMode(PlayOrder.SHUFFLE,
            				getString(R.string.audio_shuffle_is_on));
            	} else {
            		setShuffleMode(PlayOrder.SEQUENTIAL,
            				getString(R.string.audio_shuffle_is_off));
            	}

            	break;

            case R.id.indicator_repeat_box:
            	RepeatMode repeatMode = getRepeatMode();

            	// Cycle repeat modes
            	switch (repeatMode) {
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

            	break;

            default:
                break;
            }
        }
    }

    /**
     * Item id -1 goes straight to the default handling. For other items the group id picks the
     * action, and the item id is the row position given in onCreateContextMenu, to which
     * positionOffset is added. Handled groups return true even when their permission flag blocks
     * the action, so the default handler is not asked.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success;

        switch (item.getItemId()) {
        case -1:
            success=super.onContextItemSelected(item);
            break;

        default:
            // The item ID is the list position of the selected row
            switch (item.getGroupId()) {
            case 14:
                playTrackAt(positionOffset + item.getItemId());
                success=true;
                break;

            // Set Ringtone section
            case 1:
            	if (ringtoneAllowed) {
            		setRingtone(positionOffset + item.getItemId(),
            				RingtoneManager.TYPE_RINGTONE);
            	}
            	success=true;
            	break;

            case 2:
            	if (notificationAllowed) {
            		setRingtone(positionOffset + item.getItemId(),
            				RingtoneManager.TYPE_NOTIFICATION);
            	}
            	success=true;
            	break;

            case 3:
            	if (alarmAllowed) {
            		setRingtone(positionOffset + item.getItemId(),
            				RingtoneManager.TYPE_ALARM);
            	}
            	success=true;
            	break;

            // Share
            case 4:
            	// Builds a plain text share for the chosen row with describeItem, falling back to
            	// the action bar title; without a playlist or item a toast is shown and nothing is
            	// sent.
            	if (shareAllowed) {
	   				Intent      intent  = null;

	    			if (playlist != null) {
	    				AudioItem audioItem=playlist.getItem(
	        					positionOffset + item.getItemId());

	            		if (audioItem != null) {
	        				String status=describeItem(audioItem);

	                        if (status.length() == 0) {
	                    		status = getString(R.string.listening_to,
	                    				ActionBarHelper.getTitle(this, themeIndex));
	                    	}

	        				intent=new Intent(android.content.Intent.ACTION_SEND);

	    					intent.setType("text/plain");
	    					intent.putExtra(android.content.Intent.EXTRA_TEXT, status);
	            		} else {
	            			Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
            	success=true;
            	break;

            case 6:	// Get Track Info
            	if (playlist != null)
            	{
            		AudioItem audioItem=playlist.getItem(
        					positionOffset + item.getItemId());

            		if (audioItem != null)
                    {
                    	audioItem.getType().isLiveStream();

    					// The item is kept for onPrepareDialog, which starts the fetch when dialog
    					// 3 is shown.
    					pendingTrackItem=audioItem;
    					showDialog(3);
                    }
            	}

                success=true;
                break;

            case 11:	// Download and play
            	if (playlist != null)
            	{
            		AudioItem audioItem=playlist.getItem(
        					positionOffset + item.getItemId());

            		// Only cacheable items that are not live streams are downloaded. A bound cache
            		// service is called directly; otherwise a DOWNLOAD intent with the URI and
            		// AUTOPLAY set to true is started.
            		if (audioItem != null &&
	            		audioItem.isCacheable() &&
	            		!audioItem.getType().isLiveStream()) {

	                	if (audioCacheService != null) {
	                		audioCacheService.startDownload(audioItem.getUri(), false,
	                				true);
	                	}
	                	else {
	                		Intent i=new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                        		  null, getApplicationContext(),
                        		  AudioCacheService.class);

	                		i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
		                    i.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);

	                		startService(i);
		                }
           			}
            	}

            	success=true;
            	break;

            case 12:	// Download without playing
            	if (playlist != null)
            	{
            		AudioItem audioItem=playlist.getItem(
        					positionOffset + item.getItemId());

            		// Same as the download case above, with autoplay false.
            		if (audioItem != null &&
	            		audioItem.isCacheable() &&
	            		!audioItem.getType().isLiveStream()) {

	                	if (audioCacheService != null) {
	                		audioCacheService.startDownload(audioItem.getUri(), false,
	                				false);
	                	}
	                	else {
	                		Intent i=new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
                        		  null, getApplicationContext(),
                        		  AudioCacheService.class);

	                		i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
		                    i.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);

	                		startService(i);
		                }
           			}
            	}

            	success=true;
                break;

            case 13:	// Dequeue
            	// Cancelling works only through a bound cache service; this case has no intent
            	// fallback.
            	if (playlist != null && audioCacheService != null)
            	{
            		AudioItem audioItem=playlist.getItem(
        					positionOffset + item.getItemId());

            		if (audioItem != null)
            		{
                		audioCacheService.cancelDownload(audioItem.getUri());
            		}
            	}

            	success=true;
            	break;

            case 15:	// Start
            	playTrackAt(positionOffset + item.getItemId());

            	success=true;
            	break;

            case 16:	// Pause
            	int trackIndex=positionOffset + item.getItemId();

            	// Pause acts only when the row is the current track of the playlist the service
            	// holds.
            	if (audioService != null &&
            			playlist != null &&
            			playlist.isSameList(audioService.getPlaylist()) &&
            			playlist.isCurrentIndex(trackIndex)) {
            		audioService.refresh();
                	audioService.setAutoResume(false);

            		Intent    intent2=
                        new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                    startService(intent2);
            	}

            	success=true;
            	break;

            case 17:	// Stop
            	trackIndex=positionOffset + item.getItemId();

            	// Stop uses the same current-track check as pause.
            	if (audioService != null &&
            			playlist != null &&
            			playlist.isSameList(audioService.getPlaylist()) &&
            			playlist.isCurrentIndex(trackIndex)) {
            		audioService.refresh();
                	audioService.setAutoResume(false);

                    Intent    intent2=
                        new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                    startService(intent2);
	        	}

            	success=true;
            	break;

            // Seeks the service to 0 when the row is its current track, and resets the stored
            // cache progress for the row's URI to 0 when the cache service is bound; the list
            // repaints if either happened.
            case 18:
            	boolean updateUI=false;

            	if (audioService != null &&
            			playlist != null) {
            		trackIndex=positionOffset + item.getItemId();

            		if (playlist.isSameList(audioService.getPlaylist()) &&
                			playlist.isCurrentIndex(trackIndex)) {
                		audioService.refresh();
                    	audioService.setAutoResume(false);
                    	audioService.seekTo(0);

                    	updateUI=true;
                    }

		        	if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItem(trackIndex).getUri(),
								0);

                		updateUI=true;
		        	}

                    if (updateUI) {
						BaseAdapter  pa=(BaseAdapter)getListAdapter();
						if (pa != null) {
							pa.notifyDataSetChanged();
						}
                    }
                }

            	success=true;
            	break;

            // Deletes the cached file directly, or through a DELETE intent when the cache service
            // is not bound.
            case 19:	// Delete cached file
            	if (playlist != null)
            	{
            		AudioItem audioItem=playlist.getItem(
        					positionOffset + item.getItemId());

            		if (audioItem != null)
            		{
    					if (audioCacheService != null)
    					{
    						audioCacheService.deleteCache(audioItem.getUri());
    					}
    					else
    					{
    						Intent i=new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE",
                          		  null, getApplicationContext(),
                          		  AudioCacheService.class);

    	                    i.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());

    	                    startService(i);
    					}
            		}
            	}

            	success=true;
            	break;

            default:
                success=super.onContextItemSelected(item);
                break;
            }

            break;
        }

        return success;
    }

	/**
	 * Inflates the controls, wires the listeners, applies the theme and background, and restores
	 * saved dialog and title state. It then gets the playlist: built directly from the arrays, or
	 * requested from the manager when expandable, unless the manager is already loading.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		LinearLayout ll;

        setContentView(R.layout.audio_list);

        ViewStub stub=(ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);

        	// NO_ID keeps the id given in the inflated layout instead of replacing it.
        	stub.setInflatedId(View.NO_ID);

            View rootView=stub.inflate();
            if (rootView == null) {
                stub.setVisibility(View.GONE);
            } else {
	        	TextView tv=(TextView)rootView.findViewById(R.id.track_title);

	            if (tv != null) {
	                try {
	                    tv.setTextColor(ColorParser.parse("#bebebe"));
	                }
	                catch (IllegalArgumentException e)
	                {
	                	// Keep the default color
	                }
	            }
            }
        }

        if (playButton == null) {
            playButton=(ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton=(ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton prev=(ImageButton)findViewById(R.id.prev);
        if (prev != null) {
        	prev.setOnClickListener(this);
        }
        ImageButton next=(ImageButton)findViewById(R.id.next);
        if (next != null) {
        	next.setOnClickListener(this);
        }
        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
        	shuffle.setOnClickListener(this);
        }
        View repeat=findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

		/*
		 * Update action bar style
		 */
		if (themeIndex==-1) {
			themeIndex=ActionBarHelper.getThemeId(this);
		}

        ActionBar bar=getSupportActionBar();
        if (bar != null) {
        	ActionBarHelper.setupActionBar(bar,
        			false, styleFactory.shouldUseHomeAsUp(this, "list"));

            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        ListView  lv=getListView();

        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(),
        			R.drawable.audio140652_background_image);
        }

        View v = findViewById(R.id.background_frosting);

        if (v != null) {
        	// Semi-transparent layer over the background image
        	v.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;

      // restoringTrackInfo is true when a track info fetch was pending or the dialog was open.
      if (savedInstanceState != null) {
  	    showingTrackInfo   = savedInstanceState.getBoolean("ShowingTrackInfo");
      	lastHtml=savedInstanceState.getString("LastBad7Html");

      	pendingTrackItem=savedInstanceState.getParcelable("GettingTrackInfo");
      	restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;

      	trackInfoTitle=savedInstanceState.getString("TrackInfoTitle");
	    trackInfoAlbum=savedInstanceState.getString("TrackInfoAlbum");
	    trackInfoArtist=savedInstanceState.getString("TrackInfoArtist");
	    trackInfoYear=savedInstanceState.getString("TrackInfoYear");
	    trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
	    trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
   		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

          statusText=savedInstanceState.getString("StatusText");
          if (statusText != null) {
          	setTrackTitle(statusText);
          }

          startProgressWhenReady=savedInstanceState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction=savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable=savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
          restoringTrackInfo = false;
      }

        pendingInitialSeek=false;

		// While the manager is already loading, no second request is made. A fresh start only
		// recomputes the flags, and the spinner is shown if an expansion is running.
		if (!Audio140652_PlaylistManager.isLoading(this)) {
        	playlistExpandable=Playlist.isExpandable(this,
            		R.array.Audio140652_track_types,
            		R.array.Audio140652_track_files);

        	if (playlistExpandable) {
	        	this.needRefreshAction=true;
	    		// The maximum age is normally 24 hours, 86,400,000 ms, and 0 when track info is
	    		// shown or being restored.
	    		loadPlaylistIfStale(!showingTrackInfo && !restoringTrackInfo ? 24L *
	    		    	60L * 60L * 1000L : 0L);
        	} else {
		        // A non-expandable playlist is built from the four resource arrays with the stored
		        // modes and bound right away.
		        playlist=new PlaylistBuilder(this).
		        		setPath("Audio140652/playlist_601919_608504_140652").
		        			setTracks(this,
		        				R.array.Audio140652_track_files,
		        				R.array.Audio140652_track_titles,
		        				R.array.Audio140652_track_descriptions,
		        				R.array.Audio140652_track_types).
			        		setExpandMode(ExpandMode.AUTOMATIC).
			        		setPlayOrder(getShuffleMode()).
			        		setRepeatMode(getRepeatMode()).
			        	setOwnerClassName(getClass().getName()).build();

		        setupListAdapter(lv);
        	}
        } else {
			if (savedInstanceState == null) {
				// One chained assignment sets both flags to the same value.
				needRefreshAction=playlistExpandable=Playlist.isExpandable(this,
						R.array.Audio140652_track_types,
						R.array.Audio140652_track_files);
			}

			if (Audio140652_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
        }

        // The volume keys then adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ll=(LinearLayout)findViewById(R.id.contentLayout);

        LifecycleHelper.onCreate(this, ll);

        ActivityUtils.setup(this);

        Display display=((WindowManager)
        		getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation=display.getRotation();
        }
    }

	/**
	 * Each entry uses the row position as its item id and an action code as its group id, which
	 * onContextItemSelected reads back. Entries are added only for a valid index. The ringtone
	 * entry also needs phone service, and the track info entry needs the item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
                                    View contextView, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, contextView, menuInfo);

	  AdapterView.AdapterContextMenuInfo info=
			(AdapterView.AdapterContextMenuInfo) menuInfo;

	  int position=positionOffset + info.position;

	  if (playlist != null && playlist.isValidIndex(position))
	  {
          AudioItem audioItem=playlist.getItem(position);

		  if (audioItem != null)
		  {
			  menu.setHeaderTitle(audioItem.getTitle());

			  menu.add(6, info.position, 0,
					  R.string.audio_context_menu_track_info);
		  } else {
			  menu.setHeaderTitle(R.string.audio_context_menu_title);
		  }

		  if (ringtoneAllowed && hasPhoneService()) {
			  menu.add(1, info.position, 0,
					  R.string.audio_context_menu_ringtone);
		  }

		  if (notificationAllowed) {
			  menu.add(2, info.position, 0,
					  R.string.audio_context_menu_notification_sound);
		  }

		  if (alarmAllowed) {
			  menu.add(3, info.position, 0,
					  R.string.audio_context_menu_alarm_sound);
		  }

		  if (shareAllowed) {
			  menu.add(4, info.position, 0,
					  R.string.audio_context_menu_share);
		  }
	  }
	}

    /**
     * Dialog 2 shows track info in the kept trackInfoView. Dialog 3 is an indeterminate progress
     * dialog whose cancel listener receives this activity. Dialog 0 is the about box.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 2:	// Track info
            trackInfoView =
            	LayoutInflater.from(this).inflate(
            			R.layout.audio_track_info, null);

            dialog=new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                		new Audio140652ClickFlagListener(this))
                .setOnCancelListener(
                		new Audio140652CancelFlagListener(this))
                .create();

            break;

        case 3:	// Getting track info
            ProgressDialog   dlg=new ProgressDialog(this);

            dialog=dlg;

            dlg.setMessage(getString(R.string.getting_track_info));
            dlg.setIndeterminate(true);
            dlg.setOnCancelListener(new Audio140652CancelTaskListener(this));

            break;

        case 0:
            dialog=AboutDialogFactory.createAboutDialog(this);
            break;

        default:
            dialog=super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent now and is kept in shareProvider for refreshShareIntent.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
     * is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getSupportMenuInflater();

        /*
         * Main menu
         */
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
	        MenuItem shareItem= menu.findItem(R.id.share);

	        if (shareItem != null)
	        {
		        ShareActionProvider share =
		        		(ShareActionProvider)shareItem.getActionProvider();

		        if (share != null)
		        {
		        	share.setShareHistoryFileName("share_history.xml");
		    		share.setShareIntent(buildShareIntent());
		    		shareProvider = share;
		        }
	        }
        } else {
	        menu.removeItem(R.id.share);
        }

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshMenuItem=menu.findItem(R.id.refresh);

	        if (startProgressWhenReady) {
	        	showProgressIndicator();
	        }
		}
		else
		{
			refreshMenuItem=null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the service and background image references; unbinding
     * is left to onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService player=audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask=null;
        }

        pendingTrackItem=null;
        audioService=null;

        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }

    }

    /**
     * An index that is negative after adding positionOffset is not played.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int _position, long id) {
    	// Index position relative to headers
    	int position=positionOffset + _position;

        if (position >= 0)
        {
            playTrackAt(position);
        }

        super.onListItemClick(l, v, _position, id);
    }

    /**
     * The shuffle items return false after acting, so ActionBarHelper and then the superclass
     * still see them. Refresh saves the scroll state before expanding. Go to current track selects
     * the playing row only when the service is active on this playlist; otherwise a toast says
     * there is none.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean    success;

        switch (item.getItemId()) {
		case R.id.stop:
	    	if (audioService != null) {
				Intent intent=
					new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());

				startService(intent);
	    	}

			success = true;
			break;

        case R.id.refresh:
        	savePreferences();

            expandPlaylist();

            success=true;
	        break;

        case R.id.share:
            startActivity(buildShareIntent());

            success=true;
            break;

        case R.id.shuffle_mode_on:
        	setShuffleMode(PlayOrder.SHUFFLE, null);

        	success=false;
        	break;

        case R.id.shuffle_mode_off:
        	setShuffleMode(PlayOrder.SEQUENTIAL, null);

        	success=false;
        	break;

        case R.id.repeat_mode_off:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			success = true;
	    	} else {
	    		success = false;
	    	}

        	break;

        case R.id.repeat_mode_single:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			success = true;
    		} else {
    			success = false;
    		}

        	break;

        case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			success = true;
    		} else {
    			success = false;
    		}

        	break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService player = audioService;
			}

			// setSelection scrolls to the row, and returning here skips ActionBarHelper and the
			// superclass.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
	        success=true;
	        break;

        default:
        	success=false;
        	break;
        }

        // A handled item never reaches ActionBarHelper or the superclass.
        return success || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position is saved on every pause so that setupListAdapter can restore it.
        savePreferences();

        retainingInstance=false;
    }

    /**
     * For dialog 2, the title falls back to track_has_no_title, and each of artist, album, year,
     * stream status and description shows its heading, rule and text only when non-empty. For
     * dialog 3, the matching metadata task is started for the pending item, or an error runnable
     * is posted when there is none.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);

        if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
                TextView   tv;
                View       hv, lv;

                tv=(TextView)trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
	                if (trackInfoTitle != null &&
	                	trackInfoTitle.length() > 0) {
	                    tv.setText(trackInfoTitle);
	                } else {
	                    tv.setText(getString(R.string.track_has_no_title));
	                }
                }

		        hv=trackInfoView.findViewById(R.id.artist_heading);
                lv=trackInfoView.findViewById(R.id.artist_line);
                tv=(TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null &&
                	trackInfoArtist.length() > 0) {
                	if (hv != null) {
                		hv.setVisibility(View.VISIBLE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.VISIBLE);
                	}
                	if (tv != null) {
	                    tv.setText(trackInfoArtist);
	                    tv.setVisibility(View.VISIBLE);
	                }
                } else {
                	if (hv != null) {
                		hv.setVisibility(View.GONE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.GONE);
                	}
                	if (tv != null) {
	                    tv.setVisibility(View.GONE);
	                }
                }

                hv=trackInfoView.findViewById(R.id.album_heading);
                lv=trackInfoView.findViewById(R.id.album_line);
                tv=(TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null &&
                	trackInfoAlbum.length() > 0) {
                	if (hv != null) {
                		hv.setVisibility(View.VISIBLE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.VISIBLE);
                	}
                	if (tv != null) {
	                    tv.setText(trackInfoAlbum);
	                    tv.setVisibility(View.VISIBLE);
	                }
                } else {
                	if (hv != null) {
                		hv.setVisibility(View.GONE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.GONE);
                	}
                	if (tv != null) {
	                    tv.setVisibility(View.GONE);
	                }
                }

                hv=trackInfoView.findViewById(R.id.year_heading);
                lv=trackInfoView.findViewById(R.id.year_line);
                tv=(TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null &&
                	trackInfoYear.length() > 0) {
                	if (hv != null) {
                		hv.setVisibility(View.VISIBLE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.VISIBLE);
                	}
                	if (tv != null) {
	                    tv.setText(trackInfoYear);
	                    tv.setVisibility(View.VISIBLE);
	                }
                } else {
                	if (hv != null) {
                		hv.setVisibility(View.GONE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.GONE);
                	}
                	if (tv != null) {
	                    tv.setVisibility(View.GONE);
	                }
                }

                hv=trackInfoView.findViewById(R.id.shoutcast_heading);
                lv=trackInfoView.findViewById(R.id.shoutcast_line);
                tv=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null &&
                	trackInfoShoutcast.length() > 0) {
                	if (hv != null) {
                		hv.setVisibility(View.VISIBLE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.VISIBLE);
                	}
                	if (tv != null) {
	                    tv.setText(trackInfoShoutcast);
	                    tv.setVisibility(View.VISIBLE);
	                }
                } else {
                	if (hv != null) {
                		hv.setVisibility(View.GONE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.GONE);
                	}
                	if (tv != null) {
	                    tv.setVisibility(View.GONE);
	                }
                }

                hv=trackInfoView.findViewById(R.id.description_heading);
                lv=trackInfoView.findViewById(R.id.description_line);
                tv=(TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null &&
                	trackInfoDescription.length() > 0) {
                	if (hv != null) {
                		hv.setVisibility(View.VISIBLE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.VISIBLE);
                	}
                	if (tv != null) {
	                    tv.setText(trackInfoDescription);
	                    tv.setVisibility(View.VISIBLE);

		        		final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

		                if (sv != null) {
			        		sv.post(new Audio140652ScrollToEndRunnable(this, sv));
		                }
	                }
                } else {
                	if (hv != null) {
                		hv.setVisibility(View.GONE);
                	}
                	if (lv != null) {
                		lv.setVisibility(View.GONE);
                	}
                	if (tv != null) {
	                    tv.setVisibility(View.GONE);
	                }
                }
        	}
        } else if (id == 3) {
        	AudioItem audioItem=pendingTrackItem;

        	if (audioItem != null) {
                if (audioItem.getType().isLiveStream())
                {
                	// Stream: fetch metadata unless this URI was the last one fetched
                	if (isNewHtml(audioItem.getUri())) {
						pendingTrackItem=audioItem;

						TrackLoadListener l=
							new Audio140652AudioLoadListener(this, audioItem);

	                    MetadataFetchTask t=new MetadataFetchTask(l);

						trackInfoTask=t;

						t.execute(audioItem.getUri());
	                } else {
	                	postTrackInfo(audioItem, TrackMetadata.empty());
	                }
                }
	            else
	            {
    				pendingTrackItem=audioItem;

    				TrackInfoListener callback=
						new Audio140652InfoLoadedCallback(this, audioItem);

				    // A local file is opened with the playlist folder as a prefix when the folder
				    // is not empty; for example, folder "music" and URI "a.mp3" give music/a.mp3.
				    // An IOException clears the task and pending item and posts
				    // Audio140652ShowInfoRunnable instead.
				    if (audioItem.isAsset()) {
						// Local file
					    MetadataTask task=new MetadataTask(callback);
					    trackInfoTask=task;

						try {
							String assetFile=audioItem.getUri();

							// Prepend folder to open in assets/ directory, if not default
							String folderPrefix = playlist != null ? playlist.getFolder() : null;

							if (folderPrefix != null && !"".equals(folderPrefix)) {
								assetFile = folderPrefix + "/" + assetFile;
							}

							AssetFileDescriptor fd=getAssets().openFd(assetFile);

							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask=null;
							pendingTrackItem=null;

							if (handler != null) {
								handler.post(new Audio140652ShowInfoRunnable(this, audioItem));
							}
						}
				    } else {
						// Remote file
					    StreamInfoTask task=new StreamInfoTask(callback);
						// Remote items are read from their URI with StreamInfoTask.
						trackInfoTask=task;

						task.execute(audioItem.getUri());
				    }
	            }
            }
            else
            {
            	if (handler != null) {
	                handler.post(new Audio140652TrackInfoErrorRunnable(this));
	            }
            }
        }
    }

    /**
     * Checks the radio items matching the stored shuffle and repeat modes each time the menu is
     * shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Check the current shuffle mode
        MenuItem mi=menu.findItem(R.id.shuffle_mode);

        if (mi != null) {
        	SubMenu sm=mi.getSubMenu();

            if (sm != null) {
            	mi=sm.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ?
                		R.id.shuffle_mode_off :
                		R.id.shuffle_mode_on);

                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        // Check the current repeat mode
        mi=menu.findItem(R.id.repeat_mode);

        if (mi != null) {
        	SubMenu sm=mi.getSubMenu();

            if (sm != null) {
            	RepeatMode repeatMode=getRepeatMode();
            	int        id         = R.id.repeat_mode_off;

            	switch (repeatMode) {
            	case OFF:
            		id=R.id.repeat_mode_off;
            		break;

            	case ALL_TRACKS:
            		id=R.id.repeat_mode_all;
            		break;

            	case ONE_TRACK:
            		id=R.id.repeat_mode_single;
            		break;

            	default:
                	break;
            	}

            	mi=sm.findItem(id);

                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists: an EXPANDED status starts a new expansion, and a SAVED
     * status starts a load with the 24 hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
        	LifecycleHelper.onRestart();

    		PlaylistStatus status = Audio140652_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
		        loadPlaylistIfStale(24L * 60L * 60L * 1000L);
			}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState=savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied once and then cleared, so a later resume does not jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState=null;
        }

		LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
      	retainingInstance=true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those read in onCreate and onRestoreInstanceState. The dialog scroll offset
     * is stored only while the dialog shows, and the list state is also kept in listState.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState=getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrackItem != null)
        {
        	state.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        state.putString("LastBad7Html", lastHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
	        View sv=trackInfoView.findViewById(R.id.scrollview);

		    if (sv != null) {
		    	trackInfoScrollY = sv.getScrollY();

		    	state.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
	    state.putString("TrackInfoAlbum", trackInfoAlbum);
	    state.putString("TrackInfoArtist", trackInfoArtist);
	    state.putString("TrackInfoYear", trackInfoYear);
	    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    /**
     * Binds the player once, guarded by both flags, with the START action. Each receiver is
     * registered only if it is not already held, so an onStart without an onStop in between cannot
     * register it twice. The controls are refreshed last.
     */
    @Override
    protected void onStart() {
      super.onStart();

      LifecycleHelper.onStart(this);

      ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

      playerType=PodcastPreferences.getStreamType(this);

      if (!serviceConnected && !bindInProgress) {
    	  bindInProgress = true;

          Intent    intent=new Intent("com.CYNEREN.SABAH.audio.action.START",
        		  null, this, AudioService.class);

          intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

          bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
      }

    	if (audioServiceReceiver == null) {
    		// Set up filters for all audio playback state changes
    		IntentFilter intentFilter=
        		new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");

    		intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
    		intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
    		intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

    		audioServiceReceiver=new Audio140652$AudioServiceReceiver(this);

    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, intentFilter);
    		}
    	}

    	if (setRingtoneReceiver == null) {
    		IntentFilter intentFilter=
        		new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");

	    	intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    	setRingtoneReceiver=new Audio140652$SetRingtoneReceiver(this);

	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, intentFilter);
	    	}
    	}

    	if (playlistManagerReceiver == null) {
    		IntentFilter intentFilter=new IntentFilter(
    				"com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_LOADED");

    		intentFilter.addAction(
    				"com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		intentFilter.addAction(
    				"com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		intentFilter.addAction(
    				"com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		intentFilter.addAction(
    				"com.CYNEREN.SABAH.Audio140652.PlaylistManager.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

    		playlistManagerReceiver=new Audio140652$PlaylistManagerReceiver(this);

    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, intentFilter);
    		}
    	}

    	refreshPlayerControls();
  }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the expansion
     * task, unbinds, and unregisters all three receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

    	if (playlistExpandable && !Audio140652_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}

      if (expandTask != null) {
    		expandTask.cancel(true);
    		expandTask=null;
      }

      // Unbinds a made or pending bind. bindInProgress is reset too, so onStart can bind again.
      if (serviceConnected || bindInProgress) {
          unbindService(playerConnection);

          serviceConnected=false;
          bindInProgress=false;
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
          playlistManagerReceiver=null;
      }

      // The views are dropped so that setTrackTitle and refreshPlayerControls look them up again
      // after the next start.
      trackTitleView=null;
      seekBar=null;

  	  hideProgressIndicator();

  	  LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService   player=audioService;
    }
}
