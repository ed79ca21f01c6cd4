/*
 * An activity that lists a fixed playlist, plays it through a bound AudioService and mirrors the
 * service's state in play/pause buttons, seek bar, time and title views. The playlist is either
 * built at once from four parallel resource arrays or obtained through
 * Audio140670_PlaylistManager, whose load, expand and save requests are start-service intents
 * answered by broadcasts to Audio140670$PlaylistManagerReceiver. onStart binds the service and
 * registers the three receivers, and onStop saves the playlist, unbinds and unregisters them
 * again. Shuffle and repeat choices live in the "com.CYNEREN.SABAH.AudioActivity" preferences and
 * are read back whenever a playlist is built or replaced. Track info goes from a context-menu
 * entry through progress dialog 3 to a background task and then into the trackInfo fields that
 * dialog 2 displays.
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

public class Audio140670 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private Audio140670$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask5 cacheSyncTask = null;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, written by onSaveInstanceState while the dialog
	 * shows and restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; non-null means a fetch is in flight, and
	 * onSaveInstanceState stores it so onCreate can tell that track info was pending.
	 */
	AudioItem trackInfoItem;
	InfoTask infoTask;
	/**
	 * Uri of the stream that last gave a bad status; isNewStatus compares against it so a stream
	 * is not queried again after it failed. It survives recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resource arrays need expanding by the playlist manager; it decides in
	 * onStop and onRestart whether the manager is used at all.
	 */
	private boolean playlistExpandable;
	/**
	 * Consumed by updateList, which plays the first track once the playlist and service are both
	 * present and then clears it.
	 */
	boolean pendingAutoPlay;
	/**
	 * Set just before a configuration change retains the instance and cleared in onPause.
	 */
	private boolean retainingConfig;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Records that the spinner should show but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu replays it once the item is created.
	 */
	private boolean progressRunning;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices in onListItemClick and both
	 * context-menu methods.
	 */
	private int listOffset;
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
	 * Last text given to setTrackTitle, kept even when the title view is missing; the service
	 * receiver compares it with the no_track text, and it is restored after recreation.
	 */
	String statusText;
	AudioService audioService;
	private Audio140670$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * Cache service proxy; while it is null, download and delete requests fall back to
	 * start-service intents to AudioCacheService.
	 */
	AudioCacheService audioCacheServiceProxy;
	private Audio140670$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once so a value already set is
	 * kept.
	 */
	int theme = -1;
	private StreamType streamType = StreamType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is expected to be set by the connection callback; bindRequested guards the gap
	 * between bindService and that callback, so onStart and playTrack do not bind twice and onStop
	 * still unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareInMenu = true;
	private ShareActionProvider shareActionProvider;
	boolean blinkOn = false;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new AudioServiceConnection9(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
	/**
	 * Started on pause and stopped on other states to blink the current time.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable11(this));
	/**
	 * Posted to the seek bar one second after updateControls while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable9(this);

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty fields, then appends the uri when
	 * the item shows it. For example, title "Song", artist "A", no album, year "1999" gives "Song
	 * (A, 1999)". An item without a title is described by its uri alone, with no metadata or extra
	 * uri.
	 */
	private String describeItem(AudioItem item) {
		String itemDescription = "";
		if (item != null) {
			itemDescription = item.getTitle();
			if (itemDescription == null || itemDescription.length() <= 0) {
				String name = item.getUri();
				if (name != null && name.length() > 0) {
					itemDescription = item.getUri();
				} else {
					itemDescription = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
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
				if (item.showsUri()) {
					if (itemDescription.length() > 0) {
						itemDescription += " ";
					}
					itemDescription += item.getUri();
				}
			}
		}
		// A non-empty text goes through the listening_to format; an empty one, as for a null
		// item, is returned as "".
		if (itemDescription.length() > 0) {
			itemDescription = getString(R.string.listening_to, itemDescription);
		}
		return itemDescription;
	}

	/**
	 * Checks in order: mounted external storage, a playlist, an item at the index, not a live
	 * stream, and phone support for the ringtone type only. Only when all pass does it ask
	 * SetRingtoneService to set the item, passing the playlist folder; every failure shows a long
	 * toast.
	 */
	private void setRingtone(int index, int type) {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneSupport() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load "Audio140670_playlist.json" if it is no older than
	 * maxAgeMillis; the answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist
	 * receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.CYNEREN.SABAH.Audio140670.PlaylistManager.action.LOAD", null, this, Audio140670_PlaylistManager.class);
		loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140670_playlist.json");
		loadIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
		
	/**
	 * The first call creates the adapter and later calls only swap the playlist into it. The list
	 * scroll saved by savePosition is then restored, and a pending auto-play is resolved.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140670));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences appPreferences = getPreferences(MODE_PRIVATE);
			if (appPreferences != null) {
				int listIndex = appPreferences.getInt("listIndex", 0);
				int listTop = appPreferences.getInt("listTop", 0);
				// Uses the activity's own list view rather than the parameter; missing keys
				// restore the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSameList(audioService.getPlaylist());
				// Because && binds tighter than ||, track 0 plays when the service is active, or
				// when it is paused on a different list.
				if (audioService.isActive() || audioService.isPaused() && !playingThis) {
					playTrack(0);
				}
				// Cleared once playlist and service are both present, whether or not a track was
				// started.
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Static entry point so the broadcast receivers can refresh the list through the private
	 * updateList.
	 */
	static void refreshList(Audio140670 activity, ListView listView) {
		activity.updateList(listView);
	}

	/**
	 * Fills the trackInfo fields shown by dialog 2; item must be non-null. With metadata, a song
	 * title is appended after a blank line, so "Radio" and "News" become "Radio", two separators,
	 * "News". The Shoutcast text lists status, current and unique listeners, peak, max and
	 * bitrate. The comparison with TrackMetadata.empty() is by reference. Artist, album and year
	 * are blanked in every case.
	 */
	static void fillTrackInfo(Audio140670 activity, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			StringBuilder shoutcastInfo = new StringBuilder();
			if (metadata.getStatus() != 0) {
				shoutcastInfo.append(activity.getString(R.string.metadata_status_online));
			} else {
				shoutcastInfo.append(activity.getString(R.string.metadata_status_offline));
			}
			shoutcastInfo.append(lineSeparator);
			shoutcastInfo.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
														metadata.getUniqueListeners()));
			shoutcastInfo.append(lineSeparator);
			shoutcastInfo.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			shoutcastInfo.append(lineSeparator);
			shoutcastInfo.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			shoutcastInfo.append(lineSeparator);
			shoutcastInfo.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			activity.trackInfoShoutcast = shoutcastInfo.toString();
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
	 * Clears the in-flight markers first, so a save made after this point no longer records a
	 * pending fetch, then hands the result to the main thread.
	 */
	private void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable5(this, item, metadata));
		}
	}
	
	private void showPlayOrder(PlayOrder playOrder) {
		ImageView shuffleWidget = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleWidget != null) {
			switch (playOrder) {
				case SHUFFLE:
					shuffleWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
				default:
					shuffleWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Shuffles the activity's playlist, then the service's playlist only when its order differs
	 * from the activity's or there is no activity playlist, so a service already playing this list
	 * keeps the same shuffled order. The choice is committed to preferences, where getPlayOrder
	 * reads it back. The menu path passes null and gets no toast.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist != null ? (!currentPlaylist.isSameOrder(playlist)) : true) {
					currentPlaylist.shuffle();
				}
			}
		}
		showPlayOrder(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void showRepeatMode(RepeatMode repeatMode) {
		ImageView repeatWidget = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatWidget != null) {
			switch (repeatMode) {
				case ONE_TRACK:
		    		repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
		    		break;
		    	case ALL_TRACKS:
		    		repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
		    		break;
		    	case OFF:
		    	default:
		    		repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		    		break;
		    }
		}
	}

	/**
	 * Applies the mode to the service and to the activity's playlist, then commits it under
	 * "REPEAT_MODE" for getRepeatMode; a null or empty toast text shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	showRepeatMode(repeatMode);
    	SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
    	if (toastText != null && toastText.length() > 0) {
    		showToast(toastText);
    	}
	}
	
	/**
	 * Pause is shown only when playing is true and the service plays this activity's playlist; in
	 * every other case play is shown. The button views are looked up lazily and cached.
	 */
	private void setPlayButtons(boolean playing) {
		boolean thisPlaying = (playing && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean playingFlag() {
		return true;
	}

	/**
	 * True only with a bound cache proxy, a non-empty uri and an existing file at the proxy's
	 * cache path for it.
	 */
	static boolean isCached(Audio140670 activity, String uri) {
		return activity.audioCacheServiceProxy != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheServiceProxy.getCachePath(uri)).exists();
	}

	/**
	 * False for a null uri or the uri stored in lastBadHtml; for example, with lastBadHtml "u1" a
	 * request for "u1" is not fetched again.
	 */
	private boolean isNewStatus(String trackUri) {
		boolean newStatus = false;
		if (trackUri != null) {
			newStatus = !trackUri.equals(lastBadHtml);
		}
		return newStatus;
	}

	/**
	 * Requires a list adapter, since the item is read from it. The activity's playlist is handed
	 * to the service before the play intent carries the index, so the service plays that index of
	 * this list. Clearing trackTitleView makes the next updateControls take the title from the
	 * service. Without a binding the same intent is also bound, and the controls update from the
	 * connection.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio140670.this,
										   						   audioService.getClass());
			playIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(playIntent); 
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	static void dispatchTrackInfo(Audio140670 activity, AudioItem item, TrackMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	// Points the audio service at the given playlist, keeping the current track when the service already plays it.
	static void syncServicePlaylist(Audio140670 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// The current track is carried over when the old playlist does not equal the
				// activity's playlist (same order and current index) but is the same list as the
				// new one. When it is not the same list, the method returns without touching the
				// service.
				if (!oldPlaylist.equalsPlaylist(activity.playlist)) {
					if (!oldPlaylist.isSameList(newPlaylist)) {
						return;
					}
					int playingIndex = oldPlaylist.getCurrentIndex();
					// The old index is re-resolved when it is -1 or no longer points at the
					// service's current item. The lookup tries the item first and then its uri.
					if (playingIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(playingIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							playingIndex = newPlaylist.indexOf(currentItem);
							if (playingIndex == -1) {
								playingIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playingIndex)) {
						newPlaylist.setCurrentIndex(playingIndex);
					}
				}
				// The service's player state is copied onto the new list whenever an old list
				// exists, even when the track did not need carrying over.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// With no old list the new one is handed over as is, keeping its own current index and
			// state.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void updatePlayButtons(Audio140670 activity, boolean playing) {
		activity.setPlayButtons(playing);
	}

	/**
	 * One Toast is created and reused, so rapid changes replace the text rather than queue several
	 * toasts.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	static boolean positionFlag() {
		return false;
	}

	static boolean checkNewStatus(Audio140670 activity, String trackUri) {
		return activity.isNewStatus(trackUri);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int type) {
		String ringtoneType = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneType;
	}

	/**
	 * The total-time view is looked up on first use and cached; setCurrentTime below does the same
	 * for the current time.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	static boolean nowPlayingFlag() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll; returns 0 for callers that use the result.
	 */
	static int resetTrackInfoScroll(Audio140670 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	static boolean cacheFlag() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio140670 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Builds an empty playlist carrying the path and current modes and makes it the manager's
	 * current playlist. The expand request sends only the ids of the four parallel arrays, the
	 * file name and a save flag, so the manager fills and saves that shared playlist. If the
	 * builder returns null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CYNEREN.SABAH.Audio140670.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140670_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath("Audio140670/playlist_601919_608504_140670")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setOwnerClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio140670_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140670_track_files);
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140670_track_titles);
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140670_track_descriptions);
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140670_track_types);
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140670_playlist.json");
			expandIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is stored even if the title view is not found, and every change rebuilds the
	 * share intent so sharing uses the newest title.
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

	static InfoTask clearInfoTask(Audio140670 activity) {
		activity.infoTask = null;
		return null;
	}
	
	/**
	 * A missing key reads as OFF, and a stored name that is not a RepeatMode constant makes
	 * valueOf throw. The fallback to the playlist, the service and finally OFF is used only when
	 * no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode playerMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (prefs != null) {
			playerMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (playerMode == null) {
			if (playlist != null) {
				playerMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				playerMode = audioService.getRepeatMode();
			} else {
				playerMode = RepeatMode.OFF;
			}
		}
		return playerMode;
	}
	
	/**
	 * Same scheme as getRepeatMode under "PLAYLIST_MODE", defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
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
	 * Stores the first visible row and the pixel offset of its top, for example row 5 scrolled 12
	 * pixels up gives 5 and -12, which updateList passes to setSelectionFromTop. An empty list
	 * stores an offset of 0. These keys go to the activity's own preferences, not the shared mode
	 * preferences.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int listTop = child == null ? 0 : child.getTop();
		SharedPreferences appPreferences = getPreferences(MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor editor = appPreferences.edit();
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
	 * True only when a service is bound, the activity has a playlist and isSameList matches it
	 * with the service's list.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlaying = playlist.isSameList(audioService.getPlaylist());
			}
		}
		return isPlaying;
	}

	/**
	 * Stops the ticker even before the current-time view has been looked up.
	 */
	static void stopTimeBlink(Audio140670 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.stop();
		}
		// Forces the time view visible once the ticker stops.
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports phone support unless the telephony manager says there is no phone; without a manager
	 * it assumes support.
	 */
	private boolean hasPhoneSupport() {
		boolean hasPhone = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasPhone;
	}

	/**
	 * The text comes from the service's now-playing text, unless that is empty or no_track, plus
	 * the current item's uri when shown. Without a service track, the activity playlist's current
	 * item is described instead. When both give nothing, the text becomes "listening to" the theme
	 * title, so a non-null intent is always returned.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String itemDescription = "";
		if (audioService != null && audioService.hasTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && 
				!streamTitle.equals(getString(R.string.no_track))) {
				itemDescription = getString(R.string.listening_to, streamTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (itemDescription.length() > 0) {
					itemDescription += " ";
				}
				itemDescription += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			itemDescription = describeItem(playlist.getCurrentItem());
		}
		if (itemDescription.length() == 0) {
			String themeName = ActionBarHelper.getTitle(this, theme);
			itemDescription = getString(R.string.listening_to, themeName);
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh item if the menu exists; otherwise progressRunning asks
	 * onCreateOptionsMenu to show it later.
	 */
	private void showExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * Looks up the seek bar if it was cleared, then zeroes it and the current time.
	 */
	static void resetProgress(Audio140670 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Removes the spinner and clears the pending flag, so a later menu creation does not show it
	 * again.
	 */
	final void hideExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Looks up the seek bar on every call, because onStop drops the reference. The bar stays
	 * disabled unless the service plays this playlist. Otherwise its max is the service's
	 * duration, and a position or duration of -1 shows as "0:00". The progress runnable is
	 * scheduled only while playing, and the buttons follow the service's isPlaying.
	 */
	final void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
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
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
				 	seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
				setPlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The save request carries only the file name, so the playlist is handed to the manager
	 * through setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CYNEREN.SABAH.Audio140670.PlaylistManager.action.SAVE", null, this, Audio140670_PlaylistManager.class);
		saveIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140670_playlist.json");
		Audio140670_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	static void startTimeBlink(Audio140670 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	/**
	 * Redraws both indicators from the stored preferences, not from the playlist.
	 */
	static void showModes(Audio140670 activity) {
		activity.showPlayOrder(activity.getPlayOrder());
		activity.showRepeatMode(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio140670 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingAutoPlay(Audio140670 activity) {
		activity.pendingAutoPlay = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio140670 activity) {
		activity.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is called before the default back handling, which may finish the
		// activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play always hands the activity's playlist to the service and plays its current index, or 0
	 * without a playlist. Prev and next move the service only while it plays this playlist;
	 * otherwise just the activity's playlist moves and the rows redraw. The repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio140670.this, 
																								 audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio140670.this, 
																								 audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio140670.this, 
																								audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				boolean playingThis = isPlayingThisPlaylist();
				if (playingThis) {
					// audioService cannot be null here, since isPlayingThisPlaylist is false
					// without a service.
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, Audio140670.this, 
																										 audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
					if (arrayAdapter != null) {
						arrayAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				boolean playingThis = isPlayingThisPlaylist();
				if (playingThis) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio140670.this, 
																									audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
					if (arrayAdapter != null) {
						arrayAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, Audio140670.this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, Audio140670.this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Item ids are raw list positions, so listOffset is added to get the playlist index; group ids
	 * pick the action. Groups 1 to 4 report the item as handled even when their feature is
	 * disabled, so the event never reaches the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String itemDescription = describeItem(audioItem);
								if (itemDescription.length() == 0) {
									String themeName = ActionBarHelper.getTitle(this, theme);
									itemDescription = getString(R.string.listening_to, themeName);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}	
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				case 6:
					if (playlist != null) {
						final AudioItem trackInfo = playlist.getItem(index);
						if (trackInfo != null) {
							trackInfo.getType().isLiveStream();
							trackInfoItem = trackInfo;
							// Dialog 3 is the progress dialog, and onPrepareDialog starts the
							// fetch for trackInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Groups 11 and 12 both download cacheable, non-live items and differ
							// only in the autoplay flag: true for 11 and false for 12.
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (audioCacheServiceProxy != null) {
										audioCacheServiceProxy.startDownload(audioItem.getUri(), false, true);
									} else {
										Intent downloadIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
																									 	 getApplicationContext(),
																							 	 	 	 AudioCacheService.class);
										downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
										downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
										startService(downloadIntent);	
									}
								}
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (audioCacheServiceProxy != null) {
										audioCacheServiceProxy.startDownload(audioItem.getUri(), false, false);
									} else {
										Intent downloadIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null,
																	 							 getApplicationContext(),
																	 							 AudioCacheService.class);
										downloadIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
										downloadIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
										startService(downloadIntent);	
									}
								}
							}
						}
					}
					handled = true;
					break;
				case 13:
					if (playlist != null) {
						if (audioCacheServiceProxy != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								audioCacheServiceProxy.cancelDownload(audioItem.getUri());
							}
						}
					}
					handled = true;
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheServiceProxy != null) {
								audioCacheServiceProxy.deleteCache(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null,
																							 	 getApplicationContext(),
																							 	 AudioCacheService.class);
								deleteIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);	
							}
						}
					}
					handled = true;
					break;
				// Groups 16 and 17 pause or stop only when the chosen index is the service's
				// current track of this same list; auto-resume is turned off first.
				case 16:
					boolean isPlayingItem = false;
					if (audioService != null) {
						if (playlist != null) {
							isPlayingItem = playlist.isSameList(audioService.getPlaylist());
							if (isPlayingItem) {
								isPlayingItem = playlist.isCurrentIndex(index);
							}
						}
						if (isPlayingItem) {		
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio140670.this, 
																								 				audioService.getClass());
							startService(pauseIntent);
						}
					}
					handled = true;
					break;
				case 17:
					isPlayingItem = false;
					if (audioService != null) {
						if (playlist != null) {
							isPlayingItem = playlist.isSameList(audioService.getPlaylist());
							if (isPlayingItem) {
								isPlayingItem = playlist.isCurrentIndex(index);
							}
						}
						if (isPlayingItem) {		
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio140670.this, 
																								audioService.getClass());
							startService(stopIntent);
						}
					}
					handled = true;
					break;
				// Group 18 seeks to 0 when the index is the playing track and resets the cached
				// progress for that uri. Without a playing match only the cached progress is
				// reset, and the rows redraw whenever anything was reset.
				case 18:
					boolean progressSet = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSameList(audioService.getPlaylist())) {
							isPlayingItem = playlist.isCurrentIndex(index);
							if (isPlayingItem) {		
								audioService.refresh();
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								if (audioCacheServiceProxy != null) {
									audioCacheServiceProxy.setProgress(playlist.getItem(index).getUri(), 0);
								}
								progressSet = true;
							}
						}
						if (!progressSet) {
							if (audioCacheServiceProxy != null) {
								audioCacheServiceProxy.setProgress(playlist.getItem(index).getUri(), 0);
								progressSet = true;
							}
						}
						if (progressSet) {
							BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
							if (arrayAdapter != null) {
								arrayAdapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 14:
					playTrack(index);
					handled = true;
					break;
				case 15:
					playTrack(index);
					handled = true;
					break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls stub, wires the buttons, applies the theme and restores the saved
	 * state. Then it either builds the playlist from the resource arrays or asks the manager to
	 * load it, unless the manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With an inflated id of -1 the stub's layout keeps its own id, so R.id lookups on the
			// controls still work.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {  
				TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe")); 
					} catch(IllegalArgumentException iae) {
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
		View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140670_background_image);
		} 
		View backgroundFrostingView = (View) findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as restoring when a fetch was pending or the dialog was showing.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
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
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		// When the manager is already loading or expanding, for instance across recreation, no new
		// request is sent; its result reaches the receiver registered in onStart.
		if (!Audio140670_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140670_track_types, 
																R.array.Audio140670_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 hours in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, the same age
				// onRestart passes.
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath("Audio140670/playlist_601919_608504_140670")
					.setTracks(this, R.array.Audio140670_track_files, 
										 R.array.Audio140670_track_titles, 
										 R.array.Audio140670_track_descriptions, 
										 R.array.Audio140670_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				updateList(listView);
			}
		} else {
			// Without a saved bundle the flags are not restored, so they are recomputed from the
			// arrays.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio140670_track_types, 
																 R.array.Audio140670_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140670_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		} 
	}

	/**
	 * Entries use the list position as item id and group ids 6, 1, 2, 3 and 4, which
	 * onContextItemSelected maps back. The ringtone entry also needs phone support, and the info
	 * entry needs a non-null item. The cast assumes the menu was registered for the list view
	 * only.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterContextMenuInfo.position + listOffset;
		boolean isValidIndex = false;
		if (playlist != null) {
			isValidIndex = playlist.isValidIndex(index);
		}
		if (isValidIndex) {
			AudioItem item  = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneSupport()) {
				menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog, 2 the track info dialog and 3 the indeterminate progress dialog.
	 * The info view inflated for 2 is kept for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogButtonListener2(this))
					.setOnCancelListener(new DialogDismissListener2(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener7(this));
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
		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					// The share provider receives its history file and an intent built from the
					// state at the time the menu is created; setTrackTitle gives it a fresh one.
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
					shareActionProvider = shareProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				showExpandingProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running info task and drops the service and background drawables.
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

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long theId) {
		// Negative indices are ignored; the superclass is still called.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, theId);
	}

	/**
	 * The shuffle items leave handled false, so after setting the order the item still goes to
	 * ActionBarHelper and the superclass. The repeat items are handled only with a playlist.
	 * Go-to-current-track selects the playing row only when the service is active on this list;
	 * otherwise a toast says there is none.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio140670.this, 
																								audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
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
				handled = true;
				break;
		}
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
		// The list position is saved on every pause so updateList can restore it after the
		// playlist reloads.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section shows its heading, divider and text only when its text is
	 * non-empty and hides all three otherwise. The description's scroll view also gets a posted
	 * runnable. For dialog 3, the fetch is chosen by item type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackInfoTitleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackInfoTitleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							trackInfoTitleTextView.setText(trackInfoTitle);
						} else {	
							// An empty or missing title shows the track_has_no_title text instead
							// of leaving the field blank.
							trackInfoTitleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistUsHeadingView = (View) trackInfoView.findViewById(R.id.artist_heading);
					View artistUsLineView = (View) trackInfoView.findViewById(R.id.artist_line);
					TextView trackInfoArtistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistUsHeadingView != null) {
							artistUsHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistUsLineView != null) {
							artistUsLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoArtistTextView != null) {
							trackInfoArtistTextView.setText(trackInfoArtist);
							trackInfoArtistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistUsHeadingView != null) {
							artistUsHeadingView.setVisibility(View.GONE);
						}
						if (artistUsLineView != null) {
							artistUsLineView.setVisibility(View.GONE);
						}
						if (trackInfoArtistTextView != null) {
							trackInfoArtistTextView.setVisibility(View.GONE);
						}
					}
					View albumUsHeadingView = (View) trackInfoView.findViewById(R.id.album_heading);
					View albumUsLineView = (View) trackInfoView.findViewById(R.id.album_line);
					TextView trackInfoAlbumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumUsHeadingView != null) {
							albumUsHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumUsLineView != null) {
							albumUsLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoAlbumTextView != null) {
							trackInfoAlbumTextView.setText(trackInfoAlbum);
							trackInfoAlbumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumUsHeadingView != null) {
							albumUsHeadingView.setVisibility(View.GONE);
						}
						if (albumUsLineView != null) {
							albumUsLineView.setVisibility(View.GONE);
						}
						if (trackInfoAlbumTextView != null) {
							trackInfoAlbumTextView.setVisibility(View.GONE);
						}
					}
					View yearUsHeadingView = (View) trackInfoView.findViewById(R.id.year_heading);
					View yearUsLineView = (View) trackInfoView.findViewById(R.id.year_line);
					TextView trackInfoYearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearUsHeadingView != null) {
							yearUsHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearUsLineView != null) {
							yearUsLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoYearTextView != null) {
							trackInfoYearTextView.setText(trackInfoYear);
							trackInfoYearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearUsHeadingView != null) {
							yearUsHeadingView.setVisibility(View.GONE);
						}
						if (yearUsLineView != null) {
							yearUsLineView.setVisibility(View.GONE);
						}
						if (trackInfoYearTextView != null) {
							trackInfoYearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastUsHeadingView = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastUsLineView = (View) trackInfoView.findViewById(R.id.shoutcast_line);
					TextView trackInfoShoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastUsHeadingView != null) {
							shoutcastUsHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastUsLineView != null) {
							shoutcastUsLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoShoutcastTextView != null) {
							trackInfoShoutcastTextView.setText(trackInfoShoutcast);
							trackInfoShoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastUsHeadingView != null) {
							shoutcastUsHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastUsLineView != null) {
							shoutcastUsLineView.setVisibility(View.GONE);
						}
						if (trackInfoShoutcastTextView != null) {
							trackInfoShoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionUsHeadingView = (View) trackInfoView.findViewById(R.id.description_heading);
					View descriptionUsLineView = (View) trackInfoView.findViewById(R.id.description_line);
					TextView trackInfoDescriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionUsHeadingView != null) {
							descriptionUsHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionUsLineView != null) {
							descriptionUsLineView.setVisibility(View.VISIBLE);
						}
						if (trackInfoDescriptionTextView != null) {
							trackInfoDescriptionTextView.setText(trackInfoDescription);
							trackInfoDescriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollRunnable9(this, scrollView));
							}
						}
					} else {
						if (descriptionUsHeadingView != null) {
							descriptionUsHeadingView.setVisibility(View.GONE);
						}
						if (descriptionUsLineView != null) {
							descriptionUsLineView.setVisibility(View.GONE);
						}
						if (trackInfoDescriptionTextView != null) {
							trackInfoDescriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// A live stream with a new status gets a metadata fetch; one whose uri matches
				// lastBadHtml gets empty metadata at once.
				if (item.getType().isLiveStream()) {
					if (isNewStatus(item.getUri())) {
						trackInfoItem = item;
						TrackLoadListener trackLoadListener = new TrackLoadListener5(this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(trackLoadListener);
						infoTask = metadataFetchTask;
						metadataFetchTask.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoListener trackInfoListener = new TrackInfoListener3(this, item);
					// An asset item is read through its file descriptor, with the playlist folder
					// prepended when set, so folder "a" and uri "b.mp3" open "a/b.mp3". Other
					// items are queried by uri.
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(trackInfoListener);
						infoTask = metadataTask;
						try {
							String assetPath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							metadataTask.execute(getAssets().openFd(assetPath));
						} catch (IOException ioe) {
							// When the asset cannot be opened, the in-flight markers are cleared
							// and the item is posted back so the dialog can be closed.
							ioe.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackDialogRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
						infoTask = streamInfoTask;
						streamInfoTask.execute(item.getUri());
					}
				}
			} else {
				// Dialog 3 shown without an item posts the error runnable instead of starting a
				// task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable6(this));
				}
			}
		}
	}

	/**
	 * Checks the radio item matching the stored shuffle and repeat choice each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				shuffleItem = shuffleMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? 
																R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode playerMode = getRepeatMode();
				int selectedItem;
				switch (playerMode) {
					case ONE_TRACK:
						selectedItem = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectedItem = R.id.repeat_mode_all;
						break;
					case OFF:
					default:
						selectedItem = R.id.repeat_mode_off;
						break;
				}
				repeatItem = repeatMenu.findItem(selectedItem);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status is expanded again, and a
		// SAVED one is loaded if no older than one day.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140670_PlaylistManager.readStatus(this);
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
		// The list state is kept and applied in onResume, once the list has been filled again.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads back. The dialog scroll is saved only
	 * while the dialog shows, so an older value can otherwise be missing from the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds with the START action unless a binding exists or was requested. Each receiver is
	 * registered only if its field is null, which onStop resets, so no receiver is registered
	 * twice. The controls are then refreshed from whatever service state is present.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, theme);
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent ("com.CYNEREN.SABAH.audio.action.START", null, Audio140670.this, 
																			  AudioService.class);
			startIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140670$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140670$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140670.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140670$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding, which
		// would overlap.
		if (playlistExpandable && !Audio140670_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// clears both flags so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		// The cached view references are dropped so the next updateControls and setTrackTitle look
		// them up again.
		trackTitleView = null;
		seekBar = null;
		hideExpandingProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
