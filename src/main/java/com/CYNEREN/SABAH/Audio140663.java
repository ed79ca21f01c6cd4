/*
 * Shows a fixed playlist of audio tracks in a list and drives playback through a bound
 * AudioService, keeping the list, seek bar, play and pause buttons, mode indicators and track
 * title in step with it. In onStart the activity binds the service and registers three receivers;
 * in onStop it saves the playlist, unbinds and unregisters them. Broadcasts from those receivers
 * call back into package-level fields and the static helpers at the end of the class. The playlist
 * is either built at once from resource arrays or, when it is expandable, loaded or expanded by
 * the playlist manager service, which replies by broadcast. Repeat and shuffle modes persist in a
 * shared preferences file, the list scroll position in the activity's own preferences, and dialog
 * and title state in the saved instance bundle.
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
 * This activity plays the tracks of a playlist using a service
 * and provides a simple UI to control playback.
 */
public class Audio140663 extends SherlockListActivity implements View.OnClickListener {

	// Manage theme color
	int themeId = -1;

	// Type of player selected in the podcast preferences
	private StreamType playerType = StreamType.STREAM;

	private static boolean defaultFlag = true;
	
	// Context menu options this activity offers.
	private boolean ringtoneEnabled = true;
	/**
	 * Each of these flags gates one context menu entry in onCreateContextMenu and its handler in
	 * onContextItemSelected; all of them start enabled.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the action bar share item and wires it to a share
	 * provider. It is separate from the context menu share entry, which shareEnabled controls.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * Kept so that setTrackTitle can push a fresh share intent whenever the title changes; it
	 * stays null until the options menu has been built with a provider.
	 */
	private ShareActionProvider shareActionProvider;

	boolean blinkVisible = false;
	
