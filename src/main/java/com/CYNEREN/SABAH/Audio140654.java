/*
 * Shows one playlist as a list screen with player controls and keeps it in step with a bound
 * AudioService. The playlist is either built directly from resource arrays or, when those arrays
 * are expandable, loaded or expanded by the playlist manager service, whose broadcasts the
 * playlist receiver handles. onStart binds the service, registers the service, ringtone and
 * playlist receivers, and refreshes the seek bar; onStop saves, unbinds and unregisters them, so
 * those fields are live only between the two calls. Shuffle and repeat modes are kept in a shared
 * preferences file and applied to both the local playlist and the service's copy. Row context
 * menus lead to ringtone setting, sharing, track info dialogs, caching and per-track playback.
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
import android.content.res.AssetManager;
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

public class Audio140654 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstLaunch = true;
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	private Audio140654$PlaylistManagerReceiver playlistReceiver;
	private BackgroundTask backgroundTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. It is read from the dialog's scroll view in
	 * onSaveInstanceState and restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the track info dialog (id 2). applyTrackMetadata fills them, onPrepareDialog shows
	 * each section only when its text is non-empty, and the bundle carries them over recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is non-null while a fetch runs. onCreate treats a
	 * restored value as a fetch in progress, and dialog 3 reads it in onPrepareDialog.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch. It is cancelled in onDestroy and cleared by updateTrackInfo once
	 * results arrive.
	 */
	InfoTask trackInfoTask;
	/**
	 * hasNewHtml treats a live-stream URI equal to this value as having nothing to fetch. The
	 * value is kept in the bundle under LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays can be expanded by the playlist manager. It decides between
	 * loading and building the list in onCreate, re-expansion in onRestart, and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateList that finds both a playlist and a service may start track 0,
	 * and then clears the flag.
	 */
	boolean needsListRefresh;
	private boolean retainingConfiguration;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, kept only when needRefreshAction is set; it carries the progress
	 * spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is asked for before the options menu exists; onCreateOptionsMenu then
	 * starts it.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indices in click and context menu handling.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader pendingSaveTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * The bound player service. It is null until connected and is cleared in onDestroy, so each
	 * use checks it first.
	 */
	AudioService audioService;
	private Audio140654$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceConnected;
	AudioCacheService audioCacheService;
	private Audio140654$SetRingtoneReceiver ringtoneReceiver;
	int themeIndex;
	private StreamType playbackMode;
	private Toast toast;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrack from binding twice.
	 * onStop unbinds when either is set and then clears both.
	 */
	boolean serviceConnected;
	private boolean bindRequested;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareProviderEnabled;
	/**
	 * Kept from onCreateOptionsMenu so that refreshShareIntent can update the shared text later.
	 */
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the activity.
	 */
	private final Handler handler;
	private int displayRotation;
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheServiceConnection;
	/**
	 * Started by startTimeBlinking while paused and stopped by showCurrentTime.
	 */
	ProgressTicker positionTicker;
	/**
	 * Posted to the seek bar one second later by refreshSeekBar while the service is playing.
	 */
	Runnable seekUpdateRunnable;

	/**
	 * themeIndex and displayRotation start at -1, meaning not read yet; onCreate fills them. The
	 * connections and runnables are made once per activity, so bindService and unbindService in
	 * onStart and onStop receive the same connection object, as Android requires.
	 */
	public Audio140654() {
		themeIndex = -1;
		needsListRefresh = false;
		playbackMode = StreamType.STREAM;
		toast = null;
		serviceConnected = false;
		bindRequested = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareProviderEnabled = true;
		blinkVisible = false;
		handler = new Handler();
		displayRotation = -1;
		serviceConnection = new PlayerServiceConnection2(this);
		cacheServiceConnection = new CacheServiceConnection6(this);
		positionTicker = new ProgressTicker(new BlinkRunnable4(this));
		seekUpdateRunnable = new ProgressUpdateRunnable4(this);
	}

	static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	/**
	 * Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". A space and
	 * the URI follow when shouldShareUri() is true. With no title, the URI alone is used and the
	 * artist, album and URI-sharing steps are skipped. A null item, or one with neither title nor
	 * URI, gives an empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String artistOrAlbum = "";
		String player = "";

		if (item != null) {
			artistOrAlbum = item.getTitle();
			if (artistOrAlbum == null || artistOrAlbum.length() <= 0) {
				player = item.getUri();
				if (player != null && player.length() > 0) {
					artistOrAlbum = item.getUri();
				} else {
					artistOrAlbum = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				// The variable named title holds the year, so the last part inside the brackets is
				// the year.
				String title = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasTitle = (title != null && title.length() > 0);

				if (hasArtist || hasAlbum || hasTitle) {
					artistOrAlbum += " (";
					if (hasArtist) {
						artistOrAlbum += artist;
						if (hasAlbum) {
							artistOrAlbum += ", " + album;
						}
						if (hasTitle) {
							artistOrAlbum += ", " + title;
						}
					} else if (hasAlbum) {
						artistOrAlbum += album;
						if (hasTitle) {
							artistOrAlbum += ", " + title;
						}
					} else if (hasTitle) {
						artistOrAlbum += title;
					}
					artistOrAlbum += ")";
				}

				if (item.showsUri()) {
					if (artistOrAlbum.length() > 0) {
						artistOrAlbum += " ";
					}
					artistOrAlbum += item.getUri();
				}
			}
		}

		// A non-empty text becomes the argument of the listening_to string resource. An empty text
		// is returned as is, which lets callers fall back to the app title.
		return artistOrAlbum.length() == 0 ? "" : getString(R.string.listening_to, artistOrAlbum);
	}

	/**
	 * Checks run in this order, and the first failure shows a long toast: external storage
	 * mounted, a playlist present, a valid index, a track that is not a live stream, and telephony
	 * when a phone ringtone is asked for. Only then is SetRingtoneService started with the item,
	 * the playlist's folder and the type. Its outcome comes back by broadcast and is not returned
	 * here.
	 */
	private void setRingtone(int itemIndex, int type) {
		boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		String message;

		if (!external) {
			message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			AudioItem mp3 = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
			if (mp3 == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (mp3.getType().isLiveStream()) {
				message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", mp3);
				intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file. maxAge is in milliseconds: onCreate
	 * passes 0 or 86400000 (one day), and onRestart passes one day. The playlist receiver handles
	 * the outcome.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140654.PlaylistManager.action.LOAD", null, this, Audio140654_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140654_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
	 * one adapter. Each call restores the scroll position that savePlaybackState wrote to the
	 * activity's own preferences, as the first visible row and its pixel offset from the top.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			int position;
			int top;

			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140654);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				position = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}

			// Plays track 0 once when the service is idle, or when it is active on another list.
			// For example, a service active on a different list leads to playTrack(0); a service
			// already playing this list is left alone.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean playing = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playing)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	static void updateListOf(Audio140654 activity, ListView listView) {
		activity.updateList(listView);
	}

	/**
	 * Metadata is compared by reference with TrackMetadata.empty(), so only that exact instance
	 * counts as having no data. With a song title, the dialog title becomes the item title, two
	 * line separators and the song title. The stream section lists the status (online when
	 * getStatus is non-zero), current and unique listeners, peak, max and bitrate, one per line.
	 * Artist, album and year are always blanked, so the dialog hides those sections.
	 */
	static void applyTrackMetadata(Audio140654 activity, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first, so a finished fetch no longer counts as running. The
	 * display step is then posted to the handler instead of running inside the caller.
	 */
	private void updateTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null) {
			handler.post(new PlayTrackRunnable2(this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder order) {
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
	 * The activity's playlist and the service's playlist get the mode separately. The service copy
	 * is reshuffled only when it does not already share the local order, so one list held by both
	 * is not shuffled twice. The mode is stored by enum name in the shared
	 * "com.CYNEREN.SABAH.AudioActivity" file, where getPlaylistMode reads it back.
	 */
	private void setPlaylistMode(final PlayOrder value, final String toastMessage) {
		Playlist temp;

		if (playlist != null) {
			playlist.setPlayOrder(value);
			if (value == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		if (audioService == null) {
			temp = null;
		} else {
			temp = audioService.getPlaylist();
		}

		if (temp != null) {
			temp.setPlayOrder(value);
			if (value == PlayOrder.SHUFFLE) {
				if (playlist == null || !temp.isSameOrder(playlist)) {
					temp.shuffle();
				}
			}
		}

		updateShuffleIndicator(value);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", value.name());
				// commit writes synchronously, so a getPlaylistMode call right after this sees the
				// new value.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode value) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (value) {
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

	/**
	 * Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on its
	 * playlist, and then on the local playlist. The mode is stored by enum name under REPEAT_MODE
	 * for getRepeatMode. A null or empty toast message shows nothing.
	 */
	private void setRepeatMode(RepeatMode value, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}

		if (playlist != null) {
			playlist.setRepeatMode(value);
		}

		updateRepeatIndicator(value);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", value.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * When both buttons are found, exactly one is visible. Pause shows only when playing is true
	 * and the service holds this screen's playlist; play shows otherwise. Both views are looked up
	 * on first use and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean play = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(play ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);
		}
	}

	static boolean prepareSeekBar() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	static boolean isCached(Audio140654 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * False for null and for the value held in lastBadHtml; any other string counts as new, such
	 * as a stream URI different from the last failed one.
	 */
	private boolean hasNewHtml(String html) {
		boolean hasNew;

		hasNew = (html != null) && !html.equals(lastBadHtml);

		return hasNew;
	}

	/**
	 * getListAdapter must already be set, because its item is read without a null check. The local
	 * index moves first, but playback starts only when the row has an item and the service is
	 * bound. The service then gets this playlist, auto-resume turned off, and a play intent
	 * carrying TRACK_INDEX. trackTitleView is dropped so that the next refreshSeekBar rereads the
	 * title from the service.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem mp3 = (AudioItem) getListAdapter().getItem(index);
		if (mp3 != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			// When the service is not connected yet, the same intent is used to bind; otherwise
			// the seek bar is refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	static void updateTrackInfoOf(Audio140654 activity, AudioItem item, TrackMetadata metadata) {
		activity.updateTrackInfo(item, metadata);
	}

	// Carries the current track and player state over from the service's playlist to the new one.
	static void mergePlaylist(Audio140654 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist tempPlaylist = activity.audioService.getPlaylist();
			// When the service has no playlist, the new list is handed over without copying any
			// index or state.
			if (tempPlaylist != null) {
				Playlist.prepareComparison();
				// When the service plays a list other than the one on screen, the new list
				// replaces it only if it is the same list. Otherwise the method returns here, and
				// the service keeps its list.
				if (!tempPlaylist.equalsPlaylist(activity.playlist)) {
					if (!tempPlaylist.isSameList(newPlaylist)) {
						return;
					}
					int currentIndex = tempPlaylist.getCurrentIndex();
					// The service's own index is trusted only when it points at the service's
					// current item. Otherwise that item is looked up in the new list, first as the
					// same item and then by URI. For example, index 3 holding a different item,
					// with the current item found at 5 by URI, gives 5. An item not found gives
					// -1, and the index is left unset.
					if (currentIndex == -1 || !AudioItem.isSame(tempPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied whether or not the lists matched.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void updatePlayPauseButtonsOf(Audio140654 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queuing another.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean checkSeekBar() {
		return false;
	}

	static boolean hasNewHtmlOf(Audio140654 activity, String html) {
		return activity.hasNewHtml(html);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	static boolean prepareNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(Audio140654 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	static boolean refreshAudioCache() {
		return false;
	}

	static AudioItem clearPendingTrackInfoItem(Audio140654 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * Builds an empty playlist with the stored modes and makes it the playlist manager's current
	 * playlist. The manager is then asked to fill it from the four resource arrays and save it to
	 * the JSON file afterwards. The spinner stays until the playlist receiver handles
	 * PLAYLIST_EXPANDED or an expansion error. If the builder gives null, a toast is shown and the
	 * list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140654.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140654_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setPath("Audio140654/playlist_601919_608504_140654").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();

		if (newPlaylist != null) {
			Audio140654_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140654_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140654_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140654_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140654_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140654_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText keeps the last title even when no view is found. The receivers compare it with
	 * no_track, and the bundle saves it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static InfoTask clearTrackInfoTask(Audio140654 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * The stored name decides, with OFF when none is stored. The fallbacks to the playlist and the
	 * service are reached only when getSharedPreferences returns null, because valueOf never
	 * returns null. A stored name that matches no RepeatMode throws IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode;

		mode = null;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL when none is stored; an
	 * unknown stored name throws IllegalArgumentException.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order;

		order = null;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Saves the first visible row and its top offset in pixels to the activity's own preferences,
	 * for updateList to restore; the offset is 0 when no row is laid out. When there is a
	 * playlist, the player state and current index are saved too.
	 */
	private void savePlaybackState() {
		View view;
		int position;
		int top;

		position = getListView().getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		top = (view == null ? 0 : view.getTop());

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

	/**
	 * True only when both the service and the playlist exist and the service's playlist is the
	 * same list as this screen's. The controls use it to choose between driving the service and
	 * moving the local cursor.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing;

		playing = audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());

		return playing;
	}

	/**
	 * Stops the pause blinking and makes the time label visible.
	 */
	static void showCurrentTime(Audio140654 activity) {
		if (activity.positionTicker != null) {
			activity.positionTicker.stop();
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Telephony is assumed unless the manager reports PHONE_TYPE_NONE; a missing manager counts as
	 * having telephony.
	 */
	private boolean hasTelephony() {
		boolean telephony;
		TelephonyManager tm;

		telephony = true;

		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			telephony = false;
		}

		return telephony;
	}

	/**
	 * The text comes from the first source that applies: the service's now-playing text when it
	 * has a track, or else the local current item through buildNowPlayingText. A service text
	 * equal to no_track counts as empty. Otherwise the text is wrapped in listening_to, and the
	 * item's URI is appended when showsUri is true; for example, "Song" with URI u gives
	 * listening_to("Song"), a space and u. An empty result falls back to listening_to with the
	 * title from ActionBarHelper.getTitle.
	 */
	private Intent createShareIntent() {
		String text = "";
		AudioItem mp3;

		if (audioService != null && audioService.hasTrack()) {
			text = audioService.getNowPlayingText();
			if (text == null || text.length() <= 0 || text.equals(getString(R.string.no_track))) {
				text = "";
			} else {
				text = getString(R.string.listening_to, text);
			}

			mp3 = audioService.getCurrentItem();
			if (mp3 != null) {
				if (mp3.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += mp3.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			mp3 = playlist.getCurrentItem();
			text = buildNowPlayingText(mp3);
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Shows the spinner on the refresh item if the menu exists; otherwise the request is
	 * remembered for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	static void resetSeekBar(Audio140654 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Also drops any deferred spinner request.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up again on every call, because onStop drops it. It is disabled
	 * unless the service plays this playlist. With a track, the max is the duration, and the
	 * position and total time come from the service; -1 from either shows 0:00. While playing,
	 * seekUpdateRunnable is posted one second later. The title is set from the service only when
	 * trackTitleView is null, which playTrack and onStop bring about. The share intent is
	 * refreshed on every call, even with no seek bar.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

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
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));

				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
		}
		refreshShareIntent();
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	final void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * The playlist becomes the manager's current playlist before the service is started, so the
	 * save request finds it set.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140654.PlaylistManager.action.SAVE", null, this, Audio140654_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140654_playlist.json");
		Audio140654_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlinking(Audio140654 activity) {
		if (activity.positionTicker != null) {
			activity.positionTicker.start();
		}
	}

	/**
	 * Reads the stored modes rather than the playlist's, so the indicators match the preferences.
	 */
	static void updateIndicators(Audio140654 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio140654 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsListRefresh(Audio140654 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static PlaylistLoader clearPendingSaveTask(Audio140654 activity) {
		activity.pendingSaveTask = null;
		return null;
	}

	/**
	 * Once the audio service is connected, the rows' cache states are brought in line with it.
	 */
	static void startCacheSync(Audio140654 activity) {
		// Any running task is cancelled first, so only the newest one is started here. Its owner
		// is set before execute starts it.
		if (activity.backgroundTask != null) {
			activity.backgroundTask.cancel(true);
		}
		activity.backgroundTask = new BackgroundTask();
		activity.backgroundTask.owner = activity;
		activity.backgroundTask.execute();
	}

	/**
	 * True when key names the item the service holds as its current track.
	 */
	static boolean isCurrentItem(Audio140654 activity, String key) {
		AudioItem item = activity.audioService != null ? activity.audioService.getCurrentItem() : null;
		return item != null && key != null && key.equals(item.getKey());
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

	@Override
	public void onClick(View view) {
	    int id;

	    if (view != null) {
	        id = view.getId();
	        // Play hands the service this playlist and its current index (0 when there is no
	        // playlist) and starts the play action.
	        if (id == R.id.play) {
	            if (audioService != null) {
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
	            // Prev and next drive the service when it plays this list. Otherwise they only
	            // move the local cursor and redraw the rows, without starting playback.
	            if (isPlayingPlaylist()) {
	                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
	            } else if (playlist != null) {
	                playlist.previous();
	                BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
	            } else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	        } else if (id == R.id.next) {
	            if (isPlayingPlaylist()) {
	                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	            } else if (playlist != null) {
	                playlist.advance(AdvanceReason.MANUAL);
	                BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
	            } else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	        } else if (id == R.id.indicator_shuffle_box) {
	            PlayOrder order = getPlaylistMode();
	            if (order == PlayOrder.SEQUENTIAL) {
	                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	            } else {
	                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	            }
	        } else if (id == R.id.indicator_repeat_box) {
	            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
	            // step.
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
	            }
	        }
	    }
	}

	/**
	 * Menu items carry the adapter row as the item ID and the action as the group ID; adding
	 * listOffset turns the row into a playlist index. Groups 1 to 3 set a ringtone type, 4 shares,
	 * and 6 fetches track info. 11 and 12 download with and without autoplay, 13 cancels a
	 * download, and 14 and 15 play. 16 and 17 pause and stop the current track, 18 rewinds it and
	 * resets its cached progress, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		AudioItem mp3;
		boolean skipTrack;
		int position;

		handled = false;

		position = item.getItemId();
		// An item ID of -1 goes to the superclass without being handled here.
		if (position != -1) {
			handled = true;
			position += listOffset;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} else {
						mp3 = playlist.getItem(position);
						if (mp3 == null) {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else {
							String text = buildNowPlayingText(mp3);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
					}

					if (intent != null) {
						this.startActivity(intent);
					}
				}

				break;

			case 6:
				if (playlist != null) {
					mp3 = playlist.getItem(position);
					if (mp3 != null) {
						mp3.getType().isLiveStream();
						// The item is stored before showDialog(3), so onPrepareDialog knows which
						// track to fetch.
						pendingTrackInfoItem = mp3;
						showDialog(3);
					}
				}
				break;

			case 11:
			    if (playlist != null) {
                    mp3 = playlist.getItem(position);
                    // Only cacheable items that are not live streams are downloaded. A bound cache
                    // service is called directly; without it, a DOWNLOAD intent starts the service
                    // with the URI and the autoplay flag.
                    if (mp3 != null && mp3.isCacheable() && !mp3.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(mp3.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mp3.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

			case 12:
			    if (playlist != null) {
                    mp3 = playlist.getItem(position);
                    if (mp3 != null && mp3.isCacheable() && !mp3.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(mp3.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mp3.getUri());
                            intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

			case 13:
			    if (playlist != null && audioCacheService != null) {
                    mp3 = playlist.getItem(position);
                    if (mp3 != null) {
                        audioCacheService.cancelDownload(mp3.getUri());
                    }
                }
                break;

			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16:
				if (this.audioService != null && playlist != null) {
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing.
					skipTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (skipTrack) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(intent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					skipTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (skipTrack) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:
				boolean updateListView = false;

				if (audioService != null && playlist != null) {
					// The current track is sought to 0. In both branches, the cached progress for
					// the row's key is reset when the cache service is bound, and the rows redraw
					// when anything changed. The row's item must exist, because getKey is called
					// on it.
					skipTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (skipTrack) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
						    audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
						}

						updateListView = true;
					} else {
					    if (audioCacheService != null) {
						    audioCacheService.setProgress(playlist.getItem(position).getKey(), 0);
						    updateListView = true;
						}
					}

					if (updateListView) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
			    // Deletes the file through the bound cache service, or through a DELETE intent
			    // when the service is not bound.
			    if (playlist != null) {
                    mp3 = playlist.getItem(position);
                    if (mp3 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(mp3.getUri());
                        } else {
                            Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", mp3.getUri());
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
	 * Sets up the controls, theme and background, restores state from the bundle, and then chooses
	 * where the playlist comes from.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		View contentView;
		Display display;
		WindowManager windowService;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation gives no view, the stub is
		// hidden.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
		    viewStub.setLayoutResource(R.layout.music_controls);
		    viewStub.setInflatedId(View.NO_ID);
		    contentView = viewStub.inflate();

		    if (contentView == null) {
		        viewStub.setVisibility(View.GONE);
		    } else {
		        TextView tv = (TextView) contentView.findViewById(R.id.track_title);
		        if (tv != null) {
		            // A colour that cannot be parsed leaves the default colour in place.
		            try {
		                tv.setTextColor(ColorParser.parse("#bebebe"));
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

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View playModeIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (playModeIndicatorBox != null) {
            playModeIndicatorBox.setOnClickListener(this);
        }

        playModeIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (playModeIndicatorBox != null) {
            playModeIndicatorBox.setOnClickListener(this);
        }

		// -1 means the theme has not been read yet, so it is read here once.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140654_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean showProgress = false;
		// Restores the values saved by onSaveInstanceState under the same keys. A restored pending
		// item means an info fetch was running, and the load below then asks for a fresh list.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showProgress = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;

		// While the manager is neither loading nor expanding, an expandable list is loaded. Its
		// maximum age is 0 when track info was showing or being fetched, and one day otherwise. A
		// list that is not expandable is built from the four resource arrays and shown at once.
		if (!Audio140654_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140654_track_types, R.array.Audio140654_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || showProgress ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).setPath("Audio140654/playlist_601919_608504_140654").
				setTracks(this, R.array.Audio140654_track_files, R.array.Audio140654_track_titles, R.array.Audio140654_track_descriptions, R.array.Audio140654_track_types).
				setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				updateList(listView);
			}
		} else {
            // While the manager is busy, its result arrives later through the playlist receiver.
            // Only a fresh start recomputes whether the list is expandable, and an expansion in
            // progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio140654_track_types, R.array.Audio140654_track_files);
                needRefreshAction = playlistExpandable;
            }

		    if (Audio140654_PlaylistManager.isExpanding(this)) {
		        showProgressIndicator();
		    }
		}

		// Control media volume by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);

		// Records the display rotation at creation.
		windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowService.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries store the adapter position as the item ID, not the playlist index, and
	 * onContextItemSelected adds listOffset again. No entries are added for a row outside the
	 * playlist. Track info needs a non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem mp3;

		final int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			mp3 = playlist.getItem(position);
			if (mp3 == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				menu.setHeaderTitle(mp3.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog. Id 2 is the track info dialog, whose view is kept in trackInfoView
	 * for onPrepareDialog and onSaveInstanceState. Id 3 is an indeterminate progress dialog shown
	 * while info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
			setTitle(R.string.track_info_dialog_title).
			setView(trackInfoView).
			setPositiveButton(android.R.string.ok, new ClickDialogListenerB(this)).
			setOnCancelListener(new CancelDialogListenerB(this)).
			create();
			break;

		case 3:
			dialog = new ProgressDialog(this);
			ProgressDialog pd = (ProgressDialog) dialog;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListenerB(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent at once and is kept for refreshShareIntent; otherwise the
	 * share item is removed. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		ShareActionProvider shareProvider;
		MenuItem shareItem;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareProvider = (ShareActionProvider) shareItem.getActionProvider();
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
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch, drops the service reference, and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService temp = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Any non-negative index plays that row.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		Intent intent;
		int menuItemId;

		handled = false;

		menuItemId = menuItem.getItemId();

		if (menuItemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
		} else if (menuItemId == R.id.refresh) {
			handled = true;
			// The scroll position and current track are saved before the list is expanded again.
			savePlaybackState();
			expandPlaylist();
		} else if (menuItemId == R.id.share) {
			handled = true;
			intent = createShareIntent();
			startActivity(intent);
		} else if (menuItemId == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (menuItemId == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (menuItemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
		} else if (menuItemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
		} else if (menuItemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
		} else if (menuItemId == R.id.goto_current_track) {
			handled = true;
			// Scrolls to the current track only when the service is active on this list; otherwise
			// a toast reports that there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		}

		// Items not handled above go to ActionBarHelper and then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll and player state are saved on every pause, for updateList to restore.
		savePlaybackState();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AudioItem mp3;
		MetadataFetchTask metadataTask;
		StreamInfoTask streamInfoTask;
		TextView tv;

		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 3:
			mp3 = pendingTrackInfoItem;

			// With no item, an error step is posted to the handler instead of starting a fetch.
			if (mp3 == null) {
				if (handler != null) {
					handler.post(new TrackErrorRunnableB(this));
				}
			} else {
				// A live stream is fetched only when its URI differs from lastBadHtml; otherwise
				// empty metadata is applied at once.
				if (mp3.getType().isLiveStream()) {
					boolean hasMetadata = hasNewHtml(mp3.getUri());

					if (hasMetadata) {
						pendingTrackInfoItem = mp3;
						TrackLoadCallbackB trackLoadCallback = new TrackLoadCallbackB(this, mp3);
						metadataTask = new MetadataFetchTask(trackLoadCallback);
						trackInfoTask = metadataTask;
						metadataTask.execute(mp3.getUri());
					} else {
						updateTrackInfo(mp3, TrackMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = mp3;
					TrackInfoCallbackB trackInfoCallback = new TrackInfoCallbackB(this, mp3);

					// An asset is opened from the app's assets, under the playlist's folder when
					// one is set; for example, folder "music" and URI "a.mp3" give "music/a.mp3".
					// If opening fails, the task and pending item are cleared and a loaded step is
					// posted with the item. Items that are not assets are read as streams from
					// their URI.
					if (mp3.isAsset()) {
						MetadataTask metadataTask2 = new MetadataTask(trackInfoCallback);
						trackInfoTask = metadataTask2;
						try {
							String file = mp3.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							}
							AssetManager am = getAssets();
							metadataTask2.execute(am.openFd(file));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackLoadedRunnableB(this, mp3));
							}
						}
					} else {
						streamInfoTask = new StreamInfoTask(trackInfoCallback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(mp3.getUri());
					}
				}
			}
			break;

		case 2:
			// Each section (artist, album, year, stream status and description) shows its heading,
			// rule and text only when its value is non-empty, and hides all three otherwise. An
			// empty title shows the track_has_no_title text.
			if (showingTrackInfo && trackInfoView != null) {
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						tv.setText(getString(R.string.track_has_no_title));
					} else {
						tv.setText(trackInfoTitle);
					}
				}

				View researchMainHeading = trackInfoView.findViewById(R.id.artist_heading);
				View researchMainLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.VISIBLE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.GONE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				researchMainHeading = trackInfoView.findViewById(R.id.album_heading);
				researchMainLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.VISIBLE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.GONE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				researchMainHeading = trackInfoView.findViewById(R.id.year_heading);
				researchMainLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.VISIBLE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.GONE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				researchMainHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				researchMainLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.VISIBLE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.GONE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				researchMainHeading = trackInfoView.findViewById(R.id.description_heading);
				researchMainLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.VISIBLE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// With a description, a runnable is posted to the dialog's scroll view.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
						    sv.post(new ScrollToBottomRunnableB(this, sv));
						}
					}
				} else {
					if (researchMainHeading != null) {
						researchMainHeading.setVisibility(View.GONE);
					}

					if (researchMainLine != null) {
						researchMainLine.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/**
	 * Checks the shuffle and repeat submenu items that match the stored modes; an unknown repeat
	 * mode is shown as off.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu submenu;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                int id;

                RepeatMode temp = getRepeatMode();
                switch (temp) {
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
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Only an expandable list is refreshed. Status EXPANDED expands again, SAVED loads the saved
	 * file with a one-day maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		PlaylistStatus status;
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			status = Audio140654_PlaylistManager.getStatus(this);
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
		// The list state is kept here and applied once in onResume.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause sets the mark back to false.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match those read in onCreate and onRestoreInstanceState. The dialog's scroll
	 * position is read and written only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		View view;

		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			view = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * The stream type is read again from preferences. The service is bound only when it is neither
	 * connected nor already requested. Each receiver is registered only when its field is null,
	 * and onStop nulls them, so a start after a stop registers them again. refreshSeekBar runs
	 * last; if the service is not connected yet, it just disables the seek bar.
	 */
	@Override
	protected void onStart() {
		IntentFilter intentFilter;
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		playbackMode = PodcastPreferences.getStreamType(this);
		if (this.serviceConnected == false && this.bindRequested == false) {
			this.bindRequested = true;
			Intent serviceIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140654$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			intentFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio140654$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			intentFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.SABAH.Audio140654.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio140654$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		refreshSeekBar();
	}

	/**
	 * An expandable list is saved unless the manager is already saving or expanding. The
	 * background task is cancelled, the service is unbound with the same connection object, and
	 * the three receivers are unregistered and nulled for the next onStart. Cached views are
	 * dropped so that they are looked up again. The spinner and any deferred spinner request are
	 * cleared.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio140654_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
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

		hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}
}
