/*
 * Drives a list screen for one bundled audio playlist. It shows the tracks, controls playback
 * through a bound AudioService, and hands loading, expanding and saving of the playlist to the
 * playlist manager service. Those services answer through broadcasts; the receivers registered in
 * onStart and unregistered in onStop turn them into calls on this activity's package-visible
 * fields and methods. The playlist, the service reference and the seek bar are shared with those
 * receivers and with the connection and runnable objects built from this instance. Shuffle and
 * repeat choices are stored in shared preferences and pushed to both the activity's playlist and
 * the player's. A long-press context menu offers sound, share, track-info and download actions per
 * track.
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

public class Audio140668 extends SherlockListActivity
	implements View.OnClickListener {
	
	private static boolean firstRun = true;
	
	/**
	 * -1 means no theme has been resolved yet. onCreate fills it in once from ActionBarHelper, and
	 * it is reused for the action bar theme and for the default share text.
	 */
	int themeId = -1;
	
	private StreamType playbackType = StreamType.STREAM;
	
	private ImageView backgroundImage;
	
	private Toast toast = null;
	
	/**
	 * Vertical scroll offset of the track info dialog's scroll view. It is captured in
	 * onSaveInstanceState only while that dialog is showing, and onCreate reads it back with a
	 * default of 0.
	 */
	int trackInfoScrollY;
	
	/**
	 * The track info strings here are filled by setTrackInfo and shown by onPrepareDialog. They
	 * are saved and restored across recreation under matching keys.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it when a load or
	 * expansion finishes, and it is compared with the service's playlist to tell whether this
	 * screen is the one playing.
	 */
	Playlist playlist;
	
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	private TextView trackTitleView;
	
	boolean serviceBound = false;
	
	/**
	 * Set when a bind is requested, even before it connects. onStart binds only when neither flag
	 * is set. onStop unbinds when either flag is set, so a bind still pending is released too, and
	 * then clears both.
	 */
	private boolean bindRequested = false;
	
	private CacheStatusTask3 refreshTask;
	
	PlaylistLoader backgroundTask;
	
	private boolean playlistExpandable; // Whether the playlist can be expanded
	
	/**
	 * These four flags decide which entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on the ringtone, notification, alarm and share groups; all start
	 * true.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring up a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = true;
	/**
	 * Kept from onCreateOptionsMenu so that setTrackTitle can refresh the share text each time the
	 * title changes; it stays null until the menu is created.
	 */
	private ShareActionProvider shareActionProvider;
	
	/**
	 * A non-null receiver field means that receiver is registered. onStart creates and registers
	 * each receiver only while its field is null, and onStop unregisters it and sets the field
	 * back to null.
	 */
	private Audio140668$AudioServiceReceiver audioServiceReceiver;
	
	private Audio140668$SetRingtoneReceiver ringtoneReceiver;
	
	private Audio140668$PlaylistManagerReceiver playlistReceiver;
	
	private View trackInfoView;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	boolean blinkVisible = false;
	
	private static HomeUpHelper styleHelper = new HomeUpHelper();
	
	private MenuItem refreshMenuItem; // Refresh action menu item
	
	private boolean refreshPending; // Show the progress view once the refresh item exists
	
	private boolean needRefreshAction; // Whether the refresh action is shown
	
	AudioService audioService; // The player service
	
	boolean playerActive;
	
	/**
	 * refreshPlaybackUi looks this up again on every call, and onStop sets it to null. The service
	 * receiver also looks it up when a Stopped state arrives and the field is empty.
	 */
	SeekBar seekBar;
	
	boolean needsInitialSync; // Start playback once the list has been bound
	
	AudioCacheService audioCacheService;
	
	/**
	 * Created when the activity object is constructed, so it posts to the main thread; track info
	 * results are handed back through it as runnables.
	 */
	private final Handler uiHandler = new Handler();
	
	private int displayRotation = -1;
	
	/**
	 * Saved and restored with instance state. A true value at onCreate also makes the playlist
	 * load with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * The URI that isDifferentBadHtml compares against. When a live stream's URI equals it, the
	 * track info dialog uses empty metadata instead of starting a fetch.
	 */
	volatile String lastBadHtml;
	
	/**
	 * The service receiver starts this ticker when playback pauses and stops it on the Preparing,
	 * Stopped and Playing states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable23(this));
	
	// Updates the seek bar while playing
	Runnable progressUpdater = new ProgressUpdater23(this);
	
	/**
	 * The same connection object is passed to every bindService call and to unbindService in
	 * onStop, because unbinding needs the instance that was bound.
	 */
	private ServiceConnection playerConnection =
		new PlaybackServiceConnection22(this);
	
	private ServiceConnection cacheConnection =
		new CacheServiceConnection24(this);
	
	/**
	 * Builds "Title (album, artist, year)", leaving out empty parts. For example, title "Song",
	 * album "A", year "1999" gives "Song (A, 1999)". With no title, the URI alone is used, and a
	 * null item gives "". A non-empty label is wrapped in the listening_to string; an empty one
	 * is returned as "".
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String trackLabel;
		
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += " (";
					if (hasAlbum) {
						trackLabel += album;
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasArtist) {
						trackLabel += artist;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else {
						if (hasYear) {
							trackLabel += year;
						}
					}
					trackLabel += ")";
				}
				// When the item shows its URI, the URI follows the label after a space, e.g. "Song
				// (A, 1999)", then a space, then the URI.
				if (item.showsUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				// No title, so fall back to the track's URI
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackLabel = item.getUri();
				} else {
					trackLabel = "";
				}
			}
		} else {
			trackLabel = "";
		}
		
		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
	}
	
	/**
	 * The checks run in this order: external storage is mounted, a playlist exists, the position
	 * is valid and holds an item, the item is not a live stream, and for ringtones (type 1) the
	 * device is phone-capable. The first check that fails shows its toast. Only when all of them
	 * pass is SetRingtoneService started, with the item, the playlist folder and the type code (1
	 * ringtone, 2 notification, 4 alarm, as in getSoundTypeName).
	 */
	private void setSoundFromTrack(int position, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				// An out-of-range position gives a null item, which leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneType() && soundType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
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
				getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist with the given maximum
	 * age. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; on
	 * PLAYLIST_NOT_LOADED the receiver expands the playlist from resources instead. Callers pass
	 * either 0 or one day (86,400,000 ms).
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.LOAD", null,
			this, Audio140668_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140668_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only hands the current playlist to the
	 * existing adapter. It then restores the scroll position saved by saveListPosition. If
	 * needsInitialSync is set, it may also start track 0.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio140668));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop come from saveListPosition: the first visible row and its
				// top pixel offset. For example, 12 and -30 place row 12 thirty pixels above the
				// top of the list.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
				// Reads as isIdle() || (!isActive() && !playingThisPlaylist), because &&
				// binds tighter than ||. Track 0 starts only when the player is idle, or when the
				// player is stopped on another playlist.
				if (audioService.isIdle()
					|| !audioService.isActive() && !playingThisPlaylist) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so this check runs once for each time
				// the flag is set.
				needsInitialSync = false;
			}
		}
	}
	
	/**
	 * Fills the fields that onPrepareDialog shows in the track info dialog. Metadata is compared
	 * by identity with TrackMetadata.empty(), which onPrepareDialog passes when it skips a fetch.
	 * For any other metadata, the song title is added under the item title after a blank line, and
	 * a status block lists the online state (online when status is non-zero), the listeners, the
	 * peak, the maximum and the bitrate. Artist, album and year are always set to "", so
	 * onPrepareDialog hides their sections after this call. item must be non-null, because both
	 * branches dereference it.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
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
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the running task and the pending item, so a later onSaveInstanceState no longer
	 * records a fetch in progress. It then posts the item and metadata to the main thread through
	 * uiHandler.
	 */
	void loadTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		gettingTrackInfo = null;
		if (uiHandler != null) {
			uiHandler.post(new PlaybackStartRunnable22(this, item, metadata));
		}
	}
	
	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. Nothing
	 * happens when the layout has no indicator.
	 */
	void updateShuffleIcon(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist, shuffling it when SHUFFLE is chosen, and then
	 * to the player's playlist. It updates the icon and stores the choice under PLAYLIST_MODE,
	 * which getShuffleMode reads. message is shown only when it is non-empty; the options menu
	 * passes null to stay silent.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playerPlaylist;
		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		} else {
			playerPlaylist = null;
		}
		if (playerPlaylist != null) {
			playerPlaylist.setPlayOrder(mode);
			// The player's playlist is shuffled only when its order differs from the activity's or
			// there is no activity playlist, so a list that already matches the activity's order
			// is not shuffled again.
			if (mode == PlayOrder.SHUFFLE
				&& (playlist != null ? !playerPlaylist.isSameOrder(playlist) : true)) {
				playerPlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getShuffleMode call right after this already
				// sees the new value.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * OFF, ONE_TRACK and ALL_TRACKS each get their own icon; any other value shows the off icon.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	 * Sets the repeat mode on the service and on the activity's playlist, updates the icon, stores
	 * the mode under REPEAT_MODE for getRepeatMode, and shows message only when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * The pause button shows only when playing is true and this activity's playlist is the one the
	 * service plays; otherwise the play button shows. For example, playing=true while the service
	 * plays another playlist leaves play visible and pause gone. Both buttons are looked up on
	 * first use and then cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * False for a null URI. True for any other URI that differs from lastBadHtml, including when
	 * lastBadHtml is null.
	 */
	boolean isDifferentBadHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}
	
	/**
	 * Makes position the playlist's current index. If the adapter has an item there and the
	 * service is known, it hands the playlist to the service, turns off auto-resume and starts the
	 * service's play action with TRACK_INDEX. The list adapter must already be set, because it is
	 * queried without a null check.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if (getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes refreshPlaybackUi call setTrackTitle again,
			// since it sets the title only while this field is null.
			trackTitleView = null;
			// With no bound service, the play intent is reused for bindService; with a bound
			// service, the controls are refreshed right away.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	// Brings the player's playlist in line with a newly loaded one
	void syncPlayerPlaylist(Playlist loadedPlaylist) {
		// Nothing happens unless both the service and the loaded playlist exist. If the service
		// holds a playlist that differs from the activity's and is not the same list as the loaded
		// one, the method returns without handing anything over. Otherwise the loaded playlist
		// takes over the player's current track and state and replaces the service's playlist.
		// When the service holds no playlist, the loaded one is handed over directly.
		if (audioService != null && loadedPlaylist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.prepareComparison();
				if (!playerPlaylist.equalsPlaylist(playlist)) {
					if (!playerPlaylist.isSameList(loadedPlaylist)) {
						return;
					}
					// The player's index is trusted only if the item there is the service's
					// current item. Otherwise the current item is looked up in the loaded
					// playlist, first as an item and then by URI. For example, if player index 3
					// holds a different item and the playing item is found at 5 in the loaded
					// list, the loaded current index becomes 5. An index that fails isValidIndex
					// leaves the loaded playlist's index unchanged.
					int currentTrack = playerPlaylist.getCurrentIndex();
					if (currentTrack == -1
						|| !AudioItem.isSame(playerPlaylist.getItem(currentTrack),
							audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							currentTrack = loadedPlaylist.indexOf(currentAudioItem);
							if (currentTrack == -1) {
								currentTrack = loadedPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(currentTrack)) {
						loadedPlaylist.setCurrentIndex(currentTrack);
					}
				}
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Reuses one Toast and only changes its text, so each message updates that same toast; null or
	 * empty messages are ignored.
	 */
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
	
	/**
	 * Codes 1, 2 and 4 name the ringtone, notification and alarm sounds; any other code throws
	 * IllegalArgumentException. The context menu's alarm entry (group 3) maps to code 4.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
		case 1:
			name = getString(R.string.ringtone);
			break;
		case 2:
			name = getString(R.string.notification_sound);
			break;
		case 4:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}
	
	/**
	 * Looks the view up on first use and caches it; if the layout has no such view, the call does
	 * nothing.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Uses the same lazy lookup for the current-time view; the service receiver also reads this
	 * field to make the view visible again.
	 */
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Builds a fresh playlist from the fixed path, using the stored shuffle and repeat modes. The
	 * manager is then asked to expand it from the track resource arrays and save it afterwards.
	 * The refresh spinner shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
	 * If the builder returns null, a toast is shown and the list is bound to the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio140668_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath("Audio140668/playlist_601919_608504_140668")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The new playlist is published as the manager's current playlist before the service
			// starts, because the intent carries only resource ids, the file name and the save
			// flag.
			Audio140668_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio140668_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio140668_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio140668_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio140668_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140668_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Records the text in statusText, which the service receiver compares with no_track and
	 * onSaveInstanceState stores. It then updates the title view and the share intent, so sharing
	 * reflects the new title.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
	
	/**
	 * The stored REPEAT_MODE name wins, and OFF is used when nothing is stored; valueOf throws if
	 * the stored name matches no constant. The fallback to the playlist, then the service, then
	 * OFF runs only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Works like getRepeatMode but reads PLAYLIST_MODE, defaulting to SEQUENTIAL; the fallback to
	 * the playlist, the service or SEQUENTIAL runs only when there are no preferences.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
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
	 * Stores the first visible row and the pixel top of the first child; bindListAdapter restores
	 * them with setSelectionFromTop. A list with no children stores a top of 0. When a playlist
	 * exists, its player state name and current index are stored as well.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * True only when both the service and a playlist exist and the service plays the same list.
	 * The service receiver and the previous/next controls use it to ignore or redirect actions
	 * that belong to another playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
			&& playlist.isSameList(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as phone-capable; the result is false only for
	 * PHONE_TYPE_NONE. It gates the ringtone menu entry and the ringtone action.
	 */
	private boolean hasPhoneType() {
		TelephonyManager telephonyManager =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Picks the share text in this order. If the service has a track, it uses the now-playing text
	 * (unless that is the no_track string) plus the item's URI when the item shows one. Otherwise,
	 * if the activity's playlist has a current index, it uses that item's label. If the text is
	 * still empty, it uses listening_to with the action bar title. For example, a service track
	 * whose text is no_track and whose item hides its URI falls through to the title text.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
				&& !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * If the refresh menu item does not exist yet, only refreshPending is set. onCreateOptionsMenu
	 * shows the spinner once it creates the item, and the flag survives recreation through
	 * instance state.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	/**
	 * The pending flag is cleared even when no item exists, so a spinner requested earlier is not
	 * shown later.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	/**
	 * Looks the seek bar up again on every call. It is enabled only while this playlist is the one
	 * playing. With a track loaded, its maximum is the duration and its progress is the position,
	 * and a position or duration of -1 is shown as 0:00. A new change listener is attached, and
	 * the play/pause buttons follow the service's playing flag.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set only when the title view is not cached yet, for example
					// after playTrack or onStop has cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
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
					// progressUpdater is posted one second later only while the player is playing;
					// a paused or stopped player gets no timed update from here.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The intent carries only the file name; the playlist is passed by setting the manager's
	 * static current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140668.PlaylistManager.action.SAVE", null,
			this, Audio140668_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140668_playlist.json");
		Audio140668_PlaylistManager.setCurrentPlaylist(playlist);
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
	 * Play hands the playlist to the service and starts its play action at the playlist's current
	 * index, or at 0 without a playlist. Previous and next go to the service only when it plays
	 * this playlist. Otherwise they move the activity playlist's own index and redraw the list, or
	 * show a toast when there is no playlist. The shuffle box toggles between SEQUENTIAL and
	 * SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
						Audio140668.this, audioService.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
						Audio140668.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
						Audio140668.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
						Audio140668.this, audioService.getClass()));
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
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
						Audio140668.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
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
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The menu item id is the list position; listOffset is added to it to get the playlist index,
	 * matching onCreateContextMenu, and the group id picks the action. An id of -1 or an unknown
	 * group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // Set as ringtone
				if (ringtoneEnabled) {
					setSoundFromTrack(position, 1);
				}
				break;
			case 2: // Set as notification sound
				if (notificationEnabled) {
					setSoundFromTrack(position, 2);
				}
				break;
			// The alarm entry uses sound type code 4, not its group number 3.
			case 3: // Set as alarm sound
				if (alarmEnabled) {
					setSoundFromTrack(position, 4);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String trackLabel = buildTrackLabel(audioItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to,
									ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The progress dialog's onPrepareDialog reads gettingTrackInfo to start
						// the fetch, so the field has to be set before showDialog.
						gettingTrackInfo = audioItem;
						showDialog(Audio140668.TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent starts the cache service with
					// AUTOPLAY set to true.
					if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Works like group 11, but the download does not start playback afterwards.
					if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16: // Pause
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service plays; other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio140668.this,
							audioService.getClass()));
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, Audio140668.this,
							audioService.getClass()));
					}
				}
				break;
			case 18: // Reset the saved position
				// Resetting the track that is current in the playing playlist also seeks the
				// player to 0. For any other track, only the cache service's stored progress is
				// reset, which needs a bound cache service. The list is redrawn only when
				// something was reset.
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean playingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete the downloaded file
				// Deletes through the bound cache service, or through a DELETE intent when the
				// cache service is not bound.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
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
	 * Sets up the views and controls, restores saved state, and then starts the playlist. When the
	 * manager is idle, an expandable playlist is loaded through the service, while a fixed
	 * playlist is built from the resource arrays and bound at once. When the manager is busy, the
	 * result is left to the playlist receiver registered in onStart, and the spinner is shown
	 * during an expansion.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			// If the stub inflates nothing, it is hidden; otherwise the title text gets the fixed
			// grey, and a parse failure keeps the layout's own color.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
				Audio140668.styleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		// Context menu from long-press
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
				R.drawable.audio140668_background_image);
		}
		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}
		boolean restoredShowingTrackInfo = false;
		// The keys read here must match those that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			restoredShowingTrackInfo = showingTrackInfo =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = (AudioItem) savedInstanceState
				.getParcelable("GettingTrackInfo");
			// A pending fetch counts the same as a showing dialog, so the playlist below is loaded
			// with a maximum age of 0.
			if (gettingTrackInfo != null) {
				restoredShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title through setTrackTitle also refreshes the share intent.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState
				.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsInitialSync = false;
		if (!Audio140668_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist
				.isExpandable(this, R.array.Audio140668_track_types,
					R.array.Audio140668_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 0 when track info was showing or pending, and one day
				// otherwise: 1000 * 60 * 60 * 24 = 86,400,000 ms.
				long maxAgeMilliSecs = 0;
				if (!restoredShowingTrackInfo) {
					maxAgeMilliSecs = 1000 * 60 * 60 * 24; // one day
				}
				loadPlaylist(maxAgeMilliSecs);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath("Audio140668/playlist_601919_608504_140668")
					.setTracks(this, R.array.Audio140668_track_files,
						R.array.Audio140668_track_titles,
						R.array.Audio140668_track_descriptions,
						R.array.Audio140668_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				bindListAdapter(lv);
			}
		} else { // Loading or expanding the playlist
			// On a fresh start, expandability is worked out here; after recreation, the restored
			// flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
					.isExpandable(this, R.array.Audio140668_track_types,
						R.array.Audio140668_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140668_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Entries are added only for a valid playlist position, and each uses the adapter position as
	 * its item id, which onContextItemSelected offsets again. The track info entry needs a
	 * non-null item, and the ringtone entry also needs a phone-capable device.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneType()) {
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
	
	/**
	 * Dialog ids are 0 for about, TRACK_INFO_DIALOG (2) for track info, and
	 * TRACK_INFO_PROGRESS_DIALOG (3) for the indeterminate wait while track info is fetched. Their
	 * contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: // About
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			final LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
			// its text fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			DialogClickListener7 trackInfoListener =
				new DialogClickListener7(this);
			DialogCancelListener7 cancelTrackInfoListener =
				new DialogCancelListener7(this);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, trackInfoListener)
				.setOnCancelListener(cancelTrackInfoListener)
				.create();
			break;
		case Audio140668.TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Keeps the share provider so that later title changes update its intent. The refresh item is
	 * kept only when needRefreshAction is set, and a spinner requested before the menu existed is
	 * shown now. Without needRefreshAction, the item is removed and the field cleared, so
	 * showRefreshSpinner only sets the pending flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			// Set file with share history to the provider and set the share intent.
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) actionItem
					.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
					this.shareActionProvider = shareActionProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running metadata task, drops the pending item and the service reference, and
	 * removes the background image's drawables before releasing the view.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Adds listOffset to the row position and plays that track when the result is not negative.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Stop, refresh, share, goto, and the repeat entries (when a playlist exists) count as
	 * handled. Anything left unhandled, including both shuffle entries, goes to ActionBarHelper
	 * and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio140668.this,
					audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved before expanding, so bindListAdapter can restore it
			// when the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Scrolls to the current track only when the service is active and plays this
			// playlist; otherwise a toast says there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();
			handled = true;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving here lets bindListAdapter restore the scroll position when the list is bound
		// again.
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * For the track info dialog, each section (artist, album, year, stream status, description)
	 * shows its heading, divider line and text only when its string is non-empty, and hides all
	 * three otherwise. An empty title falls back to track_has_no_title. This runs only while
	 * showingTrackInfo is set and the dialog view has been inflated.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == Audio140668.TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
					.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						String s = getString(R.string.track_has_no_title);
						titleTextView.setText(s);
					}
				}
				View artistView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistView != null) {
						artistView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
					.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumView != null) {
						albumView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
					.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearView != null) {
						yearView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionView = trackInfoView
					.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
					.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
					.findViewById(R.id.description_text);
				if (trackInfoDescription != null
					&& trackInfoDescription.length() > 0) {
					if (descriptionView != null) {
						descriptionView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
							.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				} else {
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (Audio140668.TRACK_INFO_PROGRESS_DIALOG == id) {
			AudioItem item = gettingTrackInfo;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isDifferentBadHtml(item.getUri())) {
						gettingTrackInfo = item;
						TrackLoadListener listener =
							new TrackLoadListener4(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						metadataTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						loadTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					gettingTrackInfo = item;
					TrackInfoCallback7 callback =
						new TrackInfoCallback7(this, item);
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						metadataTask = assetTask;
						// The asset path is relative to the playlist folder
						try {
							// Asset paths are joined to the playlist folder when the folder is
							// non-empty; for example, folder "Audio140668/x" and URI "a.mp3" give
							// "Audio140668/x/a.mp3".
							String path = item.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								path = playlistFolder + "/" + path;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException error) {
							// When the asset cannot be opened, the pending state is cleared and a
							// runnable is posted instead of starting a task.
							error.printStackTrace();
							metadataTask = null;
							gettingTrackInfo = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoUpdater(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						metadataTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable5(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored shuffle order and repeat mode; an
	 * unexpected repeat value checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				int id;
				boolean sequential = getShuffleMode() == PlayOrder.SEQUENTIAL;
				if (sequential) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				item = shuffleMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = -1;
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
				item = shuffleMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Acts only for an expandable playlist. It re-expands when the manager reports EXPANDED,
	 * reloads with a one-day maximum age when it reports SAVED, and does nothing for any other
	 * status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140668_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliSecs = 1000 * 60 * 60 * 24; // one day
				loadPlaylist(maxAgeMilliSecs);
			}
		}
	}
	
	/**
	 * List view state saved in onSaveInstanceState. It is kept from onRestoreInstanceState until
	 * onResume applies it once and clears it.
	 */
	private Parcelable listState;
	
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
	
	private boolean retainingInstance;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes the keys that onCreate reads back. The track info scroll position is captured only
	 * while the dialog is showing and its view exists. The key LastBad7Html must stay identical to
	 * the one onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to the audio service with the START action only when no bind is active or pending. It
	 * registers each of the three receivers that is not yet registered and refreshes the controls.
	 * onStop unregisters these receivers, so broadcasts reach this activity only between onStart
	 * and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getStreamType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140668$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio140668$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140668.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio140668$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		refreshPlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving, and cancels the refresh
	 * task. It unbinds if a bind was active or only requested, unregisters all three receivers,
	 * and drops the cached title view and seek bar so they are looked up again after the next
	 * onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio140668_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// A bind that was only requested is released as well, since the connection object was
		// already passed to bindService.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	private int listOffset; // Offset added to list positions to get playlist indices
	
	/**
	 * The item whose track info is being fetched. It is set before the progress dialog is shown
	 * and cleared when a result or a failure is handled. It is saved across recreation, where a
	 * non-null value counts as track info being shown.
	 */
	AudioItem gettingTrackInfo;
	
	/**
	 * The running track info task, kept so that onDestroy can cancel it.
	 */
	InfoTask metadataTask;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	
	static private final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	/**
	 * The last text given to setTrackTitle; it stays null until the first call or a restore from
	 * saved state.
	 */
	String statusText;
	
}