	// Use a helper to control this activity's behavior
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Get a text description of an AudioItem.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) { 
			description = item.getTitle();
			
			// With no title, the raw uri is used instead, or an empty string when the uri is empty
			// too, and no album, artist or year details are appended.
			if (description == null || description.length() <= 0) {
				// when the title is not available, use the uri
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Details go in parentheses after the title, comma-separated in album, artist,
				// year order, skipping the missing ones; e.g. title Song with no album, artist
				// Band and year 1999 gives "Song (Band, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					description = description + " (";
					if (hasAlbum) {
						description = description + album;
						if (hasArtist) {
							description = description + ", " + artist;
						}
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasArtist) {
						description = description + artist;
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasYear) {
						description = description + year;
					}
					description = description + ")";
				}
				
				// Items that show their uri get it appended after a single space, whether or not
				// details were added.
				if (item.showsUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			}
		}
		// An empty description returns an empty string instead of formatted listening_to text;
		// both callers test for that to substitute the action bar title.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Passed to bindService in onStart and in playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new Audio140663AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Audio140663CacheServiceConnection(this);
	
	/**
	 * Track a list of audio tracks being played, the
	 * currently playing track, shuffle and repeat
	 * modes, and so on.
	 */
	Playlist playlist = null;

	// Allow the receiver to be recreated if needed.
	private Audio140663$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is set
	 * back to null after unregistering in onStop, so it is registered at most once per start.
	 */
	private Audio140663$SetRingtoneReceiver ringtoneReceiver;
	
	// Added to list positions to get playlist indexes.
	private int listOffset;

	// Update the playlist we are viewing.
	private Audio140663$PlaylistManagerReceiver playlistManagerReceiver;

	// When set, updating the list adapter starts the first track if the service is stopped or paused.
	boolean needsListSync;
	/**
	 * Keys in the activity's own preferences for the first visible list row and that row's pixel
	 * offset from the top; saveListState writes them and updateListAdapter reads them.
	 */
	private final static String LIST_TOP_KEY = "listTop";
	private final static String LIST_INDEX_KEY = "listIndex";
	
	/**
	 * True while the track info dialog is up. It is saved across recreation, and onCreate then
	 * passes a zero maximum age to loadPlaylist.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info the progress dialog is fetching. It is saved as a parcelable, and
	 * onPrepareDialog for the progress dialog reads it to start the fetch.
	 */
	AudioItem pendingItem;
	
	// Metadata is not fetched again for this html.
	volatile String lastBadHtml;
	
	/**
	 * True when the track resources can be expanded by the playlist manager. It decides whether
	 * the playlist is loaded, saved and refreshed through that service or built directly from the
	 * resource arrays.
	 */
	private boolean playlistExpandable;

	// Track details about the track being viewed using a dialog. Save
	// information to support a dialog dismissed by a screen orientation change.
	private View trackInfoView;
	/**
	 * Values shown by the track info dialog. setTrackInfo fills them and the instance bundle
	 * carries them, so onPrepareDialog can redraw the dialog after a configuration change.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view; onSaveInstanceState captures it only while
	 * the dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Set in onRetainNonConfigurationInstance while the activity is being replaced for a
	 * configuration change, and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable listState;

	// Start the refresh progress once the refresh menu item exists.
	private boolean progressPending;
	/**
	 * Null whenever the options menu has no refresh item; refresh progress requests are then
	 * deferred through progressPending.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable.
	 */
	private boolean needRefreshAction;

	PlaylistLoader pendingMetadata;

	/**
	 * Stop the indeterminate progress on the refresh action.
	 */
	final void hideRefreshProgress() {
		// Clearing the action view restores the plain refresh icon. Dropping the pending flag as
		// well keeps a later menu build from restarting the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Show an indeterminate progress on the refresh action, or
	 * remember to do so once the action exists.
	 */
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has run there is no menu item, so the request is remembered
		// and replayed when the menu is built.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Set the text for a text view that displays the current track time.
	 * @param s
	 */
	final void setCurrentTime(String s) {
		// The view is found lazily and cached in a package field; resetSeekBar and the position
		// updates write through this same method.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	/**
	 * Set the text for a text view that displays the total track time.
	 * @param s
	 */
	private void setTotalTime(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	/**
	 * Set the text for the track title view and remember it as the status text.
	 * @param s
	 */
	final void setTrackTitle(String s) {
		// statusText is stored before the view update, so it is saved in the bundle and restored
		// by onCreate even if no title view is inflated.
		this.statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
		// The share intent is rebuilt so that sharing always reflects the title just set.
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Launch a service which coordinates generating a playlist of audio 
	 * items.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140663.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140663_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The builder carries the current shuffle and repeat preferences into the new playlist. A
		// null result means the playlist could not be built, and the else branch shows a toast and
		// refreshes the list with the playlist already held.
		Playlist p = builder.setPath("Audio140663/playlist_601919_608504_140663").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
		if (p != null) {
			// The playlist is handed over through a static slot on the manager before the service
			// starts; the receiver reads the result back from the same slot on PLAYLIST_EXPANDED.
			Audio140663_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140663_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140663_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140663_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140663_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140663_playlist.json");
			// Asks the manager to also save the expanded list under the same file name that
			// loadPlaylist and savePlaylist use.
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is stopped by the playlist receiver on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Launch a service which coordinates loading a playlist of audio items
	 * previously saved. 
	 * @param maxAge The maximum age of a playlist to load, in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver calls
		// expandPlaylist on the latter.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140663.PlaylistManager.action.LOAD", null, this, Audio140663_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140663_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Ask the playlist manager service to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140663.PlaylistManager.action.SAVE", null, this, Audio140663_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140663_playlist.json");
		// The manager takes the playlist from its static slot, so the slot must be set before
		// startService.
		Audio140663_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	AudioService audioService;
	boolean serviceBound;
	String statusText;
	private CacheStatusTask cacheStatusTask;
	AudioCacheService cacheService;

	// Display orientation
	private int displayRotation = -1;

	// Coalesce UI operations 
	private final Handler handler = new Handler();

	/**
	 * Ticker behind the blinking time label while paused; startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new Audio140663PositionCallback(this));

	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only when the service plays this very playlist; in every other
			// case it is disabled and left untouched.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is read from the service only when the cached title view was
					// dropped, which playTrack and onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// The service reports -1 for an unknown position or duration, shown as 0
					// progress and 0:00; any other value is formatted by TimeFormat.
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
					
					// seekRunnable is scheduled one second ahead only while playing; the Playing
					// broadcast calls this method again to restart the cycle.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new change listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio140663SeekChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Use a runnable to update the seekBar position while playing.
	 */
	Runnable seekRunnable = new Audio140663SeekBarUpdateRunnable(this);
	
	/**
	 * bound marks an established connection and bindRequested a bindService call already made.
	 * Together they stop onStart and playTrack from binding twice, and they let onStop unbind in
	 * either case.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	
	private Intent createShareIntent() {
		String listeningTo = "";
		// The service's now playing text is used unless it is empty or the no-track string. The
		// current item's uri is then appended after a space when that item shows its uri; e.g.
		// text X with uri U gives listening_to(X), a space and U.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo = listeningTo + " ";
				}
				listeningTo = listeningTo + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			listeningTo = describeItem(item);
		}
		
		// As a last resort the action bar title fills the listening_to text, so the shared text is
		// never empty.
		if (listeningTo.length() == 0) {
			// Using app name as placeholder.
			String placeholder = ActionBarHelper.getTitle(Audio140663.this, themeId);
			listeningTo = getString(R.string.listening_to, placeholder);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        
        return intent;
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu layout file.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When share is enabled, the share item's provider gets a history file and an initial
		// intent; setTrackTitle updates that intent later.
		if (shareMenuEnabled) {
			MenuItem overflowMenuItem = menu.findItem(R.id.share);
			if (overflowMenuItem != null) {
				// The share intent is built once per menu creation, and again by setTrackTitle.
				ShareActionProvider provider =
				        (ShareActionProvider) overflowMenuItem.getActionProvider();
				// A null provider leaves shareActionProvider holding its earlier value.
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
					shareActionProvider = provider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// Only expandable playlists keep the refresh item. A spinner request made before the menu
		// existed is replayed here once the item is found.
		if (needRefreshAction) {
			// The refresh menu item displays a progress indicator while the playlist is expanded.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Invoke the superclass to handle built-in menu options
		return super.onCreateOptionsMenu(menu);
	}

	/** Handle options selection in the ActionBar or overflow menu. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave processed false, so after setting the mode the call also reaches
		// ActionBarHelper and the superclass. Repeat items count as handled only when a playlist
		// exists.
		boolean processed = false;
		switch (item.getItemId()) {
		
        case R.id.stop:
	        if (audioService != null) {
		        // Stop is sent as a command intent to the service's own class rather than as a
		        // direct call.
		        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        }
	        processed = true;
	        break;
	        
		case R.id.refresh:
			// Save the list position and expand the playlist again.
			saveListState(); 
			expandPlaylist();
			processed = true;
			break;
			
		case R.id.share:
			Intent intent = createShareIntent();
            startActivity(intent);
	        processed = true;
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
				processed = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;

		case R.id.goto_current_track:
			// Jumps to the current row only when the service is active and playing this same list,
			// returning at once; otherwise it shows a toast and reports the item as handled.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(Audio140663.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
		    break;
		}
		
		// Invoke the superclass to handle built-in menu options
		return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
		
	/**
	 * Preference keys for the play order and repeat mode.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Both keys are stored in the shared "com.CYNEREN.SABAH.AudioActivity" file, not in this
	 * activity's own preferences.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Get the current repeat mode preference.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// Modes live in a preferences file named for AudioActivity rather than in this activity's
		// own preferences.
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			// The stored preference wins, defaulting to OFF. valueOf never returns null and throws
			// on a stored name that is not a RepeatMode, so the fallbacks below apply only when
			// getSharedPreferences returns null.
			mode = RepeatMode.valueOf(pref.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
	
	// Get the current play order preference.
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			// As with repeat mode, the stored order defaulting to SEQUENTIAL wins, and the
			// fallbacks apply only without a preferences object.
			order = PlayOrder.valueOf(pref.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		
		return order;
	}
	
	private void setShuffleMode(PlayOrder order, String description) {
		// The order is set on both this activity's playlist and the service's playlist. This list
		// is reshuffled when SHUFFLE is chosen.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when isSameOrder reports that its order
				// differs from this list's, or when this activity has no playlist.
				if ((playlist != null) ? !p.isSameOrder(playlist) : true) { 
					p.shuffle();
				}
			}
		}
		// The indicator is updated before persisting. commit writes synchronously, so
		// getShuffleMode reads the new value back at once.
		updateShuffleIndicator(order);

		SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putString(PLAYLIST_MODE, order.name());
				prefEdit.commit();
			}
		}

		// Menu items pass null and change the mode silently, while taps on the indicator pass text
		// that is shown as a toast.
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	private void setRepeatMode(RepeatMode mode, String description) {
		// Unlike shuffle, the repeat mode is set on the service itself rather than on the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences pref = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putString(REPEAT_MODE, mode.name());
				prefEdit.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/**
	 * A single toast is reused, so rapid taps on the indicators replace the message instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;

	private void showToast(String description) {
		if (description != null && description.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this,  "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (order) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			
		}
	}

	/**
	 * Each repeat mode has its own icon; unmatched values show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean playing) {
		// The buttons show playing only for this playlist: a service playing another list still
		// shows play. Exactly one of the two buttons is visible whenever both exist.
		playing = playing && isPlayingThisPlaylist();
		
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
	 * Create the about, track info and progress dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater inflater;
		// Id 0 is the about dialog, 2 the track info dialog and 3 the progress dialog for fetching
		// info. The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
		// can reach its children.
		switch (id) {
		case 2:
			inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
					new Audio140663OkClickListener(this)).setOnCancelListener(
							new Audio140663InfoCancelListener(this)).create();
			break;
		case 3: 
			// The progress dialog is indeterminate; canceling it goes to
			// Audio140663ProgressCancelListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio140663ProgressCancelListener(this));
			break;
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The current playlist is handed to the service before play, and the play
					// intent starts at the playlist's current index, or at 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
        			startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
			         startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
			         startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, prev and next go to the service. Otherwise
				// only the local current index moves and the rows are restyled, with no playback.
				if (isPlayingThisPlaylist()) {
			        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio140663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio140663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two orders, while repeat cycles OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, each change announced by a toast.
				PlayOrder order = getShuffleMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	 * true only if the audio service has a current playlist that has the same identity
	 * as the playlist shown in this activity.
	 * @return
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions are shifted by listOffset to get playlist indexes; e.g. with listOffset
		// at -1, position 0 maps to -1 and is ignored.
		int offset = position + listOffset;
		if (offset >= 0) {
			playTrack(offset);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Play a track of the playlist through the audio service.
	 * 
	 * @param index An offset into the playlist.
	 */
	private void playTrack(int index) {
		// Update the playlist.
		if (playlist != null) {
			// The index is set before the item is fetched from the adapter by the same index, so
			// list and playlist positions must agree.
			playlist.setCurrentIndex(index);
		}
		
		// Get a track from the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			// Play the track by invoking the service.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-resume is switched off for an explicit start, and the track index travels
				// in the play intent.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached title view makes updateSeekBar reload the title from the
				// service.
				trackTitleView = null;
				// When not yet bound, the play intent itself is used to bind; once bound, the seek
				// bar is refreshed immediately instead.
				if (!bound) {
					bindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
			    // The first call creates the adapter and later calls swap the playlist into the
			    // existing one, so the list adapter must always be a PlaylistAdapter.
			    setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140663));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				// Restores the scroll position saved by saveListState, defaulting to the top row
				// at 0 offset.
				int firstVisibleItem = pref.getInt(LIST_INDEX_KEY, 0);
				int distFromTop = pref.getInt(LIST_TOP_KEY, 0);

			    getListView().setSelectionFromTop(firstVisibleItem, distFromTop);
			 }
			 
			// needsListSync asks for a one-time auto start: track 0 plays when the service is
			// idle, or when it is paused on a different list. The flag is cleared only when both
			// the playlist and the service exist, so it survives until the service is connected.
			if (needsListSync) {
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSameList(audioService.getPlaylist());
					
					if (audioService.isIdle() ||
							(audioService.isPaused() && !isCurrentPlaylist)) {
						// Play the first track of the playlist.
						playTrack(0);
					}
					needsListSync = false;
				}
			}
		}
	}

	/**
	 * Save the list position and the playlist state.
	 */
	private void saveListState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The first child's top gives the pixel offset, so setSelectionFromTop restores the exact
		// scroll; an empty list stores 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEdit = pref.edit();
			if (prefEdit != null) {
				prefEdit.putInt(LIST_INDEX_KEY, firstVisiblePosition);
				prefEdit.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					// The player state name and the current index are saved as well under their
					// own keys.
					prefEdit.putString("playerState", playlist.getPlayerState().name());
					prefEdit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefEdit.commit();
			}
		}
	}
	
	private void setRingtone(int index, int type) {
		boolean hasExternalStorage = false;
		String sdCardState = Environment.getExternalStorageState();
		// Setting a sound needs mounted external storage; otherwise a toast names the requested
		// sound type.
		if ( android.os.Environment.MEDIA_MOUNTED.equals(sdCardState) ){
			hasExternalStorage = true;
		}
		
		if (hasExternalStorage) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
			    	item = playlist.getItem(index);
				}
				if (item != null) {
					// Live streams are refused. The ringtone type also needs a phone radio as
					// judged by isGsmPhone, while notification and alarm sounds skip that check.
					if (item.getType().isLiveStream()) {
						// cannot set ringtone from a live stream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				    } else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				    } else {
						// SetRingtoneService does the work with the item, the playlist folder and
						// the type; its results come back to ringtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
	        			startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label. Any other type throws, so callers pass only the
	 * three constants.
	 */
	private String getRingtoneTypeName(int type) {
		String typeString = "";
		switch (type) {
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// List view state goes into the bundle; onRestoreInstanceState reads it back and onResume
		// applies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A pending fetch is saved so that onCreate treats the progress dialog as showing.
		if (pendingItem != null) {
		    outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// the scroll position is held by the View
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
		// The deferred spinner request and the menu and expandability flags are carried so
		// onCreate can restore them while the manager is busy.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Support restoring the current track title when returning from rotation.
		outState.putString("StatusText", statusText);
		
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancels any running info fetch and forgets the pending item and the service reference.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		// Forget the player
		audioService = null;

		// Both drawables are cleared from the background view before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override 
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and player state are saved each time the activity leaves the
		// foreground.
		saveListState();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
		    // The track info dialog is refilled from the saved trackInfo fields on each showing. A
		    // missing title gets a placeholder, and artist, album, year, stream stats and
		    // description each show their heading, rule and text only when non-empty.
		    if (showingTrackInfo) {
		    	if (trackInfoView != null) {
		    	    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				    if (tv != null) {
					    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						    tv.setText(trackInfoTitle);
					    } else {
						    tv.setText(getString(R.string.track_has_no_title));
					    }
				    }
				    View v = trackInfoView.findViewById(R.id.artist_heading);
				    View u = trackInfoView.findViewById(R.id.artist_line);
				    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					    if (v != null) {
						    v.setVisibility(View.VISIBLE);
					    }
					    if (u != null) {
							u.setVisibility(View.VISIBLE);
					    }
					    if (tv != null) {
					    	tv.setText(trackInfoArtist);
						    tv.setVisibility(View.VISIBLE);
					    }
				    } else {
					    if (v != null) {
						    v.setVisibility(View.GONE);
					    }
					    if (u != null) {
							u.setVisibility(View.GONE);
					    }
					    if (tv != null) {
						    tv.setVisibility(View.GONE);
					    }
				    }
				    v = trackInfoView.findViewById(R.id.album_heading);
				    u = trackInfoView.findViewById(R.id.album_line);
				    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					    if (v != null) {
						    v.setVisibility(View.VISIBLE);
					    }
					    if (u != null) {
							u.setVisibility(View.VISIBLE);
					    }
					    if (tv != null) {
					    	tv.setText(trackInfoAlbum);
						    tv.setVisibility(View.VISIBLE);
					    }
				    } else {
					    if (v != null) {
						    v.setVisibility(View.GONE);
					    }
					    if (u != null) {
							u.setVisibility(View.GONE);
					    }
					    if (tv != null) {
						    tv.setVisibility(View.GONE);
					    }
				    }
				    v = trackInfoView.findViewById(R.id.year_heading);
				    u = trackInfoView.findViewById(R.id.year_line);
				    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				    if (trackInfoYear != null && trackInfoYear.length() > 0) {
					    if (v != null) {
						    v.setVisibility(View.VISIBLE);
					    }
					    if (u != null) {
							u.setVisibility(View.VISIBLE);
					    }
					    if (tv != null) {
					    	tv.setText(trackInfoYear);
						    tv.setVisibility(View.VISIBLE);
					    }
				    } else {
					    if (v != null) {
						    v.setVisibility(View.GONE);
					    }
					    if (u != null) {
							u.setVisibility(View.GONE);
					    }
					    if (tv != null) {
						    tv.setVisibility(View.GONE);
					    }
				    }
				    v = trackInfoView.findViewById(R.id.shoutcast_heading);
				    u = trackInfoView.findViewById(R.id.shoutcast_line);
				    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					    if (v != null) {
						    v.setVisibility(View.VISIBLE);
					    }
					    if (u != null) {
							u.setVisibility(View.VISIBLE);
					    }
					    if (tv != null) {
					    	tv.setText(trackInfoShoutcast);
						    tv.setVisibility(View.VISIBLE);
					    }
				    } else {
					    if (v != null) {
						    v.setVisibility(View.GONE);
					    }
					    if (u != null) {
							u.setVisibility(View.GONE);
					    }
					    if (tv != null) {
						    tv.setVisibility(View.GONE);
					    }
				    }
				    v = trackInfoView.findViewById(R.id.description_heading);
				    u = trackInfoView.findViewById(R.id.description_line);
				    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					    if (v != null) {
						    v.setVisibility(View.VISIBLE);
					    }
					    if (u != null) {
							u.setVisibility(View.VISIBLE);
					    }
					    if (tv != null) {
					    	tv.setText(trackInfoDescription);
						    tv.setVisibility(View.VISIBLE);
						    ScrollView descriptionView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						    if (descriptionView != null) {
						        // Scrolling is posted so it runs after layout has measured the new
						        // description text.
						        descriptionView.post(new Audio140663ScrollToBottomRunnable(this, descriptionView));
							}
					    }
				    } else {
					    if (v != null) {
						    v.setVisibility(View.GONE);
					    }
					    if (u != null) {
							u.setVisibility(View.GONE);
					    }
					    if (tv != null) {
						    tv.setVisibility(View.GONE);
					    }
				    }
			    }
			}
		} else if (id == 3) {
			// Display the progress dialog until work completes or is canceled.
			AudioItem item = pendingItem;
			// The progress dialog starts a fetch for pendingItem. A live stream whose uri is new
			// gets a MetadataFetchTask, and a repeated uri posts empty metadata at once; an asset
			// opens a file descriptor, and other items use a StreamInfoTask.
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A uri equal to lastBadHtml is not fetched again; empty metadata is posted
					// instead.
					if (isNewHtml(item.getUri())) {
					    // Track the metadata as it is fetched.
					    pendingItem = item;
						Audio140663MetadataCallback googleCallback = new Audio140663MetadataCallback(this, item);
					    MetadataFetchTask googleTask = new MetadataFetchTask(googleCallback);
					    infoTask = googleTask;
					    googleTask.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					// Track the metadata as it is fetched.
					pendingItem = item;
					Audio140663InfoCallback callback = new Audio140663InfoCallback(this, item);
					if (item.isAsset()) {
					    MetadataTask task = new MetadataTask(callback);
					    infoTask = task;
					    try {
						    // retrieve a stream on the UI thread
			        		String fileName = item.getUri();
			        		// Asset paths are prefixed with the playlist folder when it is set;
			        		// e.g. folder a and uri b.mp3 give a/b.mp3.
			        		String dir = playlist != null ? playlist.getFolder() : null;
			        		if (dir != null && !"".equals(dir)) {
			        		    fileName = dir + "/" + fileName;
			        		}
					        // openFd runs here on the UI thread, and its IOException lands in the
					        // catch below.
					        task.execute(getAssets().openFd(fileName));
					    } catch (IOException e) {
						    e.printStackTrace();

						    // release task resources
						    infoTask = null;
						    // On failure the task and the pending item are released, and the error
						    // is posted to the handler instead of being shown inline.
						    pendingItem = null;
				        	if (handler != null) {
				        		handler.post(new Audio140663InfoErrorRunnable(this, item));
				        	}
					    }
				    } else {
					    StreamInfoTask task = new StreamInfoTask(callback);
					    infoTask = task;
					    task.execute(item.getUri());
				    }
				}
			} else {
				// Without an item, Audio140663NoItemRunnable is posted instead of fetching.
				if (handler != null) {
					// Without an item nothing is fetched, and a runnable is posted to the handler
					// instead.
					handler.post(new Audio140663NoItemRunnable(this));
				}
			}
		}
	}

	private boolean isNewHtml(String html) {
		boolean isNew = false;
		// A null uri never counts as new.
		if (html != null && !html.equals(lastBadHtml)) {
			isNew = true;
		}
		return isNew;
	}
	
	private void postTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
		// Task and pending item are cleared before posting, so a recreation after this point does
		// not restart the fetch.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio140663PostTrackInfoRunnable(this, item, trackMetadata));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu item matching the stored mode is checked.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getShuffleMode();
				MenuItem selectedItem = null;
				if (order == PlayOrder.SEQUENTIAL) {
					selectedItem = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					selectedItem = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				MenuItem selectedItem = null;
				int selectedItemId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					selectedItemId = R.id.repeat_mode_off;
					break;
				case ALL_TRACKS:
					selectedItemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					selectedItemId = R.id.repeat_mode_single;
					break;
				default:
					selectedItemId = R.id.repeat_mode_off;
					break;
				}
				selectedItem = subMenu.findItem(selectedItemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are synced here: an expanded status expands again, while a
		// saved status reloads the file with a maximum age of 86400000 ms, which is 24 hours.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio140663_PlaylistManager.readStatus(this);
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
		// The saved list state is applied only once, then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		// Make sure the action bar is up-to-date.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		// The stream type is read from the podcast preferences on every start.
		playerType = PodcastPreferences.getStreamType(this);
		
		// BIND_AUTO_CREATE creates the service if needed. bindRequested stops a second onStart
		// from binding again before the connection arrives.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
        	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Registers the service receiver for its five actions. It ignores everything while another
		// playlist is playing.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140663$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
			    registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneServiceFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			ringtoneServiceFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio140663$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
			    registerReceiver(ringtoneReceiver, ringtoneServiceFilter);
			}
		}
		
		// The playlist receiver handles load, save, expand and error replies from the manager.
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CYNEREN.SABAH.Audio140663.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140663$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
			    registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Refreshes the controls; without a connected service the seek bar is simply disabled.
		updateSeekBar();
	}
 	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the current playlist unless the playlist manager is busy.
		if (playlistExpandable && !Audio140663_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
		}
		
		if (cacheStatusTask != null) {
			cacheStatusTask.cancel(true);
			cacheStatusTask = null;
		}
		
		// Break the service binding.
     	if (bound || bindRequested) {
			unbindService(serviceConnection);
			bound = false;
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
     	
     	// Cached views are dropped so the next start looks them up again.
     	trackTitleView = null;
     	seekBar = null;

		// Stops any spinner, since the playlist receiver that would stop it is no longer
		// registered.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
 
    @Override
	protected void onUserLeaveHint() {
	}
    
	private boolean isGsmPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isGsm = false;
		// Any phone radio type counts, not only GSM; with no telephony manager the device is
		// treated as a phone.
		if (manager != null) {
			isGsm = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			// Assume a phone if we cannot determine otherwise.
			isGsm = true;
		}
		return isGsm;
	}
	
	/**
	 * Build a context menu with track info, ringtone, notification sound,
	 * alarm sound and share options.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the list position and group ids choose the action;
		// onContextItemSelected adds listOffset again to get the playlist index.
		int index = adapterMenuInfo.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Group 6 opens track info, while groups 1 to 4 are ringtone, notification
					// sound, alarm sound and share.
					menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs isGsmPhone, matching the check in setRingtone.
				if (ringtoneEnabled && isGsmPhone()) {
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			    }
				if (notificationEnabled) {
					menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
				    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean processed = false;

    	int index = item.getItemId();
    	// A -1 id is not a list position, so it goes to the superclass.
    	if (index != -1) {
    		
    	    // The item ID is the list position of the item shown.
        	index += listOffset;
        	// Each sound group calls setRingtone with its type and is marked handled even when its
        	// flag is off.
        	switch (item.getGroupId()) {
        	case 1:
        		if (ringtoneEnabled) {
        			setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        		}
        		processed = true;
        		break;
        	case 2:
        		if (notificationEnabled) {
        			setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		processed = true;
        		break;
        	case 3:
        		if (alarmEnabled) {
        			setRingtone(index, RingtoneManager.TYPE_ALARM);
        		}
        		processed = true;
        		break;
        	case 4:
        		// Share the track
        		if (shareEnabled) {
        			// Share sends the selected item's description, or the listening_to text filled
        			// with the action bar title when empty, as plain text.
        			Intent intent = null;
        			if (playlist != null) {
        				AudioItem selectedItem = playlist.getItem(index);
        				if (selectedItem != null) {
        			        String description = describeItem(selectedItem);
        			        
        			        if (description.length() == 0) {
        						// Using app name as placeholder.
        						String placeholder = ActionBarHelper.getTitle(Audio140663.this, themeId);
        						description = getString(R.string.listening_to, placeholder);
        					}
        					
        					intent = new Intent(Intent.ACTION_SEND);
        			        intent.setType("text/plain");
        			        intent.putExtra(Intent.EXTRA_TEXT, description);
        				} else {
        					Toast.makeText(Audio140663.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        				}
        			} else {
        				Toast.makeText(Audio140663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        			
        			if (intent != null) {
                        startActivity(intent);
        			}
        		}
            	processed = true;
       			break; 
        	case 6:
        		// Show information about the item
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(index);
        			if (audioItem != null) {
        				audioItem.getType().isLiveStream();
        				// The item is stored before showDialog(3) because onPrepareDialog reads
        				// pendingItem to start the fetch.
        				pendingItem = audioItem;
        				showDialog(3);
        			}
        		}
        		processed = true;
        		break;
        		// Download and play - use a service implementation.
        	case 11:
        		if (playlist != null) {
    				AudioItem selectedItem = playlist.getItem(index);
    				// Groups 11 and 12 download a cacheable item that is not a live stream, with
    				// autoplay true or false. They call the bound cache service directly, or start
    				// AudioCacheService with the same request when it is not bound.
    				if (selectedItem != null && selectedItem.isCacheable()
    						&& !selectedItem.getType().isLiveStream()) {
    					if (cacheService != null) {
    					    cacheService.startDownload(selectedItem.getUri(), false, true);
    					} else {
    				        Intent downloadIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    					    downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
    					    downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
    					    startService(downloadIntent);
    					}
    				}
        		}
          	    processed = true;
        		break;
        		// Download only - use a service implementation
        	case 12:
        		if (playlist != null) {
    				AudioItem selectedItem = playlist.getItem(index);
    				if (selectedItem != null && selectedItem.isCacheable() 
    						&& !selectedItem.getType().isLiveStream()) {
    					if (cacheService != null) {
    					    cacheService.startDownload(selectedItem.getUri(), false, false);
    					} else {
    	        			Intent downloadIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    					    downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
    					    downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
    					    startService(downloadIntent);
    					}
    				}
        		}
          	    processed = true;
        		break;
        	case 13:
        		// Canceling a download needs the bound cache service; there is no intent fallback.
        		if (playlist != null && cacheService != null) {
    				AudioItem selectedItem = playlist.getItem(index);
    				if (selectedItem != null) {
    					cacheService.cancelDownload(selectedItem.getUri());
    				}
        		}
          	    processed = true;
        		break;
        	case 14:
        		// Groups 14 and 15 both play the selected track.
        		playTrack(index);
          	    processed = true;
        		break;
        	case 15:
        	    playTrack(index);
          	    processed = true;
        		break;
        	case 16:
      		   if (audioService != null && this.playlist != null) {
      			   // Pause and stop act only when the selected row is the current track of the
      			   // list the service plays.
      			   if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(index)) {
      				   audioService.refresh();
      				   audioService.setAutoResume(false);
      				   startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      			   }
      		   }
          	    processed = true;
     		   break;
     	    case 17:
      		   if (audioService != null && this.playlist != null) {
      			   if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(index)) {
      				   audioService.refresh();
      				   audioService.setAutoResume(false);
			           startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      			   }
      		   }
          	    processed = true;
     		   break;
        	case 18:
        		// Rewind a track to its start
        		if (audioService != null && playlist != null) {
        			boolean navigated = false;
        			// Rewinding the current track of this list seeks the player to 0 and resets
        			// its cached progress. For any other row only the cached progress is reset,
        			// and only when the cache service is bound. The rows are redrawn whenever
        			// something changed.
        			if (isPlayingThisPlaylist() && this.playlist.isCurrentIndex(index)) {
        				audioService.refresh();
        				audioService.setAutoResume(false);
        				audioService.seekTo(0);
        				if (cacheService != null) {
        					cacheService.setProgress(playlist.getItem(index).getUri(), 0);
        				}
        				navigated = true;
        			} else if (cacheService != null) {
        			   cacheService.setProgress(playlist.getItem(index).getUri(), 0);
        			   navigated = true;
        			}
        			if (navigated) {
        	    	    BaseAdapter adapter = (BaseAdapter) getListAdapter();
        	    	    if ( adapter != null) {
        	    	        adapter.notifyDataSetChanged();
        	    	    }
        			}
        		}
          	    processed = true;
        		break;
        	case 19:
        		if (playlist != null) {
    				AudioItem selectedItem = playlist.getItem(index);
    				if (selectedItem != null) {
       					// Cache deletion calls the bound service, or sends a DELETE intent when it
       					// is not bound.
       					if (cacheService != null) {
    					    cacheService.deleteCache(selectedItem.getUri());
    					} else {
        			       Intent downloadIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    					   downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", selectedItem.getUri());
    					   startService(downloadIntent);
    					}
    				}
        		}
          	    processed = true;
        		break;
        	default:
        		// Unknown groups go straight to the superclass.
        		return super.onContextItemSelected(item);
        	}
    	}
    	return processed || super.onContextItemSelected(item);
    }

    /**
	 * Load the playlist view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Support manual inflation of the music controls panel
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls panel is inflated into a stub, and a null result hides it. The title color
		// is changed only if ColorParser accepts the string.
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    stub.setInflatedId(-1);
		    View inflatedView = stub.inflate();
		    if (inflatedView == null) {
		    	stub.setVisibility(View.GONE);
		    } else {
		    	TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
		    	if (titleView != null) {
		    		try {
		    			titleView.setTextColor(ColorParser.parse("#bebebe"));
		    		} catch (IllegalArgumentException e) {
		    			// no-op; don't change the title color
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

		ImageButton buttonView = (ImageButton) findViewById(R.id.prev);
		if (buttonView != null) {
			buttonView.setOnClickListener(this);
		}
		buttonView = (ImageButton) findViewById(R.id.next);
		if (buttonView != null) {
			buttonView.setOnClickListener(this);
		}
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		// themeId starts at -1, so it is looked up once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// The list view is registered for context menus, so long presses reach
		// onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140663_background_image);
		}
		
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}
		
		boolean showingDialog = false;
		// restore instance state
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			
			// A pending fetch counts as a showing dialog; otherwise the saved track info flag
			// decides.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
		    if (pendingItem != null) {
				showingDialog = true;
		    } else {
			    showingDialog = this.showingTrackInfo;
		    }

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
		    // The saved title is pushed back into the title view, which also rebuilds the share
		    // intent.
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	setTrackTitle(statusText);
		    }
		    
		    progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// needsListSync starts false on every create, so no auto start is requested here.
		needsListSync = false;
		// When the manager is idle, expandability is checked again. An expandable list is loaded
		// from its saved file, with a zero maximum age while a dialog is up, and a fixed list is
		// built from the resource arrays and shown at once.
		if (!Audio140663_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio140663_track_types, R.array.Audio140663_track_files);
			if (playlistExpandable) {
				this.needRefreshAction = true;
			    loadPlaylist(!showingTrackInfo && !showingDialog ? 86400000L : 0L);
			} else {
				    playlist = new PlaylistBuilder(this).setPath("Audio140663/playlist_601919_608504_140663").
					                  setTracks(this, R.array.Audio140663_track_files, R.array.Audio140663_track_titles, R.array.Audio140663_track_descriptions, R.array.Audio140663_track_types).
					                  setExpandMode(ExpandMode.AUTOMATIC).
					                  setPlayOrder(getShuffleMode()).
					                  setRepeatMode(getRepeatMode()).
					                  setOwnerClassName(getClass().getName()).
					                  build();
					updateListAdapter(listView);

			}
		} else {
			// While the manager is busy, a recreated activity keeps its saved flags and a fresh
			// one computes them; the spinner is shown while expansion runs.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio140663_track_types, R.array.Audio140663_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			if (Audio140663_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Listen to volume key presses
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout l = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, l);
		ActivityUtils.setup(this);
		
		// The display rotation is recorded at creation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();  
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	// Serves as a tracker to cancel the info fetching task
	InfoTask infoTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * From here on, package static helpers let the receivers and callback classes reach this
	 * activity's private members and fields.
	 */
	static String formatTime(int millis) {
		return TimeFormat.format(millis);
	}

	static void refreshListAdapter(Audio140663 audio, ListView listView) {
		audio.updateListAdapter(listView);
	}

	/**
	 * Fill the track info fields from an item and its stream metadata.
	 */
	static void setTrackInfo(Audio140663 audio, AudioItem item, TrackMetadata metadata) {
		// Only non-empty metadata adds stream details. The title gets the song title after a blank
		// line, and the stream text lists status, current and unique listeners, peak and maximum
		// listeners and bitrate, one per line.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, and the description always comes from the
		// item itself.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	static boolean isCached(Audio140663 audio, String uri) {
		// False without a bound cache service or without a uri; otherwise true only when a file
		// exists at the cache path.
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getCachePath(uri)).exists();
	}

	static void postTrackInfoFor(Audio140663 audio, AudioItem item, TrackMetadata metadata) {
		audio.postTrackInfo(item, metadata);
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's
	 * current track and state when it plays the same playlist.
	 */
	static void syncServicePlaylist(Audio140663 audio, Playlist playlist) {
		// Nothing happens without a service or a playlist. A service with no playlist simply
		// receives this one.
		if (audio.audioService != null && playlist != null) {
			Playlist currentPlaylist = audio.audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service's list differs in content from the activity's but shares its
				// identity, the new list takes the service's track as its current index. That is
				// the old index if it still matches the playing item, otherwise the playing item's
				// index in the new list, by equality and then by uri.
				Playlist.prepareComparison();
				if (!currentPlaylist.equalsPlaylist(audio.playlist)) {
					if (!currentPlaylist.isSameList(playlist)) {
						// A list with a different identity leaves the service untouched.
						return;
					}
					int selection = currentPlaylist.getCurrentIndex();
					if (selection == -1 || !AudioItem.isSame(currentPlaylist.getItem(selection), audio.audioService.getCurrentItem())) {
						AudioItem nowPlaying = audio.audioService.getCurrentItem();
						if (nowPlaying != null) {
							selection = playlist.indexOf(nowPlaying);
							if (selection == -1) {
								selection = playlist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							selection = -1;
						}
					}
					if (playlist.isValidIndex(selection)) {
						playlist.setCurrentIndex(selection);
					}
				}
				// The new list takes the service's state, then replaces the service's list, and
				// the service is refreshed.
				playlist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	static void showPlaying(Audio140663 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	static boolean checkNewHtml(Audio140663 audio, String html) {
		return audio.isNewHtml(html);
	}

	static int clearTrackInfoScrollY(Audio140663 audio) {
		// Each clear helper resets one field and returns the value it set.
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Audio140663 audio) {
		audio.pendingItem = null;
		return null;
	}

	static InfoTask clearInfoTask(Audio140663 audio) {
		audio.infoTask = null;
		return null;
	}

	static void stopTimeBlink(Audio140663 audio) {
		// The ticker is stopped even before the time view exists. The label is made visible
		// again once it exists.
		if (audio.positionUpdater != null) {
			audio.positionUpdater.stop();
		}
		if (audio.currentTimeView != null) {
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio140663 audio) {
		if (audio.seekBar == null) {
			// The seek bar is looked up again when onStop has dropped it.
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void startTimeBlink(Audio140663 audio) {
		if (audio.positionUpdater != null) {
			// Starting the ticker begins the blinking of the time label for a paused track.
			audio.positionUpdater.start();
		}
	}

	static void updateModeIndicators(Audio140663 audio) {
		// Both indicators follow the stored preferences rather than the playlist's own modes.
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio140663 audio) {
		// Always plays the first track of the playlist.
		audio.playTrack(0);
	}

	static boolean clearNeedsListSync(Audio140663 audio) {
		audio.needsListSync = false;
		return false;
	}

	static PlaylistLoader clearPendingMetadata(Audio140663 audio) {
		audio.pendingMetadata = null;
		return null;
	}
}
