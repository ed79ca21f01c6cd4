/*
 * Shows one fixed audio playlist as a list with playback controls, and drives a bound AudioService
 * and an AudioCacheService through start intents and direct calls. In onCreate the playlist is
 * either built at once from resource arrays or, when it is expandable, requested from
 * Audio140650_PlaylistManager, whose broadcasts later return it through a static current-playlist
 * slot. Three receivers, registered in onStart and removed in onStop, carry service and manager
 * events back into the screen's fields. Shuffle and repeat choices live in shared preferences and
 * are read again on each use, while the list scroll position is saved on pause and restored
 * whenever the adapter is set. The track info dialog is filled by background metadata tasks whose
 * callbacks post their results through the handler.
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
import android.graphics.drawable.Drawable;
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

public class Audio140650 extends SherlockListActivity
        implements View.OnClickListener {
     
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it
     * only when it is null, and onStop unregisters it and sets it back to null.
     */
    private Audio140650$AudioServiceReceiver audioServiceReceiver;
    private Audio140650$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio140650$SetRingtoneReceiver ringtoneReceiver;
    
    
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ID_ABOUT = 0;
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_INFO = 3;
    
    /**
     * Content view of the track info dialog. It is inflated in onCreateDialog, then read by
     * onPrepareDialog and onSaveInstanceState, and stays null until that dialog is first created.
     */
    private View trackInfoView;
    
    /**
     * The time views are found lazily by their setters, so they stay null until the first time
     * text is written.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageView backgroundImage;
    
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;

	// Context menu group IDs
	private static final int CONTEXT_MENU_ITEM_RINGTONE_ID = 1;
	private static final int CONTEXT_MENU_ITEM_NOTIFICATION_ID = 2;
	private static final int CONTEXT_MENU_ITEM_ALARM_ID = 3;
	private static final int CONTEXT_MENU_ITEM_SHARE_ID = 4;
	private static final int CONTEXT_MENU_ITEM_TRACK_INFO_ID = 6;
	private static final int CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_ID = 11;
	private static final int CONTEXT_MENU_ITEM_DOWNLOAD_ID = 12;
	private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD_ID = 13;
	private static final int CONTEXT_MENU_ITEM_PLAY_ID = 14;
	private static final int CONTEXT_MENU_ITEM_PLAY_ALT_ID = 15;
	private static final int CONTEXT_MENU_ITEM_PAUSE_ID = 16;
	private static final int CONTEXT_MENU_ITEM_STOP_ID = 17;
	private static final int CONTEXT_MENU_ITEM_RESET_ID = 18;
	private static final int CONTEXT_MENU_ITEM_DELETE_CACHE_ID = 19;
	
	/**
	 * Each flag gates both adding its entry in onCreateContextMenu and running the action in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Set in onCreateOptionsMenu only when the share item has a provider; until then
	 * refreshShareIntent does nothing.
	 */
	private ShareActionProvider shareActionProvider;
	
	private static boolean enabled = true;
	
	// Track info dialog
	boolean showingTrackInfo;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	
	// Need to preserve list state
	private Parcelable listState;

	// Action Bar
	private MenuItem refreshMenuItem;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for this
	 * list.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * carries it out once the item exists. It survives recreation through the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the tracks come from the playlist manager rather than straight from resources;
	 * onRestart and onStop only touch the manager when it is set.
	 */
	private boolean playlistExpandable;

	// Other objects
	private final Handler handler = new Handler();
	boolean blinkVisible = false;
	/* package */ volatile String lastHtml;
	/**
	 * Track info fields are filled by setTrackInfo or restored in onCreate, and onPrepareDialog
	 * shows them; trackInfoItem is the item whose info is still being fetched.
	 */
	int trackInfoScrollY;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoYear;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoTitle;
	AudioItem trackInfoItem;
	/**
	 * The running metadata task; onDestroy cancels it, and postTrackInfo or a failed asset open
	 * clears it.
	 */
	InfoTask infoTask;
	boolean hasCacheBinding;
	private int displayRotation = -1;
	/**
	 * Added to list and menu positions to turn them into playlist indices.
	 */
	private int listOffset;

	/**
	 * Set while the activity hands over a non-configuration instance, and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Set as soon as bindService is called, before the connection reports back. This stops onStart
	 * from binding twice and lets onStop release a binding that is still in flight.
	 */
	private boolean bindRequested = false;

	PlaylistLoader loader;

	// Saved Status
	String statusText;
	
	// Services
	AudioService audioService;
	boolean serviceBound = false;
    AudioCacheService cacheService;
    /**
     * May be null until the playlist manager delivers a list, so every user of it checks for null.
     */
    Playlist playlist;
    
    // Metadata
	private android.os.AsyncTask<?, ?, ?> metadataTask;

	// Seek bar stuff
    SeekBar seekBar;
    
    /**
     * Started and stopped by startTimeBlink and stopTimeBlink.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Audio140650ProgressSource(this));

	/**
	 * Posted one second later by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new Audio140650ProgressRunnable(this);

	/**
	 * When set, the next updateListAdapter may start track 0 and then clears the flag; onCreate
	 * resets it to false.
	 */
	boolean needsListRefresh;

	/**
	 * Passed to bindService; onStop unbinds the audio connection.
	 */
	private ServiceConnection audioConnection = new Audio140650ServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Audio140650CacheConnection(this);

	/**
	 * A single toast is reused, so a new message replaces the text showing instead of queueing
	 * behind it.
	 */
	private Toast toast = null;

	/**
	 * Builds "listening to" text as Title (Artist, Album, Year), leaving out absent parts. For
	 * example, title "Song", no artist, album "LP" and year "1999" give "Song (LP, 1999)". Without
	 * a title the URL alone is used. Without either, or for a null item, the result is empty.
	 */
	private String getListeningText(AudioItem item) {
		String titleText = "";
		// Set titleText to either track title (if any), or filename (if not)
    	if (item != null) {
    		String filename;
    		
    		// Get track title & format it if we've got one 
    		final String title = item.getTitle();
    		if (title != null && title.length() > 0) {
    			titleText += title;
    			
    			final String artist = item.getArtist();
    			final String album = item.getAlbum();
    			final String year = item.getYear();
    			final boolean hasArtist = artist != null && artist.length() > 0;
    			final boolean hasAlbum = album != null && album.length() > 0;
    			final boolean hasYear = year != null && year.length() > 0;
    			
    			if (hasArtist || hasAlbum || hasYear) {
        			titleText += " (";
    				if (hasArtist) {
    					titleText += artist;
    					if (hasAlbum) {
    						titleText += ", " + album;
    					}
    					if (hasYear) {
    						titleText += ", " + year;
    					}
    				} else if (hasAlbum) {
    					titleText += album;
    					if (hasYear) {
    						titleText += ", " + year;
    					}
    				} else {
    					if (hasYear) {
    						titleText += year;
    					}
    				}
        			titleText += ")";
    			}
    			// The URI is appended only in the titled branch, because untitled items already
    			// use the URI as their whole text.
    			if (item.showsUri()) {
    	        	if (titleText.length() > 0) {
    	        		titleText += " ";
    	        	}
    	        	titleText += item.getUri();
    	        }
    		} else if ((filename = item.getUri()) != null && filename.length() > 0) {
    			titleText = item.getUri();
    		}
        }
		// An empty result lets callers fall back to the app title.
		final String s = titleText.length() == 0 ? "" : getString(R.string.listening_to, titleText); 
		return s;
	}
   
 
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for the ringtone type only, that the device has telephony.
	 * The first failure shows a long toast and returns. Otherwise SetRingtoneService does the work
	 * with the item, the playlist folder and the RingtoneManager type, and reports back by
	 * broadcast.
	 */
	private void setRingtone(int position, int type) {
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			// getRingtoneTypeName throws for any type other than ringtone, notification or alarm;
			// the callers here only pass those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
    	if (playlist != null) {
    		final boolean hasItem = playlist.isValidIndex(position);
    		AudioItem item = hasItem ? playlist.getItem(position) : null;
    		if (item != null) {
    			if (item.getType().isLiveStream()) {
    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    			} else {
    				// Notification and alarm sounds are allowed without a phone radio; only the
    				// ringtone type needs one.
    				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
	    				Intent intent = new Intent(this, SetRingtoneService.class);
	    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
	    	        	String audioFolder = playlist.getFolder();
	    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", audioFolder);
	    	        	intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
	    	        	startService(intent);
    				}
    			}
    		} else {
    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		}
    	} else {
    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge as the
	 * MAX_AGE_MILLISECS extra. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.LOAD", null, this, Audio140650_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140650_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then scrolls to the
	 * position saved by savePlaybackState. With needsListRefresh set and both a playlist and a
	 * service present, it plays track 0 if the service is idle, or if it is inactive and holding
	 * another list. The flag is then cleared either way.
	 */
	void updateListAdapter(ListView listView) {
		if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140650);
            setListAdapter(adapter);
        } else {
    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        	if (adapter != null) {
        		adapter.setPlaylist(playlist);
        	}
        }
		// Restore list scroll position
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
	        final int index = settings.getInt("listIndex", 0);
	        final int top = settings.getInt("listTop", 0);
	        // The restore uses getListView() rather than the parameter; the parameter only serves
	        // the null check above.
	        getListView().setSelectionFromTop(index, top);
        }
        
        if (needsListRefresh && playlist != null && audioService != null) {
        	final Playlist servicePlaylist = audioService.getPlaylist();
        	final boolean hereAndPlaying = playlist.isSameList(servicePlaylist);
        	
        	// For example, an inactive service holding this same list is left alone, so its paused
        	// position is kept.
        	if (audioService.isIdle() || (!audioService.isActive() && !hereAndPlaying)) {
        		playTrack(0);
        	}
        	needsListRefresh = false;
        }
	}

	/**
	 * Fills the track info fields. The metadata is compared by identity with the
	 * TrackMetadata.empty() sentinel. A stream song title goes under the item title after a blank
	 * line, for example "Radio\n\nSong". The stream block has five lines: status, current/unique
	 * listeners, peak, max and bitrate.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream goes below the item title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections after this.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending task and item first, so onSaveInstanceState stops saving the item as
	 * still being fetched. Then it posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem forItem, TrackMetadata metadata) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio140650TrackInfoRunnable(this, forItem, metadata));
		}
	}
	
	/**
	 * Only SHUFFLE shows the lit icon; every other order shows it off.
	 */
	private void updateShuffleIcon(PlayOrder shuffleMode) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			final Drawable drawable;
			switch(shuffleMode) {
			case SEQUENTIAL:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleImage.setImageDrawable(drawable);
				break;

			case SHUFFLE:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				shuffleImage.setImageDrawable(drawable);
				break;

			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleImage.setImageDrawable(drawable);
				break;
			}
		}
	}
	
	/**
	 * Applies the order to this screen's playlist and to the service's playlist separately. The
	 * service list is shuffled only when isSameOrder says its order differs from this playlist's,
	 * or when this screen has no playlist. The mode is stored as PLAYLIST_MODE, which
	 * getShuffleMode reads back. A null or empty toastText shows no toast.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if ((playlist != null) ? !servicePlaylist.isSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		// The icon and preference change even when there is no playlist yet.
		updateShuffleIcon(mode);
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor preferencesEditor = settings.edit();
    		if (preferencesEditor != null) {
    	    	String shuffleName = mode.name();
    	    	preferencesEditor.putString("PLAYLIST_MODE", shuffleName);
    	    	preferencesEditor.commit();
    		}
    	}
    	if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}

	}
	
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			final Drawable drawable;
			switch(repeatMode) {
			case OFF:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatImage.setImageDrawable(drawable);
				break;

			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				repeatImage.setImageDrawable(drawable);
				break;

			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				repeatImage.setImageDrawable(drawable);
				break;

			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatImage.setImageDrawable(drawable);
				break;
			}
			
		}
		
	}
	
	/**
	 * The service is given the mode directly, not through its playlist, and the mode is stored as
	 * REPEAT_MODE for getRepeatMode. A null or empty toastText shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor preferencesEditor = settings.edit();
	    	if (preferencesEditor != null) {
				String repeatName = mode.name();
				preferencesEditor.putString("REPEAT_MODE", repeatName);
				preferencesEditor.commit();			
	    	}
    	}
    	if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	

	/**
	 * When both buttons exist, exactly one shows. Pause shows only when isCurrent is true and the
	 * service holds this screen's playlist. For example, a Playing broadcast passes true and shows
	 * pause, and a Paused broadcast passes false and shows play.
	 */
	void updatePlayPauseButtons(boolean isCurrent) {
        boolean isPlaying = isCurrent && isPlayingPlaylist();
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
	 * False while the cache service is unbound or the URL is empty; otherwise it checks whether
	 * the file exists at the path the cache service gives for the URL.
	 */
	boolean isCached(String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getCachePath(url)).exists();
	}
    
    /**
     * Null is never new, and a value equal to lastHtml is not new either.
     */
    boolean isNewHtml(String html) {
    	return (html != null && !html.equals(lastHtml));
    }

	/**
	 * Hands the freshly loaded playlist to the audio service, keeping the
	 * service's current track selected when it is still in the playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// Nothing needs realigning when the service's list already equals this screen's
				// playlist. When it differs and is not even the same list as the new one, the
				// service keeps its own playlist untouched.
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					// The position is recomputed when the service has no current index, or when
					// its item at that index is not the one it is playing. The playing item is
					// looked up in the new list first as an item, then by URI, and the result is
					// -1 when neither matches.
					int servicePosition = servicePlaylist.getCurrentIndex();
					if (servicePosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePosition), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							servicePosition = newPlaylist.indexOf(item);
							if (servicePosition == -1) {
								servicePosition = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							servicePosition = -1;
						}
					}
					// An invalid position, -1 included, leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(servicePosition)) {
						// Then point to it.
						newPlaylist.setCurrentIndex(servicePosition);
					}
				}
				// The service's player state is copied so that the list shows the same state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
	/**
	 * Moves this playlist to the position, hands the playlist to the service and sends the play
	 * action with TRACK_INDEX. It binds the service when not yet bound, and otherwise refreshes
	 * the seek bar at once. The list adapter must already be set. The current index moves even
	 * when the adapter returns no item, but then no service call is made.
	 */
	void playTrack(final int position) {
		Playlist playlist = this.playlist;

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}		
		
		// Find item for clicked position
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item == null) {
			return;
		}
		
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			final String playerId = audioService.getPlayAction();
			Intent intent = new Intent(playerId, null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the title view makes the next updateSeekBar reload the now-playing title,
			// because that method only sets the title while the view is null.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}
	

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager types.
	 */
	private String getRingtoneTypeName(int type) {
		final String typeString;
		switch(type) {
		case RingtoneManager.TYPE_ALARM:
			typeString = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeString = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeString = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeString;
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Builds a playlist without calling setTracks, using the current shuffle and repeat modes, and
	 * stores it as the manager's current playlist. It then asks the manager to expand it from the
	 * four resource arrays and save it to the JSON file. The spinner runs until PLAYLIST_EXPANDED
	 * or an ERROR_EXPANDING status arrives. If the builder returns null, a toast shows and the
	 * list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140650_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		
		Playlist newPlaylist = builder
    			.setPath("Audio140650/playlist_601919_608504_140650")
	    		.setExpandMode(ExpandMode.AUTOMATIC)
	    		.setPlayOrder(getShuffleMode())
	    		.setRepeatMode(getRepeatMode())
	    		.setOwnerClassName(this.getClass().getName())
	    		.build();
    	
		if (newPlaylist != null) {
	    	Audio140650_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", 
	    			R.array.Audio140650_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140650_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140650_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140650_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140650_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	    	
	    	showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updateListAdapter(getListView());
		}
	}

	/* package */ final void setTrackTitle(final String text) {
		// statusText is updated even when the title view cannot be found, so it still reaches the
		// saved state.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}


 	/**
 	 * The preference default OFF means the stored string is only null when getSharedPreferences
 	 * returns null, so the playlist or service fallback only applies then. valueOf throws on an
 	 * unrecognised saved name.
 	 */
 	final RepeatMode getRepeatMode() {
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		String repeatModeString = settings != null ? settings.getString("REPEAT_MODE", RepeatMode.OFF.name()) : null; 
		RepeatMode repeatMode = repeatModeString != null ? RepeatMode.valueOf(repeatModeString) : null;
		if (repeatMode == null) {
			repeatMode = playlist != null ? playlist.getRepeatMode() : (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode: SEQUENTIAL is the default, and the fallback only applies when no
	 * preferences are returned.
	 */
	final PlayOrder getShuffleMode() {
    	SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
    	String shuffleModeString = settings != null ? settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()) : null;
    	PlayOrder shuffleMode = shuffleModeString != null ? PlayOrder.valueOf(shuffleModeString) : null;

    	if (shuffleMode == null) {
    		shuffleMode = playlist != null ? playlist.getPlayOrder() : (audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
    	}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top offset, 0 when no row is laid out;
	 * updateListAdapter passes both to setSelectionFromTop. For example, row 7 scrolled 12 px
	 * above the top saves listIndex 7 and listTop -12. The player state and current track are
	 * added when a playlist exists.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();

	  	SharedPreferences settings = getPreferences(MODE_PRIVATE);
	  	if (settings != null) {
	  		SharedPreferences.Editor editor = settings.edit();
	  		if (editor != null) {
	  			editor.putInt("listIndex", index);
	  			editor.putInt("listTop", top);
	  			if (playlist != null) {
	  				editor.putString("playerState", playlist.getPlayerState().name());
	  				editor.putInt("currentTrack", playlist.getCurrentIndex());
	  			}
		    	editor.commit();
	  		}
	  	}

	}

	/**
	 * False while the service is unbound or the playlist is missing.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = audioService != null && playlist != null &&
				playlist.isSameList(audioService.getPlaylist());
		return result;
	}

	void stopTimeBlink() {
		// The ticker is stopped even before currentTimeView has been looked up; the view is made
		// visible once it exists.
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up when needed, then moves it and the time text back to zero.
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
	 * Starts the ticker; stopTimeBlink stops it and makes the time visible again.
	 */
	void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Both icons follow the modes stored in preferences, not the modes inside the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
    public void onBackPressed() {
		// The helper runs before the superclass call, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the whole playlist to the service before the play action, with the current index
	 * or 0 when there is no playlist. Prev and next go to the service only while it plays this
	 * playlist; otherwise they just move this playlist's current index and redraw the rows.
	 * Shuffle toggles between the two orders. Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS
	 * and back to OFF, each change with its own toast.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		
		if (id == R.id.play) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
		    	audioService.refresh();
	    		final String playerId = audioService.getPlayAction();
	    		Intent intent = new Intent(playerId, null, Audio140650.this, audioService.getClass());
	    		intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	    		intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
	    		startService(intent);
        	}
		} else if (id == R.id.pause) {
        	if (audioService != null) {
	    		final String playerId = audioService.getPauseAction();
	    		startService(new Intent(playerId, null, Audio140650.this, audioService.getClass()));
        	}
		} else if (id == R.id.stop) {
        	if (audioService != null) {
	    		final String playerId = audioService.getStopAction();
	    		startService(new Intent(playerId, null, Audio140650.this, audioService.getClass()));
        	}
        } else if (id == R.id.prev) {
        	if (isPlayingPlaylist()) {
        		final String playerId = audioService.getPreviousAction();
				startService(new Intent(playerId, null, Audio140650.this, audioService.getClass()));
        	} else {
        		if (playlist != null) {
        			playlist.previous();
		        	BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
					if (listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
        		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	}
        } else if (id == R.id.next) {
        	if (isPlayingPlaylist()) {
        		final String playerId = audioService.getNextAction();
				startService(new Intent(playerId, null, Audio140650.this, audioService.getClass()));
        	} else {
        		if (playlist != null) {
        			// MANUAL tells the playlist that the user moved it, not the end of a track.
        			playlist.advance(AdvanceReason.MANUAL);
		        	BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
					if (listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
        		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	}
		} else if (id == R.id.indicator_shuffle_box) {
	    	if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	    		setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    	} else {
	    		setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    	}
	    } else if (id == R.id.indicator_repeat_box) {
	    	RepeatMode newMode;
	    	switch(getRepeatMode()) {
	    	case OFF:
	    		newMode = RepeatMode.ONE_TRACK;
	    		setRepeatMode(newMode, getString(R.string.repeating_current_song));
	    		break;
	
	    	case ONE_TRACK:
	    		newMode = RepeatMode.ALL_TRACKS;
	    		setRepeatMode(newMode, getString(R.string.repeating_all_songs));
	    		break;
	
	    	case ALL_TRACKS:
	    		newMode = RepeatMode.OFF;
	    		setRepeatMode(newMode, getString(R.string.repeat_is_off));
	    		break;

	    	default:
	    		break;
	    	}
	    }
	}

	/**
	 * The group id picks the action and the item id holds the list position; adding listOffset
	 * gives the playlist index. An item id of -1 or an unknown group goes to the superclass, and
	 * every handled group returns true even when it did nothing.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		AudioItem audioItem = null;
		final int index = item.getItemId();
		if (index != -1) {
			final int itemIndex = listOffset + index;
			
			switch (item.getGroupId()) {
			
			case Audio140650.CONTEXT_MENU_ITEM_RINGTONE_ID:
		        if (ringtoneEnabled) {
		        	setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_NOTIFICATION_ID:
		        if (notificationEnabled) {
		    	    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case Audio140650.CONTEXT_MENU_ITEM_ALARM_ID:
		        if (alarmEnabled) {
		    	    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_SHARE_ID:
		        if (shareEnabled) {
		        	Intent sendIntent = null;
	 				if (playlist != null) {
	        			audioItem = playlist.getItem(itemIndex);
	        			if (audioItem != null) {
	        				String titleText = getListeningText(audioItem);
	        			    if (titleText.length() == 0) {
	        			    	// With no usable item text, the share names the app title instead.
	        			    	titleText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)); 
	        			    }
		        			sendIntent = new Intent(Intent.ACTION_SEND);
		        			sendIntent.setType("text/plain");
		        			sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
	           			} else {
	           				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	           			}
	        		} else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
		        	if (sendIntent != null) {
	        			this.startActivity(sendIntent);
		        	}
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_TRACK_INFO_ID:
		   	    if (playlist != null) {
		        	audioItem = playlist.getItem(itemIndex);
		        	if (audioItem != null) {
		        		audioItem.getType().isLiveStream();
		        		// Storing the item before showDialog matters, because onPrepareDialog
		        		// reads trackInfoItem to start the fetch.
		        		trackInfoItem = audioItem;
		        		showDialog(DIALOG_ID_GETTING_INFO);
		        	}
		   	    }
		        break;

			case Audio140650.CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_ID:
				// With the cache service bound, the download starts directly. Otherwise a DOWNLOAD
				// intent starts AudioCacheService with AUTOPLAY set to true.
				if (playlist != null) {
		        	audioItem = playlist.getItem(itemIndex);
		        	if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
		        		if (cacheService != null) {
		        			cacheService.startDownload(audioItem.getUri(), false, true);

		        		} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
							startService(intent);
		        		}
		        	}
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_DOWNLOAD_ID:
				// Same as download-and-play, but with AUTOPLAY set to false.
				if (playlist != null) {
		        	audioItem = playlist.getItem(itemIndex);
		        	if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
		        		if (cacheService != null) {
		        			cacheService.startDownload(audioItem.getUri(), false, false);

		        		} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
							startService(intent);
		        		}
		        	}
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD_ID:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
		        	audioItem = playlist.getItem(itemIndex);
		        	if (audioItem != null) {
		        		cacheService.cancelDownload(audioItem.getUri());
		        	}
				}
				break;

			case Audio140650.CONTEXT_MENU_ITEM_PLAY_ID:
				playTrack(itemIndex);
				break;

			case Audio140650.CONTEXT_MENU_ITEM_PLAY_ALT_ID:
				playTrack(itemIndex);
				break;
			
			case Audio140650.CONTEXT_MENU_ITEM_PAUSE_ID:
		        // Pause and stop only act when the chosen row is the current entry of the list the
		        // service holds.
		        if (audioService != null && playlist != null) {
					boolean isCurrentEntry = playlist.isSameList(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemIndex);
					if (isCurrentEntry) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final String intentId = audioService.getPauseAction();
			    		startService(new Intent(intentId, null, Audio140650.this, audioService.getClass()));
					}
		        }
		        break;

			case Audio140650.CONTEXT_MENU_ITEM_STOP_ID:
		        if (audioService != null && playlist != null) {
					boolean isCurrentEntry = playlist.isSameList(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemIndex);
					if (isCurrentEntry) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final String intentId = audioService.getStopAction();
			    		startService(new Intent(intentId, null, Audio140650.this, audioService.getClass()));
					}
		        }
		        break;

			case Audio140650.CONTEXT_MENU_ITEM_RESET_ID:
				// For the current entry, the service seeks to 0 and the cache's stored progress is
				// reset. For other entries only the stored progress is reset, which needs the
				// cache service. The rows redraw when either happened.
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean isCurrentEntry = playlist.isSameList(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemIndex);
					if (isCurrentEntry) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(itemIndex).getKey(), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(itemIndex).getKey(), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
		        
			case Audio140650.CONTEXT_MENU_ITEM_DELETE_CACHE_ID:
				// Deletes through the bound cache service, or else through a DELETE intent to
				// AudioCacheService.
				if (playlist != null) {
		        	audioItem = playlist.getItem(itemIndex);
		        	if (audioItem != null) {
		        		if (cacheService != null) {
		        			cacheService.deleteCache(audioItem.getUri());
		
		        		} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							startService(intent);
		        		}
		        	}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies theme and background, and restores
	 * the dialog and title state. Then it gets the playlist. When the manager is idle, an
	 * expandable playlist is loaded in the background, and a fixed one is built from resources and
	 * shown at once. When the manager is busy, only the spinner is requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(R.layout.music_controls);
        	// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
        	musicControlsStub.setInflatedId(-1);
	        View musicControlsView = musicControlsStub.inflate();
	        if (musicControlsView != null) {
	        	TextView tv = (TextView) musicControlsView.findViewById(R.id.track_title);
	        	if (tv != null) {
	        		try {
	        			// If the colour string cannot be parsed, the title keeps its default
	        			// colour.
	        			tv.setTextColor(ColorParser.parse("#bebebe"));
	        		} catch(IllegalArgumentException ec) {
	        			// Keep the default text color
	        		}
	        	}
	        } else {
	        	musicControlsStub.setVisibility(View.GONE);
	        }
        }
        
        // Set up buttons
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
        View ib = findViewById(R.id.indicator_shuffle_box);
        if (ib != null) {
        	ib.setOnClickListener(this);
        }
        ib = findViewById(R.id.indicator_repeat_box);
        if (ib != null) {
        	ib.setOnClickListener(this);
        }
   		if (themeIndex == -1) {
   			themeIndex = ActionBarHelper.getThemeId((Context)this);
   		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		final ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(
            		backgroundImage, 
            		getResources(), 
            		R.drawable.audio140650_background_image
            		);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        // The channel words don't overlap, so adding them equals OR-ing them and gives the ARGB
        // value 0x7f333333.
        int alpha = 0x7f000000;
        int red = 0x00330000;
        int green = 0x00003300;
        int blue = 0x00000033;
        if (frosting != null) {
        	frosting.setBackgroundColor(alpha + red + green + blue);
        }

		 boolean showingInfo = false;
		 // Restores the dialog fields, title and menu flags from the bundle. A pending
		 // trackInfoItem also counts as the info dialog showing.
		 if (savedInstanceState != null) {
	     	 this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	 this.lastHtml = savedInstanceState.getString("LastBad7Html");
	    	 String lastHtml = "got mLastBad7Html: " + this.lastHtml;
	    	 
	    	 trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	 showingInfo = showingTrackInfo; 
	    	 if (trackInfoItem != null) {
	    		 showingInfo = true;
	    	 }
	    	 	
	    	 this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	         this.statusText = savedInstanceState.getString("StatusText");
	         if (this.statusText != null) {
	        	 this.setTrackTitle(this.statusText);
	         }
	         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	         this.needRefreshAction = 	savedInstanceState.getBoolean("NeedRefreshAction");
	         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		 }

		// Cleared so that setting up the adapter here does not start playback.
		needsListRefresh = false; 
		
		// Get the playlist -- first, try the playlist manager
		
		if (!Audio140650_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140650_track_types, R.array.Audio140650_track_files);
			if (playlistExpandable) {
		    	needRefreshAction = true;
				 long maxAge = DateUtils.DAY_IN_MILLIS;
				 // A max age of 0 applies when track info was showing, instead of one day.
				 if (showingTrackInfo || showingInfo) {
					 maxAge = 0;
				 }
				loadPlaylist(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
	    			.setPath("Audio140650/playlist_601919_608504_140650")
		    		.setTracks(this, R.array.Audio140650_track_files,
		    				R.array.Audio140650_track_titles,
		    				R.array.Audio140650_track_descriptions,
		    				R.array.Audio140650_track_types)
		    		.setExpandMode(ExpandMode.AUTOMATIC)
		    		.setPlayOrder(getShuffleMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setOwnerClassName(this.getClass().getName())
		    		.build();
	        	updateListAdapter(listView);
			}
    	} else {
    		// After recreation the restored flags are kept; only a fresh start recomputes them.
    		if (savedInstanceState == null) {
    			needRefreshAction = Playlist.isExpandable(this, R.array.Audio140650_track_types, R.array.Audio140650_track_files);
    			playlistExpandable = needRefreshAction;
    		}
    		
			if (Audio140650_PlaylistManager.isLoadingOrExpanding(this)) {
				showProgress();
			}
    	}
    	
		// The volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtils.setup(this);
		
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
        	displayRotation = d.getRotation();
        }
	}

	/**
	 * Item ids hold info.position without listOffset, which onContextItemSelected adds back. The
	 * ringtone entry also needs telephony. Nothing is added for an invalid index.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
        	AudioItem item = playlist.getItem(index);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
       			menu.add(CONTEXT_MENU_ITEM_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
        	}
        	else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	if (ringtoneEnabled && hasTelephony()) {
        		menu.add(CONTEXT_MENU_ITEM_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) {
        		menu.add(CONTEXT_MENU_ITEM_NOTIFICATION_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) {
        		menu.add(CONTEXT_MENU_ITEM_ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareEnabled) {
        		menu.add(CONTEXT_MENU_ITEM_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
        	}
        }
	}

	/**
	 * Each dialog is built once by the framework and reused; creating the track info dialog
	 * replaces trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch(id) {
		case DIALOG_ID_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case DIALOG_ID_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
				new Audio140650DialogOkListener(this))
			.setOnCancelListener(new Audio140650DialogCancelListener(this))
			.create();
			break;
			
		case DIALOG_ID_GETTING_INFO:
			ProgressDialog getInfoDialog = new ProgressDialog(this);
			dialog = getInfoDialog;
			getInfoDialog.setMessage(getString(R.string.getting_track_info));
			getInfoDialog.setIndeterminate(true);
			getInfoDialog.setOnCancelListener(new Audio140650ProgressCancelListener(this));
			break;
			
        default:
        	dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	/**
	 * Builds the menu in order: the audio menu with its share provider, then the default menu,
	 * then the refresh item. A spinner request made before the refresh item existed is carried out
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
   			MenuItem shareItem = menu.findItem(R.id.share);
   			if (shareItem != null) {
   				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
   				if (shareProvider != null) {
    	            shareProvider.setShareHistoryFileName("share_history.xml");
   					shareProvider.setShareIntent(createShareIntent()); 
   					shareActionProvider = shareProvider;
   				}
           	}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

    	if (needRefreshAction) {
   			refreshMenuItem = menu.findItem(R.id.refresh); 
			if (startProgressWhenReady) {
				showProgress();
			}
   	   	} else {
   	   		refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/* package */ final void hideProgress() {
		// Also drops any pending request, so a later onCreateOptionsMenu does not start the
		// spinner again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Cancels the info fetch and drops the service and image references after the superclass has
	 * torn down. Callbacks that arrive later then find no service.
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
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

	
	/**
	 * Plays the tapped row; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = listOffset + position;
        if (index >= 0) {
        	playTrack(index);
        }
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * dismiss marks the item as handled. The shuffle items leave it false, so they still pass to
	 * ActionBarHelper and the superclass. Refresh saves the list position and then expands again.
	 * goto_current_track scrolls only when the active service plays this playlist; otherwise it
	 * shows a toast.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
		boolean dismiss = false;

		switch (item.getItemId()) {
		case R.id.stop:
        	if (audioService != null) {
	    		final String stopId = audioService.getStopAction();
	    		startService(new Intent(stopId, null, this, audioService.getClass()));
        	}
	    	dismiss = true;
			break;
			
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			dismiss = true;
			break;
			
		case R.id.share:
			this.startActivity(createShareIntent());
			dismiss = true;
			break;
		
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
	        	dismiss = true;
	        }
			break;
	
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	dismiss = true;
	        }
			break;
	
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	dismiss = true;
        	}
			break;
	
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			dismiss = true;
			break;
				
		default:
			break;
		}

		if (dismiss || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// The list position is written on every pause, so updateListAdapter can restore it later.
		savePlaybackState();

		retainingConfig = false;
	}
	
	/**
	 * Runs on every showDialog. For track info, each section hides its heading, line and text when
	 * its field is empty. For getting info, the fetch depends on the item. A live stream is
	 * queried only when isNewHtml says its URI differs from lastHtml; otherwise empty metadata is
	 * posted at once. An asset is read through an AssetFileDescriptor, and other items through
	 * StreamInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_ID_TRACK_INFO) {
	    	if (showingTrackInfo && trackInfoView != null) {
        		
        		// Title 
        		TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleView != null) {
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                	titleView.setText(trackInfoTitle);
	                } else {
	                	titleView.setText(getString(R.string.track_has_no_title));
	                }
        		}

        		// Artist
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                	if (artistHeading != null) {
                		artistHeading.setVisibility(View.VISIBLE);
                	}
                	if (artistLine != null) {
                		artistLine.setVisibility(View.VISIBLE);
                	}
                	if (artistView != null) {
                		artistView.setText(trackInfoArtist);
            			artistView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (artistHeading != null) {
                		artistHeading.setVisibility(View.GONE);
                	}
                	if (artistLine != null) {
                		artistLine.setVisibility(View.GONE);
                	}
                	if (artistView != null) {
                		artistView.setVisibility(View.GONE);
                	}
                }
        		
        		// Album
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                	if (albumHeading != null) {
	                	albumHeading.setVisibility(View.VISIBLE);
                	}
                	if (albumLine != null) {
                    	albumLine.setVisibility(View.VISIBLE);
                	}
                	if (albumView != null) {
                		albumView.setText(trackInfoAlbum);
                		albumView.setVisibility(View.VISIBLE);
                	}
                	
                } else {
                	if (albumHeading != null) {
	                	albumHeading.setVisibility(View.GONE);
                	}
                	if (albumLine != null) {
                    	albumLine.setVisibility(View.GONE);
                	}
                	if (albumView != null) {
                		albumView.setVisibility(View.GONE);
                	}
                }
        		
        		// Year
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
        		TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                	if (yearHeading != null) {
	                	yearHeading.setVisibility(View.VISIBLE);
                	}
                	if (yearLine != null) {
                    	yearLine.setVisibility(View.VISIBLE);
                	}
                	if (yearView != null) {
                		yearView.setText(trackInfoYear);
                		yearView.setVisibility(View.VISIBLE);
                	}
                	
                } else {
                	if (yearHeading != null) {
	                	yearHeading.setVisibility(View.GONE);
                	}
                	if (yearLine != null) {
                    	yearLine.setVisibility(View.GONE);
                	}
                	if (yearView != null) {
                		yearView.setVisibility(View.GONE);
                	}
                }
        		
        		// Shoutcast
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                	if (shoutcastHeading != null) {
	                	shoutcastHeading.setVisibility(View.VISIBLE);
                	}
                	if (shoutcastLine != null) {
                    	shoutcastLine.setVisibility(View.VISIBLE);
                	}
                	if (shoutcastView != null) {
                		shoutcastView.setText(trackInfoShoutcast);
                		shoutcastView.setVisibility(View.VISIBLE);
                	}
                	
                } else {
                	if (shoutcastHeading != null) {
	                	shoutcastHeading.setVisibility(View.GONE);
                	}
                	if (shoutcastLine != null) {
                    	shoutcastLine.setVisibility(View.GONE);
                	}
                	if (shoutcastView != null) {
                		shoutcastView.setVisibility(View.GONE);
                	}
                }
                
        		// Description
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                	if (descriptionHeading != null) {
	                	descriptionHeading.setVisibility(View.VISIBLE);
                	}
                	if (descriptionLine != null) {
                    	descriptionLine.setVisibility(View.VISIBLE);
                	}
                	if (descriptionView != null) {
                		descriptionView.setText(trackInfoDescription);
                		descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so that it runs after the new text is laid out.
                            scrollView.post(new Audio140650ScrollRunnable(this, scrollView));
                        } // scrollview
                	}
                } else {
                	if (descriptionHeading != null) {
	                	descriptionHeading.setVisibility(View.GONE);
                	}
                	if (descriptionLine != null) {
                    	descriptionLine.setVisibility(View.GONE);
                	}
                	if (descriptionView != null) {
                		descriptionView.setVisibility(View.GONE);
                	}
                } // description
	    	}
		} else if (id == DIALOG_ID_GETTING_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Live streams: only query the stream when its page changed
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						TrackLoadListener callback = new Audio140650StreamMetadataCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoListener callback = new Audio140650FileMetadataCallback(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						try {
							String url = item.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// For example, folder "audio" and URL "a.mp3" give "audio/a.mp3"; a
							// null or empty folder leaves the URL alone.
							String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + url : url;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio140650MetadataErrorRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// Without an item, a runnable reports that there is no track info.
				handler.post(new Audio140650NoTrackInfoRunnable(this));
			}
		}
	}

	/**
	 * Ticks the submenu items that match the stored modes; any order other than SEQUENTIAL counts
	 * as shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleSubmenu = shuffleMode.getSubMenu();
			if (shuffleSubmenu != null) {

				int itemId = R.id.shuffle_mode_off;
				
				PlayOrder shuffleModeValue = getShuffleMode();
				
				if (shuffleModeValue == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				} 
				MenuItem action = shuffleSubmenu.findItem(itemId);
				if (action != null) {
					action.setChecked(true);
				}
			}
		}

		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatSubmenu = repeatMode.getSubMenu();
			if (repeatSubmenu != null) {

				int itemId;
				
				RepeatMode modeValue = getRepeatMode();
				
				switch(modeValue) {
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
					break;
				}
				MenuItem action = repeatSubmenu.findItem(itemId);
				if (action != null) {
			        action.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

    /**
	 * Creates a share intent describing the currently playing or selected
	 * track.
	 */
	private Intent createShareIntent() {
		Intent sendIntent = null;
		String titleText = "";
		
		// A track in the service wins; its now-playing text is used unless it is empty or the
		// no-track string.
		if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && 
				!title.equals(getString(R.string.no_track))) {
				titleText = getString(R.string.listening_to, title); 
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
	        	if (titleText.length() > 0) {
	        		titleText += " ";
	        	}
	        	titleText += item.getUri();
			}
		
		} else if (playlist != null) {
			// With no service track, the playlist's current item is described, or nothing when the
			// index is -1.
			final int position = playlist.getCurrentIndex();
			if (position != -1) {
				final AudioItem item = playlist.getCurrentItem();
				titleText = getListeningText(item); 
			}
		}
		
		// For example, with no track at all the text becomes the listening-to string with the app
		// title.
		if (titleText.length() == 0) {
		    titleText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)); 
		}
		
		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
		return sendIntent;
	}
	    
	/**
	 * A missing TelephonyManager counts as having telephony; otherwise any phone type except NONE
	 * counts.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Only acts for expandable playlists. An EXPANDED status starts a new expansion, SAVED loads
	 * with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140650_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes do not jump back to this position.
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

	/**
	 * A pending trackInfoItem is saved only while a fetch runs. The scroll offset is written only
	 * while the info dialog shows; otherwise the key is left out and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		listState = getListView().onSaveInstanceState();
		
		state.putParcelable("listState", listState);

      	if (trackInfoItem != null) {
      		state.putParcelable("GettingTrackInfo", trackInfoItem);
      	}
     	state.putString("LastBad7Html", lastHtml);
  		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
  		if (showingTrackInfo && trackInfoView != null) {
  			View scrollView = trackInfoView.findViewById(R.id.scrollview);
  			if (scrollView != null) {
  				trackInfoScrollY = scrollView.getScrollY();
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
	 * Binds the service once, guarded by bindRequested, and registers the three receivers, each
	 * with its own action filter. It then refreshes the seek bar with any service state already
	 * known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);

		ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeIndex);

		streamType = PodcastPreferences.getStreamType(this);
		
		if (!this.serviceBound && !bindRequested) {
        	// Indicate we're trying to bind the service 
        	bindRequested = true;
    		Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio140650$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio140650$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140650.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio140650$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        
        updateSeekBar();

	}


	/**
	 * Saves an expandable playlist unless the manager already reports it SAVED, cancels the
	 * metadata task, releases the binding and removes the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && Audio140650_PlaylistManager.getStatus(this) != PlaylistStatus.SAVED) {
			savePlaylist();
		}
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
		// bindRequested also covers a bind still waiting for its callback, so that binding is
		// released too.
		if (this.serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			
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
        // The cached views are dropped so the next updateSeekBar finds them again; an empty
        // trackTitleView also makes it reload the title.
        trackTitleView = null;
        seekBar = null;
  		hideProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
  
	/**
	 * The manager saves the playlist placed in its static slot, so the slot is filled just before
	 * the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140650.PlaylistManager.action.SAVE", null, this, Audio140650_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140650_playlist.json");
		Audio140650_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Without the refresh item, the spinner is deferred until onCreateOptionsMenu creates it.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/* package */ final void updateSeekBar() {
    	// Finds the seek bar again on every call, because onStop clears it. It is enabled only
    	// while the service plays this playlist. Then the maximum is the duration, a position or
    	// duration of -1 shows 0:00, and the title reloads when trackTitleView was cleared. The
    	// share intent is rebuilt at the end either way.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
        if (seekBar != null) {

			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						final String titleText = audioService.getNowPlayingText();
						setTrackTitle(titleText);
					}
					
					int position = audioService.getPosition();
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

					if (audioService.isPlaying()) {
						// progressRunnable is scheduled to run one second later, only while the
						// service is actually playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The seek listener is attached again on each call while this playlist is playing.
				seekBar.setOnSeekBarChangeListener(new Audio140650SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
			
        } 
        refreshShareIntent();
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	/* package */ final void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
}
