/*
 * Shows one fixed playlist in a list and controls its playback by sending intents to a bound
 * AudioService, while a playlist manager service loads, expands and saves the list as JSON.
 * onCreate builds the playlist from resource arrays, or asks the manager to load it when the
 * arrays mark it expandable; PlaylistManagerReceiver installs the result, reconciles it with the
 * service and refreshes the adapter. onStart binds the service and registers receivers, and onStop
 * releases them and saves the list. AudioServiceReceiver updates the seek bar, time, title and
 * buttons only while the service holds this list. Shuffle and repeat modes persist in shared
 * preferences.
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
 * Shows the tracks of the built-in playlist and controls their playback
 * through the <code>AudioService</code>.
 */
public class Audio140765 extends SherlockListActivity implements View.OnClickListener {

    /** Context menu groups. */
    private static final int RINGTONE_MENU = 1;
    /**
     * Together with RINGTONE_MENU, these serve as group ids of context menu items, while the item
     * id carries the row position. onContextItemSelected switches on the group to choose the
     * action and adds listOffset to the id to get the playlist index.
     */
    private static final int NOTIFICATION_MENU = 2;
    private static final int ALARM_MENU = 3;
    private static final int SHARE_MENU = 4;
    private static final int TRACK_INFO_MENU = 6;
    private static final int CACHE_MENU = 11;
    private static final int ENQUEUE_MENU = 12;
    private static final int DEQUEUE_MENU = 13;
    private static final int PLAY_ITEM_MENU = 14;
    private static final int ENQUEUE_IMMEDIATE_MENU = 15;
    private static final int PAUSE_ITEM_MENU = 16;
    private static final int STOP_ITEM_MENU = 17;
    private static final int RESET_ITEM_MENU = 18;
    private static final int CACHE_REMOVE_ITEM_MENU = 19;

    /** Dialog ids. */
    private static final int ABOUT_DIALOG = 0;
    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog runs
     * before every showing: it fills TRACK_INFO_DIALOG from the trackInfo fields, or for
     * LOAD_DIALOG starts the metadata task for pendingTrackItem.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int LOAD_DIALOG = 3;

    /**
     * Shared default for the five per-instance enable flags below. Instance initializers read it
     * at construction, so changing it affects only activities created afterwards.
     */
    private static boolean enabled = true;

    /**
     * One instance shared by all activities of this class; onCreate asks it whether the action
     * bar's home button should act as up for the "list" screen.
     */
    private static HomeUpHelper navigationPolicy = new HomeUpHelper();

    /** The id for the <code>ActionBar</code>'s theme, or -1 if not yet known. */
    int themeId = -1;

    /** If true, the "Set as Ringtone" context menu item is enabled. */
    private boolean ringtoneEnabled = enabled;
    
    /** If true, the "Set as Notification" context menu item is enabled. */
    private boolean notificationEnabled = enabled;
    
    /** If true, the "Set as Alarm" context menu item is enabled. */
    private boolean alarmEnabled = enabled;

    /** If true, the "Share" context menu item is enabled. */
    private boolean shareEnabled = enabled;
    
    /** If true, the "Share" action bar item is enabled. */
    private boolean shareMenuEnabled = enabled;
    
    /**
     * Assigned in onCreateOptionsMenu only when the share action is enabled and its menu item has
     * a provider. While it is null, refreshShareIntent does nothing.
     */
    private ShareActionProvider shareActionProvider;
    
    /**
     * Replaced in every onStart with the stream type from PodcastPreferences, so the initial
     * STREAM value only holds before the first start.
     */
    private StreamType playbackType = StreamType.STREAM;
    
    /**
     * Reusable toast for quick messages.
     */
    private Toast toast = null;
    
    /**
     * The playlist used to populate the list adapter.
     */
    Playlist playlist;
    
    /**
     * Looked up lazily by setTotalTime and then cached; unlike the title view and the seek bar, it
     * is not cleared in onStop.
     */
    private TextView totalTimeView;
    
    /**
     * Cached by setCurrentTime after the first lookup and never cleared, so it keeps pointing at
     * the view found in the current layout.
     */
    TextView currentTimeView;
    
    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlayerControls treats null
     * as a cue to rewrite the title from the service's now-playing text, so clearing it forces a
     * fresh title.
     */
    private TextView trackTitleView;

    /**
     * Reassigned from the layout on every updatePlayerControls call and cleared in onStop.
     * AudioServiceReceiver checks it for null, so position broadcasts that arrive while it is
     * unset are ignored.
     */
    SeekBar seekBar;
    
    /**
     * The refresh item of the options menu, if it has been created.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * If true, the progress indicator must be shown as soon as the refresh
     * item becomes available.
     */
    private boolean progressWhenActionReady;
    
    /**
     * If true, the playlist contains tracks that must be expanded.
     */
    private boolean playlistExpandable;
    
    /**
     * If true, the next list refresh checks whether playback must be started.
     */
    boolean needsInitialSync;
    
    /**
     * If true, "Refresh" is kept in the options menu.
     */
    private boolean needRefreshAction;
    
    PlaylistLoader expandTask;

    /**
     * Each receiver is created and registered in onStart only while it is null, then unregistered
     * and set back to null in onStop. This keeps at most one registration of each.
     */
    private PlaylistManagerReceiver playlistReceiver;
    
    private AudioServiceReceiver audioReceiver;
    
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * The list state that must be restored when the activity is resumed.
     */
    private Parcelable listState;

    /**
     * Loaded in onCreate; onDestroy removes its image and background drawables and drops the
     * reference.
     */
    private ImageView backgroundImage;

    /**
     * Found on first use and cached. onCreate attaches this activity as its click listener, and
     * updatePlayPauseButtons shows either this button or pauseButton and hides the other.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Checked for null before each use and set to null in onDestroy. While it is null, play, pause
     * and stop do nothing, and mode changes reach only the playlist and the preferences.
     */
    AudioService audioService;
    
    /**
     * When this is null, the cache actions of the context menu fall back to starting
     * AudioCacheService with an intent. The exception is cancelling a download, which then does
     * nothing.
     */
    AudioCacheService cacheService;
    
    /**
     * If true, the audio service has been connected.
     */
    boolean serviceConnected = false;
    
    /**
     * If true, bindService() has been called for the audio service.
     */
    private boolean bindRequested = false;
    
    boolean blinkVisible;
    
    /**
     * Set while the activity is being recreated for a configuration change.
     */
    private boolean configChanging;
    
    boolean homeAsUp = false;
    
    /**
     * Offset between list positions and playlist indices.
     */
    private int listOffset;
    
    /**
     * Cancelled with interruption allowed and cleared in onStop, whatever its state.
     */
    private CacheRefreshTask7 infoTask;
    
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * that thread's looper. The track info runnables are queued here rather than run inline.
     */
    private final Handler handler = new Handler();
    
    /**
     * The view shown in the track info dialog.
     */
    private View trackInfoView;

    /**
     * The scroll position of the track info dialog.
     */
    int trackInfoScrollY;
    
    /**
     * The trackInfo strings are written by setTrackInfo or restored in onCreate, saved in
     * onSaveInstanceState and read by onPrepareDialog. There, a null or empty value hides the
     * matching section of the dialog.
     */
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
    /**
     * If true, the track info dialog is being shown.
     */
    boolean showingTrackInfo;

    /**
     * The text last shown in the track title view.
     */
    String statusText;
    
    /**
     * The <code>AudioItem</code> whose track info is being retrieved.
     */
    AudioItem pendingTrackItem;
    
    /**
     * The task that retrieves track metadata.
     */
    InfoTask trackInfoTask;
    
    /**
     * Compared with new input in hasNewHtml and saved under the key "LastBad7Html". volatile makes
     * a write from another thread visible to the main thread.
     */
    volatile String lastMetadataHtml;

    /**
     * The display rotation at creation time.
     */
    private int lastRotation = -1;

