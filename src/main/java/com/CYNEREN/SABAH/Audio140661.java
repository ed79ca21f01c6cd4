/*
 * Shows one fixed playlist of audio tracks as a list with player controls, and drives a separate
 * audio service by sending it start intents while staying bound to it for status. The playlist is
 * built directly from resource arrays, or, when those arrays mark it expandable, comes from a
 * playlist manager service. That service loads a saved JSON copy or expands one, and replies by
 * broadcast to the receivers registered in onStart. The receivers, service connections and posted
 * runnables share this activity's package-visible fields, such as audioService, playlist, seekBar,
 * statusText and the track-info strings. Shuffle and repeat modes live in shared preferences and
 * are pushed into both the activity's and the service's playlists. onStart binds and registers;
 * onStop saves, unbinds and unregisters.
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

public class Audio140661 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * -1 means not yet resolved; onCreate fills it once, and it also picks the title used as the
	 * share text fallback.
	 */
	int themeIndex = -1;
	/**
	 * bindListAdapter acts on it once a playlist and service are present: it starts track 0 if
	 * needed and then clears the flag.
	 */
	boolean pendingResume;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Carries the list's saved scroll state from onRestoreInstanceState to onResume, which applies
	 * it once and drops it.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null when the menu is not built or has no refresh entry.
	 * showProgressIndicator swaps a spinner into it.
	 */
	private MenuItem refreshItem;
	/**
	 * True only for expandable playlists; decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can show
	 * it; it is saved across recreation.
	 */
	private boolean refreshing;

	/**
	 * Added to list row positions to get playlist indices; it starts at 0.
	 */
	private int listOffset;

	Playlist playlist; // track list

	private StreamType playbackType = StreamType.STREAM;

	private static boolean debugLogging = true;
	/**
	 * Reused by showToast so each new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * Null before the service connects and again after onDestroy; nearly every control checks it
	 * before use.
	 */
	AudioService audioService;
	boolean serviceConnected = false;
	private boolean bindRequested = false; // true once bindService has been called
	/**
	 * These permission flags gate both which context menu entries are added and whether their
	 * handlers act; all start true.
	 */
	private boolean ringtoneAllowed = true;

	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Set from the share menu item in onCreateOptionsMenu; refreshShareIntent does nothing until
	 * then.
	 */
	private ShareActionProvider shareActionProvider;

	/**
	 * The track-info strings below feed the info dialog in onPrepareDialog and are saved in the
	 * instance state, so a recreated activity can redraw the dialog.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; it is saved as GettingTrackInfo so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	InfoTask trackInfoTask;

	PlaylistLoader pendingLoad;
	/**
	 * volatile so writes from another thread are seen; hasNewHtml compares stream URIs against it,
	 * and it is saved under LastBad7Html.
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;
	boolean cacheServiceConnected;
	AudioCacheService cacheService;

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private CacheSyncTaskSecond loadTask;

	/**
	 * Created while the activity is constructed, so its posts run on the main thread's looper.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	boolean blinkVisible = false;
	String statusText;

	private ImageView backgroundImage;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;

	private TextView trackTitleView;
	private TextView totalTimeView;

	/**
	 * Each receiver field is non-null exactly while its receiver is registered: onStart creates
	 * and registers it, and onStop unregisters and clears it.
	 */
	private Audio140661$AudioServiceReceiver audioServiceReceiver;
	private Audio140661$SetRingtoneReceiver ringtoneReceiver;
	private Audio140661$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Both connections and the two runnables hold this activity and work on its fields.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable7(this));
	Runnable seekBarUpdater = new ProgressUpdateRunnable6(this);

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// The helper runs before the default handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	
	/*
	 * Builds the "listening to" text for an item from its title, author, album
	 * and year, or from its URI when it has no title
	 */
	private String describeItem(AudioItem item) {

		// A null item, or one with neither title nor URI, yields an empty result.
		String info = "";
		// A null item, or one with neither title nor URI, gives an empty string.
		if (item != null) {

				// A titled item gets its author, album and year in parentheses, comma-separated
				// and skipping empty parts. For example, title Song, author Band, album Live and
				// no year give "Song (Band, Live)".
				info = item.getTitle();
				if (info != null && info.length() > 0) {
					boolean hasAuthor = false, hasAlbum = false, hasYear = false;

					String author = item.getArtist();
					String album = item.getAlbum();
					String year = item.getYear();
					if (author != null && author.length() > 0) {
						hasAuthor = true;
					}
					if (album != null && album.length() > 0) {
						hasAlbum = true;
					}
					if (year != null && year.length() > 0) {
						hasYear = true;
					}

					if (hasAuthor || hasAlbum || hasYear) {

						info += " (";
						if (hasAuthor) {
							info += author;

							if (hasAlbum) {
								info += ", " + album;
							}

							if (hasYear) {
								info += ", " + year;
							}

						} else if (hasAlbum) {

							info += album;

							if (hasYear) {
								info += ", " + year;
							}
						} else if (hasYear) {
							info += year;
						}

						info += ")";
					}

					// Items that show their URI get it appended after a space.
					if (item.showsUri()) {
						if (info.length() > 0) {
							info += " ";
						}
						info += item.getUri();
					}
				} else {
					// An untitled item is described by its URI alone.
					String uri = item.getUri();
					if (uri != null && uri.length() > 0) {
						info = item.getUri();
					} else {
						info = "";
					}

				}

		}
		// Nonempty text is wrapped in the listening_to format, and empty stays empty so callers
		// can choose their own fallback.
		return info.length() == 0 ? "" : getString(R.string.listening_to, info);
	}

	/**
	 * Checks run in order, and the first failure shows a toast: external storage mounted, a
	 * playlist, a valid index, not a live stream, and a phone radio for ringtones. Passing all
	 * starts SetRingtoneService, which reports by broadcast. ringtoneTypeName throws for any type
	 * other than the three RingtoneManager constants.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON copy, no older than maxAge milliseconds.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager
	 * receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.LOAD",
				null,
				this,
				Audio140661_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140661_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise points it at the current playlist. It
	 * then restores the row and offset saved by saveListPosition. A null view does nothing.
	 */
	void bindListAdapter(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio140661));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the saved scroll position of the list
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// && binds tighter than ||, so track 0 starts when the service is idle even on the
			// same list, or when it is active on another list. The flag is cleared in either case
			// so this runs once.
			if (pendingResume && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
					playTrack(0);
				}
				pendingResume = false;
			}
		}
	}

	/**
	 * Fills the strings that onPrepareDialog shows; item must be non-null. Metadata counts as
	 * empty only when it is the same object as TrackMetadata.empty(). With a song title, the item
	 * title is followed by a blank line and the song, e.g. "Radio", two line separators, "Song".
	 * Artist, album and year are cleared in both branches, so those dialog rows hide.
	 */
	void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The first line reads online when getStatus is nonzero and offline otherwise.
			// Listener counts and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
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

	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Marks the fetch finished, then posts the result through the handler so the dialog work
		// runs on the main thread.
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackPreparedRunnable(this, item, metadata));
		}
	}

	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (order) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's list and the service's list, shuffling each one on
	 * SHUFFLE. It then updates the indicator, stores the order under PLAYLIST_MODE, and shows the
	 * message if it is nonempty.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service's list is shuffled only when isSameOrder says it differs from the
			// activity's freshly shuffled list, or when the activity has no list.
			if (order == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist.isSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(order);

		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service takes the mode through its own setter and not through its playlist; the choice
	 * is then shown, stored under REPEAT_MODE and toasted like the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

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

	void updatePlayPauseButtons(boolean playing) {
		// The pause button only shows while this playlist is the one playing
		boolean showPause = playing && isPlayingThisPlaylist();

		// The buttons are looked up lazily because they live in the controls inflated from a stub
		// in onCreate; the two swap visibility.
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
	 * True only when the cache service is bound and a file exists at its cache path for a nonempty
	 * uri.
	 */
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * True for any non-null string that differs from lastHtml; a null stays false.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Selects index in the activity's list, hands the list to the service and sends a play intent
	 * carrying the index. getListAdapter must already be set, or the lookup throws
	 * NullPointerException.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
			startService(intent);

			// Cleared so that updateSeekBar, finding no cached view, fetches it and sets the title
			// from the service.
			trackTitleView = null;
			if (!serviceConnected) {
				// When unconnected, the same intent is used to bind, and bindRequested tells
				// onStop that there is a binding to undo.
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/*
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected in it
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// prepareComparison is called before each equalsPlaylist check.
				Playlist.prepareComparison();
				// Compared with the activity's playlist, which callers have just set to
				// newPlaylist. Equal lists need no index fix. A different list with other tracks
				// returns early, leaving the service on its old list.
				if (!oldPlaylist.equalsPlaylist(playlist)) {
					if (!oldPlaylist.isSameList(newPlaylist)) {
						return;
					}

					// Keeps the old index only if it still holds the service's current item;
					// otherwise searches the new list for that item, then for its URI. For
					// example, a track at old index 3 that moved to 5 is found and selected at 5.
					int index = oldPlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// A failed search gives -1, which leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a list, including when the
				// lists were equal.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service with no previous list takes the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast is created lazily and reused.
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
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String ringtoneTypeName(int type) {
		String name;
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

	private void setTotalTime(String time) {
		// The total and current time views are looked up lazily and cached, and a missing view is
		// skipped.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds a playlist without setTracks, with the stored modes, and publishes it as the
	 * manager's current playlist. It then asks the manager to fill it from the four track resource
	 * arrays, save it to the JSON file and broadcast the result; the progress indicator shows
	 * until then. If the builder returns null, a toast appears and the list is bound to whatever
	 * playlist is held.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio140661_PlaylistManager.class);

		Playlist expanded = new PlaylistBuilder(this)
				.setPath("Audio140661/playlist_601919_608504_140661")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();

		if (expanded != null) {
			Audio140661_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140661_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140661_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140661_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140661_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140661_playlist.json");
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText keeps the title even when no view exists, because receivers compare against
		// it and it is saved as StatusText.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as default. valueOf throws on an unknown stored name and never
	 * returns null, so the fallback chain runs only when no preferences object is returned.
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
	 * Same scheme as getRepeatMode: PLAYLIST_MODE with SEQUENTIAL as default, and the fallbacks
	 * run only without preferences.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", 0);
		if (preferences != null) {
			order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its top offset, which bindListAdapter restores with
	 * setSelectionFromTop. For example, row 12 scrolled 30 px up is saved as 12 and -30. These
	 * values, the player state and the current track go to the activity's own preferences, not the
	 * file that holds the modes.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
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
	 * False when unbound or without a list.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSameList(audioService.getPlaylist());
	}

	/**
	 * A missing telephony service counts as phone-capable; only PHONE_TYPE_NONE rules a device
	 * out.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no_track string, plus the URI when
	 * the item shows it. Without a service track it describes the playlist's current item. If both
	 * give nothing, the text is listening_to with the themed action bar title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}

		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex))
				: text;

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * Puts an indeterminate spinner in the refresh item's place.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			// The menu isn't ready yet; start once it is
			refreshing = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also drops a deferred request, so a later menu build won't start the spinner.
		refreshing = false;
	}

	/**
	 * Looks the bar up afresh on each call. The bar is enabled only while the service plays this
	 * list. Its max is then the duration, and a position or duration of -1 shows as 0:00. While
	 * playing, seekBarUpdater is posted for one second later. Each call sets a new change listener
	 * and syncs the buttons with isPlaying.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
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
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.SABAH.Audio140661.PlaylistManager.action.SAVE",
				null,
				this,
				Audio140661_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140661_playlist.json");
		// The playlist reaches the manager through setCurrentPlaylist; the intent carries only the
		// file name.
		Audio140661_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {

				// Play hands the activity's list to the service and starts at its current index,
				// or 0 without a list; pause and stop only send the service's actions.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}

			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
					
				}
			} else if (id == R.id.stop) {
				
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				
				
				// Prev and next go to the service only when it plays this list. Otherwise they
				// move the activity's selection without playing and redraw the rows.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();

					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();

					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two modes. Repeat cycles from OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, each step with a toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();

				switch (repeat) {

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

	/**
	 * The item id holds the list row, which becomes a playlist index by adding listOffset, and the
	 * group id selects the action. Unknown groups go to the superclass; every handled group
	 * returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		int pos = item.getItemId();
		boolean result;
		if (pos != -1) {
			pos += listOffset;
			switch (item.getGroupId()) {

			case 1: // ringtone
				if (ringtoneAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareAllowed) {

					Intent shareIntent = null;

					// Shares the row's description, or listening_to with the title when the item
					// has none.
					if (playlist != null) {
						AudioItem sharedItem = playlist.getItem(pos);

						if (sharedItem != null) {

							String description = describeItem(sharedItem);
							if (description.length() == 0) {
								description = getString(
										R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}

							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									description);

						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6: // track info
				// Stores the item and opens progress dialog 3; its onPrepareDialog starts the
				// fetch, which later fills dialog 2.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}

				break;

			case 11: // download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);
					// Live streams and non-cacheable items are skipped. A bound cache service
					// starts the download directly; otherwise a DOWNLOAD intent starts the service
					// with the URI and the autoplay flag, which is true here and false for
					// download only.
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null) {

							cacheService.startDownload(track.getUri(),
									false, true);
						}
						else {

							Intent dnldIntent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							dnldIntent.putExtra(
									"com.CYNEREN.SABAH.extra.FROM_URI",
									track.getUri());
							dnldIntent.putExtra(
									"com.CYNEREN.SABAH.extra.AUTOPLAY",
									true);
							startService(dnldIntent);
						}
					}
				}
				
				break;
			case 12: // download only
				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null) {

							cacheService.startDownload(track.getUri(),
									false, false);
						}
						else {

							Intent dnldIntent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							dnldIntent.putExtra(
									"com.CYNEREN.SABAH.extra.FROM_URI",
									track.getUri());
							dnldIntent.putExtra(
									"com.CYNEREN.SABAH.extra.AUTOPLAY",
									false);
							startService(dnldIntent);
						}
					}
				}
				
				break;
			case 13:
				if (playlist != null) {
					// Cancelling works only through a bound cache service.
					if (cacheService != null) {
						AudioItem track = playlist.getItem(pos);
						if (track != null) {
							cacheService.cancelDownload(track.getUri());
						}
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row's track.
				playTrack(pos);					
				break;
			case 15:
				playTrack(pos);
				break;
			case 16: // pause
				// Acts only when the service holds this list and the row is its current track.
				if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist())) {

					if (playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				
				break;

			case 17: // stop
				if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				
				break;
			case 18: // restart from the beginning
				if (audioService != null && playlist != null) {

					boolean reset;

					// The playing row is seeked to 0 and its cached position zeroed. Any other row
					// only has its cached resume position for its URI zeroed, which needs the
					// cache service. The rows are redrawn when something was reset.
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						}
						reset = true;
					} else if (cacheService != null) {
						// Just reset the cached position for this URI
						cacheService.setProgress(playlist.getItem(pos).getUri(), 0);
						reset = true;
					} else {
						reset = false;
					}

					if (reset) {
						// Reset progress indicator in list
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem track = playlist.getItem(pos);
					if (track != null) {
						// A bound cache service deletes directly; otherwise a DELETE intent starts
						// it with the URI.
						if (cacheService != null) {
							cacheService.deleteCache(track.getUri());
						}
						else {
							Intent deleteIntent = new Intent(
									"com.CYNEREN.SABAH.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.CYNEREN.SABAH.extra.FROM_URI",
									track.getUri());
							startService(deleteIntent);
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
	 * Inflates the controls into their stub, wires the buttons, theme and action bar, and restores
	 * saved fields. It then obtains the playlist. If the manager is busy, it waits for its
	 * broadcast. If the arrays are expandable, it asks the manager to load. Otherwise it builds
	 * the list from the resource arrays and binds it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of giving it the stub's.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If parsing throws IllegalArgumentException, the title keeps its default
					// color.
					try {
						trackTitle.setTextColor(ColorParser
								.parse("#bebebe"));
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
		
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Resolved once, and a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Retrieve references to UI elements
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader
					.load(backgroundImage,
							getResources(),
							R.drawable.audio140661_background_image);

		}
		View frostingImage = findViewById(R.id.background_frosting);
		if (frostingImage != null) {
			// Translucent gray over the background image
			frostingImage
					.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// A saved pending item means a fetch was interrupted, so track info also counts as
			// being restored.
			restoringTrackInfo = showingTrackInfo;

			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;

			pendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restoring refreshing lets onCreateOptionsMenu show the spinner for an expansion that
			// is still running.
			refreshing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		}
		
		pendingResume = false;

		// While the manager is still loading or expanding, no new request is sent, because its
		// broadcast delivers the list. On a fresh start the expandable flag is computed here;
		// otherwise it came from the bundle.
		if (Audio140661_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Audio140661_track_types,
								R.array.Audio140661_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner shows only for an expansion, not for a plain load.
			if (Audio140661_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();

			}

		} else {

			playlistExpandable = Playlist
					.isExpandable(
							this,
							R.array.Audio140661_track_types,
							R.array.Audio140661_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload from scratch while restoring track info, else accept a day-old copy
				long maxAge = showingTrackInfo || restoringTrackInfo ? 0
						: 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable list is built at once from the four resource arrays with the
				// stored modes.
				playlist = new PlaylistBuilder(this)

						.setPath(
								"Audio140661/playlist_601919_608504_140661")

						.setTracks(
								this,
								R.array.Audio140661_track_files,
								R.array.Audio140661_track_titles,
								R.array.Audio140661_track_descriptions,
								R.array.Audio140661_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())

						.setOwnerClassName(getClass().getName())

						.build();

				bindListAdapter(listView);
			}
		}

		// Volume keys adjust music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtils.setup(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	/**
	 * Entries use the list row as item id and the action as group, matching onContextItemSelected.
	 * Track info is offered only for an existing item, and a ringtone entry only on phone-capable
	 * devices. A missing playlist or invalid index adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int pos = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				AudioItem item = playlist.getItem(pos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, // track info
							info.position,
							0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneAllowed && isPhoneCapable()) {
					menu.add(1,
							info.position,
							0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(
							2,
							info.position,
							0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(
							3,
							info.position,
							0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4,
							info.position,
							0,
							R.string.audio_context_menu_share);
				}

			}

		}
	}

	/**
	 * Dialog 0 is about; 2 shows track info from the stored strings; 3 is a cancellable spinner
	 * shown while info is fetched; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2: // track info

			LayoutInflater inflater = LayoutInflater.from(this);

			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(
							R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new DialogClickListener5(this))
					.setOnCancelListener(
							new DialogCancelListener4(this))
					.create();

			break;

		case 3: // getting track info
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog)
					.setOnCancelListener(new TaskCancelListener2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Attaches the share provider with the current intent, or removes the share item when sharing
	 * is disabled. The refresh item is kept only when needRefreshAction is set, and a deferred
	 * spinner request is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
					this.shareActionProvider = shareActionProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		// Cancels a running info fetch and drops the service and background image references after
		// the helper and superclass have run.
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Taps play the tapped row's track.
		int pos = listOffset + position;
		if (pos >= 0) {
			playTrack(pos);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		boolean handled = false;

		switch (itemId) {

		case R.id.stop:

			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		// Saves the scroll position first, since the expansion rebinds the list and restores that
		// position.
		case R.id.refresh:

			saveListPosition();
			expandPlaylist();
			handled = true;

			break;

		case R.id.share:

			Intent shareIntent = buildShareIntent();

			startActivity(shareIntent);
			handled = true;
			break;

		// The shuffle and repeat entries with no playlist leave handled false, so the action bar
		// helper and superclass also receive them.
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
			handled = true;
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Scrolls to the current row only when the service is active on this list; otherwise a
			// toast says there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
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

		LifecycleHelper.onPause(this);

		super.onPause();

		// Position and player state are saved on every pause, so a later bindListAdapter can
		// restore them.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * For dialog 2, title, artist, album, year, stream status and description each show a heading,
	 * divider and text only when the string is nonempty; a missing title shows a fallback. For
	 * dialog 3, this picks and starts the fetch whose callback feeds dialog 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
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

				View view1 = trackInfoView.findViewById(R.id.artist_heading);
				View view2 = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view1 = trackInfoView.findViewById(R.id.album_heading);
				view2 = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view1 = trackInfoView.findViewById(R.id.year_heading);
				view2 = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view1 = trackInfoView.findViewById(R.id.shoutcast_heading);
				view2 = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				view1 = trackInfoView.findViewById(R.id.description_heading);
				view2 = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView descriptionScroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (descriptionScroller != null) {
							// Posted to the scroller's queue instead of run now, so it runs after
							// this pass.
							descriptionScroller.post(new ScrollRunnable7(this,
									descriptionScroller));
						}
					}
				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackItem;
			if (item != null) {

				if (item.getType().isLiveStream()) {
					// Live streams: read the stream's status page

					if (hasNewHtml(item.getUri())) {

						pendingTrackItem = item;
						TrackCallbackAdapter htmlCallback = new TrackCallbackAdapter(
								this, item);
						MetadataFetchTask htmlTask = new MetadataFetchTask(htmlCallback);
						trackInfoTask = htmlTask;
						
						htmlTask
								.execute(item
										.getUri());

					} else {
						TrackMetadata metadata = TrackMetadata.empty();
						showTrackInfo(item, metadata);
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback5 infoCallback = new TrackInfoCallback5(
							this, item);
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(infoCallback);
						trackInfoTask = assetTask;

						AssetFileDescriptor fd;
						// Asset paths are relative to the playlist's folder when it has one, e.g.
						// folder a and uri b.mp3 open a/b.mp3. On IOException the fetch state is
						// cleared and an update for the item is posted.
						try {
							String trackPath = item.getUri();
							String playlistPath = playlist != null ? playlist.getFolder() : null;
							if (playlistPath != null
									&& !"".equals(playlistPath)) {
								trackPath = playlistPath + "/" + trackPath;
							}

							fd = getAssets().openFd(trackPath);
							assetTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdateRunnable(this,
										item));
							}
						}
					} else {
						// Non-asset, non-live items have their info read from the URI by a stream
						// task.
						StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
						trackInfoTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}

		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes, with OFF as the
	 * repeat default.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder currentMode = getShuffleMode();
				MenuItem subitem = submenu
						.findItem(currentMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode currentMode = getRepeatMode();
				int modeId;
				switch (currentMode) {
				default:
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				}
				MenuItem subitem = submenu.findItem(modeId);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists react, using the manager's stored status: EXPANDED re-expands, and
		// SAVED reloads a copy up to 86400000 ms (24 × 60 × 60 × 1000) old.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140661_PlaylistManager.readStatus(this);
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

		// Restore state of ListView
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then dropped so a later resume doesn't jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Stays true until the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list's scroll state, the pending item, every track-info string, the status text
	 * and the menu flags; the dialog's scroll offset is saved only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save state of ListView
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		playbackType = PodcastPreferences
				.getStreamType(this);

		// Binds once per start with a START intent. bindRequested marks the pending bind so onStop
		// unbinds it even if it never connected.
		if (serviceConnected == false && bindRequested == false) {

			bindRequested = true;
			Intent serviceIntent = new Intent("com.CYNEREN.SABAH.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);

		}

		// Each receiver is created and registered only if it isn't already, so repeated onStart
		// calls don't register twice.
		if (audioServiceReceiver == null) {

			// Set up broadcast IntentFilter for Broadcasts from AudioService
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio140661$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {

			// Set up receiver for Broadcasts from SetRingtoneService
			IntentFilter rFilter = new IntentFilter(
					"com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			rFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			rFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio140661$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, rFilter);
			}
		}

		if (playlistManagerReceiver == null) {

			// Set up IntentFilter for Broadcasts from PlaylistManager
			IntentFilter ltFilter = new IntentFilter(
					"com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ltFilter.addAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ltFilter.addAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ltFilter.addAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ltFilter.addAction("com.CYNEREN.SABAH.Audio140661.PlaylistManager.broadcast.ERROR");
			ltFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio140661$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, ltFilter);
			}

		}

		// Brings the bar, buttons and share text up to date with whatever the service did while
		// the activity was stopped.
		updateSeekBar();
		refreshShareIntent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable list is saved unless the manager is busy saving or expanding.
		if (playlistExpandable
				&& !Audio140661_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// A live or still pending connection is unbound. Resetting bindRequested lets the next
		// onStart bind again.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped and looked up again on next use.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
