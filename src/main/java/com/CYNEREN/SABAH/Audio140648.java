/*
 * Activity that lists a fixed set of tracks and drives a bound AudioService. onCreate either
 * builds the playlist from resource arrays or asks Audio140648_PlaylistManager to load a saved
 * JSON copy, and the manager's broadcasts finish the job through the playlist receiver. onStart
 * binds the service and registers three receivers; onStop unbinds them, unregisters them and may
 * save the playlist. Buttons and context-menu entries send intents to the service. Shuffle and
 * repeat modes live in shared preferences and are mirrored into both the activity's list and the
 * service's list. Track details are fetched by async tasks started when the progress dialog is
 * prepared, and the results come back through deliverTrackInfo.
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

public class Audio140648 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * The file name sent with every load, expand and save request, so all three work on the same
	 * stored playlist.
	 */
	private static final String DEFAULT_PLAYLIST_FILE = "Audio140648_playlist.json";

	/**
	 * Ids used with showDialog, onCreateDialog and onPrepareDialog. PROGRESS_DIALOG is shown while
	 * track details are fetched, and TRACK_INFO_DIALOG displays the collected fields.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	private static boolean enabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar should offer home-as-up for
	 * the "list" screen.
	 */
	private static HomeUpHelper listHelper;

	private boolean retainingInstance;

	static {
        listHelper = new HomeUpHelper();
	}

	/**
	 * -1 means no theme has been looked up yet; onCreate resolves it once through ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * The activity's own list. It can be null until a load or expand broadcast arrives, and the
	 * service may hold a different instance that isSameList still treats as equal.
	 */
	Playlist playlist;
	AudioService audioService;
	private Audio140648$AudioServiceReceiver audioServiceReceiver;
	private Audio140648$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When true, bindListView starts track 0 if the service is idle or active on another list,
	 * then clears the flag.
	 */
	boolean restorePending;
	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding twice before the connection reports back; onStop unbinds when
	 * this or serviceBound is set.
	 */
	private boolean bindRequested = false;

	/**
	 * These switches decide which context-menu entries are offered and acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of installing a share
	 * provider.
	 */
	private boolean shareMenuVisible = true;
	private ShareActionProvider shareProvider;
	private Audio140648$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * While the cache service is not bound, cacheService is null and cache actions fall back to
	 * sending AudioCacheService intents.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
	boolean cacheServiceBound;
	AudioCacheService cacheService;

	PlaylistLoader loadingTask;
	/**
	 * Added to adapter positions to turn them into playlist indexes, both when the context menu is
	 * built and when one of its entries is chosen.
	 */
	private int listOffset;
	private CacheStateRefreshTask loadTask;
	/**
	 * isNewBadPage compares against this value: a live stream whose URI equals it skips the
	 * metadata fetch and gets empty metadata. It is kept across recreation under the LastBad7Html
	 * key. Because it is volatile, a write from another thread is seen here.
	 */
	volatile String lastBadPage;
	InfoTask trackInfoTask;
	/**
	 * The item whose details are being fetched. It is saved as GettingTrackInfo, so a recreated
	 * activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;

	/**
	 * The vertical scroll of the track-info dialog, captured in onSaveInstanceState and restored
	 * when the dialog is prepared again.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	private View trackInfoView;

	/**
	 * Filled by fillTrackInfo or restored from the saved bundle; onPrepareDialog hides every
	 * section whose field is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	boolean blinkVisible = false;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	/**
	 * Created when the activity is constructed, so runnables posted to it run on that thread, the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Drives the paused-time blink; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressTicker positionTicker = new ProgressTicker(new BlinkRunnable2(this));
	/**
	 * Posted to the seek bar one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable2(this);
	private StreamType mediaMode = StreamType.STREAM;

	private int displayRotation = -1;
	private boolean playlistExpandable;
	/**
	 * needRefreshAction decides whether the refresh item survives onCreateOptionsMenu. A spinner
	 * requested before that item exists is remembered in startProgressWhenReady and applied once
	 * the menu is built.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no-track string, and
	 * it is saved under StatusText.
	 */
	String statusText;

	/**
	 * Shared with the receivers, which format broadcast positions through it.
	 */
	static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	/**
	 * Stores the list's scroll position, the playlist's player state and its current index in
	 * activity-private preferences. bindListView reads listIndex and listTop back. For example, if
	 * row 5 is first and scrolled up by 12 pixels, listIndex is 5 and listTop is -12.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so its offset is taken as 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

	/**
	 * Builds the "listening to" text for an item. For example, title "Intro", album "A", no year
	 * and artist "B" give "Intro (A, B)", followed by a space and the URI when showsUri is true.
	 * Without a title the URI alone is used. When neither a title nor a URI is present, the method
	 * returns an empty string, so callers fall back to the activity title.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				boolean hasAlbum = album == null || album.length() <= 0
						? false : true;
				boolean hasYear = year == null || year.length() <= 0 ? false
						: true;
				boolean hasArtist = artist == null || artist.length() <= 0 ? false
						: true;
				if (hasAlbum || hasYear || hasArtist) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasYear) {
						description += year;
						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasArtist) {
						description += artist;
					}
					description += ")";
				}
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				description = item.getUri();
				if (description != null && description.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}
		return description.length() == 0 ? "" : getString(R.string.listening_to, description);
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists and that the index
	 * gives an item. Live streams are refused, and so are ringtones on a device without a phone.
	 * Otherwise SetRingtoneService is started with the item, the playlist folder and the sound
	 * type. Toast duration 1 is LENGTH_LONG.
	 */
	private void setItemAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		if ("mounted".equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getSoundTypeLabel throws for anything except the three RingtoneManager
						// types, and the context-menu handler passes only those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), 1).show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
					1).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the stored file, passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra. The answer arrives later as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.LOAD", null,
				this, Audio140648_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				DEFAULT_PLAYLIST_FILE);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * On the first call this creates the adapter; later calls only swap its playlist. It then
	 * restores the saved scroll position and, if restorePending is set, may start playback.
	 */
	private void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140648));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the row and pixel offset that savePlaybackPosition stored, defaulting
				// to the top.
				getListView().setSelectionFromTop(index, top);
			}
			if (restorePending && playlist != null && audioService != null) {
				boolean sameList = playlist.isSameList(audioService.getPlaylist());
				// Playback restarts from track 0 only when the service is idle or is active on a
				// different list; otherwise the service's current playback is left alone.
				if (audioService.isIdle()
						|| (audioService.isActive() && !sameList)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Static bridge used by the playlist receiver to rebind the list.
	 */
	static void refreshList(Audio140648 audio, ListView listView) {
		audio.bindListView(listView);
	}

	// Fills the track info fields from the item and, when present, the stream's listener statistics
	static void fillTrackInfo(Audio140648 audio, AudioItem item, TrackMetadata metadata) {
		// empty() is compared by reference, so only that exact sentinel instance counts as no
		// metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line; for example
			// "Show" and "Tune" give "Show", an empty line, then "Tune".
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A non-zero status is reported as online, followed by current and unique listeners,
			// peak, maximum and bitrate on separate lines.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(newline)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank on this path, so the dialog hides those
		// sections.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * The task and pending item are cleared before posting, so onSaveInstanceState no longer
	 * stores GettingTrackInfo. StartPlaybackRunnable then receives the item and result on the
	 * handler's thread.
	 */
	private void applyTrackInfo(final AudioItem item, final TrackMetadata result) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new StartPlaybackRunnable(this, item, result));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (mode) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the order on the activity's list, shuffling it for SHUFFLE, and then on the service's
	 * list. The service's list is shuffled again only when isSameOrder reports that its order
	 * differs from the activity's list, or when there is no activity list. The mode is stored as
	 * PLAYLIST_MODE, and a toast is shown only for a non-empty message.
	 */
	private void setShuffleMode(PlayOrder mode, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null) {
					shuffle = !p.isSameOrder(playlist);
				}
				if (shuffle) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// This preferences file is also read by getShuffleMode and getRepeatMode, so the stored
		// mode survives restarts.
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the activity's list independently, either of which
	 * may be null, then updates the icon and stores REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this activity's list;
	 * in every other case the play button shows. Both buttons are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = false;
		if (playing) {
			playingPlaylist = isPlayingPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a constant; the position and cache variants below return false and the now-playing
	 * variant returns true.
	 */
	static boolean isPlaybackLogEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service reports.
	 */
	static boolean isCached(Audio140648 audio, String uri) {
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Returns false for a null name, which sends a live stream straight to empty metadata. For
	 * example, lastBadPage null and name "x" give true, and name equal to lastBadPage gives false.
	 */
	private boolean isNewBadPage(String name) {
		boolean result = false;
		if (name != null) {
			if (!name.equals(lastBadPage)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Selects the index in the activity's list, hands the list to the service and asks it to play
	 * that index without auto-resume. The item comes from the adapter, so this needs the list to
	 * be bound first. Nothing is sent when the service is not connected.
	 */
	private void playTrack(int itemIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(itemIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", itemIndex);
				startService(intent);
				// Nulling the cached view makes refreshPlaybackUi take the title from the service
				// again, because it sets the title only when this view is null.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Static entry point for the metadata listeners to hand back their result.
	 */
	static void deliverTrackInfo(Audio140648 audio, AudioItem item, TrackMetadata metadata) {
		audio.applyTrackInfo(item, metadata);
	}

	// Gives the service the new playlist, keeping the track it is playing selected when the lists match
	static void syncServicePlaylist(Audio140648 audio, Playlist newPlaylist) {
		if (audio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Must run before equalsPlaylist.
				Playlist.prepareComparison();
				// When the service's list equals the activity's current list, index matching is
				// skipped and only the player state is copied.
				if (!servicePlaylist.equalsPlaylist(audio.playlist)) {
					if (!servicePlaylist.isSameList(newPlaylist)) {
						// The service is playing an unrelated list, so it keeps that list and
						// nothing is handed over.
						return;
					}
					// The service's index is kept if it still points at the item being played.
					// Otherwise the item is looked up in the new list, first with indexOf and then
					// by URI; for example, a track at service index 3 that sits at 5 in the new
					// list gives index 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audio.audioService.getCurrentItem())) {
						AudioItem current = audio.audioService.getCurrentItem();
						if (current != null) {
							// The new playlist may not contain the item
							// at the same position as the service's playlist
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied so the rows of the new list show the service's actual state.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio140648 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	private Toast toast = null;

	/**
	 * Reuses one Toast instance, replacing its text on each call; empty or null text shows
	 * nothing.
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

	static boolean isPositionLogEnabled() {
		return false;
	}

	static boolean checkNewBadPage(Audio140648 audio, String name) {
		return audio.isNewBadPage(name);
	}

	/**
	 * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
	 * value.
	 */
	private String getSoundTypeLabel(int type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * The view is looked up once and cached; it stays null while the layout has no such view.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	static boolean isNowPlayingLogEnabled() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll and returns the new value, 0.
	 */
	static int resetTrackInfoScroll(Audio140648 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	static boolean isCacheLogEnabled() {
		return false;
	}

	static AudioItem clearPendingTrackItem(Audio140648 audio) {
		audio.pendingTrackItem = null;
		return null;
	}

	/**
	 * Builds an empty playlist shell carrying the current modes, publishes it as the manager's
	 * current playlist and sends EXPAND with the four track resource arrays. The manager is asked
	 * to save after expanding, and the result returns as PLAYLIST_EXPANDED or ERROR. If the
	 * builder gives null, a toast is shown and the list is bound with whatever playlist is already
	 * set.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio140648_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setPath("Audio140648/playlist_601919_608504_140648")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(this.getClass().getName());
		Playlist p = builder.build();
		if (p != null) {
			Audio140648_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140648_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140648_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140648_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140648_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
					DEFAULT_PLAYLIST_FILE);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			bindListView(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved and later
	 * compared by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static InfoTask clearTrackInfoTask(Audio140648 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF; valueOf throws on a stored name that is not a
	 * RepeatMode constant. The playlist and service fallbacks run only when getSharedPreferences
	 * returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; valueOf throws on an unknown name. The
	 * fallbacks run only when no preferences object is returned.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Compares list identity through isSameList, not player state, so this is true while paused or
	 * stopped on this list and false when either side is null.
	 */
	final boolean isPlayingPlaylist() {
		boolean serviceIsPlayingPlaylist = false;
		if (audioService != null && playlist != null) {
			serviceIsPlayingPlaylist = playlist.isSameList(audioService.getPlaylist());
		}
		return serviceIsPlayingPlaylist;
	}

	// Makes the elapsed time visible again and stops it from blinking
	static void stopTimeBlink(Audio140648 audio) {
		if (audio.positionTicker != null) {
			audio.positionTicker.stop();
		}
		if (audio.timeCurrentView != null) {
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(
			this);

	/**
	 * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhone() {
		boolean hasPhone = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			int phoneType = telephony.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}
		return hasPhone;
	}

	/**
	 * Picks the share text in order. First comes the service's now-playing text when the service
	 * has a track, with the URI added for items that show it. Next comes the description of the
	 * playlist's current item. Last comes "listening to" the activity title. The result is always
	 * a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String share = "";
		if (audioService != null && audioService.hasTrack()) {
			String status = audioService.getNowPlayingText();
            if (status != null && status.length() > 0) {
                if (!status.equals(getString(R.string.no_track))) {
                	share = getString(R.string.listening_to, status);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                	if (share.length() > 0) {
                		share += " ";
                	}
                    share += item.getUri();
                }
            }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			share = describeItem(playlist.getCurrentItem());
		}
		if (share.length() == 0) {
	        share = getString(R.string.listening_to,
	        		ActionBarHelper.getTitle(this, themeId));
		}
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is remembered and
	 * replayed there.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Resets the seek bar and elapsed time to zero; the bar is looked up if not yet cached.
	 */
	static void resetProgress(Audio140648 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setTimeCurrent("0:00");
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks up the seek bar again on each call, since onStop drops it. The bar is disabled unless
	 * the service is playing this list. Otherwise its maximum becomes the track duration, the
	 * position and times are filled in, the progress runnable is scheduled while playing, and the
	 * buttons follow the service state.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null
					|| !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int p = audioService.getPosition();
					// -1 means the service has no position yet, shown as 0:00; the duration below
					// uses the same rule.
					if (p != -1) {
						seekBar.setProgress(p);
						setTimeCurrent(TimeFormat.format(p));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					p = audioService.getDuration();
					if (p != -1) {
						setTimeTotal(TimeFormat.format(p));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
		refreshShareIntent();
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	final void refreshShareIntent() {
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * The manager service reads the list from its shared current-playlist slot, so that slot is
	 * set before the SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140648.PlaylistManager.action.SAVE", null,
				this, Audio140648_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				DEFAULT_PLAYLIST_FILE);
		Audio140648_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Makes the elapsed time blink while playback is paused
	static void startTimeBlink(Audio140648 audio) {
		if (audio.positionTicker != null) {
			audio.positionTicker.start();
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist object.
	 */
	static void updateModeIndicators(Audio140648 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * The one-line statics below let helper classes reach private members and clear fields; each
	 * clearing method returns the new value.
	 */
	static void playFirstTrack(Audio140648 audio) {
		audio.playTrack(0);
	}

	static boolean clearRestorePending(Audio140648 audio) {
		audio.restorePending = false;
		return false;
	}

	static PlaylistLoader clearLoadingTask(Audio140648 audio) {
		audio.loadingTask = null;
		return null;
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
	 * Play, pause and stop go to the service only when it is connected. Prev and next move the
	 * service when it plays this list; otherwise they only move the local selection and redraw the
	 * rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						// Resumes at the list's current index, or at 0 without a list.
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
				} else {
					// isPlayingPlaylist returned true, so audioService is non-null here.
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.next) {
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
				} else {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
				// OFF, with a toast naming the new mode.
				RepeatMode rm = getRepeatMode();
				switch (rm) {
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
	 * The menu item id carries the list position and the group id selects the action. Every listed
	 * group reports the event as handled even when its switch or a null check skips the work. Any
	 * other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			// Adds the same offset used when the menu was built, giving a playlist index.
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				String share;
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							share = describeItem(selectedItem);
							if (share.length() == 0) {
						        share = getString(R.string.listening_to,
						        		ActionBarHelper.getTitle(this, themeId));
					        }
					        intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, share);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getType().isLiveStream();
						// Only records the item and shows the progress dialog; onPrepareDialog
						// starts the actual fetch.
						pendingTrackItem = item2;
						showDialog(PROGRESS_DIALOG);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Groups 11 and 12 differ only in the auto-play flag. An unbound cache
						// service gets the same request as a DOWNLOAD intent instead.
						if (item2.isCacheable()) {
							if (!item2.getType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(item2.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (item2.isCacheable()) {
							if (!item2.getType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(item2.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
									intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs a bound cache service; otherwise nothing is done.
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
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
			case 16:
				// Pauses only when the row is the current track of the list the service is
				// playing; group 17 applies the same test before stopping.
				if (audioService != null) {
					boolean pause = false;
					if (playlist != null) {
						if (playlist.isSameList(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								pause = true;
							}
						}
					}
					if (pause) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null) {
					boolean stop = false;
					if (playlist != null) {
						if (playlist.isSameList(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								stop = true;
							}
						}
					}
					if (stop) {
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean reset = false;
					// For the playing track, playback seeks to 0 and the cached progress is
					// cleared. For any other row, only the cached progress is cleared, which needs
					// the cache service. The rows are redrawn only when something was reset.
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						}
						reset = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						reset = true;
					}
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// With the cache service unbound, deletion is requested through a DELETE
						// intent.
						if (cacheService != null) {
							cacheService.deleteCache(item2.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled ? true : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the click listeners and sets up the action bar and background.
	 * It then restores saved fields, if any, and obtains the playlist either directly or through
	 * the manager service.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		ViewStub musicControls = (ViewStub)this.findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource((R.layout.music_controls));
			// NO_ID keeps the id that the inflated layout already declares.
			musicControls.setInflatedId(-1);
			View mc = musicControls.inflate();
			if (mc == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)mc.findViewById(R.id.track_title);
				if (textView != null) {
					// If the color cannot be parsed, the title keeps its default color.
					try {
						int color = ColorParser.parse("#bebebe");
						textView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140648_background_image);
		}
		View v1 = findViewById(R.id.background_frosting);
		if (v1 != null) {
        	// ARGB value whose alpha 0x7F, 127 of 255, makes the gray frosting about half
        	// transparent.
        	int frostingColor = 0x7F333333;
			v1.setBackgroundColor(frostingColor);
		}
		boolean needTrackInfo = false;
		if (bundle != null) {
	        showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
	        lastBadPage = bundle.getString("LastBad7Html");
	        String msg = "got mLastBad7Html: " + lastBadPage;
	        pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
	        // A fetch in progress or an open info dialog both mean track details are needed again.
	        if (pendingTrackItem != null) {
	        	needTrackInfo = true;
	        }
	        if (showingTrackInfo) {
	        	needTrackInfo = true;
	        }
	        trackInfoTitle = bundle.getString("TrackInfoTitle");
	        trackInfoAlbum = bundle.getString("TrackInfoAlbum");
	        trackInfoArtist = bundle.getString("TrackInfoArtist");
	        trackInfoYear = bundle.getString("TrackInfoYear");
	        trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
	        trackInfoDescription = bundle.getString("TrackInfoDescription");
	        trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
	        statusText = bundle.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText); 
	        }
	        startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = bundle.getBoolean("NeedRefreshAction");
	        playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		restorePending = false;
		// While the manager is not already loading or expanding, an expandable list is loaded from
		// the saved file and any other list is built straight from the resource arrays and bound.
		if (!Audio140648_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio140648_track_types,
					R.array.Audio140648_track_files);
			if (playlistExpandable) {
				// This playlist can be expanded, so we will need the refresh action
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86400000 milliseconds.
				long millis = 86400000L; // 1 day
				if (showingTrackInfo || needTrackInfo) {
					// When track details are pending, the load is requested with a maximum age of
					// 0.
					millis = 0;
				}
				loadPlaylist(millis);
			} else {
				PlaylistBuilder plb = new PlaylistBuilder(this)
				.setPath("Audio140648/playlist_601919_608504_140648")
				.setTracks(this,
							R.array.Audio140648_track_files,
							R.array.Audio140648_track_titles,
							R.array.Audio140648_track_descriptions,
							R.array.Audio140648_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(this.getClass().getName());
				playlist = plb.build();
				bindListView(listView);
			}
		} else {
			// The manager is busy and its broadcast will deliver the list. Only a fresh start
			// recomputes expandability, and a running expansion shows the spinner.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio140648_track_types,
						R.array.Audio140648_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140648_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation(); 
		}
	}

	/**
	 * Uses the adapter position as the item id and the action as the group id, matching
	 * onContextItemSelected. Entries appear only for a valid index, track info only for a non-null
	 * item and ringtone only on a device with a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
		int index = adapterContextMenuInfo.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, adapterContextMenuInfo.position, 
	        				0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasPhone()) {
					menu.add(1, adapterContextMenuInfo.position, 
	        				0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, adapterContextMenuInfo.position, 
	        				0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapterContextMenuInfo.position, 
	        				0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapterContextMenuInfo.position, 
	        				0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Builds each dialog from its id; onPrepareDialog fills it before it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
	        LayoutInflater inflater = LayoutInflater.from(this);
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok,
	                        new DialogClickListener3(this))
	                .setOnCancelListener(new DismissCancelListener2(this));
	        dialog = builder.create();
			break;
		case PROGRESS_DIALOG:
        	ProgressDialog dlg = new ProgressDialog(this);
        	dialog = dlg;
        	dlg.setMessage(getString(R.string.getting_track_info));
        	dlg.setIndeterminate(true);
        	dlg.setOnCancelListener(new CancelTaskListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Installs the share provider with the current share intent unless sharing is hidden. The
	 * refresh item is kept only for expandable playlists, and a spinner requested earlier is
	 * started on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem sharer = menu.findItem(R.id.share);
			if (sharer != null) {
				ShareActionProvider sp = (ShareActionProvider) sharer.getActionProvider();
				if (sp != null) {
					sp.setShareHistoryFileName("share_history.xml");
					sp.setShareIntent(createShareIntent());
					shareProvider = sp;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem =  menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any pending metadata task and drops references so callbacks and the background
	 * bitmap do not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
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

	/**
	 * Negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle items leave handled false, so ActionBarHelper and the superclass also see them.
	 * Repeat items are handled only when a playlist exists. Go-to-current scrolls only when the
	 * service is active on this list and otherwise shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position and state before the list is replaced by the expansion.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
	        startActivity(shareIntent);
	        handled = true;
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
			Toast.makeText(this, R.string.no_current_track, 1).show();
			handled = true;
			break;
		default:
			break;
		}
		return handled ? true : ActionBarHelper.handleOptionsItem(this, item)
				? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position each time the activity leaves the foreground and clears the retain
	 * flag set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackPosition();
        retainingInstance = false;
	}

	/**
	 * For the info dialog, each section is shown or hidden according to its field. For the
	 * progress dialog, the fetch for pendingTrackItem starts here, and each task reports back
	 * through its listener.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
			        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
			        if (titleView != null) {
			        	// An empty title is replaced by the no-title string.
			        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        		titleView.setText(trackInfoTitle);
			        	} else {
			        		titleView.setText(getString(R.string.track_has_no_title));
			        	}
			        }
			        // Artist
			        View heading = trackInfoView.findViewById(R.id.artist_heading);
			        View line = trackInfoView.findViewById(R.id.artist_line);
			        TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
			            // show heading, line and text view
			        	if (heading != null) heading.setVisibility(View.VISIBLE);
			        	if (line != null) line.setVisibility(View.VISIBLE);
			        	if (textView != null) {
			        		textView.setText(trackInfoArtist);
			        		textView.setVisibility(View.VISIBLE);
			        	}
			        } else {
			            // hide heading, line and text view
			        	if (heading != null) heading.setVisibility(View.GONE);
			        	if (line != null) line.setVisibility(View.GONE);
			        	if (textView != null) textView.setVisibility(View.GONE);
			        }
			        // Album
			        heading = trackInfoView.findViewById(R.id.album_heading);
			        line = trackInfoView.findViewById(R.id.album_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			            // show heading, line and text view
			        	if (heading != null) heading.setVisibility(View.VISIBLE);
			        	if (line != null) line.setVisibility(View.VISIBLE);
			        	if (textView != null) {
			        		textView.setText(trackInfoAlbum);
			        		textView.setVisibility(View.VISIBLE);
			        	}
			        } else {
			            // hide heading, line and text view
			        	if (heading != null) heading.setVisibility(View.GONE);
			        	if (line != null) line.setVisibility(View.GONE);
			        	if (textView != null) textView.setVisibility(View.GONE);
			        }
			        // Year
			        heading = trackInfoView.findViewById(R.id.year_heading);
			        line = trackInfoView.findViewById(R.id.year_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
			        if (trackInfoYear != null && trackInfoYear.length() > 0) {
			            // show heading, line and text view
			        	if (heading != null) heading.setVisibility(View.VISIBLE);
			        	if (line != null) line.setVisibility(View.VISIBLE);
			        	if (textView != null) {
			        		textView.setText(trackInfoYear);
			        		textView.setVisibility(View.VISIBLE);
			        	}
			        } else {
			            // hide heading, line and text view
			        	if (heading != null) heading.setVisibility(View.GONE);
			        	if (line != null) line.setVisibility(View.GONE);
			        	if (textView != null) textView.setVisibility(View.GONE);
			        }
			        // Shoutcast
			        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			        line = trackInfoView.findViewById(R.id.shoutcast_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			            // show heading, line and text view
			        	if (heading != null) heading.setVisibility(View.VISIBLE);
			        	if (line != null) line.setVisibility(View.VISIBLE);
			        	if (textView != null) {
			        		textView.setText(trackInfoShoutcast);
			        		textView.setVisibility(View.VISIBLE);
			        	}
			        } else {
			            // hide heading, line and text view
			        	if (heading != null) heading.setVisibility(View.GONE);
			        	if (line != null) line.setVisibility(View.GONE);
			        	if (textView != null) textView.setVisibility(View.GONE);
			        }
			        // Description
			        heading = trackInfoView.findViewById(R.id.description_heading);
			        line = trackInfoView.findViewById(R.id.description_line);
			        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
			        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
			            // show heading, line and text view
			        	if (heading != null) heading.setVisibility(View.VISIBLE);
			        	if (line != null) line.setVisibility(View.VISIBLE);
			        	if (textView != null) {
			        		textView.setText(trackInfoDescription);
			        		textView.setVisibility(View.VISIBLE);
			        		final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			        		if (scrollView != null) {
			        			// Posted so the saved scroll is applied after this preparation
			        			// finishes.
			        			scrollView.post(new ScrollRunnable3(this, scrollView));
			        		}
			        	}
			        } else {
			            // hide heading, line and text view
			        	if (heading != null) heading.setVisibility(View.GONE);
			        	if (line != null) line.setVisibility(View.GONE);
			        	if (textView != null) textView.setVisibility(View.GONE);
			        }
		        }
			}
		} else if (id == PROGRESS_DIALOG) {
			if (pendingTrackItem != null) {
				AudioItem currentItem = pendingTrackItem;
				// Live streams use MetadataFetchTask unless their URI equals lastBadPage, in which
				// case empty metadata is applied at once.
				if (currentItem.getType().isLiveStream()) {
					String url = currentItem.getUri();
					if (isNewBadPage(url)) {
						pendingTrackItem = currentItem;
						PlaybackListener listener = new PlaybackListener(this, currentItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{currentItem.getUri()});
					} else {
						applyTrackInfo(currentItem, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = currentItem;
					TrackInfoListener listener = new MetadataCallback2(this, currentItem);
					if (currentItem.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String resourceId = currentItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path; for example
							// folder "a" and URI "t.mp3" open "a/t.mp3".
							if (folder != null && !"".equals(folder)) {
								resourceId = folder + "/" + resourceId;
							}
							AssetFileDescriptor trackFD = getAssets().openFd(resourceId);
							task.execute(new AssetFileDescriptor[]{trackFD});
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoRunnable is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, currentItem));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read through
						// StreamInfoTask.
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{currentItem.getUri()});
					}
				}
			} else {
				// With no pending item, an error toast runnable is posted.
				if (handler != null) {
					handler.post(new ErrorToastRunnable2(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			SubMenu m = mi.getSubMenu();
			if (m != null) {
				PlayOrder playlistMode = getShuffleMode(); 
				int id = R.id.shuffle_mode_off;
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				mi = m.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu m = mi.getSubMenu();
			if (m != null) {
				RepeatMode repeatMode = getRepeatMode(); 
				int id = R.id.repeat_mode_off;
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
				mi = m.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists only, reads the manager's status. EXPANDED triggers a new expansion
	 * and SAVED reloads the file with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140648_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long millis = 86400000L; // 1 day
				loadPlaylist(millis);
			}
		}
	}

	/**
	 * Kept until onResume, which applies it to the list view and then drops it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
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

	/**
	 * Sets the flag that onPause clears.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
	}

	private Parcelable listState;

	/**
	 * The keys written here mirror those read in onCreate. The list state is also kept in the
	 * field for onResume.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadPage);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
		        View scrollView = trackInfoView.findViewById(R.id.scrollview);
		        if (scrollView != null) {
		        	// The dialog scroll is stored only while the dialog is showing and its view
		        	// exists.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once with the START action and registers each receiver only if onStop has
	 * cleared it. It then refreshes the playback controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		mediaMode = PodcastPreferences.getStreamType(this);
		if (serviceBound == false) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio140648$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio140648$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140648.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio140648$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	/**
	 * An expandable list is saved unless the manager is already saving or expanding. The method
	 * then unbinds the service and unregisters all three receivers. It also drops the cached
	 * views, which refreshPlaybackUi and setTrackTitle look up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio140648_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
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
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
