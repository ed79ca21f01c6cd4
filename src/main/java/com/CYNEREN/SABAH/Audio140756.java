/*
 * Shows a fixed list of audio tracks and controls their playback through a bound audio service,
 * mirroring its state in a seek bar, elapsed and total time labels, play and pause buttons, and
 * shuffle and repeat indicators. The playlist is either built directly from resource arrays or,
 * when it can be expanded, loaded from a saved JSON file or expanded by a playlist manager
 * service; the results come back as broadcasts to PlaylistManagerReceiver, which installs the new
 * list and syncs it with the audio service. Shuffle and repeat choices are stored in a shared
 * preferences file and read back wherever a mode is needed. onStart binds the service and
 * registers the receivers, and onStop saves the list, unbinds and unregisters. The track info flow
 * runs from the context menu to progress dialog 3, whose preparation starts a background task; the
 * result is later posted back and shown in dialog 2.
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

public class Audio140756 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sFlagEnabled = true;

	/**
	 * One helper shared by all instances; onCreate asks it whether the action bar's home button
	 * acts as up for the "list" screen.
	 */
	private static HomeUpHelper sActionBarHelper = new HomeUpHelper();

	/**
	 * Last text passed to setTrackTitle. It is saved under "StatusText" and restored in onCreate,
	 * and the service receiver compares it with the no-track string to decide whether to blank the
	 * title when playback stops.
	 */
	String statusText;

	/**
	 * The activity's own playlist. It is null until onCreate builds it or PlaylistManagerReceiver
	 * installs a loaded or expanded one, so most methods check it first.
	 */
	Playlist playlist;
	PlaylistLoader pendingLoad;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the spinner once the item is found. It survives recreation through the saved
	 * state.
	 */
	private boolean showProgressPending;
	/**
	 * True for expandable playlists; onCreateOptionsMenu keeps the refresh item only when this is
	 * set.
	 */
	private boolean needRefreshAction;
	/**
	 * When set, the next updateList call may start track 0 and then clears the flag; onCreate
	 * resets it to false.
	 */
	boolean pendingScrollRestore;
	/**
	 * Whether the track arrays describe a playlist that must be loaded or expanded by the manager
	 * service; this decides the path taken in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * The options menu refresh item, or null when the menu is not built yet or the item was
	 * removed; the spinner methods check it first.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once and later calls reuse
	 * it.
	 */
	int themeStyle = -1;
	/**
	 * Read from the stream type preferences in each onStart.
	 */
	private StreamType playbackType = StreamType.STREAM;

	/**
	 * Cached views are looked up lazily with findViewById on first use. onStop clears
	 * trackTitleView and seekBar so they are looked up again after a restart.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing another.
	 */
	private Toast toast = null;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause, that is, while a
	 * configuration change is under way.
	 */
	private boolean configChanging;
	/**
	 * Set and cleared by the service connection object. serviceBindRequested stops onStart and
	 * playTrack from binding twice, and onStop unbinds when either flag is set.
	 */
	AudioService audioService;
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Switches for the ringtone, notification, alarm and share entries; all start true, and the
	 * context menu and options menu check them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/** The share action provider of the options menu; setTrackTitle gives it a fresh intent. */
	private ShareActionProvider shareActionProvider;

	/**
	 * Receivers are registered in onStart and unregistered and cleared in onStop; a non-null value
	 * means the receiver is registered.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True while the track info dialog is shown. It is saved across recreation, and if it was set
	 * onCreate loads the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched; non-null only while a request is pending. It is saved
	 * as a parcelable so a recreated activity knows a fetch was under way.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running info task. showTrackInfo clears it when a result arrives, and onDestroy cancels
	 * it.
	 */
	InfoTask trackInfoTask;
	/**
	 * The content view of dialog 2, inflated once in onCreateDialog and filled on each
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Texts for the sections of the track info dialog; a null or empty text hides its heading,
	 * divider and text view.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info description, saved while the dialog is shown and read back
	 * after recreation.
	 */
	int trackInfoScrollY;

	/**
	 * isNewHtml compares a live stream URI with this value; a match skips the fetch and shows
	 * empty metadata. It is saved under "LastBad7Html".
	 */
	volatile String lastErrorHtml;

	/**
	 * List view state taken in onSaveInstanceState, read in onRestoreInstanceState, and applied
	 * and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;

	boolean blinkVisible = false;

	/**
	 * Cache service reference; while it is null, the download and delete actions fall back to
	 * sending intents to AudioCacheService.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * Cache check task that onStop cancels and clears.
	 */
	private CacheCheckTask pendingTask;

	/**
	 * Created when the activity is constructed, so its posts run on the main thread; it delivers
	 * track info results and errors to the UI.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Formats the given audio item.
	 * 
	 * @param item
	 *            An AudioItem describing the content.
	 * @return A human-readable description of the item.
	 */
	private String describeItem(AudioItem item) {
		// Example: title "Song", artist "A", year "2001" gives "Song (A, 2001)". A remote item
		// adds a space and its URI. With no title only the URI is used and artist, album and year
		// are dropped. A null item, or one with neither title nor URI, gives an empty string.
		String result = "";
		if (item != null) {
			String s = item.getTitle();
			if (s != null && s.length() > 0) {
				result = s;
				// Add artist, album name, and year if available.
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Parentheses are added only when at least one of artist, album or year is
				// present; for example album "Alb" and year "1999" with no artist give "Song (Alb,
				// 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
							result += (", " + album);
						}
						if (hasYear) {
							result += (", " + year);
						}
					} else {
						if (hasAlbum) {
							result += album;
							if (hasYear) {
								result += (", " + year);
							}
						} else if (hasYear) {
							result += year;
						}
					}
					result += ")";
				}
				if (!item.isAsset()) {
					// Add the URL.
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				}
			}
		}
		// A non-empty result is wrapped in the listening_to format string. An empty result stays
		// empty, so callers can fall back to the action bar title.
		String described = (result.length() == 0) ? "" : getString(R.string.listening_to, result);
		return described;
	}

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid index and a track that is
	 * not a live stream; each failure shows a long toast. A plain ringtone also needs a device
	 * with a phone radio, while notification and alarm sounds do not. The work is passed to
	 * SetRingtoneService as intent extras: item, playlist folder and type. type must be one of the
	 * three RingtoneManager constants that ringtoneTypeName accepts, or the name lookup throws.
	 */
	private void setRingtone(int trackIndex, int type) {
		String storageStatus = Environment.getExternalStorageState();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(storageStatus);
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String format = getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(type));
						Toast.makeText(this, format, Toast.LENGTH_LONG).show();
					} else if (isCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON copy. maxAgeMillis is 0 when onCreate
	 * restores a track info view, and 86,400,000 (one day) otherwise. The answer arrives as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140756.PlaylistManager.action.LOAD", null, this,
				Audio140756_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140756_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls only swap its playlist, so rows refresh
	 * without the adapter being rebuilt. Nothing happens when listView is null.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio140756.this, playlist,
						R.layout.audio_list_row_audio140756));
			} else {
				// Update the adapter with the new playlist contents.
				PlaylistAdapter pa = ((PlaylistAdapter) getListAdapter());
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that saveListPosition wrote to the activity's own
			// preferences; with nothing stored, the list starts at row 0 with offset 0.
			SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (pendingScrollRestore && playlist != null && audioService != null) {
				// Start the first track unless the service is already busy with this playlist.
				boolean isCurrent = playlist.isSameList(audioService.getPlaylist());
				// For example, a service paused on another activity's list starts track 0 here,
				// while a service paused on this same list is left as it is.
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isCurrent)) {
					playTrack(0);
				}
				pendingScrollRestore = false;
			}
		}
	}

	// Fills the track info fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The metadata is compared by reference with the shared empty instance. With song title
		// "X", the title becomes the item title, a blank line, then "X".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The listener counts, peak, maximum and bitrate
			// are each formatted into resource strings and joined with the platform line
			// separator.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are reset to empty, so those dialog sections are hidden for both
		// metadata paths.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending request and hands the fetched track info to the UI thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata md) {
		// The pending request is cleared before the post, so a saved state taken afterwards no
		// longer records an item as being fetched.
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (mainHandler != null) {
			mainHandler.post(new LoadTrackVariantRunnable(this, item, md));
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist. The service's
	 * list is reshuffled only when it is not the same list as the activity's. The order is stored
	 * under PLAYLIST_MODE as the enum name, which getShuffleMode reads back with valueOf. The
	 * option menu passes a null message, so no toast is shown for it.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// Apply the playlist's new shuffle state.
				playlist.shuffle();
			}
		}
		Playlist otherList = null;
		if (audioService != null) {
			otherList = audioService.getPlaylist();
		}
		if (otherList != null) {
			otherList.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean isDifferent = (playlist != null ? !otherList.isSameList(playlist) : true);
				if (isDifferent) {
					otherList.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playOrder.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
		if (img != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the playlist, redraws the indicator, and stores the enum
	 * name under REPEAT_MODE for getRepeatMode. Either target may be null and is then skipped.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
		if (img != null) {
			switch (repeatMode) {
			case OFF:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Playing counts only when the service is on this activity's playlist. For example, while
		// the service plays a different list the play button is shown even if audio is running.
		playing = (playing && isPlayingCurrentPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Exactly one of the two buttons is visible when both are found: play when not playing,
		// pause when playing.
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
	 * True only with a bound cache service, a non-empty URI, and a file at the service's cache
	 * path; each call checks the disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * A null value is never new. Any other value is new unless it equals the stored lastErrorHtml,
	 * so with nothing stored every non-null URI counts as new.
	 */
	private boolean isNewHtml(String html) {
		boolean isNew = (html != null && !html.equals(lastErrorHtml));
		return isNew;
	}

	/**
	 * Expects the list adapter to be set, because the item is taken from it by index. The playlist
	 * is handed to the service, auto-resume is turned off, and a play intent carries the index.
	 * Clearing trackTitleView makes the next updateSeekBar fetch the title from the service again.
	 * If the service is not connected yet, the same intent is used to bind it.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Audio140756.this, audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping its current track and state.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				// Called before the equalsPlaylist comparison that follows.
				Playlist.prepareComparison();
				// When the service's list equals the activity's current playlist, the new list
				// keeps its own index. Otherwise the new list must be the same list as the
				// service's, or the method returns without handing anything over.
				if (!oldList.equalsPlaylist(playlist)) {
					if (!oldList.isSameList(newPlaylist)) {
						return;
					}
					int oldIndex = oldList.getCurrentIndex();
					// The service's index is kept only if it still points at the item being
					// played; otherwise the item is searched in the new list, first as an object
					// and then by URI. An index that is still -1 leaves the new list's index
					// unchanged.
					if (oldIndex == -1 || !AudioItem.isSame(oldList.getItem(oldIndex),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							oldIndex = newPlaylist.indexOf(item);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The player state is copied whenever the service already had a list, so the list
				// rows can show what is playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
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

	private void setTimeTotal(String value) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String ringtoneTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void setTimeCurrent(String value) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	/**
	 * Ticker driving the blink runnable; the Paused state starts it and the Preparing, Playing and
	 * Stopped states stop it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnableVariant(this));

	/**
	 * Builds a playlist with only path, expand mode, play order, repeat mode and owner, places it
	 * in the manager's static current-playlist slot, then asks the manager to expand it from the
	 * four track arrays and save it to the JSON file afterwards. The spinner stays up until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If the build returns null, a
	 * toast is shown and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140756.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio140756_PlaylistManager.class);

		Playlist pl = new PlaylistBuilder(Audio140756.this).setPath("Audio140756/playlist_601919_608504_140756")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName()).build();
		if (pl != null) {
			// The playlist goes through the manager's static slot, not the intent; savePlaylist
			// uses the same slot, and the receiver reads results back with getCurrentPlaylist.
			Audio140756_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140756_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140756_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140756_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140756_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140756_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Audio140756.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Also records the text in statusText and gives the share provider a fresh intent, so sharing
	 * reflects the new title.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored name must match a RepeatMode constant for valueOf to succeed. Because the
			// default passed to getString is OFF, the fallbacks below apply only when no
			// preferences object is returned.
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity",
				android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode: the stored or default name decides, and the playlist
			// and service fallbacks apply only without a preferences object.
			playOrder = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset in pixels; for example row 5 scrolled 20 px
	 * up stores listIndex 5 and listTop -20, which updateList passes to setSelectionFromTop. With
	 * a playlist it also records the player state name and the current index. commit writes
	 * synchronously.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	private ServiceConnection serviceConnection = new PlayerServiceConnectionVariant(this);

	private ServiceConnection secondaryServiceConnection = new CacheServiceConnectionVariant(this);

	/**
	 * True when the service's playlist is the same list as the activity's, whether or not audio is
	 * playing.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean playing = (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
		return playing;
	}

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressTicker3(this);

	/**
	 * A missing TelephonyManager counts as a phone; otherwise any phone type except NONE counts.
	 */
	private boolean isCellularPhone() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean isPhone = true;
		if (telMgr != null) {
			isPhone = (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return isPhone;
	}

	/**
	 * The text is chosen in order: the service's now-playing text, unless it is the no-track
	 * string, plus the URI of a non-asset item; otherwise the playlist's current item as formatted
	 * by describeItem; otherwise listening_to with the action bar title. The result is a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.hasTrack()) {
			String s = audioService.getNowPlayingText();
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, s);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (!item.isAsset()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			msg = describeItem(item);
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
					themeStyle));
		}
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, msg);
		return result;
	}

	/**
	 * Without a menu item yet, only the pending flag is set, and onCreateOptionsMenu finishes the
	 * job.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressPending = false;
		} else {
			showProgressPending = true;
		}
	}

	/**
	 * Clears the pending flag even when there is no menu item, so a later menu build does not show
	 * a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressPending = false;
	}

	/**
	 * Looks up the seek bar afresh on every call. It is enabled only while the service is on this
	 * playlist, with the service duration as maximum. A position or duration of -1 is shown as
	 * "0:00". While playing, the progress runnable is posted one second ahead, and each call
	 * installs a new change listener.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormat.format(pos));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormat.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				SeekBarListenerVariant seekBarListener = new SeekBarListenerVariant(this);
				seekBar.setOnSeekBarChangeListener(seekBarListener);
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Places the playlist in the manager's static slot and asks the manager to write it to the
	 * JSON file; PLAYLIST_SAVED arrives when the write is done.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140756.PlaylistManager.action.SAVE", null, this,
				Audio140756_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140756_playlist.json");
		Audio140756_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is told before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service and starts at its current index, or at 0
			// without a playlist, with player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Audio140756.this, audioService.getClass());
					intent.putExtra(
							"com.CYNEREN.SABAH.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							Audio140756.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							Audio140756.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is not on this playlist, previous and next only move the
				// playlist's own index and redraw the rows; nothing starts playing.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							Audio140756.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							Audio140756.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getShuffleMode();
				// Shuffle toggles between SEQUENTIAL and SHUFFLE.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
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
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position set in onCreateContextMenu, and listOffset is added back to
	 * get the playlist index; the group id picks the action. An id of -1 and any unknown group go
	 * to the superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int m = item.getItemId();
		if (m != -1) {
			int trackIndex = listOffset + m;
			AudioItem ai = null;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(trackIndex);
						if (item2 != null) {
							String msg = describeItem(item2);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					ai = playlist.getItem(trackIndex);
					if (ai != null) {
						ai.getType().isLiveStream();
						gettingTrackInfoItem = ai;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch
						// for gettingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					ai = playlist.getItem(trackIndex);
					// Only cacheable tracks that are not live streams are downloaded. Group 11
					// starts the download with autoplay and group 12 without it, either directly
					// through the bound cache service or through a DOWNLOAD intent carrying the
					// URI and the same flag.
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(ai.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					ai = playlist.getItem(trackIndex);
					if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(ai.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					ai = playlist.getItem(trackIndex);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUri());
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				// Pause and stop act only when the service is on this playlist and the chosen row
				// is its current track.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSameList(audioService.getPlaylist());
					if (isCurrent) {
						isCurrent = playlist.isCurrentIndex(trackIndex);
					}
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								Audio140756.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSameList(audioService.getPlaylist());
					if (isCurrent) {
						isCurrent = playlist.isCurrentIndex(trackIndex);
					}
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								Audio140756.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// For the current track of the service's list, the track is rewound to 0 and its
				// cached progress reset. For any other track, only the cached progress is reset,
				// and only when the cache service is bound. The rows are redrawn when either
				// happened.
				if (audioService != null && playlist != null) {
					boolean handled = false;
					if (playlist.isSameList(audioService.getPlaylist())) {
						boolean isCurrent = playlist.isCurrentIndex(trackIndex);
						if (isCurrent) {
							handled = true;
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
							}
						}
					}
					if (!handled && audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
						handled = true;
					}
					if (handled) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Deletes the cached copy, directly through the bound service or through a DELETE
				// intent carrying the URI.
				if (playlist != null) {
					ai = playlist.getItem(trackIndex);
					if (ai != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(ai.getUri());
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", ai.getUri());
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
	 * Inflates the music controls, wires the buttons and indicators to onClick, applies the theme
	 * and background, then restores saved fields. The playlist is built, loaded or left to a
	 * running manager job depending on the manager's state; in the last two cases it arrives later
	 * by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean showingEarlierTrackInfo = false;
		boolean gettingTrackInfoFromExternalSite = false;

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A colour string that does not parse is ignored, and the title keeps its
						// layout colour.
						title.setTextColor(ColorParser.parse("#bebebe"));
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio140756_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB colour: alpha 0x7f, about half opaque, over dark grey.
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// Both the field and the local copy are set; the local copy later sets the playlist
			// load age.
			showingTrackInfo = showingEarlierTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			String s7 = "got mLastBad7Html: " + lastErrorHtml;
			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				gettingTrackInfoFromExternalSite = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingScrollRestore = false;

		// While the manager is loading or expanding, no new request is made; the running job's
		// broadcast supplies the playlist.
		boolean loading = Audio140756_PlaylistManager.isLoadingOrExpanding(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio140756_track_types,
					R.array.Audio140756_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the playlist from file if it's not too old. Otherwise
				// expand it.
				long maxAge = (showingEarlierTrackInfo || gettingTrackInfoFromExternalSite) ? 0
						: (long) 1000 * 60 * 60 * 24;
				loadPlaylist(maxAge); // 1 day
			} else {
				// Without expansion, the playlist comes straight from the four resource arrays
				// with the stored modes, and the list is filled at once.
				playlist = new PlaylistBuilder(Audio140756.this)
						.setPath("Audio140756/playlist_601919_608504_140756")
						.setTracks(Audio140756.this,
								R.array.Audio140756_track_files,
								R.array.Audio140756_track_titles,
								R.array.Audio140756_track_descriptions,
								R.array.Audio140756_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// After recreation, the flags were already restored from the saved state, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio140756_track_types,
						R.array.Audio140756_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only expansion shows the spinner; a plain load does not.
			if (Audio140756_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentFrame = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentFrame);
		ActivityUtils.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		if (disp != null) {
			lastRotation = disp.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Item ids are list positions and group ids
	 * match the cases in onContextItemSelected. The info entry needs a non-null item, and the
	 * ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = listOffset + info.position;
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem ai = playlist.getItem(trackIndex);
				if (ai != null) {
					menu.setHeaderTitle(ai.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && isCellularPhone()) {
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
	}

	/**
	 * Id 2 is the track info dialog, 3 the indeterminate progress shown while info is fetched, and
	 * 0 the about dialog. Its contents are filled in onPrepareDialog each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissDialogListener2(this))
					.setOnCancelListener(new CancelDownloadListener(this)).create();
			break;
		case 3: // getting track info
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener8(this));
			break;
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Each build gives the share provider a fresh intent and remembers the provider for
	 * setTrackTitle. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// The share provider takes the share intent as it stands when the menu is
					// built; setTrackTitle gives it a fresh one when the track title changes.
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
					shareActionProvider = provider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending info task, interrupting it if it is running, drops the service reference
	 * and clears the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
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
		// A negative index is ignored; the superclass is called either way.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items set handled to false, so after changing the mode the call also goes on to
		// the action bar helper and the superclass. Repeat items do the same only without a
		// playlist.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						Audio140756.this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			// Scrolls only when the service is active on this playlist, and returns at once;
			// otherwise a toast is shown and handled stays true.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saving the scroll position here means updateList can restore it whenever the list is
		// refreshed later.
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// In dialog 2, each section is shown only with a non-empty text, and the title falls back
		// to track_has_no_title. Scrolling the description is posted so it runs after layout.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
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
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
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
		} else if (id == 3) {
			// Live streams are fetched only for a URI that differs from lastErrorHtml; a matching
			// URI shows empty metadata at once. Asset tracks are read from an asset file
			// descriptor, and other tracks by the stream info task. Each task is stored in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						PlaylistLoadListener loadCallback = new PlaylistLoadListener(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(loadCallback);
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback9 loadCallback = new TrackInfoCallback9(this, item);
					// Asset paths are joined as folder + "/" + uri, so folder "audio" and uri
					// "a.mp3" open "audio/a.mp3". An empty or null folder, or no playlist yet, opens
					// the uri alone.
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(loadCallback);
						trackInfoTask = metadataTask;
						try {
							String url = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (mainHandler != null) {
								Runnable r = new Audio140756TrackLoadRunnable(this, item);
								mainHandler.post(r);
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(loadCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item recorded, an error runnable is posted instead.
				if (mainHandler != null) {
					Runnable r = new TrackInfoErrorToast2(this);
					mainHandler.post(r);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes; any repeat mode other than
		// ONE_TRACK or ALL_TRACKS checks the off entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getShuffleMode();
				int itemId = (playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId = -1;
				switch (repeatMode) {
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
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
		// For expandable lists, manager status EXPANDED starts a new expansion and SAVED reloads
		// with a one-day limit; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140756_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24); // 1 day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The list state is kept until onResume applies it.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then dropped, so later resumes keep the user's scrolling.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The description scroll is recorded only while the dialog is shown; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless connected or already requested, and registers the three
	 * receivers only when their fields are null, matching onStop, which unregisters and clears
	 * them. It ends by refreshing the seek bar from the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		playbackType = PodcastPreferences.getStreamType(this);
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent i = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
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
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio140756_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// resets both flags so onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(serviceConnection);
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
		// Cleared so the next onStart looks the views up again, and any spinner is removed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Ignores every broadcast unless the service is on this activity's playlist, and updates the
	 * outer activity's views and fields directly. The STATE extra must be a PlayerState name for
	 * valueOf. After any state change the rows are redrawn.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Audio140756 activity;

		public AudioServiceReceiver(final Audio140756 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingCurrentPlaylist()) {
				if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
					String s = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
					intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					PlayerState state = PlayerState.valueOf(s);
					switch (state) {
					// Preparing shows the pause button and resets the time to zero; Playing
					// refreshes the seek bar from the service; Stopped resets the bar and time and
					// blanks a real title; Paused starts the blink ticker.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (progressTimer != null) {
							progressTimer.stop();
						}
						if (timeCurrentView != null) {
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						if (progressTimer != null) {
							progressTimer.stop();
						}
						if (timeCurrentView != null) {
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						updatePlayPauseButtons(false);
						if (progressTimer != null) {
							progressTimer.stop();
						}
						if (timeCurrentView != null) {
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTimer != null) {
							progressTimer.start();
						}
						break;
					default:
						break;
					}
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position extra defaults to 0 and is also shown as elapsed time.
						int pos = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormat.format(pos));
					}
				} else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
					// An empty now-playing text becomes the no-track string. While the service is
					// stopped and a real title is shown, the new text is blanked.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = getString(R.string.no_track);
					} else if (audioService != null
							&& audioService.getState() == PlayerState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
					setTrackTitle(nowPlaying);
				} else if ("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone-set and ringtone-error broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio140756 activity;

		public SetRingtoneReceiver(final Audio140756 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CYNEREN.SABAH.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * LOADED and EXPANDED install the manager's current playlist, reapply the stored modes, sync
	 * it with the service and refresh the list and indicators. LOADED also saves the list and
	 * refreshes the seek bar, and EXPANDED hides the spinner. NOT_LOADED starts an expansion, and
	 * an ERROR with status ERROR_EXPANDING hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio140756 activity;

		public PlaylistManagerReceiver(final Audio140756 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or has the same list as the old one, in which case the new list is handed over
				// below.
				boolean playing = (audioService != null && (audioService.getPlaylist() == null || audioService
						.getPlaylist().isSameList(playlist)));
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder shuffleMode = getShuffleMode();
				Playlist tempPlaylist = Audio140756_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null) {
					playlist = tempPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);
					syncServicePlaylist(playlist);
					updateList(getListView());
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateSeekBar();
					// A list loaded while the service is paused blinks the elapsed time, as the
					// Paused broadcast does.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == PlayerState.Paused) {
						if (progressTimer != null) {
							progressTimer.start();
						}
					}
				}
			} else if ("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playing = (audioService != null && (audioService.getPlaylist() == null || audioService
						.getPlaylist().isSameList(playlist)));
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder shuffleMode = getShuffleMode();
				Playlist tempPlaylist = Audio140756_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null) {
					playlist = tempPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);
					syncServicePlaylist(playlist);
					updateList(getListView());
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				hideRefreshProgress();
			} else if ("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CYNEREN.SABAH.Audio140756.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING acts.
				String s = intent.getStringExtra("com.CYNEREN.SABAH.PlaylistManager.extra.STATUS");
				if (s != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(s);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio140756 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