    /**
     * Used for every bindService and unbindService call on the audio service, so onStop can unbind
     * a binding made by either onStart or playTrack.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceAltConnection(this);

    private ServiceConnection cacheConnection = new AudioCacheConnection(this);

    /**
     * Blinks the current time while playback is paused.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new VisibilityBlinkTask(this));

    /**
     * Periodically updates the seek bar while playing.
     */
    Runnable seekUpdater = new ProgressUpdater5(this);
    
    /**
     * Describes an AudioItem for sharing.
     * 
     * @param item The AudioItem from the playlist that is being described.
     * @return The description in the "listening to" template. 
     */
    private String describeItem(AudioItem item) {
		// The description starts empty, so a null item, or one with neither a title nor a URI,
		// yields an empty result and no template.
		String description = "";
		
		if (item != null) {
			String title = item.getTitle();
			
			if (title != null && title.length() > 0) {
				description = title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				// Appends whichever of album, artist and year exist in parentheses.
				
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));				
				
				// Album, artist and year go inside one pair of parentheses, joined by ", " in that
				// order, with empty ones skipped. For example, title "Song" with no album, artist
				// "Band" and year "1999" gives "Song (Band, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else {
						if (hasArtist) {
							description += artist;
							if (hasYear) {
								description += ", " + year;
							}
						} else if (hasYear) {
							description += year;
						}
					}
					
