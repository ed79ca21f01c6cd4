/*
 * Shows a fixed playlist of tracks in a list and drives a bound AudioService to play it. onCreate
 * either builds the playlist from resource arrays or asks Audio140766_PlaylistManager to load or
 * expand it in the background. The manager's broadcasts come back through the playlist receiver,
 * which swaps in the result and calls syncServicePlaylist and bindPlaylistAdapter. onStart binds
 * the service and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * both live only between those calls. Shuffle and repeat modes are stored in preferences and
 * pushed to both the activity's playlist and the service's playlist.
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

@SuppressWarnings("deprecation")
public class Audio140766 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunchFlag = true;
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms. It is passed as the maximum playlist file age
	 * when a load is requested. onCreate passes 0 instead while track info is being restored.
	 */
	private final static long PLAYLIST_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
	/**
	 * -1 means not yet resolved. onCreate fetches the theme from ActionBarHelper only in that
	 * case.
	 */
	int themeIndex = -1;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private StreamType streamType = StreamType.STREAM;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	boolean pendingUpdate = false;
	private Toast toast = null;
	/**
	 * Private and only read: it is added to list positions to get playlist indices. Since it keeps
	 * its default 0, list positions and playlist indices match.
	 */
	private int listOffset;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	private boolean retainingConfiguration;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called. Together with serviceBound it keeps onStart from binding
	 * twice and tells onStop that unbindService is due.
	 */
	private boolean bindRequested = false;
	/**
	 * This class assigns it only null, in onDestroy. Code here checks it for null before use,
	 * either directly or through isPlayingThisPlaylist.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before the refresh menu item existed.
	 * onCreateOptionsMenu replays it, and hideRefreshProgress cancels it.
	 */
	private boolean showProgressPending;
	/**
	 * Decides whether the options menu keeps the refresh item. It is true when the playlist
	 * resources are expandable.
	 */
	private boolean needRefreshAction;

	Playlist playlist;
	boolean blinkVisible;
	/**
	 * Last text passed to setTrackTitleText. The receivers compare it with the no_track string to
	 * tell a custom title from the default one.
	 */
	String statusText;
	PlaylistLoader pendingLoader;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private ServiceConnection audioConnection = new PlaybackServiceConnection7(this);
	private ServiceConnection cacheConnection = new AudioCacheConnection2(this);
	private final Handler uiHandler = new Handler();
	private View trackInfoView;
	InfoTask infoTask;
	/**
	 * A live-stream uri equal to this value skips page scraping in onPrepareDialog. It is saved
	 * and restored across restarts.
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose track info is being loaded. It is set before showDialog(3), saved in
	 * onSaveInstanceState so a restart can resume the load, and cleared by showTrackInfo or by a
	 * failed asset open.
	 */
	AudioItem pendingItem;
	SeekBar seekBar;
	/**
	 * onCreate resets it. When it is set, bindPlaylistAdapter may restart playback once the
	 * playlist and the service both exist.
	 */
	boolean pendingPlaylistRestore;
	/**
	 * Blinks the elapsed-time view while paused. startTimeBlink and stopTimeBlink start and stop
	 * it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityBlinkTask2(this));
	TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * These feature flags are private and never reassigned here, so all four context menu actions
	 * are offered, ringtone only on devices with telephony.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private ShareActionProvider shareActionProvider;
	private CacheRefreshTask8 pendingTask;
	private Audio140766$PlaylistManagerReceiver playlistReceiver;
	private Audio140766$AudioServiceReceiver audioReceiver;
	private Audio140766$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * The same path is given to PlaylistBuilder in onCreate and in expandPlaylist, so both builds
	 * name the same playlist.
	 */
	private final static String PLAYLIST_NAME = "Audio140766/playlist_601919_608504_140766";

	private int lastRotation = -1;

	public Audio140766() {
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon. If the layout has no indicator, nothing
	 * happens.
	 */
	private void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * The stored PLAYLIST_MODE preference decides, with SEQUENTIAL when nothing is stored. A
	 * stored name that is not a PlayOrder constant makes valueOf throw. The later fallbacks to the
	 * playlist, then the service, then SEQUENTIAL apply only when mode is still null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Applies the order to the activity playlist first, reshuffling it for SHUFFLE, and then to
	 * the service playlist. It updates the icon and persists the mode so getShuffleMode returns it
	 * next time.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		// Set play order on audio item playlist
		if (playlist != null) {
			playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Stays null when no service is connected, so only the activity playlist changes.
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		// Set play order on service playlist (which may differ from audio
		// item playlist)
		if (servicePlaylist != null) {
			// Set play order on service playlist
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Only shuffle the service if it's playing a different playlist
				// than the audio item playlist
				if (playlist == null || !servicePlaylist.isSameList(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		// Update state
		updateShuffleIcon(mode);
		// commit writes synchronously, so a later getShuffleMode call, such as the one in
		// onPrepareOptionsMenu, reads the new value.
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu selections pass null, so only taps on the indicator in onClick show a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Mirrors getShuffleMode: REPEAT_MODE from preferences, OFF when unset. An unknown stored name
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Unlike shuffle, the repeat mode goes to the service through its own setter rather than
	 * through its playlist, and nothing is reordered.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Set repeat mode on service playlist (which may differ from audio item
		// playlist)
		if (audioService != null) {
			// Whether the service should repeat is set on the service itself, even when it is
			// playing another list.
			audioService.setRepeatMode(mode);
		}

		// Set repeat mode on audio item playlist
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Update state
		updateRepeatIcon(mode);
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// Refreshes both mode indicators from the stored settings
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	void updatePlayPauseVisibility(boolean visible) {
		// Exactly one of play and pause is shown. Pause appears only when the caller passes true
		// and the service is on this playlist. For example, visible true while the service plays
		// another list still shows play.
		boolean playing = (visible && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * Moves the activity playlist to position, hands that playlist to the service and sends the
	 * play action with TRACK_INDEX. If not yet bound, the same intent is used to bind. Otherwise
	 * the UI is refreshed at once.
	 */
	void playTrackAt(int position) {
		// Set selected track index on audio item playlist
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item comes from the adapter. With a null item or no service nothing starts, although
		// the playlist index has already moved.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			// Set playlist on service
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			// The intent targets the service's own class and play action, so the command and a
			// possible bind reach the same service.
			Intent primeIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			primeIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", position);
			startService(primeIntent);
			// updatePlaybackUi sets the title only while trackTitleView is null. Clearing the
			// cached view makes it show the new now-playing text.
			trackTitleView = null;

			if (!serviceBound) {
				// Bind to playback service
				bindRequested = true;
				bindService(primeIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Reuses a single Toast and updates its text rather than making a new toast per message. Empty
	 * or null messages are ignored.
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
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;

		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid index with a non-null item,
	 * a non-live-stream item, and a phone radio for TYPE_RINGTONE. Each failed check shows a long
	 * toast. On success SetRingtoneService receives the item, the playlist folder and the type,
	 * and its result comes back as a broadcast to the ringtone receiver.
	 */
	private void setTrackAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);

				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds may be set without telephony. Only the
						// ringtone type needs a phone radio.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up lazily and cached. When the layout lacks it, the text is dropped.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the receivers' custom-title checks
	 * and onSaveInstanceState still see the text.
	 */
	final void setTrackTitleText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// Resets the seek bar and the current time display
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops the blink and, once currentTimeView has been looked up, makes the time view visible
	 * again in case the ticker left it hidden.
	 */
	void stopTimeBlink() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blinks the elapsed time while playback is paused.
	 */
	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Picks the share text in order. First comes what the service is playing: listening_to plus
	 * the now-playing text unless it is empty or no_track, then a space and the uri if the item
	 * shows it. Next comes the activity playlist's current item through describeItem. Last comes
	 * listening_to with the action bar title. For example, now-playing "Song" with uri "u" shown
	 * gives listening_to("Song") + " u".
	 */
	private Intent buildShareIntent() {
		String message = "";

		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no track. getCurrentIndex of -1 means no current item
			// and skips this branch.
			message = describeItem(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}

	/**
	 * Builds a title with optional details, in listening_to unless empty. For example, title
	 * "Song", artist "A", no album and year "1999" give "Song (A, 1999)". With a display name, " "
	 * and the uri are appended. Without a title, only the uri is used and the other fields are
	 * ignored. A null item gives an empty string.
	 */
	private String describeItem(AudioItem audioItem) {
		String message = "";

		if (audioItem != null) {
			message = audioItem.getTitle();
			if (message == null || message.length() <= 0) {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					message = audioItem.getUri();
				} else {
					message = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					message += " (";
					if (hasArtist) {
						message += artist;
						if (hasAlbum) {
							message += ", " + album;
						}
						if (hasYear) {
							message += ", " + year;
						}
					} else if (hasAlbum) {
						message += album;
						if (hasYear) {
							message += ", " + year;
						}
					} else if (hasYear) {
						message += year;
					}
					message += ")";
				}
				if (audioItem.showsUri()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += audioItem.getUri();
				}
			}
		}
		return message.length() > 0 ? getString(R.string.listening_to, message) : "";
	}

	// True unless the device reports no phone radio
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True only when the cache service is connected, the uri is non-empty and a file exists at the
	 * cache path the service gives for that uri.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Play hands the activity playlist to the service again and plays its current index, or 0
	 * without a playlist. Pause and stop only send their action. Prev and next go through the
	 * service when it is on this playlist. Otherwise they only move the activity playlist's
	 * current item and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set playlist on service
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent primeIntent = new Intent(audioService.getPlayAction(), null, Audio140766.this, audioService.getClass());
					// The track index comes from the activity playlist, so play starts at its
					// current item, not where the service last was.
					primeIntent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					primeIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
					startService(primeIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio140766.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio140766.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlayingThisPlaylist has already checked audioService for null, so it can be
				// used directly here.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio140766.this, audioService.getClass()));
				} else if (playlist != null) {
					// Set previous as current file on audio item playlist
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio140766.this, audioService.getClass()));
				} else if (playlist != null) {
					// Skip to next file on audio item playlist
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = getShuffleMode();
				// Shuffle toggles between the two orders. Any order other than SEQUENTIAL switches
				// back to SEQUENTIAL.
				if (mode == PlayOrder.SEQUENTIAL) {
					String message = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(PlayOrder.SHUFFLE, message);
				} else {
					String message = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(PlayOrder.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new
				// mode at each step.
				RepeatMode mode = getRepeatMode();
				String message;
				switch (mode) {
				case OFF:
					message = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);
					break;
				case ONE_TRACK:
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
				case ALL_TRACKS:
					message = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listViewInstanceState = savedInstanceState.getParcelable("listState");
	}

	// onResume
	@Override
	protected void onResume() {
		super.onResume();
		// The list state saved by onSaveInstanceState or restored by onRestoreInstanceState is
		// applied once here and then cleared.
		if (listViewInstanceState != null) {
			getListView().onRestoreInstanceState(listViewInstanceState);
			listViewInstanceState = null;
		}
		LifecycleHelper.onResume(this);
	}

	// onSaveInstanceState
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list state is also kept in the field, where onResume will apply it if the activity
		// resumes without being recreated.
		listViewInstanceState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listViewInstanceState);

		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while track info is showing. Otherwise the
		// last stored trackInfoScrollY is not saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the music controls, wires the buttons to onClick, themes the action bar,
		// restores saved state and then decides how to obtain the playlist. It finally records the
		// display rotation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						int color = ColorParser.parse("#bebebe");
						textView.setTextColor(color); 
		            } catch (IllegalArgumentException iae) {
		            	// failed to parse color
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

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// The theme is resolved only once per instance. A value set before onCreate is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context) this);
		}

		// Load action bar from theme
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio140766_background_image);
		}
		view  = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		// Track info dialog was showing or being loaded before restart
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo  = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info load in progress and a visible dialog both count as restoring. Either
			// one makes the playlist load below ask for max age 0.
			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A restored title is shown right away and also becomes statusText again.
			if (statusText != null) {
				setTrackTitleText(statusText);
			}

			showProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		pendingPlaylistRestore = false;
		// Unless the manager reports FRESH, the playlist is obtained here. Expandable resources
		// are loaded by the manager in the background, with the answer arriving as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Other resources are built
		// synchronously and bound at once. With FRESH nothing is built here, and a running
		// expansion only shows the spinner.
		if (Audio140766_PlaylistManager.getStatus(this) != PlaylistStatus.FRESH) {
			// Load in separate thread
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio140766_track_types, R.array.Audio140766_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				requestPlaylistLoad(showingTrackInfo || restoringTrackInfo ? 0L : PLAYLIST_MAX_AGE_MILLISECS);
			} else {
				// Load in same thread
				playlist = new PlaylistBuilder(this)
							.setPath(PLAYLIST_NAME)
							.setTracks(this,
									R.array.Audio140766_track_files, 
									R.array.Audio140766_track_titles, 
									R.array.Audio140766_track_descriptions, 
									R.array.Audio140766_track_types)
							.setExpandMode(ExpandMode.AUTOMATIC)
							.setPlayOrder(getShuffleMode())
							.setRepeatMode(getRepeatMode())
							.setOwnerClassName(getClass().getName())
							.build();
				bindPlaylistAdapter(listView);
			}
		} else {
			// The refresh flags are recomputed only on a fresh start. After recreation, the saved
			// values read above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio140766_track_types, R.array.Audio140766_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Playlist is still being expanded
			if (Audio140766_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		// Reapply theme to the action bar
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// Bind to playback service
		if (!serviceBound && !bindRequested) {
			// Set before binding so a second onStart before onStop does not bind again.
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register audio broadcast receiver
		if (audioReceiver == null) {
			// The service receiver listens for the same action names that it compares in
			// onReceive.
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio140766$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		// Register ringtone broadcast receiver
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio140766$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register playlist broadcast receiver
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140766.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio140766$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The receivers were unregistered while stopped, so the seek bar, buttons and share intent
		// are brought up to date from the service directly.
		updatePlaybackUi();
	}

	// onStop
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager already reports SAVED, so the JSON
		// file matches what was shown.
		if (playlistExpandable) {
			if (Audio140766_PlaylistManager.getStatus(this) != PlaylistStatus.SAVED) {
				// Save playlist
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Either flag means a bindService call is outstanding. Both are cleared so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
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

		// The cached views are dropped so that they are looked up again after a restart.
		// updatePlaybackUi then repaints the title from the service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService destroyService = audioService;

		// Kill any long running tasks
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	// ***************************************
	// Activity and Menu
	// ***************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Set the share intent
		if (shareMenuEnabled) {
			// The provider is kept so that refreshShareIntent can swap in a new intent whenever
			// the now-playing text changes.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					// Set the history filename
					provider.setShareHistoryFileName("share_history.xml");
					// Set the Share intent
					provider.setShareIntent(buildShareIntent());
					shareActionProvider = provider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh indicator
		if (needRefreshAction) {
			// The refresh item exists only when needRefreshAction is set. A progress request made
			// before the menu existed is shown now.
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries that match the stored shuffle and repeat
		// modes are checked.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				int id = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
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
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Shuffle choices leave handled false, so they then go to ActionBarHelper and super.
		// Repeat choices count as handled only when a playlist exists.
		switch (item.getItemId()) {
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handled = false;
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
			// Scrolls to the current track only when the service is active on this same list.
			// Otherwise a toast says there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so bindPlaylistAdapter can restore it when the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	// ***************************************
	// List View
	// ***************************************
	private Parcelable listViewInstanceState;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are skipped. The click is passed to super either way.
		int itemIndex = listOffset + position;
		if (itemIndex >= 0) {
			playTrackAt(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	// onRetainNonConfigurationInstance
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	// onPause
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Every pause stores the list scroll and the playlist's player state and track in
		// preferences.
		savePlaybackState();
		retainingConfiguration = false;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. EXPANDED status starts a new expansion, SAVED
		// reloads the JSON file if it is younger than one day, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio140766_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load from saved JSON file
				requestPlaylistLoad(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	// ***************************************
	// Dialog Box
	// ***************************************
	boolean hasNewBadHtml(String newHtml) {
		// True for a non-null value that differs from lastBadHtml. For example, with lastBadHtml
		// null every non-null uri counts as new.
		return newHtml != null && !newHtml.equals(lastBadHtml);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 is the track-info view and 3 is the indeterminate progress
		// dialog. Preparing dialog 3 starts the info load.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// child views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title) 
					.setView(trackInfoView) 
					.setPositiveButton(android.R.string.ok, new DialogClickListener23(this)) 
					.setOnCancelListener(new DialogCancelListener23(this)) 
					.create();
			break;
		case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener22(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Fills the dialog from the trackInfo fields. The title falls back to
			// track_has_no_title. For artist, album, year, shoutcast and description, the heading,
			// divider and text are shown only when the value is non-empty and hidden otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				// Title
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				} else {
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

				// Album
				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				} else {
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

				// Year
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				} else {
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

				// Shoutcast
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				} else {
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

				// Description
				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollPositionTask2(this, scrollView));
						}
					}
				} else {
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
		} else if (id == 3) {
			// Start loading track info
			AudioItem audioItem = pendingItem;
			// Loads metadata for pendingItem. Live streams are scraped unless the uri equals
			// lastBadHtml, asset files are read through an AssetFileDescriptor, and remote files
			// are queried with StreamInfoTask. Results come back through the listener or callback.
			if (audioItem != null) {
				// Live stream, scrape the page
				if (audioItem.getType().isLiveStream()) {
					// A uri equal to lastBadHtml skips fetching and shows the item with empty
					// metadata.
					if (hasNewBadHtml(audioItem.getUri())) {
						// Fetch metadata from page
						pendingItem = audioItem;
						ItemLoadListener2 listener = new ItemLoadListener2(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						infoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					} else {
						showTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					// VOD/local file, load metadata from file
					pendingItem = audioItem;
					TrackInfoCallback24 callback = new TrackInfoCallback24(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						try {
							String assetPath = audioItem.getUri();
							// Local asset VOD, loading in background after
							// progress
							// dialog displays
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets under a playlist folder open as folder/uri. For example,
							// folder "a" and uri "b.mp3" give "a/b.mp3". An empty folder uses the
							// uri alone.
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e){
							// If the asset cannot be opened, the load state is cleared and the
							// dialog is shown for the item without metadata.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackDialogTask2(this, audioItem));
							}
						}
					} else {
						// Remote VOD, need to make a request and wait for
						// response
						StreamInfoTask task = new StreamInfoTask(callback);
						// infoTask keeps the running task so onDestroy can cancel it.
						infoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no pending item, an error task is posted instead of starting a load.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}

	void showTrackInfo(AudioItem audioItem, TrackMetadata trackInfo) {
		// The load state is cleared first. Posting through uiHandler runs the display on the
		// thread that created the activity.
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowTrackTask(this, audioItem, trackInfo));
		}
	}

	// Fills the track info fields from the item and the stream metadata
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// Metadata other than the shared empty instance adds the song title below the item title
		// after a blank line. For example, "Radio" and "Tune" give "Radio", a blank line, then
		// "Tune". It also builds a five-line Shoutcast summary of online status, current and
		// unique listeners, peak, maximum and bitrate. Artist, album and year are blanked in both
		// branches.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	// ***************************************
	// Play Service
	// ***************************************
	final boolean isPlayingThisPlaylist() {
		// Needs both objects. The comparison is made with isSameList, not with reference equality.
		return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
	}

	final void updatePlaybackUi() {
		// The seek bar is looked up again on every call, because onStop clears the cached
		// reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// With a track, the bar's maximum is the duration, and a position or duration of
				// -1 is shown as 0:00. Without a track, only the progress is reset.
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitleText(audioService.getNowPlayingText());
					}
					
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// seekUpdater is scheduled 1000 ms ahead only while the service is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, and the buttons follow the service's
				// playing state.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
				updatePlayPauseVisibility(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
		// The share intent is refreshed whether or not the service is on this playlist.
		refreshShareIntent();
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	final void refreshShareIntent() {
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	Runnable seekUpdater = new ProgressUpdater24(this);

	// Hands the new playlist to the service, keeping the service's current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service. When the service is on a list that is not equal to the
		// activity's, newPlaylist takes over only if it is the same list, and its current index is
		// moved to the service's track. With no service playlist, the list is handed over without
		// syncing index or state.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equalsPlaylist(playlist)) {
					// Only switch the service playlist if both playlists match
					if (!servicePlaylist.isSameList(newPlaylist)) {
						// A service playing a different list is left untouched.
						return;
					}
					// Synchronize the current track in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service index is reused only if it still points at the service's current
					// item. Otherwise the item is searched in the new list, first by identity and
					// then by uri. For example, an item that moved to index 6 gives 6, and an item
					// not found gives -1, which is then ignored.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Find index in new playlist
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state, so rows and the saved state
				// match what is playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Set playlist on service
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ***************************************
	// Context Menu
	// ***************************************
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id carries the list position and the group id carries the action.
		// onContextItemSelected decodes both. This method adds only groups 1, 2, 3, 4 and 6.
		int itemIndex = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices with a phone radio, as setTrackAsRingtone
			// also requires.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		int position = item.getItemId();
		// The position comes back from the item id and is offset by listOffset. Unknown groups
		// return super's result directly.
		if (position != -1) {
			position += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification sound
				if (notificationEnabled) {
					setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm sound
				if (alarmEnabled) {
					setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Share selected track
					Intent shareIntent = null;
					// The text comes from describeItem and falls back to listening_to with the
					// action bar title when empty.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String message = describeItem(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// pendingItem must be set before showDialog(3), because onPrepareDialog
						// reads it to start the load.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						// Download the selected item and play it once downloaded
						if (cacheService != null) {
							// Groups 11 and 12 differ only in autoplay. A connected cache service
							// is called directly, otherwise an intent to AudioCacheService asks
							// for the download. Live streams and non-cacheable items are skipped.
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
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						// Notify service to download the selected item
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
			case 13:
				// Cancelling needs the connected cache service, with no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Cancel the download of the selected item
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the item is the current track of the list the
					// service is playing.
					boolean selectedItem = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (selectedItem) {
						// Pause the selected track
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio140766.this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean selectedItem = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (selectedItem) {
						// Stop the selected track
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, Audio140766.this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean resetProgress = false;
					// For the playing track, this also seeks to 0 and then clears the cached
					// progress. For any other item only the cached progress is cleared, which
					// needs the cache service. The list is redrawn only when something was reset.
					boolean selectedItem = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (selectedItem) {
						// Reset progress on selected track
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						resetProgress = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(position).getUri(), 0);
							resetProgress = true;
						}
					}
					if (resetProgress) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Notify service to delete the selected item from the cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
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
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	// ***************************************
	// Playlist
	// ***************************************
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		// Asks the manager to load the saved JSON file and passes maxAgeMilliSecs through as
		// MAX_AGE_MILLISECS. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast.
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140766.PlaylistManager.action.LOAD", null, this, Audio140766_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140766_playlist.json");
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	void bindPlaylistAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter. Later calls swap the playlist into the same
			// adapter, which keeps the list view's adapter in place.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140766);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by savePlaybackState, with row 0 at offset 0
			// when nothing is stored.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);	
			}
			if (pendingPlaylistRestore) {
				// Were waiting to restore playlist so we can restart playback
				// w/correct uris
				if (playlist != null && audioService != null) {
					// Restarts from track 0 when a restore is pending and both the playlist and
					// the service exist. The flag stays set until both are available.
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean same = playlist.isSameList(servicePlaylist);
					// Restarts from track 0 if the service is idle, or if it is paused on
					// another playlist.
					if (audioService.isIdle() || (audioService.isPaused() && !same)) {
						playTrackAt(0);
					}
					pendingPlaylistRestore = false;
				}
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140766.PlaylistManager.action.SAVE", null, this, Audio140766_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140766_playlist.json");
		// The SAVE intent carries only the filename, so the playlist itself is passed through the
		// manager's static current playlist before the service starts.
		Audio140766_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140766.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140766_PlaylistManager.class);

		// This local playlist shadows the field, so the activity's list is unchanged until the
		// EXPANDED broadcast brings the manager's result.
		Playlist playlist = new PlaylistBuilder(this)
								.setPath(PLAYLIST_NAME).setExpandMode(ExpandMode.AUTOMATIC)
								.setPlayOrder(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwnerClassName(getClass().getName())
								.build();
		if (playlist != null) {
			Audio140766_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140766_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140766_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140766_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140766_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140766_playlist.json");
			// The manager gets the resource array ids to expand and is told to save afterwards.
			// The spinner shown next is cleared by the EXPANDED or ERROR broadcast.
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistAdapter(getListView());
		}
	}

	private void savePlaybackState() {
		// Records the first visible row and its pixel offset, or 0 with no rows, so
		// setSelectionFromTop can return to the same scroll. For example, row 12 scrolled up 30 px
		// gives listIndex 12 and listTop -30.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void showRefreshProgress() {
		// Puts a spinner in place of the refresh item. Before the menu exists, it sets
		// showProgressPending for onCreateOptionsMenu instead.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressPending = false;
		} else {
			showProgressPending = true;
		}
	}

	/**
	 * Also clears a pending request, so a spinner not yet shown will not appear later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressPending = false;
	}
}
