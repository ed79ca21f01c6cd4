/*
 * Shows a playlist screen for a fixed set of tracks defined in resource arrays. From it the user
 * can play, pause, skip, shuffle and repeat, and each track has context actions such as ringtone
 * setting, sharing, caching and track info. Playback runs in an audio service that is bound in
 * onStart and unbound in onStop. State, position and title changes come back through broadcast
 * receivers that are registered and unregistered in the same two callbacks. Expandable playlists
 * are loaded, expanded and saved by a playlist manager service, which reports by broadcast and
 * passes the list through a static field. Shuffle and repeat modes are kept in shared preferences
 * and applied to each new playlist.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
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

public class Audio140653 extends SherlockListActivity implements
		View.OnClickListener {

	/** The player service */
	AudioService audioService;

	/** The cache service */
	AudioCacheService audioCacheService;

	boolean cacheServiceConnected;

	/** The list of tracks and other properties we play */
	Playlist playlist;

	/** True if the audio service is connected */
	boolean serviceConnected = false;

	/** True if playlist is expandable */
	private boolean playlistIsExpandable;

	/** True if the first track should start once the list is shown */
	boolean initialSeekPending;

	/** True if we requested audio service binding */
	private boolean serviceBindRequested = false;

	/** Stream (quality) type */
	private StreamType streamType = StreamType.STREAM;

	/** The theme color */
	int themeColor = -1;

	/**
	 * Bound in onStart or playTrack and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Audio140653ServiceConnection(
			this);

	/**
	 * The ringtone, notification and alarm flags gate both the context-menu entries and their
	 * handlers in onContextItemSelected; ringtone entries also need a phone device.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	boolean trackInfoDisabled = false;
	/**
	 * Controls whether the options menu keeps the share action provider; shareEnabled below gates
	 * the per-track share entry instead.
	 */
	private boolean shareActionEnabled = true;
	/**
	 * Set in onCreateOptionsMenu so that refreshShareIntent can replace the intent whenever the
	 * now-playing text changes; null until the menu is built.
	 */
	private ShareActionProvider shareProvider;

	/**
	 * Each receiver is created and registered in onStart, then unregistered and set to null in
	 * onStop; the null checks in onStart stop a second registration.
	 */
	private Audio140653$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio140653$SetRingtoneReceiver setRingtoneReceiver;
	private Audio140653$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection cacheServiceConnection = new Audio140653CacheConnection(
			this);

	private boolean shareEnabled = true;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static HomeUpHelper styleHelper = new HomeUpHelper();

	private ImageView backgroundImage;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask3 loadTask;

	/** Track info shown in the track info dialog */
	String trackInfoTitle;

	/** Track info shown in the track info dialog */
	String trackInfoAlbum;

	/** Track info shown in the track info dialog */
	String trackInfoArtist;

	/** Track info shown in the track info dialog */
	String trackInfoYear;

	/** Track info shown in the track info dialog */
	String trackInfoShoutcast;

	/** Track info shown in the track info dialog */
	String trackInfoDescription;

	/** True if showing track info */
	boolean showingTrackInfo;
	/**
	 * Inflated when onCreateDialog builds the track info dialog and filled in onPrepareDialog;
	 * onSaveInstanceState also reads its scroll offset.
	 */
	private View trackInfoView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True when the playlist can be expanded; when false, onCreateOptionsMenu removes the refresh
	 * item.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the menu is built, or when the refresh item is removed; showRefreshProgress and
	 * hideRefreshProgress act on it only when it is set.
	 */
	private MenuItem refreshMenuItem;
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * The item whose info is being fetched. It is saved as a parcelable so that a recreated
	 * activity knows a fetch was in progress.
	 */
	AudioItem gettingTrackInfoItem;
	SeekBar seekBar;
	/**
	 * Added to list positions to get playlist indices. It is private and never assigned in this
	 * class, so it stays 0 and list positions equal playlist indices.
	 */
	private int positionOffset;
	/**
	 * Records that the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu applies it then.
	 */
	private boolean progressWhenActionReady;

	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored in
	 * onCreate with default 0.
	 */
	int trackInfoScrollY;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	/**
	 * File name the playlist manager is given for every load, expand and save.
	 */
	private static final String PLAYLIST_FILENAME = "Audio140653_playlist.json";
	private static final String PLAYLIST_NAME = "Audio140653/playlist_601919_608504_140653";
	private static final String PREFS_NAME = "com.CYNEREN.SABAH.AudioActivity";

	/**
	 * The value isNewHtml compares against. It is restored from and saved to the instance state,
	 * and it is volatile so reads on any thread see the latest write.
	 */
	volatile String lastBad7Html;

	/** The running track info task */
	InfoTask trackInfoTask;

	/** Handler for posting results to the UI thread */
	final private Handler handler = new Handler();

	/**
	 * Ticker started while paused and stopped for every other state, to blink the current time.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Audio140653BlinkRunnable(
			this));

	/**
	 * Posted to the seek bar one second ahead by updateProgress, and only while the service is
	 * playing.
	 */
	Runnable progressRunnable = new Audio140653ProgressUpdater(this);
	/**
	 * Copy of the track title text. Receivers compare it with the no-track string, and it is kept
	 * across recreation.
	 */
	String statusText;
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	PlaylistLoader metadataFetcher;

	/**
	 * Returns a string describing an item suitable for share messages and other
	 * dialogs.
	 * 
	 * @param item
	 *            the AudioItem
	 */
	private String describeItem(AudioItem item) {
		// A null item leaves this empty, and an empty text is returned as is, without the
		// listening_to string.
		String itemDescription = "";
		if (item != null) {
			itemDescription = item.getTitle();
			if (itemDescription != null && itemDescription.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title Song, artist A, no album and year 1999 give "Song (A, 1999)";
				// with only an album the result is "Song (Album)".
				if (hasArtist || hasAlbum || hasYear) {
					itemDescription += " (";
					if (hasArtist) {
						itemDescription += artist;
						if (hasAlbum) {
							itemDescription += ", " + album;
						}
						if (hasYear) {
							itemDescription += ", " + year;
						}
					} else if (hasAlbum) {
						itemDescription += album;
						if (hasYear) {
							itemDescription += ", " + year;
						}
					} else if (hasYear) {
						itemDescription += year;
					}
					itemDescription += ")";
				}

				// When the item asks to show its URI, the URI is added after a space.
				if (item.showsUri()) {
					if (itemDescription.length() > 0) {
						itemDescription += " ";
					}
					itemDescription += item.getUri();
				}
			} else {
				// With no title, the URI alone describes the item; with neither, the description
				// stays empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					itemDescription = item.getUri();
				} else {
					itemDescription = "";
				}
			}
		}
		return itemDescription.length() == 0 ? "" : getString(
				R.string.listening_to, itemDescription);
	}

	/**
	 * Sets the selected track as a ringtone, notification, or alarm sound.
	 * 
	 * @param index
	 *            the index of the track
	 * @param ringtoneType
	 *            the ringtone type
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// Checks run in this order: external storage mounted, a playlist, a valid index, not a
		// live stream, and, for the ringtone type only, a phone device. The first check that fails
		// shows a toast and nothing is started.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										typeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work. The item, the playlist folder and the
						// type go as extras, and results come back as broadcasts to the ringtone
						// receiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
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
			// typeLabel throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm, so only those three may reach here.
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							typeLabel(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file with the given maximum age. The
	 * answer comes as a broadcast to the playlist manager receiver, which expands the list from
	 * resources when nothing was loaded.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140653.PlaylistManager.action.LOAD", null,
				this, Audio140653_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMs);
		startService(intent);
	}

	/**
	 * Update the song list.
	 * 
	 * @param listView
	 *            the list view
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only give it the new playlist. The cast
			// assumes the adapter is the one set here.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio140653));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position saved by savePreferences; missing values default to 0,
			// the top of the list.
			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			if (pref != null) {
				int listIndex = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}

			// If pending, start the first track
			if (initialSeekPending && playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSameList(audioService
						.getPlaylist());
				// Starts track 0 only if the service is idle, or is active on another list, so
				// playback of this list is left alone. The pending flag is cleared in both cases,
				// so this happens at most once per request.
				if (audioService.isIdle()
						|| (audioService.isActive() && isPlayingPlaylist == false)) {
					playTrack(0);
				}
				initialSeekPending = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current track
	 * when the service is already playing a matching playlist.
	 * 
	 * @param newPlaylist
	 *            the playlist
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Playlist.prepareComparison() is called before the comparison below.
				Playlist.prepareComparison();
				// Compares the service list with the activity's current playlist field. When they
				// are equal, the index search is skipped and only the player state is copied.
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					// When the service holds a different list, the method returns before
					// setPlaylist and the service keeps its own list.
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					// Keeps the service's index if it still points at the item the service is
					// playing. Otherwise the playing item is looked up in the new list, first as
					// an item and then by URI. Example: the service index is 3 but the playing
					// item is at index 5 of the new list, so the new list is given index 5.
					int newCurrentTrackIndex = servicePlaylist
							.getCurrentIndex();
					if (newCurrentTrackIndex == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(newCurrentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							newCurrentTrackIndex = newPlaylist.indexOf(item);
							if (newCurrentTrackIndex == -1) {
								newCurrentTrackIndex = newPlaylist.indexOfUri(item
										.getUri());
							}
						} else {
							newCurrentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index as it
					// was.
					if (newPlaylist.isValidIndex(newCurrentTrackIndex)) {
						newPlaylist.setCurrentIndex(newCurrentTrackIndex);
					}
				}
				// Copies the service's state, so the new list carries the service's current
				// playing state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist yet, so a first list is installed
			// directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Clears the running track info task and posts the fetched metadata to the
	 * UI thread.
	 * 
	 * @param item
	 *            The item for which metadata was fetched
	 * @param metadata
	 *            The metadata for the item
	 */
	void postMetadata(AudioItem item, TrackMetadata metadata) {
		// The task and item are cleared before posting, so a new fetch can start and
		// onSaveInstanceState no longer stores the item. The item and metadata are then posted as
		// a runnable through the UI handler.
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio140653MetadataRunnable(this, item, metadata));
		}
	}

	/**
	 * Stores the track info of an item and its metadata for the track info
	 * dialog.
	 * 
	 * @param item
	 *            The item for which metadata was fetched
	 * @param metadata
	 *            The metadata for the item
	 */
	void applyMetadata(AudioItem item, TrackMetadata metadata) {
		// The empty singleton is compared by identity. With no metadata, only the item title is
		// shown and the station text is empty, which hides that section.
		if (metadata == null || metadata == TrackMetadata.empty()) {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// Example: title "Radio X" with song "Tune" gives "Radio X", a blank line, then
			// "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds the station text with one fact per line: online when the status is non-zero
			// and offline otherwise, then current and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(
					R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners())
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())
					+ lineSeparator
					+ getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		}
		// Artist, album and year are set to empty on every call, so onPrepareDialog hides their
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Update the shuffle mode indicator.
	 * 
	 * @param playOrder
	 *            the shuffle mode
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows shuffle off. A null order throws
			// NullPointerException in the switch.
			switch (playOrder) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the playlist play order, shuffle mode, updates the indicator to
	 * match, saves the new mode, and displays a toast.
	 * 
	 * @param playOrder
	 *            the playlist play order
	 * @param toastMessage
	 *            the toast message to display
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			// Turning shuffle on reorders the activity's list at once; turning it off only changes
			// the order setting.
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service list is shuffled on its own only when it is not the same list as the
				// activity's, so a matching list is not shuffled a second time.
				if (playlist == null
						|| !servicePlaylist.isSameList(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// Stores the enum name, which getShuffleMode reads back with valueOf.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// Menu selections pass null and show no toast; indicator taps pass a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Update the repeat mode indicator.
	 * 
	 * @param repeatMode
	 *            the repeat mode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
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
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode, updates the indicator to match, saves the new mode,
	 * and displays a toast.
	 * 
	 * @param repeatMode
	 *            the repeat mode
	 * @param toastMessage
	 *            the toast message to display
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The mode is set on the service and on the list separately, then stored under REPEAT_MODE
		// for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Update the visibility of the play and pause buttons.
	 * 
	 * @param playing
	 *            true if playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing and the service is playing this list; in every other
		// case play is shown. The two buttons always have opposite visibility.
		boolean show = playing && isPlayingThisPlaylist();
		// Views are looked up on first use and then cached; onCreate also fills these two.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True if the HTML is new.
	 * 
	 * @param html
	 *            the HTML
	 */
	boolean isNewHtml(String html) {
		boolean isNew = true;
		// Null, or a value equal to lastBad7Html, is not new. onPrepareDialog uses this to decide
		// whether a live stream's metadata is fetched again.
		if (html == null || html.equals(lastBad7Html)) {
			isNew = false;
		}
		return isNew;
	}

	/**
	 * True if the given URI has a cached file.
	 * 
	 * @param uri
	 *            the URI
	 */
	boolean isCached(String uri) {
		// False with no cache service or with a null or empty URI; otherwise true when the cache
		// path for the URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Starts playing the track at the specified index.
	 * 
	 * @param trackIndex
	 *            the index of the song to play
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// The index is set on the list first, so the service gets a list already set to the
			// chosen track.
			playlist.setCurrentIndex(trackIndex);
		}
		// Reads the item through the adapter, so the adapter must exist and the index must be in
		// range for it.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			// Installs this list, then turns off auto-resume before the play request is sent.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			// The service is started with the track index as an extra, so playback goes on after
			// the activity unbinds.
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes updateProgress set the title again from the
			// service.
			trackTitleView = null;

			// Without a connection, the same play intent is used to bind and serviceBindRequested
			// stops onStart from binding again. Otherwise progress is updated at once.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * Display a toast with the specified message.
	 * 
	 * @param message
	 *            message
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is created on first use and reused; each call replaces its text and shows
			// it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	/**
	 * Returns a label suitable for use in toast messages about a type.
	 * 
	 * @param type
	 *            the type (ringtone, notification, or alarm) type
	 */
	private String typeLabel(int type) {
		String label;
		switch (type) {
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
			// Any type other than the three RingtoneManager constants fails here.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Update the total time text view.
	 * 
	 * @param timeString
	 *            the string to display
	 */
	private void setTotalTime(String timeString) {
		// Looked up on first use and cached, like the other view fields.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Update the current time text view.
	 * 
	 * @param timeString
	 *            the string to display
	 */
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Async expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140653.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio140653_PlaylistManager.class);
		// Builds a new playlist with the saved modes and publishes it as the manager's current
		// playlist before the service is started. The extras point the manager at the four
		// resource arrays of files, titles, descriptions and types.
		Playlist currentPlaylist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName()).build();
		if (currentPlaylist != null) {
			Audio140653_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140653_track_files);
			intent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140653_track_titles);
			intent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140653_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140653_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The receiver hides this spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is redrawn with the playlist the activity
			// already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Update the now playing text view.
	 * 
	 * @param text
	 *            the string to display
	 */
	final void setTrackTitle(String text) {
		// statusText is set even when the view is missing, so receivers and saved state still see
		// the latest title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Gets the saved repeat mode.
	 * 
	 * @return the repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to OFF. valueOf throws IllegalArgumentException for an unknown stored name
			// and never returns null, so the fallback below runs only when no preferences are
			// returned.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Gets the saved shuffle mode.
	 * 
	 * @return the shuffle mode.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to SEQUENTIAL. As in getRepeatMode, valueOf never returns null, so the
			// fallback runs only without preferences.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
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
	 * Save preferences, such as the scroll position.
	 */
	private void savePreferences() {
		// Saves the first visible row and its pixel offset, which updateList restores with
		// setSelectionFromTop; a list with no children saves offset 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index go to the activity's private preferences,
					// apart from the PREFS_NAME file that holds the modes.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True if we are playing this playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// False when the service or the list is missing; otherwise Playlist.isSameList decides.
		return (audioService != null && playlist != null && playlist
				.isSameList(audioService.getPlaylist()));
	}

	/**
	 * True if this is a phone device.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone; only PHONE_TYPE_NONE means no phone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Create the share intent used by the share action.
	 * 
	 * @return the share intent
	 */
	private Intent createShareIntent() {
		String description = "";
		// Uses the service's now-playing text first, skipping the no-track text, and adds the item
		// URI when the item shows it. With no service track, the list's current item is described.
		// If both give nothing, the text is the listening-to string with the screen title.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeColor));
		}

		// A plain-text send intent that carries only the description.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * Show a progress indeterminate spinner in the action bar.
	 */
	private void showRefreshProgress() {
		// If the menu is not built yet, the request is kept in progressWhenActionReady and
		// onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			progressWhenActionReady = true;
		}
	}

	/**
	 * End displaying an indeterminate progress spinner in the action bar.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a spinner request still waiting for the menu is
		// dropped.
		progressWhenActionReady = false;
	}

	/**
	 * Update the seek bar progress.
	 */
	final void updateProgress() {
		// The seek bar is looked up on every call and the field replaced, since onStop clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled when there is no service or the service is playing another list.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set here only after the cached title view was cleared, as
					// playTrack and onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					// -1 from the service means no position; the bar and time show zero. The same
					// applies to the duration below.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormat.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int trackTotalTime = audioService.getDuration();
					if (trackTotalTime != -1) {
						setTotalTime(TimeFormat.format(trackTotalTime));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Schedules the progress runnable one second ahead, and only while the
						// service is playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}

				} else {
					seekBar.setProgress(0);
				}

				// Attaches a new seek listener for this activity on every update of this list.
				seekBar.setOnSeekBarChangeListener(new Audio140653SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
		// The share intent is refreshed on every call, even when the seek bar is missing.
		refreshShareIntent();
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	final void refreshShareIntent() {
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Stop the time blinking and show the current time; called for every state but paused.
	 */
	void stopTimeBlink() {
		// The ticker is stopped even before currentTimeView is looked up.
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reset the seek bar and the current time.
	 */
	void resetSeekBar() {
		// Uses the cached seek bar when there is one. The time is reset even if no bar is found.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Start the time blinking; called while paused.
	 */
	void startTimeBlink() {
		// Starts the blink ticker; stopTimeBlink stops it on every other state.
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * True when url is the address of the track the service plays from this playlist.
	 */
	boolean isPlaying(String url) {
		// audioService is read only after isPlayingThisPlaylist has checked it is non-null. The
		// result is true only for the URI of the item that service is playing.
		AudioItem item = isPlayingThisPlaylist() ? audioService.getCurrentItem() : null;
		return item != null && url != null && url.equals(item.getUri());
	}

	/**
	 * Update the shuffle and repeat indicators from the saved modes.
	 */
	void updateIndicators() {
		// Both indicators follow the saved modes, not the list's own fields.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140653.PlaylistManager.action.SAVE", null,
				this, Audio140653_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		// The list is handed over through the manager's static field before the save request. The
		// manager answers with PLAYLIST_SAVED, which the receiver ignores.
		Audio140653_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View source) {
		if (source != null) {
			Intent intent;
			int sourceId = source.getId();
			// Play installs this list in the service and plays its current index, or index 0 when
			// there is no list, with player type 0.
			if (sourceId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"com.CYNEREN.SABAH.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (sourceId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (sourceId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (sourceId == R.id.prev) {
				// When the service plays another list, prev and next only move this list's current
				// index and redraw the rows; no playback starts.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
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
			} else if (sourceId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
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
			} else if (sourceId == R.id.indicator_shuffle_box) {
				// The shuffle box switches between the two orders based on the saved mode, not the
				// list's.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (sourceId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast
				// for each.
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
		boolean handled;
		int itemId = item.getItemId();
		// An item id of -1 goes to the superclass. Any other id carries the list position, and the
		// group id picks the action.
		if (itemId != -1) {
			// Example: with positionOffset 0, a menu item added for row 4 acts on playlist index
			// 4.
			int index = positionOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification sound
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm sound
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					// When the item gives no description, the screen title is used. An ACTION_SEND
					// activity is started only when an intent was built.
					Intent intent = null;
					String description;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							description = describeItem(audioItem);
							if (description.length() == 0) {
								description = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									description);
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
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The progress dialog's prepare step starts the fetch for this item.
						gettingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. With the cache service bound
					// the call is direct; otherwise an intent starts the service with autoplay
					// true.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Same path as the group above, with autoplay false.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; with no service nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row's track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					// Pause and stop apply only when the service plays this list and the row is
					// its current track.
					boolean isThis = (playlist.isSameList(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isThis) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					boolean isThis = (playlist.isSameList(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isThis) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// Rewind
				if (audioService != null && playlist != null) {
					boolean updated;
					boolean isThis = (playlist.isSameList(audioService
							.getPlaylist()) && playlist.isCurrentIndex(index));
					// For the playing track, rewind seeks to 0 and resets its saved cache
					// progress; for any other track only the cache progress is reset. With no
					// cache service and a row that is not current, nothing changes and the rows
					// are not redrawn.
					if (isThis) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(index).getUri(),
									0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
						updated = true;
					} else {
						updated = false;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// With the service bound the cache entry is deleted directly; otherwise a
						// DELETE intent with the URI starts the service.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return here, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the music controls into the stub. A colour that fails to parse leaves the
		// title's default colour.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID makes the inflated root keep its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView) inflated
						.findViewById(R.id.track_title);
				if (view != null) {

					try {
						view.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}

			}
		}

		// Playback controls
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

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// -1 means unset; the theme id is read once and then kept.
		if (this.themeColor == -1) {
			this.themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {

			ActionBarHelper.setupActionBar(ab, false,
					styleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeColor);
		}

		ListView listView = getListView();
		// Long presses on the list open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio140653_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Half-transparent grey: alpha 0x7F over colour 0x333333.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved fetch item means track info is still pending; without one, the dialog's
			// showing flag decides.
			trackInfoPending = (gettingTrackInfoItem != null) ? true
					: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title is restored only when a non-null text was saved.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenActionReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		// Cleared here, so updateList starts no track unless something sets the flag again.
		initialSeekPending = false;

		// When the manager is not already loading, an expandable list is loaded through the
		// manager and a fixed list is built directly from the resource arrays.
		if (!Audio140653_PlaylistManager.isLoading(this)) {

			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio140653_track_types,
					R.array.Audio140653_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;

				// While track info is pending or showing, the saved playlist is not reused and a
				// load with age 0 is requested instead.
				boolean useCachedPlaylist = !(showingTrackInfo || trackInfoPending);

				if (useCachedPlaylist) {
					// Accept a saved playlist up to a day old
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				} else {
					// Force a fresh load
					loadPlaylist(0);
				}
			} else {
				playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
						.setTracks(this, R.array.Audio140653_track_files,
								R.array.Audio140653_track_titles,
								R.array.Audio140653_track_descriptions,
								R.array.Audio140653_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName()).build();

				updateList(listView);
			}

		} else {

			// With a load already running, a fresh start computes the expandable flag again, while
			// a recreated activity keeps the restored value.
			if (savedInstanceState == null) {
				this.needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio140653_track_types,
								R.array.Audio140653_track_files);
			}

			// Reconnect to watch for expand progress
			if (Audio140653_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}

		// Volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);

		// Remember the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// Kept at -1 when no display is returned.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// 'positionOffset' is where track #1 starts in the list.
		final int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Item ids carry the raw list position; onContextItemSelected adds positionOffset
				// again. Group ids 6, 1, 2, 3 and 4 select track info, ringtone, notification,
				// alarm and share there.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				// With no item at a valid index, only the generic header title is set, and the
				// sound and share entries are still added.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// There are no ringtones on WiFi devices.
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO_ID:
			// The view is kept in trackInfoView so onPrepareDialog can fill it each time the
			// dialog is shown.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok,
					new ClickDialogListenerA(this));
			builder.setOnCancelListener(new CancelDialogListenerA(this));
			dialog = builder.create();
			break;

		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this
					.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// The progress dialog is indeterminate and uses a cancel listener that holds this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskListenerA(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			// Get the menu item.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Get the provider and hold onto it to set/change the share
				// intent.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					// Share history goes to its own file; the intent is built from the current
					// state and the provider is kept for later refreshes.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
					shareProvider = shareActionProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable lists, and a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {

				// Enqueued progress
				showRefreshProgress();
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

		// Cancels a running info task with interruption, drops the service reference and clears
		// the background image's drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions that are negative after adding the offset start nothing.
		int listPosition = position + positionOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:

			// Expand (async)
			savePreferences();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// Shuffle on - shuffle the playlist now
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			// Shuffle off
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat off
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			// Repeat one
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			// Repeat all
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// Jumps to the current track only when the service is active on this list; the early
			// return skips the helpers below.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;

		default:
			break;
		}
		// Items not handled in the switch go to ActionBarHelper first and then to the superclass.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll position and player state are saved on every pause.
		savePreferences();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {

			// Each section's heading, line and text are shown only when its string is non-empty;
			// otherwise all three are GONE.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistTitle = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLayout = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.VISIBLE);
					}
					if (artistLayout != null) {
						artistLayout.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.GONE);
					}
					if (artistLayout != null) {
						artistLayout.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumTitle = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLayout = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.VISIBLE);
					}
					if (albumLayout != null) {
						albumLayout.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.GONE);
					}
					if (albumLayout != null) {
						albumLayout.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearTitle = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLayout = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.VISIBLE);
					}
					if (yearLayout != null) {
						yearLayout.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.GONE);
					}
					if (yearLayout != null) {
						yearLayout.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastTitle = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLayout = trackInfoView
						.findViewById(R.id.shoutcast_line);
				// descriptionText first holds the station text view and is then reused for the
				// description view below.
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.VISIBLE);
					}
					if (shoutcastLayout != null) {
						shoutcastLayout.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoShoutcast);
						descriptionText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.GONE);
					}
					if (shoutcastLayout != null) {
						shoutcastLayout.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}

				final View descriptionTitle = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLayout = trackInfoView
						.findViewById(R.id.description_line);
				descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.VISIBLE);
					}
					if (descriptionLayout != null) {
						descriptionLayout.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view's queue instead of running
							// at once.
							scrollView.post(new ScrollToBottomRunnableA(this,
									scrollView));
						}
					}
				} else {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.GONE);
					}
					if (descriptionLayout != null) {
						descriptionLayout.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {

			AudioItem item = gettingTrackInfoItem;
			if (item != null) {

				// Live streams fetch station metadata unless isNewHtml reports the URI as already
				// seen; in that case empty metadata is posted at once.
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						MetadataFetchTask metadataTaskA = new MetadataFetchTask(
								new TrackLoadCallbackA(this, item));
						trackInfoTask = metadataTaskA;
						metadataTaskA.execute(new String[] { item.getUri() });
					} else {
						// no point fetching the same info again
						postMetadata(item, TrackMetadata.empty());
					}
				} else {

					gettingTrackInfoItem = item;
					TrackInfoCallbackA callback = new TrackInfoCallbackA(this,
							item);
					// With a playlist, its folder, when non-empty, is put in front of the asset
					// path.
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						// If the asset cannot be opened, the task and item are cleared and a
						// loaded runnable is posted for the item.
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							metadataTask
									.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackLoadedRunnableA(this,
										item));
							}
						}
					} else {
						// Items that are not assets get a stream info task on their URI.
						StreamInfoTask streamInfoTask = new StreamInfoTask(
								callback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.getUri() });
					}

				}
			} else if (handler != null) {
				// With no item to fetch, an error runnable is posted.
				handler.post(new TrackErrorRunnableA(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entry for the saved mode; SEQUENTIAL maps to off and any
				// other order to on.
				PlayOrder mode = getShuffleMode();
				item = subMenu
						.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int menuId;
				// Any mode other than the three listed checks the off entry.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(menuId);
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
		// For expandable lists, an EXPANDED status expands again and a SAVED status reloads the
		// file if it is at most a day old.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140653_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle instanceState) {
		super.onRestoreInstanceState(instanceState);
		// Kept until onResume applies it to the list.
		listState = instanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once, then cleared so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Set here; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is saved in the bundle and also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Only a non-null fetch item is saved; onCreate takes its presence as a pending info
		// fetch.
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is recorded only while track info is showing.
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
		outState.putBoolean("StartProgressWhenActionReady",
				progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		// Saved so onCreate can put the title back after recreation.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
		// The stream type is read from preferences again on every start.
		streamType = PodcastPreferences.getStreamType(this);

		// serviceBindRequested stops a second bind while the first is pending. onStop resets it
		// after unbinding.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			// The bind intent carries player type 0.
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140653$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				// Register our receiver for various broadcast messages
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140653$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.CYNEREN.SABAH.Audio140653.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140653$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Updates the seek bar and buttons at once. Until the service connects there is no
		// audioService, so the bar is disabled.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable list unless the manager is already saving.
		if (playlistIsExpandable && !Audio140653_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds a made or pending connection; both flags are reset, so onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			// Unbinds both a made connection and a pending one.
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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

		// Cached views are dropped, so the next updateProgress and setTrackTitle look them up
		// again.
		trackTitleView = null;
		seekBar = null;

		// Hides the refresh spinner and drops any spinner request still waiting for the menu.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