					description += ")";
				}
				
				// Items that are not assets also get their URI appended after a space, so the
				// shared text names the stream or file the track comes from.
				if (!item.isAsset()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// Without a title, the URI alone becomes the description; an empty URI leaves it
				// empty.
				String name = item.getUri();
				if ((name != null) && (name.length() > 0)) {
					description = item.getUri();
				}
			}
		}
		
		// The template is applied only when there is a description.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }
    
    /**
     * Asks the <code>SetRingtoneService</code> to set the given track as
     * ringtone, notification or alarm sound.
     * 
     * @param index The 0-based index of the track.
     * @param type The RingtoneManager type of the sound.
     */
    private void setRingtone(int index, int type) {
    	// Checks run in a fixed order, and each failure shows a long toast: external storage must
    	// be mounted, a playlist must exist, the index must be valid with a non-null item, the
    	// item must not be a live stream, and telephony must be available when a ringtone is
    	// requested.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	if (playlist != null) {
	    		AudioItem item = null;
	    		if (playlist.isValidIndex(index)) {
	    			item = playlist.getItem(index);
	    		}
	    		if (item != null) { 
	    	    	if (item.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
	    	    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    	        }
	    	        else {
	    	        	// Only the ringtone type needs a phone radio. On a device whose phone type
	    	        	// is none, notification and alarm sounds still go to the service, while a
	    	        	// ringtone request shows the unable_to_set_ringtone_on_wifi message.
	    	        	if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
		    	        	// SetRingtoneService does the work from the item, the playlist folder
		    	        	// and the RingtoneManager type. Its RINGTONE_SET and ERROR broadcasts
		    	        	// are received by SetRingtoneReceiver.
		    	        	Intent intent = new Intent(this, SetRingtoneService.class);
		    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
		    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
	
		    	        	startService(intent);
	    	        	}
	    	        	else {
	    	        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    	        	}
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
    		String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Returns the display name of a RingtoneManager type.
     */
    private String getRingtoneTypeName(int type) {
    	String name;
    	// The default branch throws IllegalArgumentException. Every caller in this class passes
    	// one of the three RingtoneManager constants handled here.
    	switch (type) {
    		case RingtoneManager.TYPE_RINGTONE: {
    			name = getString(R.string.ringtone);
    			break;
    		}
    		case RingtoneManager.TYPE_NOTIFICATION: {
    			name = getString(R.string.notification_sound);
    			break;
    		}
    		case RingtoneManager.TYPE_ALARM: {
    			name = getString(R.string.alarm_sound);
    			break;
    		}
    		default: {
    			throw new IllegalArgumentException("Invalid type: " + type);
    		}
    	}
    	return name;
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     * 
     * @param maxAgeMillis The maximum age of the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
		// The intent names the JSON file and the maximum age. The receiver registered in onStart
		// handles PLAYLIST_LOADED by installing the list and PLAYLIST_NOT_LOADED by calling
		// expandPlaylist. onCreate passes 0 instead of 86400000 ms (one day) when track info was
		// being shown or fetched.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140765.PlaylistManager.action.LOAD", null, this, Audio140765_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140765_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }

    /**
     * Binds the playlist to the list, restores the saved list position and,
     * during the initial sync, starts playback if needed.
     * 
     * @param listView The list to initialize.
     */
    void refreshList(ListView listView) {        
    	// A null list view makes the whole call do nothing, including the initial sync.
    	if (listView != null) {
	        ListAdapter adapter = getListAdapter();
	    	// The first call creates the adapter; later calls hand the new playlist to the same
	    	// adapter. The cast holds because this method is the only place that sets an adapter.
	    	if (adapter == null) {
	    		adapter = new PlaylistAdapter(Audio140765.this, playlist, R.layout.audio_list_row_audio140765);
	    		setListAdapter(adapter);
	        }
	        else {
	        	PlaylistAdapter arrayAdapter = (PlaylistAdapter) adapter;
	        	if (arrayAdapter != null) {
	        		arrayAdapter.setPlaylist(playlist);
	        	}
	        }
	    	
	    	// The position saved by saveListPosition under "listIndex" and "listTop" is reapplied
	    	// on every refresh. When nothing was saved, the defaults 0 and 0 put the first row at
	    	// the top.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    	if (prefs != null) {
	    		 int idx = prefs.getInt("listIndex", 0);
	    		 int top = prefs.getInt("listTop", 0);
	    		 getListView().setSelectionFromTop(idx, top);
	    	}
	    	
	    	// The flag is cleared only when both the playlist and the service exist, so a refresh
	    	// before the service is available leaves the sync pending for a later call.
	    	if (needsInitialSync) {
	    		if (playlist != null && audioService != null) {
	    			boolean using = playlist.isSameList(audioService.getPlaylist());
	    			// Track 0 starts when the service is idle, or when it is not active and holds
	    			// a different list. A service that is active on another list is left alone,
	    			// and one holding this list keeps its position.
	    			if (audioService.isIdle() || (!audioService.isActive() && !using)) {
	    				playTrack(0);
	    			}
					needsInitialSync = false;
	    		}
	    	}
    	}
    }

    /**
     * Stores the track information shown in the track info dialog.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
    	// empty() is compared by reference, so only that exact object counts as no metadata, as
    	// does null.
    	if (metadata != null && metadata != TrackMetadata.empty()) {
    		String separator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			// With a song title, the dialog title becomes the item title, a blank line and
    			// then the song; for example "Station", separator, separator, "Song". Otherwise it
    			// is just the item title.
    			trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
    		}
    		else {
    			trackInfoTitle = item.getTitle();
    		}
    		// Builds five lines from the metadata: online or offline (online when the status is
    		// non-zero), current and unique listeners, peak listeners, maximum listeners and
    		// bitrate. The lines are joined by the platform line separator.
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
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always emptied here, so onPrepareDialog hides those sections
    	// for any track info produced by this method.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
     * Drops the running info task and posts the display of the track info.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata) {
    	// Clearing the task and the pending item first means onSaveInstanceState no longer records
    	// a fetch in progress. The display itself is deferred to the handler's queue instead of
    	// running inside the caller.
    	trackInfoTask = null;
    	pendingTrackItem = null;
    	if (handler != null) {
    		handler.post(new PrepareTrackAltRunnable(this, item, metadata));
    	}
    }
    
    /**
     * Updates the shuffle indicator in the header.
     * 
     * @param mode The <code>PlayOrder</code> value describing the shuffle mode. 
     */
    private void updateShuffleIndicator(PlayOrder mode) {
    	ImageView shuffleIndicator; 
    	shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {
	    	// Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
	    	switch (mode) {
	    		case SEQUENTIAL: {
	    			 shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    			 break;
	    		 }
	    		 
	    		case SHUFFLE: {
	    			 shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    			 break;
	    		 }
	    		
	    		default: {
	    			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    			break;
	    		}
	    	}
    	}
    }

    /**
     * Sets the shuffle mode of the playlists, updates the indicator and
     * stores the mode.
     * 
     * @param mode The new mode.
     * @param toast The toast text to show. If null or an empty string then
     *              no toast will be displayed.
     */
    private void setShuffleMode(PlayOrder mode, String toast) {
    	// The displayed playlist is reordered first, then the service's list. After both, the
    	// indicator, the stored preference and the optional toast follow.
    	if (playlist != null) {
    		playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
    	}
    	
    	Playlist audioPlaylist = null;
    	if (audioService != null) {
    		audioPlaylist = audioService.getPlaylist();
    	}
    	
    	if (audioPlaylist != null) {
    		audioPlaylist.setPlayOrder(mode);
    		if (mode == PlayOrder.SHUFFLE) {
    			boolean prepared = false;
    			if (playlist != null) {
    				// When the service list's order already matches the list shown, it is kept;
    				// otherwise the service list shuffles on its own.
    				prepared = audioPlaylist.isSameOrder(playlist);
    			}
    			if (!prepared) {
    				audioPlaylist.shuffle();
    			}
    		}
    	}

		updateShuffleIndicator(mode);    	
    	
    	// The mode name goes to the shared "com.CYNEREN.SABAH.AudioActivity" file under
    	// "PLAYLIST_MODE", which getShuffleMode reads back. commit writes it before returning.
    	SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if (ed != null) {
    			ed.putString("PLAYLIST_MODE", mode.name());
    			ed.commit();
    		}
    	}
    	
    	// Options menu callers pass null, so only taps on the header indicator produce a toast.
    	if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
    }
    
    /**
     * Updates the repeat indicator in the header.
     * 
     * @param mode The <code>RepeatMode</code> value describing the repeat mode. 
     */
    private void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIndicator; 
    	repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
	    	// ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off
	    	// icon.
	    	switch (mode) {
	           	 case OFF: {
	    			 repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			 break;
	    		 }
	    		 
	    		 case ONE_TRACK: {
	    			 repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    			 break;
	    		 }
	    		 
	    		 case ALL_TRACKS: {
	    			 repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    			 break;
	    		 }
	    		 
	    		 default: {
	    			 repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			 break;
	    		 }
	    	}
    	}
    }
    
    /**
     * Sets the repeat mode of the service and the playlist, updates the
     * indicator and stores the mode.
     * 
     * @param mode The new mode.
     * @param message The toast text to show. If null or an empty string then
     *                no toast will be displayed.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	// The service and the playlist are each updated only when non-null, while the indicator
    	// and the preference are always updated.
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

		updateRepeatIndicator(mode);    	
    	
    	SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if (ed != null) {
    			// Stored under "REPEAT_MODE" in the same file as the shuffle mode; getRepeatMode
    			// reads it back.
    			ed.putString("REPEAT_MODE", mode.name());
    			ed.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
			showToast(message);
		}
    }

    /**
     * Update play and pause buttons. The pause button is only shown while
     * this playlist is playing.
     * 
     * @param isPlaying If true, the button will indicate that you can pause
     *                  the track.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	// A playing request is shown as paused when the service holds another list, so this screen
    	// never offers pause for playback of a list it does not show.
    	if (isPlaying && !isPlayingPlaylist()) {
    		isPlaying = false;
    	}
    	    	
    	// Buttons are found on first use and cached in the same fields that onCreate fills.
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
     * Returns true if the given URI has a cached file.
     */
    boolean isCached(String uri) {
    	// Short-circuit order means getCachePath is only called with a bound cache service and a
    	// non-empty URI. The result is whether a file exists at that path.
    	return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCachePath(uri)).exists();
    }
    
    /**
     * @param html The latest HTML string.
     * @return true if the given HTML is not null and differs from
     *         <code>lastMetadataHtml</code>.
     */
    private boolean hasNewHtml(String html) {
    	// A null argument always gives false; while nothing is stored yet, any non-null argument
    	// gives true.
    	return (html != null && !html.equals(lastMetadataHtml));
    }
    
    /**
     * Start playback of the indexed item in the playlist.
     * 
     * @param index The 0-based index of the track to be played.
     */
    private void playTrack(int index) {
    	// The same index is used as the playlist index and as the adapter position, so the item
    	// looked up must sit at that row.
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	AudioItem trackItem = (AudioItem) getListAdapter().getItem(index);
    	if (trackItem != null && audioService != null) {
    		// The service receives this playlist and refreshes before the play intent, with
    		// auto-resume turned off, so the started track comes from this list.
    		audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
	    	// The intent uses the service's own play action and class and carries the track index
	    	// in TRACK_INDEX.
	    	Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	audioIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
	    	startService(audioIntent);
	    	
	    	// Clearing the cached title view makes the next updatePlayerControls rewrite the title
	    	// from the service's now-playing text.
	    	trackTitleView = null;
	    	
	    	// Without a connection, the service is also bound with the same intent, and the flag
	    	// is set so onStop unbinds it. With a connection, the controls are refreshed at once.
	    	if (!serviceConnected) {
	    		bindRequested = true;
	        	bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    	}
	    	else {
				updatePlayerControls();
	    	}
    	}
    }

    /**
     * Updates the playlist held by the audio service with the given playlist,
     * keeping the service's current track and state.
     */
    private void syncServicePlaylist(Playlist newList) {
    	// Gives the service a new list while keeping the track it is on. When the service's list
    	// differs in content from the playlist field but is the same list as newList, the
    	// service's current item is found in newList and made its current index.
    	if (audioService != null && newList != null) {
    		Playlist service = audioService.getPlaylist();
    		if (service != null) {
    			Playlist.prepareComparison();
    			// The comparison is against the playlist field; if the service's list already
    			// equals it, no index is moved.
    			if (!service.equalsPlaylist(playlist)) {
    				// A service list that is not the same list as newList makes the method return
    				// without handing over newList, so a service playing another playlist keeps
    				// it.
    				if (!service.isSameList(newList)) {
    					return;
    				}
    				// The service list's own index is trusted only when it points at the item the
    				// service reports as current. Otherwise the item is searched in newList, first
    				// as an item and then by URI; for example, a current item that moved from
    				// index 3 to row 5 in newList yields 5.
    				int indexOfServiceCurrent = service.getCurrentIndex();
    				if (indexOfServiceCurrent == -1 ||
    					!AudioItem.isSame(service.getItem(indexOfServiceCurrent), audioService.getCurrentItem())) {
    					AudioItem serviceCurrent = audioService.getCurrentItem();
    					if (serviceCurrent != null) {
    						indexOfServiceCurrent = newList.indexOf(serviceCurrent);
    						if (indexOfServiceCurrent == -1) {
    							indexOfServiceCurrent = newList.indexOfUri(serviceCurrent.getUri());
    						}
    					}
    					else {
    						indexOfServiceCurrent = -1;
    					}
    				}
    				// A failed search leaves -1, which is not a valid index, so newList keeps its
    				// own current index.
    				if (newList.isValidIndex(indexOfServiceCurrent)) {
    					newList.setCurrentIndex(indexOfServiceCurrent);
    				}
    			}
    			// The player state is copied whenever the service has a list, even when no index
    			// was moved. A service without a list simply receives newList.
    			newList.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newList);
    		audioService.refresh();
    	}
    }

    /**
     * Stops the blinking of the current time and shows it.
     */
    private void stopTimeBlink() {
    	// The ticker is stopped before the time is forced visible, so the visible state is the
    	// last one applied.
    	if (progressUpdater != null) {
    		progressUpdater.stop();
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Starts the blinking of the current time.
     */
    void startTimeBlink() {
    	if (progressUpdater != null) {
    		progressUpdater.start();
    	}
    }

    /**
     * Resets the seek bar and the current time.
     */
    private void resetSeekBar() {
    	// The seek bar is looked up again if onStop cleared it. The time text is reset even when
    	// no seek bar is found.
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }

    /**
     * Updates the shuffle and repeat indicators from the stored modes.
     */
    void updateModeIndicators() {
    	// Both modes come from the preferences file, so the indicators match what was last stored
    	// rather than the playlist's own fields.
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Shows the given text in a reusable toast.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
    		// One Toast is created on first use and reused, so a new message replaces the text of
    		// the one showing instead of queuing another.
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
     * Shows the progress indicator in the refresh item, or remembers to show
     * it once the item has been created.
     */
    private void showProgress() {
    	// Before onCreateOptionsMenu has found the refresh item, only the flag is set; that method
    	// shows the progress once the item exists. The flag is also saved across recreation.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressWhenActionReady = false;
    	}
    	else {
    		progressWhenActionReady = true;
    	}
    }

    /**
     * Hides the progress indicator in the refresh item.
     */
    final void hideProgress() {
    	// The flag is cleared in every case, which also cancels a progress request still waiting
    	// for the menu.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	progressWhenActionReady = false;
    }

    /**
     * If the player is running this playlist, then update the player's
     * controls state.
     */
    final void updatePlayerControls() {    	
    	// The seek bar is looked up again on each call because onStop clears it.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		// Controls are disabled while there is no service or while the service holds another
    		// playlist.
    		if (audioService == null || !isPlayingPlaylist()) {
    			seekBar.setEnabled(false);
    		}
    		else {
	            seekBar.setEnabled(true);

	    		// With a track loaded, the seek bar maximum is the duration. A position or
	    		// duration of -1 is shown as 0 and "0:00"; other values go through
	    		// TimeFormat.format.
	    		if (audioService.hasTrack()) {
	    			seekBar.setMax(audioService.getDuration());

	        		 if (trackTitleView == null) {
	        			 setTrackTitle(audioService.getNowPlayingText());
	        		 }
	        		 int time = audioService.getPosition();
	        		 if (time == -1) {
	        			 seekBar.setProgress(0);
	        			 setCurrentTime("0:00");
	        		 }
	        		 else {
	        			 seekBar.setProgress(time);
	        			 setCurrentTime(TimeFormat.format(time));
	        		 }
	        		 
	        		 time = audioService.getDuration();
	        		 if (time == -1) {
	        			 setTotalTime("0:00");
	        		 }
	    	        else {
	    	        	setTotalTime(TimeFormat.format(time));
	    	        }
	    			 
	        		if (audioService.isPlaying()) {
	        			// While playing, seekUpdater is posted once, to run 1000 ms later on the
	        			// seek bar's queue.
	        			seekBar.postDelayed(seekUpdater, 1000);
	        		}
	        	 }
	        	 else {
	        		 seekBar.setProgress(0);
	        	 }
				// A new listener is attached on each call that reaches this branch.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeAltListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
    		}
    	}
    	// The share intent is renewed on every call, whether or not the controls were enabled.
    	refreshShareIntent();
    }
    
    // Gives the action bar share provider an intent with the current now-playing text.
    final void refreshShareIntent() {
    	if (shareActionProvider != null) {
    		shareActionProvider.setShareIntent(createShareIntent());
    	}
    }
    
    /**
     * Asks the playlist manager to save the playlist.
     */
    final void savePlaylist() {
		// The intent carries only the filename, so the playlist itself is handed over through the
		// manager's static setCurrentPlaylist before the service is started.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140765.PlaylistManager.action.SAVE", null, this, Audio140765_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140765_playlist.json");
		Audio140765_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onBackPressed() {
    	// The lifecycle helper runs before the default back handling finishes the activity.
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
    		// Play gives the service this playlist and plays its current index, or index 0 when
    		// there is no playlist. PLAYER_TYPE 0 matches the value onStart binds with.
    		if (id == R.id.play) {
		    	if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
			    	Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			    	audioIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
			    	audioIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(audioIntent);
		    	}
    		}
    		else if (id == R.id.pause) {
    	    	if (audioService != null) {
    				Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(audioIntent);
    	    	}
    		}
    		else if (id == R.id.stop) {
    	    	if (audioService != null) {
	    	    	Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    	    	startService(audioIntent);
    	    	}
    		}
    		else if (id == R.id.prev) {
    			// When the service is on this list, previous and next go to the service. Otherwise
    			// only the playlist's current index moves and the list redraws, without starting
    			// playback.
    			if (isPlayingPlaylist()) {
	    	    	Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	    	    	startService(audioIntent);
    			}
    			else {
    				if (playlist != null) {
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
    		}
    		else if (id == R.id.next) {
    			if (isPlayingPlaylist()) {
	    	    	Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    	    	startService(audioIntent);
    			}
    			else {
    				if (playlist != null) {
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
    		}
    		else if (id == R.id.indicator_shuffle_box) {
    			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
    			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
    				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			}
    			else {
    				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
    		}
    		else if (id == R.id.indicator_repeat_box) {
    			RepeatMode mode = getRepeatMode();
    			// Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, and each
    			// step shows its own toast.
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
    				default: {
    					break;
    				}
    			}
			}
    	}
    }    

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        
    	// An item id of -1 goes straight to the default handling.
    	if (id  != -1) {
    		int md = item.getGroupId();
    		// onCreateContextMenu stores the row position as the item id, so adding listOffset
    		// gives the playlist index; with an offset of 0, row 4 maps to index 4.
    		int index = listOffset + id;
	    	switch (md) {
		    	case RINGTONE_MENU: {
		    		// The enable flags are checked again here, as well as when the menu is built.
		    		if (ringtoneEnabled) {
		    			setRingtone(index, RingtoneManager.TYPE_RINGTONE);
		    		}		    		
		    		break;        		
		    	}
	    		case NOTIFICATION_MENU: {
	    			if (notificationEnabled) {
	    				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    			}	    			
	    			break;        		
	    		}
	            case ALARM_MENU: {
	            	if (alarmEnabled) {
	            		setRingtone(index, RingtoneManager.TYPE_ALARM);
	            	}
	            	break;
	            }
	            case SHARE_MENU: {
	            	if (shareEnabled) {
	            		Intent intent = null;
	                	// Share builds a plain-text ACTION_SEND intent from describeItem. When the
	                	// item yields no text, the action bar title fills the same template.
	                	if (playlist != null) {
		            		AudioItem trackItem = playlist.getItem(index);
		            		if (trackItem != null) {
		            			String description = describeItem(trackItem);
		            			if (description.length() == 0) {
		            				description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		            			}
		            			intent = new Intent(Intent.ACTION_SEND);
		            			intent.setType("text/plain");
		            			intent.putExtra(Intent.EXTRA_TEXT, description);
		            		}
		            		else {
		            			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		            		}
	                	}
	                	else {
	            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            		}
	                	
	                	if (intent != null) {
	    	            	startActivity(intent);
	                	}
	            	}
	        		break;        		
	            }
	            case TRACK_INFO_MENU: {
	            	if (playlist != null) {
	            		AudioItem trackItem = playlist.getItem(index);
	            		if (trackItem != null) {
	            			trackItem.getType().isLiveStream();
	            			// The item is stored before showDialog because onPrepareDialog for
	            			// LOAD_DIALOG reads pendingTrackItem to choose and start the metadata
	            			// task.
	            			pendingTrackItem = trackItem;
	        				showDialog(LOAD_DIALOG);
	            		}
	            	}
               		break;
	            }
	            case PLAY_ITEM_MENU: {
	            	playTrack(index);
	            	break;
	            }
	            case ENQUEUE_IMMEDIATE_MENU: {
	            	playTrack(index);
	               	break;
	            }
	            case PAUSE_ITEM_MENU: {
	               	// Pause and stop act only when the service holds this list and the chosen row
	               	// is its current track; other rows do nothing.
	               	if (audioService != null && playlist != null) {
	               		boolean using = playlist.isSameList(audioService.getPlaylist());
	               		if (using && playlist.isCurrentIndex(index)) {
	               			audioService.refresh();
	        				audioService.setAutoResume(false);
	    			    	Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    					startService(audioIntent);
	               		}
	               	}
	              	break;
	            }
	            case STOP_ITEM_MENU: {
	               	if (audioService != null && playlist != null) {
	               		boolean using = playlist.isSameList(audioService.getPlaylist());
	               		if (using && playlist.isCurrentIndex(index)) {
	               			audioService.refresh();
	        				audioService.setAutoResume(false);
	    			    	Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    					startService(audioIntent);
	               		}
	               	}
					break;
	            }
	            case RESET_ITEM_MENU: {
	               	// For the current track of this list, the service seeks to 0 and the cached
	               	// progress is reset. For any other row, only the cached progress is reset,
	               	// which needs a bound cache service. Either change redraws the list.
	               	boolean changed = false;
	               	if (audioService != null && playlist != null) {
		           		boolean using = playlist.isSameList(audioService.getPlaylist());
		           		if (using && playlist.isCurrentIndex(index)) {
		               		audioService.refresh();
		           			audioService.setAutoResume(false);
		           			audioService.seekTo(0);
		           			if (cacheService != null) {
		           				String uri = playlist.getItem(index).getUri();
		           				cacheService.setProgress(uri, 0);
		           			}
		           			changed = true;
		               	}
		           		else {
		           			if (cacheService != null) {
		           				String uri = playlist.getItem(index).getUri();
		           				cacheService.setProgress(uri, 0);
		           				changed = true;
		           			}
		           		}
		           	}
	               	
                	if (changed) {
                		BaseAdapter adapter = (BaseAdapter) getListAdapter();
                		if (adapter != null) {
                			adapter.notifyDataSetChanged();
                		}
                	}
               	break;
	            }
	            case CACHE_MENU: {
	            	if (playlist != null) {
	            		AudioItem trackItem = playlist.getItem(index);
	            		// Only cacheable items that are not live streams are downloaded. Both the
	            		// direct call and the DOWNLOAD intent request autoplay, unlike
	            		// ENQUEUE_MENU, which passes false.
	            		if (trackItem != null && trackItem.isCacheable()) {
	            			if (!trackItem.getType().isLiveStream()) {
		            			if (cacheService != null) {
		            				cacheService.startDownload(trackItem.getUri(), false, true);
		            			}
		            			else {
		    		            	final Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    		            	cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackItem.getUri());
		    		            	cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
		    		            	startService(cacheIntent);		            				
		            			}
	            			}
	            		}
	            	}
               		break;
	            }
	            case ENQUEUE_MENU: {
	            	if (playlist != null) {
	            		AudioItem trackItem = playlist.getItem(index);
	            		if (trackItem != null && trackItem.isCacheable()) {
	            			if (!trackItem.getType().isLiveStream()) {
		            			if (cacheService != null) {
		            				cacheService.startDownload(trackItem.getUri(), false, false);
		            			}
		            			else {
		    		            	final Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    		            	cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", trackItem.getUri());
		    		            	cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
		    		            	startService(cacheIntent);		            				
		            			}
	            			}
	            		}
	            	}
	           		break;
	            }
	            // Cancelling a download needs a bound cache service; there is no intent fallback.
	            case DEQUEUE_MENU: {
	            	if (playlist != null) {
		            	if (cacheService != null) {
		            		AudioItem audioItem = playlist.getItem(index);
		            		if (audioItem != null) {
		            			cacheService.cancelDownload(audioItem.getUri());
		            		}
		            	}
	            	}
	               	break;
	            }
	    		// Without a bound cache service, the deletion is requested through a DELETE intent
	    		// to AudioCacheService.
	    		case CACHE_REMOVE_ITEM_MENU: {
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {
	    					if (cacheService != null) {
	    						cacheService.deleteCache(audioItem.getUri());
	    					}
	    					else {
		    		            Intent cacheIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    		            cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
		    		            startService(cacheIntent);
		    	            }
	    				}
        			}
	    			break;
	    		}
	    		default: {
	    			// Other groups return the default result directly, skipping the handled flag
	    			// below.
	    			return super.onContextItemSelected(item);
	    		}
	    	}
	    	handled = true;
		}
    	else {
    		handled = super.onContextItemSelected(item);
    	}
    	
    	return handled;
	}

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The list layout is set before any view lookup. The player controls come from a ViewStub
        // inflated with the music_controls layout.
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        // NO_ID keeps the id that the inflated root declares in its own layout.
	        stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);
	        }
	        else {
            	// This local shadows the field, so only the color is applied here; the field is
            	// filled later by setTrackTitle.
            	TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
            	if (trackTitleView != null) {
            		try {
            			int color = ColorParser.parse("#bebebe");
            			trackTitleView.setTextColor(color);
            		} catch (IllegalArgumentException e) {
            			// The color is a constant, so it always parses.
            		}
            	}
	        }
        }
        
        // Set the listeners for the player controls.
        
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
        
        // The previous and next buttons and the two indicator boxes all route to onClick, which
        // tells them apart by view id.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
        	shuffleButton.setOnClickListener(this);
        }
        
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
        	repeatButton.setOnClickListener(this);
        }
        
        // The theme id is resolved once per instance and reused by onStart and by the share
        // fallback text.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId((Context) this);
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
        	// Home-as-up is decided by the shared navigation policy for the "list" screen before
        	// the theme is applied.
        	ActionBarHelper.setupActionBar(bar, false, navigationPolicy.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, bar, themeId);
        }
        
        ListView listView = getListView();
        // Registration makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140765_background_image);
        }
        
        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	// The ARGB value has alpha 0x7F, about half opacity, so the background image shows
        	// through the frosting.
        	background.setBackgroundColor(0x7F333333);
        }
        
        // Restore the track info state saved before a configuration change.

        boolean gettingInfo;
        // A non-null bundle means the activity is being recreated, so the state written in
        // onSaveInstanceState is read back here.
        if (icicle != null) {
        	showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");

        	lastMetadataHtml = icicle.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastMetadataHtml;
            
            pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // A saved pending item, or a dialog that was showing, counts as track info in
            // progress. This later selects a maximum age of 0 for loading the playlist.
            gettingInfo = pendingTrackItem != null ? true : showingTrackInfo;
  
        	trackInfoTitle = icicle.getString("TrackInfoTitle");
        	trackInfoAlbum = icicle.getString("TrackInfoAlbum");
        	trackInfoArtist = icicle.getString("TrackInfoArtist");
        	trackInfoYear = icicle.getString("TrackInfoYear");
        	trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
        	trackInfoDescription = icicle.getString("TrackInfoDescription");
        	trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
        	
        	statusText = icicle.getString("StatusText");
        	if (statusText != null) {
        		// The saved title text is put back into the title view and into statusText.
        		setTrackTitle(statusText);
        	}
        	
        	// These three flags decide whether the refresh item is kept, whether it shows
        	// progress, and whether onRestart reloads the playlist.
        	progressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = icicle.getBoolean("NeedRefreshAction");
        	playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        else {
        	gettingInfo = false;
        }
        
        // An expandable playlist is loaded by the playlist manager; otherwise
        // it is built from the resources right away.

        needsInitialSync = false;
        // When the manager is idle, the resource arrays decide. An expandable playlist is loaded
        // through the manager and gets a refresh item; anything else is built here and shown at
        // once.
        if (!Audio140765_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio140765_track_types, R.array.Audio140765_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		loadPlaylist(!showingTrackInfo && !gettingInfo ? 86400000L : 0L);
        	}
        	else {
	        	// The playlist is built from four parallel resource arrays, with automatic
	        	// expansion, the stored shuffle and repeat modes, and this class's name as owner.
	        	playlist = new PlaylistBuilder(this).setPath("Audio140765/playlist_601919_608504_140765").setTracks(this, R.array.Audio140765_track_files, R.array.Audio140765_track_titles, R.array.Audio140765_track_descriptions, R.array.Audio140765_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				
		        refreshList(listView);	 	        	
        	}
		} else {
			// With the manager busy, a fresh start recomputes whether the list is expandable,
			// while a recreation keeps the restored value. Progress is shown while the manager
			// works.
			if (icicle == null) {
	 			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140765_track_types, R.array.Audio140765_track_files);
	 			needRefreshAction = playlistExpandable;
	 		}
			
			boolean isBusy = Audio140765_PlaylistManager.isLoadingOrExpanding(this);
			if (isBusy) {
				showProgress();
	        }
		}
        
        // Let the volume keys control the music stream.

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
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
		// The menu info is an AdapterContextMenuInfo because only the list view is registered. Its
		// position plus listOffset is the playlist index, and an invalid index adds no items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Every item stores the row position as its id and its action as its group, and
				// onContextItemSelected reads both back.
				menu.add(TRACK_INFO_MENU, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	    	// Ringtone also needs telephony here, while notification, alarm and share depend only
	    	// on their flags.
	    	if (ringtoneEnabled && hasTelephony()) {
	    		menu.add(RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if (notificationEnabled) {
	    		menu.add(NOTIFICATION_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	if (alarmEnabled) {
	    		menu.add(ALARM_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}				
	    	if (shareEnabled) {
	    		menu.add(SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
	    	}				
   		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ABOUT_DIALOG: {
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}
			
			case TRACK_INFO_DIALOG: {			
				// The view is populated in onPrepareDialog().

				trackInfoView = (LayoutInflater.from(this)).inflate(R.layout.audio_track_info, null);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach it. The OK button and cancel each go to their own
				// listener class.
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener8(this)).setOnCancelListener(new DialogCancelListener9(this));
				
				dialog = builder.create();
				break;
			}
			
			case LOAD_DIALOG: {
				// An indeterminate progress dialog with a cancel listener bound to this activity;
				// the fetch itself starts in onPrepareDialog.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new LoadCancelListener2(this));
				break;
			}
			
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

        // The list menu is inflated first and the default menu is appended after it; the refresh
        // item is looked up only after both inflations.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
    		MenuItem menuItem = menu.findItem(R.id.share);
    		if (menuItem != null) {
    			// The provider is given the history file name and an intent built now, and it is
    			// kept so the intent can be renewed when the now-playing text changes.
    			ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
    			if (provider != null) {
    				provider.setShareHistoryFileName("share_history.xml");
	            	Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
					shareActionProvider = provider;
    			}
    		}
        }
        else {
        	// With sharing disabled, the share item is removed and no provider is kept.
        	menu.removeItem(R.id.share);
        }
		        
        inflater.inflate(R.menu.default_options_menu, menu);
		
        // The refresh item is only needed if the playlist can be expanded.

		if (needRefreshAction) {
			// The refresh item is kept only when needRefreshAction is set. A progress request made
			// before the menu existed is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressWhenActionReady) {
	        	showProgress();
	        }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
    	// The lifecycle helper runs before super.onDestroy. The metadata task, the pending item,
    	// the service reference and the background drawables are released afterwards.
    	LifecycleHelper.onDestroy(this);
        
        super.onDestroy();
        AudioService service = this.audioService;
        
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
	protected void onListItemClick(ListView l, final View v, int position, long id) {
		// Rows map to playlist indices by adding listOffset. A negative result is ignored, and the
		// default handling runs in every case.
		int index = listOffset + position;
		
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        switch (id) {
	    	// Stop is sent as an intent to the service; the item counts as handled even without a
	    	// service.
	    	case R.id.stop: {
	        	if (audioService != null) {
			    	Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(audioIntent);
	        	}
	            handled = true;
	        	break;
	       	}
             case R.id.refresh: {
                 // The scroll position is saved first so that refreshList, which restores it after
                 // the expansion, returns to the same row.
                 saveListPosition();
                 expandPlaylist();
                 handled = true;
                 break;
            }
            case R.id.share: {
            	Intent shareIntent = createShareIntent();
            	startActivity(shareIntent);
            	handled = true;
            	break;
            }
            // The shuffle cases leave handled false, so after the mode is set, ActionBarHelper and
            // the default handler also receive the item.
            case R.id.shuffle_mode_on: {
            	setShuffleMode(PlayOrder.SHUFFLE, null);
            	break;
            }
            case R.id.shuffle_mode_off: {
            	setShuffleMode(PlayOrder.SEQUENTIAL, null);
            	break;
            }
            case R.id.repeat_mode_off: {
            	// Repeat items take effect only once a playlist exists; without one, they fall
            	// through to the helpers.
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, null);
            		handled = true;
            	}
            	break;
            }
            case R.id.repeat_mode_single: {
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            		handled = true;
            	}
            	break;
            }
            case R.id.repeat_mode_all: {
            	if (playlist != null) {
	                setRepeatMode(RepeatMode.ALL_TRACKS, null);
	                handled = true;
            	}
            	break;
            }
            case R.id.goto_current_track: {
            	if (playlist != null) {
            		AudioService service = this.audioService;
            	}
    			// The list jumps to the current track only when the service is active on this
    			// list; the early return skips the toast.
    			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
    				getListView().setSelection(playlist.getCurrentIndex());
    				return true;
    			}
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	handled = true;
            	break;
            }
            default: {
            	break;
            }
        }
        
        // Unhandled items go first to ActionBarHelper, then to the default implementation.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshList can restore it later.
        // configChanging, set in onRetainNonConfigurationInstance, is reset here.
        saveListPosition();
        configChanging = false;
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled unless the dialog is flagged as showing and its view exists.
			if (showingTrackInfo && trackInfoView != null) {
				// A missing or empty title shows the track_has_no_title text instead.
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Set the artist information or hide it if no artist name is available.
				
   				View headerView = trackInfoView.findViewById(R.id.artist_heading);				
   				// Each section's heading, divider line and text are shown or hidden together, and
   				// the sections below follow the same pattern.
   				View lineView = trackInfoView.findViewById(R.id.artist_line);
   				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Set the album information or hide it if no album name is available.
				
				headerView = trackInfoView.findViewById(R.id.album_heading);				
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Set the year information or hide it if no year is available.
				
				headerView = trackInfoView.findViewById(R.id.year_heading);				
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Set the Shoutcast information or hide it if none is available.
				
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);				
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Set the description or hide it if no description is available.
				
				headerView = trackInfoView.findViewById(R.id.description_heading);				
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// A ScrollPositionTask is posted to the scroll view's queue with this
							// activity, whose trackInfoScrollY holds the offset saved before
							// recreation.
							scrollView.post(new ScrollPositionTask(this, scrollView));
						}
					}
				}
				else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
    		}		
		}
		
		else if (id == LOAD_DIALOG) {
    		// A null pending item posts TrackInfoErrorTask instead of starting any fetch.
    		AudioItem trackItem = pendingTrackItem;
    		if (trackItem != null) {
            	// Live streams use a status-page fetch, assets are read through a file descriptor,
            	// and anything else is fetched by URI.
            	if (trackItem.getType().isLiveStream()) {
            		// Live streams only need new metadata if the HTML has changed.
            		
            		if (hasNewHtml(trackItem.getUri())) {
            			// The URI is passed to hasNewHtml, and only a changed value starts a
            			// MetadataFetchTask. An unchanged value shows the item at once with empty
            			// metadata, which setTrackInfo treats as none.
            			pendingTrackItem = trackItem;
            			MetadataFetchTask task = new MetadataFetchTask(new ItemLoadListener(this, trackItem));
            			trackInfoTask = task;
            			task.execute(new String[] { trackItem.getUri() });
            		}
            		else {
            			showTrackInfo(trackItem, TrackMetadata.empty());
            		}
            	}
            	else {
                	pendingTrackItem = trackItem;
            		// Asset and stream fetches share one callback built with this activity and the
            		// item.
            		TrackInfoCallback10 callback = new TrackInfoCallback10(this, trackItem);
            		
        			if (trackItem.isAsset()) {
        				MetadataTask task = new MetadataTask(callback);
	        			trackInfoTask = task;
	                	try {
	                		String filename = trackItem.getUri();
	                		String folder = playlist != null ? playlist.getFolder() : null;
	                		String path;
	                		// A null or empty folder means the asset sits at the root. For
	                		// example, folder "music" and file "a.mp3" give "music/a.mp3". A
	                		// playlist that is not loaded yet gives no folder.
	                		if (folder == null || "".equals(folder)) {
	                			path = filename;
	                		}
	                		else {
	                			path = folder + "/" + filename;
	                		}
        					// openFd throws IOException when the path cannot be opened. The task
        					// then never runs, the pending state is cleared, and
        					// ShowTrackDialogTask is posted with just the item.
        					AssetFileDescriptor afd = getAssets().openFd(path);
        					task.execute(new AssetFileDescriptor[] { afd });
	    				} catch (IOException e) {
	                		e.printStackTrace();
	        				
	                		trackInfoTask = null;
		    				pendingTrackItem = null;
		    		                		
		    				if (handler != null) {
		    					handler.post(new ShowTrackDialogTask(this, trackItem));
		    				}
	    				}
        			}
        			else {
        				// Other items are fetched by URI with a StreamInfoTask.
        				StreamInfoTask task = new StreamInfoTask(callback);
	        			trackInfoTask = task;
	        			task.execute(new String[] { trackItem.getUri() });
        			}
            	}
    		}    		
    		else {
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
    		}
    	}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Only the submenu item for the stored shuffle mode is checked; SEQUENTIAL maps to off and
    	// every other mode to on.
    	MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu(); 
			if (subMenu != null) {
				PlayOrder order = getShuffleMode();
				int id = (order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				menuItem = subMenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
    	
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu(); 
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				// default shares the OFF branch, so an unexpected mode checks the off item.
				switch (mode) {
					default:
					case OFF: { id = R.id.repeat_mode_off; break; }
					case ONE_TRACK: { id = R.id.repeat_mode_single; break; }
					case ALL_TRACKS: { id = R.id.repeat_mode_all; break; }
				}
				menuItem = subMenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
    	
   		return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed. EXPANDED status re-runs expansion, SAVED
		// reloads the file with a one-day maximum age (86400000 ms), and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
	    	PlaylistStatus status = Audio140765_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only kept here; onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
        	// The saved scroll state is applied once and then dropped, so later resumes keep the
        	// current scroll.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set only on this path and is cleared in onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list view's state is saved into the bundle and also kept in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // The pending item is saved only while a fetch is in progress; onCreate reads its presence
        // to know that track info was being fetched.
        if (pendingTrackItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

    	outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is read and saved only while the dialog is showing. Otherwise
    	// the key is absent and onCreate falls back to 0.
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	
    	outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    	outState.putString("StatusText", statusText);
    }

	@Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // The theme is reapplied on every start.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
                
        playbackType = PodcastPreferences.getStreamType(this);
        
        // Binding happens only when the service is neither connected nor already requested, which
        // avoids a second bind. onStop clears both flags so the next start binds again.
        if (!serviceConnected && !bindRequested) {
        	bindRequested = true;
        	Intent audioIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
        	audioIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
        	bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioReceiver == null) {
	        // The filter holds the five service broadcasts handled by AudioServiceReceiver, plus
	        // the default category.
	        IntentFilter audioFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
	        audioFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
	        audioFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
	        audioFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
	        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioReceiver = new AudioServiceReceiver(this);
	    	if (audioReceiver != null) {
		        registerReceiver(audioReceiver, audioFilter);
	    	}
    	}
        
        if (ringtoneReceiver == null) {
    		// Ringtone results from SetRingtoneService go to SetRingtoneReceiver.
    		IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
    		ringtoneFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
    		ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

    		ringtoneReceiver = new SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, ringtoneFilter);
    		}
        }

        if (playlistReceiver == null) {
	        // All five playlist manager outcomes go to PlaylistManagerReceiver.
	        IntentFilter playlistFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	playlistReceiver = new PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
		        registerReceiver(playlistReceiver, playlistFilter);
	    	}
    	}
        
        // Controls are refreshed after the receivers are registered, using whatever service
        // reference is present at this point.
        updatePlayerControls();
    }
    
	@Override
    protected void onStop() {
        super.onStop();
        
        // Expandable lists are saved on every stop, unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio140765_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        
        // The service is unbound when connected or when a bind is pending; the flags are reset
        // so onStart() binds again.
        if (serviceConnected || bindRequested) {
        	unbindService(serviceConnection);
			serviceConnected = false;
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
		
		// View references are dropped so later lookups take them fresh from the layout, and any
		// refresh progress is hidden.
		trackTitleView = null;
		seekBar = null;
		
		hideProgress();
		LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
    
    /**
     * Builds an expandable copy of the playlist and asks the playlist manager
     * to expand and save it.
     */
    final void expandPlaylist() {
		// The intent goes to the manager through the application context. It names the four
		// resource arrays, the JSON filename and a save-after-expanding flag.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140765.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140765_PlaylistManager.class);
		String favoritesPlaylist = "Audio140765/playlist_601919_608504_140765";
		String filename = "Audio140765_playlist.json";

        // The copy carries only the path, expand mode, stored modes and owner, with no tracks. It
        // is handed to the manager through the static setter before the service starts, and the
        // result arrives as PLAYLIST_EXPANDED.
        Playlist clearCopy = new PlaylistBuilder(this).setPath(favoritesPlaylist).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
        if (clearCopy != null) {
        	Audio140765_PlaylistManager.setCurrentPlaylist(clearCopy);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140765_track_files);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140765_track_titles);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140765_track_descriptions);
        	intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140765_track_types);
    		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", filename);
    		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showProgress();
        }
        else {
        	// If the builder yields null, a toast is shown and the current list is refreshed
        	// unchanged.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Sets the track title text.
     * 
     * @param title The text to display in the track title view.
     */
    final void setTrackTitle(String title) {
    	// statusText is updated even when the view cannot be found, because it is saved in the
    	// bundle and compared by AudioServiceReceiver.
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
    }
    
    /**
     * Sets the total playback time text.
     * 
     * @param time The time string to display.
     */
    private void setTotalTime(String time) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
    }
    
    /**
     * Sets the current playback time text.
     * 
     * @param time The time string to display.
     */
    final void setCurrentTime(String time) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
    }
  
    final RepeatMode getRepeatMode() {
    	// The stored name defaults to OFF when the key is missing. RepeatMode.valueOf never
    	// returns null and throws for an unknown name, so the fallbacks below run only when the
    	// preferences object is null.
    	RepeatMode mode = null;
    	
    	SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String text = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
    		mode = RepeatMode.valueOf(text);
    	}
    	
		// The fallback order is the playlist, then the service, then OFF.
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
    
    final PlayOrder getShuffleMode() {
    	// Same scheme as getRepeatMode, using the key "PLAYLIST_MODE" and SEQUENTIAL as the
    	// default.
    	PlayOrder order = null;
    	
    	SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String text = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
    		order = PlayOrder.valueOf(text);
    	}
    	
		if (order == null) {
	    	if (playlist != null) {
	    		order = playlist.getPlayOrder();
	    	}
	    	else if (audioService != null) {
	    		order = audioService.getPlayOrder();
	    	}
	    	else {
    			order = PlayOrder.SEQUENTIAL;
	    	}
	    }
		
		return order;
	}

    /**
     * Saves the current list position and the player state so they can be
     * restored later.
     */
    private void saveListPosition() {
        // The first visible row and the pixel offset of its top are saved. For example, row 12
        // scrolled 30 px above the top stores 12 and -30, which setSelectionFromTop restores.
        int position = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = (item == null ? 0 : item.getTop());

        // getPreferences uses this activity's private file, separate from the shared mode file.
        // When a playlist exists, its player state name and current index are saved alongside.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", position);
        		editor.putInt("listTop", top);
        		
        		if (playlist != null) {
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		
        		editor.commit();
        	}
        }
    }
    
    final boolean isPlayingPlaylist() {
    	// True only when the service holds the same list as this activity; several controls and
    	// every AudioServiceReceiver update depend on it.
    	return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
    }

    private boolean hasTelephony() {
        // Defaults to true when no telephony manager is returned; otherwise any phone type other
        // than none counts.
        boolean hasTelephony = true;
    	TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	if (mgr != null) {
    		hasTelephony = (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	
    	return hasTelephony;
    }

    private Intent createShareIntent() {
    	// The text comes from the service's now-playing text plus the URI of a non-asset current
    	// item. Without a service track, it comes from describeItem on the playlist's current
    	// item, and if both give nothing, the action bar title fills the template.
    	String description = "";
    	if (audioService != null && audioService.hasTrack()) {
	    	String title = audioService.getNowPlayingText();
	    	// The no_track placeholder is never shared as a title.
	    	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
	    		description = getString(R.string.listening_to, title);
	    	}

	    	AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null && !audioItem.isAsset()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += audioItem.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {		
    		description = describeItem(playlist.getCurrentItem());
    	}

    	if (description.length() == 0) {
    		description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    	}

    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}

    /**
     * Updates the list and the audio service when the playlist manager has
     * loaded, expanded or failed to handle the playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

    	/** The activity that is receiving the broadcast. */
    	
    	final Audio140765 activity;
    	
    	public PlaylistManagerReceiver(Audio140765 audio) {
    		activity = audio;
    	}
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        	
        	boolean servicePlaylistIsSame = true;
    		
        	if ("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        		// Computed before the playlist field is replaced, so it compares the service's
        		// list with the old one. It stays true when the service exists but has no list.
        		if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameList(activity.playlist))) {
        			servicePlaylistIsSame = false;
        		}
           		
           		RepeatMode mode = activity.getRepeatMode();
    			PlayOrder order = activity.getShuffleMode();
            	
            	// The loaded list is taken from the manager's static holder and given the stored
            	// modes, overriding its own.
            	Playlist newList = Audio140765_PlaylistManager.getCurrentPlaylist();
            	
            	if (newList != null) {
	            	activity.playlist = newList;
	            	activity.playlist.setRepeatMode(mode);
	            	activity.playlist.setPlayOrder(order);
	            	
	            	// syncServicePlaylist keeps the service on its current track before the list
	            	// and the indicators are refreshed.
	            	activity.syncServicePlaylist(activity.playlist);
    				activity.refreshList(activity.getListView());
    				activity.updateModeIndicators();

                	// Save the collated playlist.
                	
            		activity.savePlaylist();
                	
            		// The service gets the new list again only if it was on the old list or had
            		// none; a service playing another list is left alone.
            		if (servicePlaylistIsSame) {					    		
			    		activity.audioService.setPlaylist(activity.playlist);
    					activity.audioService.refresh();
            		}
            		
    				activity.updatePlayerControls();
    				
    	        	// A paused track restarts the blinking time once the list is in place.
    	        	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
    	        		activity.startTimeBlink();
    	        	}
            	}
            } else if ("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// When no saved list could be loaded, the list is built by expansion instead.
            	activity.expandPlaylist();
            } else if ("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        		if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameList(activity.playlist))) {
        			servicePlaylistIsSame = false;
        		}

            	RepeatMode mode = activity.getRepeatMode();
    			PlayOrder order = activity.getShuffleMode();
            	
            	Playlist newList = Audio140765_PlaylistManager.getCurrentPlaylist();
            	
            	if (newList != null) {				
	            	activity.playlist = newList;
	            	activity.playlist.setRepeatMode(mode);
	            	activity.playlist.setPlayOrder(order);
	            	
	            	activity.syncServicePlaylist(activity.playlist);
    				activity.refreshList(activity.getListView());
    				activity.updateModeIndicators();
                	
            		if (servicePlaylistIsSame) {					    		
			    		activity.audioService.setPlaylist(activity.playlist);
    					activity.audioService.refresh();
            		}    
            	}
            	
    			// Progress is hidden after expansion whether or not a list arrived.
    			activity.hideProgress();
            } else if ("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do.
            } else if ("com.CYNEREN.SABAH.Audio140765.PlaylistManager.broadcast.ERROR".equals(action)) {
    			// The STATUS extra is a PlaylistStatus name, and valueOf throws for an unknown
    			// name. Only ERROR_EXPANDING changes anything, by hiding progress.
    			String status = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
    			if (status != null) {
	    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	    			switch (playlistStatus) {
	    				case ERROR_EXPANDING: {
	    	    			activity.hideProgress();
	    					break;
	    				}
	    				default: {
	    					break;
	    				}
	    			}
    			}
            }
        }
    }
    	
    /**
     * Updates the player controls to reflect what the audio service is doing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

    	/** The activity that is receiving the broadcast. */
    	
    	final Audio140765 activity;
    	
    	public AudioServiceReceiver(Audio140765 audio) {
    		activity = audio;
    	}
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Broadcasts only matter while this playlist is playing.
            
            if (activity.isPlayingPlaylist()) {
	            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
	            	String stateText = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
	            	intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

	            	// The STATE extra must be a PlayerState name; a missing extra or an unknown
	            	// name throws.
	            	PlayerState state = PlayerState.valueOf(stateText);
	            	switch (state) {
		    			// Preparing shows the new title and the pause button and resets the time
		    			// and the seek bar to zero.
		    			case Preparing: {
		    				if (activity.audioService != null) {
			    				activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    				}
		    				activity.updatePlayPauseButtons(true);
		    				activity.stopTimeBlink();
			    			if (activity.seekBar != null) {
			    				activity.seekBar.setProgress(0);
			    			}
			    			activity.setCurrentTime("0:00");
			    			break;
		    			}
	    			
	    				case Stopped: {
	    					activity.resetSeekBar();
		            		activity.updatePlayPauseButtons(false);
		            		activity.stopTimeBlink();
			                // Stopped clears the title unless it already shows the no_track text.
			                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			                	activity.setTrackTitle("");
			                }
			                break;
	    				}
	    			
	    				case Playing: {
		    				// Playing runs a full control update, which also reschedules
		    				// seekUpdater.
		    				activity.updatePlayerControls();
				    		activity.updatePlayPauseButtons(true);
				    		activity.stopTimeBlink();
				            break;
	    				}
	    			
	    				case Paused: {
	    					activity.updatePlayPauseButtons(false);
	    					// Paused switches to the play button and starts the time blinking.
	    					activity.startTimeBlink();
			                break;
	    				}
	    				
	    				default: {
	    					break;
	    				}
	    			}
	            	
	            	// The list redraws after every state broadcast so the rows reflect the new
	            	// state.
	            	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	            }
	            
	            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
	            	if (activity.seekBar != null) {
	            		// The position extra defaults to 0 and is applied only while the seek bar
	            		// is cached.
	            		int time = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
	            		activity.seekBar.setProgress(time);
	            		activity.setCurrentTime(TimeFormat.format(time));
	            	}
	        	}

	            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            	String text = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
		            // An empty text becomes the no_track placeholder. A text that arrives while
		            // the service is stopped, and while the title is not already the placeholder,
		            // is blanked.
		            if (text == null || text.length() == 0) {
		                text = activity.getString(R.string.no_track);
		            }
		            else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
		            		&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		                text = "";
		            }
		            activity.setTrackTitle(text);
		            activity.refreshShareIntent();
	            }

	            else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
	            	// Nothing to do.
	            }
	            
	        	else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
	        		// The error message is shown as the track title.
	        		
	        		String header = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
	        		// A null error message leaves the title unchanged.
	        		if (header != null) {
	            		activity.setTrackTitle(header);
	        		}
	        	}
            }
        }
    }

    /**
     * Receiver for broadcasts of the cache service; they are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

    	/** The activity that is receiving the broadcast. */
    	
    	Audio140765 activity;
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    	}
    }
    	
    /**
     * Receives the results of the <code>SetRingtoneService</code>.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

    	final Audio140765 activity;
    	
    	public SetRingtoneReceiver(Audio140765 audio) {
    		activity = audio;
    	}
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {

    		}
    		else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {

    		}
    	}
    }
}
