/*
 * Lists a fixed set of tracks with play, pause, stop, previous, next, shuffle and repeat controls,
 * and drives playback by binding to AudioService and sending it action intents through
 * startService. The service reports back through broadcasts, which the receivers registered in
 * onStart handle until onStop unregisters them; those receivers call back into package-visible
 * fields and methods here such as setTrackTitle, updateSeekBar and updatePlayPauseButtons. The
 * playlist is either built at once from resource arrays or, when Playlist.isExpandable says so,
 * loaded or expanded by the Audio140660_PlaylistManager service, which returns it through a static
 * current playlist and a broadcast. Shuffle and repeat choices are stored in shared preferences
 * and read back on each use. Long-pressing a row offers ringtone, share and track-info actions.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio140660 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids switched on in onCreateDialog and onPrepareDialog. The track-info context action
	 * calls showDialog(3), the progress dialog whose preparation starts the metadata fetch.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int ID_TRACK_INFO_DIALOG = 2;
	private static final int ID_GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * -1 means not yet resolved. onCreate asks ActionBarHelper for it once, and onStart and the
	 * share text fallback reuse the value.
	 */
	int themeId = -1;
	/**
	 * Each receiver field is null while unregistered. onStart creates and registers one only when
	 * it is null, and onStop unregisters and nulls it, so a receiver is not registered twice.
	 */
	private Audio140660$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Cancelled and cleared in onStop when non-null.
	 */
	private PlaybackCacheSyncTask loadTask;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType playbackMode = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, so a new shuffle or repeat message replaces the text of the
	 * one on screen instead of queuing another.
	 */
	private Toast statusToast = null;
	boolean serviceStarted;
	/**
	 * bindRequested is set just before bindService so that onStart and playTrack do not bind
	 * twice. onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches. onCreateContextMenu adds the ringtone, notification, alarm and share
	 * entries only when the matching flag is set, and onContextItemSelected checks the flag again.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean contextShareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * Set in onCreateOptionsMenu; refreshShareIntent does nothing while it is null.
	 */
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted by postTrackMetadata and
	 * onPrepareDialog run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * The metadata task started by onPrepareDialog. The progress dialog's cancel listener and
	 * onDestroy cancel it, and postTrackMetadata clears it.
	 */
	InfoTask currentTask;
	/**
	 * The item whose info is being fetched. It is saved as GettingTrackInfo, so a recreated
	 * activity treats the fetch as still pending.
	 */
	AudioItem pendingItem;
	/**
	 * isNewStatus compares a live stream's URI with this value and skips the fetch when they
	 * match; it is saved and restored across recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * True while the track info dialog should be showing. Its OK and cancel handlers clear it, and
	 * onCreate uses it to choose the playlist load age.
	 */
	boolean showingTrackInfo;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Texts shown by the track info dialog. applyTrackMetadata fills them, onPrepareDialog shows
	 * one section per non-empty value, and all of them are saved and restored with the instance
	 * state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and reapplied
	 * by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	private static HomeUpHelper sHelper = new HomeUpHelper();
	/**
	 * Path given to PlaylistBuilder both when building from resources and when asking for an
	 * expansion.
	 */
	private static final String TRACKS_PATH = "Audio140660/playlist_601919_608504_140660";
	/**
	 * File name the playlist manager service is told to load from and save to.
	 */
	private static final String PLAYLIST_FILENAME = "Audio140660_playlist.json";
	static final int BACKGROUND_IMAGE_ID = R.drawable.audio140660_background_image;
	/**
	 * ARGB colour passed to setBackgroundColor on the background_frosting view.
	 */
	static final int BACKGROUND_FROSTING_COLOR = 0x7f333333;
	PlaylistLoader metadataLoader;
	/**
	 * Result of Playlist.isExpandable; it decides whether onRestart and onStop talk to the
	 * playlist manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Reset in onCreate. While true, updateListAdapter may start track 0, and then it clears the
	 * flag.
	 */
	boolean needsReload;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List view state held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item. refreshPending remembers a spinner
	 * request made before then, and needRefreshAction decides whether the refresh item stays in
	 * the menu.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshPending;
	private boolean needRefreshAction;
	private Audio140660$SetRingtoneReceiver ringtoneReceiver;
	private Audio140660$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cached view lookups: null means the view is looked up again, which onStop and playTrack
	 * force for the title.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-visible so the receivers in this package can read and update them.
	 */
	SeekBar seekBar;
	String statusText;
	/**
	 * Null when no service is bound, and onDestroy also clears it; code here checks it before each
	 * use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Stores the text even when no title view exists, so onSaveInstanceState can keep it; the view
	 * is found lazily and cached.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}
	}

	/**
	 * The list this screen shows. It is compared with the service's list through isSameList to
	 * decide whether controls go to the service or only move the local cursor.
	 */
	Playlist playlist;

	/**
	 * Same lazy lookup as setTrackTitle; nothing happens when the layout has no time_current view.
	 */
	final void setCurrentTimeText(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(text);
		}
	}

	/**
	 * The same connection objects must be passed to unbindService, which onStop does for the audio
	 * connection.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

	/**
	 * The audio receiver starts this ticker when the service pauses this list, and stops it on
	 * preparing, playing or stopped.
	 */
	ProgressTicker progressDisplay = new ProgressTicker(new BlinkRunnable6(this));

	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater3(this);

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onBackPressed() {
		// The helper runs before the default handling, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches on view id; play, pause and stop do nothing until a service is bound.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// The current playlist is handed over first so the play intent's track index
					// refers to it; with no playlist, index 0 is sent.
					this.audioService.setPlaylist(this.playlist);

					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, it moves to the other track. Otherwise
				// only the local cursor moves and the rows are redrawn, with no playback; with no
				// playlist, a toast is shown.
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so two taps return to the
				// starting mode.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step along OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast naming the new mode.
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
	 * Both sides must exist and isSameList must agree. The receivers and control handlers use this
	 * to decide whether the service is playing what this screen shows.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist());
	}
	private int listOffset;

	/**
	 * Sets the index before handing the playlist over so the service sees it, then asks for play
	 * with autoresume off. A list adapter is required, since getItem is called on it. If the
	 * service is not yet bound, the same play intent is used to bind; otherwise the seek bar is
	 * refreshed at once. The title view cache is dropped so the next title update looks the view
	 * up again.
	 */
	void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		if (getListAdapter().getItem(trackIndex) != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Menu item ids are list positions, so listOffset is added to get the playlist index, and the
	 * group id picks the action. Groups 1, 2 and 3 call setAsRingtone with codes 1, 2 and 4, the
	 * only values getRingtoneTypeName accepts.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		if (index != -1) {
			result = true;
			index += this.listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (this.ringtoneEnabled) {
					setAsRingtone(index, 1);
				}
				break;
			case 2:
				if (this.notificationEnabled) {
					setAsRingtone(index, 2);
				}
				break;
			case 3:
				if (this.alarmEnabled) {
					setAsRingtone(index, 4);
				}
				break;
			case 4:
				if (this.contextShareEnabled) {
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							// When describeItem finds neither title nor URI, the share text falls
							// back to listening_to with the action bar title.
							if (text.length() == 0) {
								String sharedBody = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
								text = sharedBody;
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", text);
						} else {
							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							if (toast != null) {
								toast.show();
							}
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The item is kept in pendingItem because showDialog(3) leads to
						// onPrepareDialog, which starts the fetch for it.
						this.pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise AudioCacheService is started with a
					// DOWNLOAD intent. The third startDownload argument matches the AUTOPLAY
					// extra, which is true here and false in group 12.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(audioItem.getUri(), false, true);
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
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(audioItem.getUri(), false, false);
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
				// Cancelling needs a bound cache service; without one nothing happens.
				if (this.playlist != null && this.audioCacheService != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (this.audioService != null && this.playlist != null) {
					// Pause applies only when the row is the service's current track in the same
					// list; other rows are ignored.
					boolean isCurrentTrack = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null) {
					boolean isCurrentTrack = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
				}
				break;
			// Rewinds: the current track seeks to 0 and its cached progress is reset, while any
			// other track only has its cached progress reset. Rows are redrawn only when one of
			// these ran, so with no cache service and a non-current track nothing changes.
			case 18:
				if (this.audioService != null && this.playlist != null) {
					boolean b = false;
					boolean isCurrentTrack = this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						b = true;
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItem(index).getUri(), 0);
						}
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getItem(index).getUri(), 0);
						b = true;
					}
					if (b) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result directly.
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, a track that is not a
	 * live stream, and for type 1 a phone. The first failure shows a toast. Example: type 1 on a
	 * device whose phone type is NONE gives the unable_to_set_ringtone_on_wifi toast, while types
	 * 2 and 4 still go to SetRingtoneService.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(trackIndex)) {
					item = this.playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					} else if (isPhone() || ringtoneType != 1) {
						// The item, playlist folder and type go to SetRingtoneService, whose
						// result broadcasts the ringtone receiver is registered for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				if (toast != null) {
					toast.show();
				}
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}
		}
	}

	/**
	 * Accepts only 1, 2 and 4, and any other code throws IllegalArgumentException; callers here
	 * pass only those codes.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case 1:
			typeName = getString(R.string.ringtone);
			break;
		case 2:
			typeName = getString(R.string.notification_sound);
			break;
		case 4:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Inflates the controls stub, wires the buttons, sets up the action bar and background,
	 * restores saved state, then picks how the playlist is obtained. The order matters, because
	 * the state restore sets showingTrackInfo before it is used to choose the load age.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout with its own id, and later lookups such as
			// R.id.play and R.id.seekbar find its children.
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		// A value set before onCreate is kept; only -1 triggers the lookup.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(listView);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), BACKGROUND_IMAGE_ID);
		}
		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			bgFrosting.setBackgroundColor(BACKGROUND_FROSTING_COLOR);
		}
		boolean trackInfoPending = false;
		// trackInfoPending becomes true when the dialog was showing or a fetch was pending, which
		// below changes the load age to 0.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoPending = this.showingTrackInfo;
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				trackInfoPending = true;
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
				setTrackTitle(this.statusText);
			}
			// The restored refresh flags let onCreateOptionsMenu keep the refresh item and show
			// the spinner after recreation.
			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.needsReload = false;

		// When the manager is already loading or expanding, no new request is sent and its
		// broadcast will deliver the playlist. Expandability is computed only on a fresh start,
		// because a restored value exists otherwise.
		if (Audio140660_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140660_track_types, R.array.Audio140660_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// showRefreshProgress defers through refreshPending when the menu is not yet built.
			if (Audio140660_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio140660_track_types, R.array.Audio140660_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours; the limit passed drops to 0 when the track info dialog
				// is showing or pending.
				long maxAgeMillis = 86400000L;
				if (this.showingTrackInfo || trackInfoPending) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// Non-expandable lists are built directly from the resource arrays with the stored
				// shuffle and repeat modes.
				this.playlist = new PlaylistBuilder(this).setPath(TRACKS_PATH).setTracks(this, R.array.Audio140660_track_files, R.array.Audio140660_track_titles, R.array.Audio140660_track_descriptions, R.array.Audio140660_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ActivityUtils.setup(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the share text. Example: title "Song", artist "A", no album, year "2001", remote item
	 * gives "Song (A, 2001) " plus the URI, wrapped in listening_to. Without a title only the URI
	 * is used and the other fields are skipped. With neither, an empty string is returned.
	 */
	private String describeItem(AudioItem item) {
		String name = "";
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) title += ", " + album;
						if (haveYear) title += ", " + year;
					} else if (haveAlbum) {
						title += album;
						if (haveYear) title += ", " + year;
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				if (!item.isAsset()) {
					if (title.length() > 0) title += " ";
					title += item.getUri();
				}
			}
		} else {
			title = "";
		}
		// An empty result is left unwrapped, so callers can test for it and choose their own
		// fallback text.
		name = title.length() == 0 ? "" : getString(R.string.listening_to, title);
		return name;
	}

	/**
	 * Item ids are list positions, not playlist indexes, and onContextItemSelected adds listOffset
	 * back. Nothing is added for an invalid index or a missing playlist, and the track-info entry
	 * (group 6) is added only when the item exists.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled) {
				// The ringtone entry needs a phone, matching the check in setAsRingtone.
				if (isPhone()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.contextShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The share provider gets a history file and the current intent and is kept for
	 * refreshShareIntent. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested before the menu existed is shown now.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
					this.shareActionProvider = provider;
				}

			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case ID_TRACK_INFO_DIALOG:

			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState look up its child
			// views.
			this.trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clearing the flag stops onSaveInstanceState from recording the dialog as
					// showing.
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			});
			dialog = builder.create();
			break;
		case ID_GETTING_TRACK_INFO_DIALOG:
			String message = getString(R.string.getting_track_info);
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(message);
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling drops the task and pending item only when a task is running; with
					// no task the flags stay as they are.
					if (currentTask != null) {
						currentTask.cancel(true);
						currentTask = null;
						pendingItem = null;
						showingTrackInfo = false;
					}
				}

			});
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Cancels any metadata task and drops the references to the service, pending item and
	 * background drawables.
	 */
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (this.currentTask != null) {
			this.currentTask.cancel(true);
			this.currentTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + this.listOffset;
		// Negative indexes are ignored.
		if (trackIndex >= 0) playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items return true without being passed on. Shuffle items are not marked handled, so
	 * they also reach ActionBarHelper and the superclass; repeat items count as handled only when
	 * there is a playlist.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The list position is saved first so updateListAdapter can restore it after the
			// expanded list arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			// Jumps only when the service is active on this same list; otherwise a
			// no_current_track toast is shown.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}
			handled = true;
		}
		if (handled) {
			result = handled;
		} else if (ActionBarHelper.handleOptionsItem(this, item)) {
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Applies the order to the activity's list, then to the service's list, and persists it. The
	 * service's list is shuffled again only when there is no activity list or isSameOrder reports
	 * a difference. commit writes synchronously. The toast appears only for a non-empty message,
	 * and menu callers pass null.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String message) {
		Playlist p = null;
		if (this.playlist != null) {
			this.playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		if (this.audioService != null) {
			p = this.audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if (this.playlist == null || !p.isSameOrder(this.playlist)) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (shuffleMode) {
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
	 * Reads PLAYLIST_MODE with SEQUENTIAL as the default; the fallback chain runs only when
	 * getSharedPreferences yields null. A stored name that is not a PlayOrder constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder savedMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			savedMode = PlayOrder.valueOf(modeName);
		}
		if (savedMode == null) {
			if (this.playlist != null) {
				savedMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				savedMode = this.audioService.getPlayOrder();
			} else {
				savedMode = PlayOrder.SEQUENTIAL;
			}
		}
		return savedMode;
	}

	/**
	 * The service, the playlist, the icon and the preference are each updated, and a missing
	 * service or playlist is skipped.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.statusToast != null) {
				this.statusToast.setText(message);
				this.statusToast.show();
			}
		}
	}

	/**
	 * Unknown modes fall back to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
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
	 * Same lookup as getShuffleMode, under REPEAT_MODE with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode savedMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			savedMode = RepeatMode.valueOf(modeName);
		}
		if (savedMode == null) {
			if (this.playlist != null) {
				savedMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				savedMode = this.audioService.getRepeatMode();
			} else {
				savedMode = RepeatMode.OFF;
			}
		}
		return savedMode;
	}

	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and player state are saved every time the screen leaves the
		// foreground.
		savePlaybackState();
		this.retainingConfig = false;
	}

	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop in this
	 * activity's own preferences, and updateListAdapter restores them with setSelectionFromTop.
	 * Example: row 5 scrolled 12 px up is saved as 5 and -12. With a playlist, the player state
	 * name and current index are stored too.
	 */
	private void savePlaybackState() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View selectedItem = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int itemTop = selectedItem == null ? 0 : selectedItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", itemIndex);
				editor.putInt("listTop", itemTop);
				if (this.playlist != null) {
					String playerState = this.playlist.getPlayerState().name();
					editor.putString("playerState", playerState);
					int currentTrackIndex = this.playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Runs each time a dialog is shown. For the info dialog, each section shows its heading,
	 * divider and text together when its value is non-empty and hides all three otherwise. For the
	 * progress dialog, it starts the fetch for pendingItem.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == ID_TRACK_INFO_DIALOG) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
							textView.setText(this.trackInfoTitle);
						} else {
							// An empty or null title shows track_has_no_title.
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = this.trackInfoView.findViewById(R.id.artist_heading);
					View line = this.trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(this.trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.album_heading);
					line = this.trackInfoView.findViewById(R.id.album_line);
					text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(this.trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.year_heading);
					line = this.trackInfoView.findViewById(R.id.year_line);
					text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(this.trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					line = this.trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(this.trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = this.trackInfoView.findViewById(R.id.description_heading);
					line = this.trackInfoView.findViewById(R.id.description_line);
					text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(this.trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted so the saved scroll is applied after the view has been
								// laid out.
								sv.post(new Runnable() {
									public void run() {
										sv.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == ID_GETTING_TRACK_INFO_DIALOG) {
			// Live streams fetch with MetadataFetchTask only when isNewStatus allows, and
			// otherwise post empty metadata at once. Other items use MetadataTask on the asset
			// file, or StreamInfoTask on the URI.
			AudioItem activeItem = this.pendingItem;
			if (activeItem != null) {
				if (activeItem.getType().isLiveStream()) {
					boolean newStatus = this.isNewStatus(activeItem.getUri());
					if (newStatus) {
						this.pendingItem = activeItem;
						final TrackLoadListener22 listener = new TrackLoadListener22(this, activeItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						this.currentTask = task;
						task.execute(new String[] {activeItem.getUri()});
					} else {
						postTrackMetadata(activeItem, TrackMetadata.empty());
					}
				} else {
					this.pendingItem = activeItem;
					final TrackInfoCallback23 callback = new TrackInfoCallback23(this, activeItem);
					if (activeItem.isAsset()) {
						final MetadataTask task = new MetadataTask(callback);
						this.currentTask = task;
						try {
							String fileName = activeItem.getUri();
							String fullPath = null;
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// A null or empty folder opens the file name alone; otherwise the
							// folder and the file name are joined with a slash.
							if (folder != null && !"".equals(folder)) {
								fullPath = folder + "/" + fileName;
							} else {
								fullPath = fileName;
							}
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(fullPath)});
						} catch (IOException e) {
							e.printStackTrace();
							this.currentTask = null;
							this.pendingItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new ShowTrackInfoTask22(this, activeItem));
							}
						}
					} else {
						final StreamInfoTask task = new StreamInfoTask(callback);
						this.currentTask = task;
						task.execute(new String[] {activeItem.getUri()});
					}
				}
			} else if (this.uiHandler != null) {
				this.uiHandler.post(new ToastTrackInfoError2(this));
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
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
				MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A null URI counts as not new, so onPrepareDialog posts empty metadata.
	 */
	private boolean isNewStatus(String uri) {
		return uri != null && !uri.equals(this.lastBad7Html);
	}

	/**
	 * Clears the task and pending item before posting, so a later save or cancel does not see a
	 * finished fetch as running.
	 */
	void postTrackMetadata(AudioItem item, TrackMetadata metadata) {
		this.currentTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new PlayTrackTask(this, item, metadata));
		}
	}

	// Fills the track info dialog fields from the item and any stream metadata.
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// Compares with TrackMetadata.empty() by reference. Example: item "Radio" with song "Tune"
		// gives "Radio", two line separators, then "Tune". The shoutcast text lists status (online
		// when non-zero), current and unique listeners, peak, max and bitrate on separate lines.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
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
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked, so onPrepareDialog hides those sections; the
		// description comes from the item.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise it checks
	 * whether a file exists at the cache service's path for the URI.
	 */
	boolean isCachedOnDisk(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getCachePath(uri)).exists();
	}

	// Hands the playlist to the service, keeping the service's current track when it plays the same list.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before each equalsPlaylist comparison.
				Playlist.prepareComparison();
				// When the service's list equals the activity's current list, the index is left
				// alone and only the player state is copied.
				if (!servicePlaylist.equalsPlaylist(this.playlist)) {
					// A service list different from the one being installed means the service
					// plays something else, so nothing is handed over.
					if (!servicePlaylist.isSameList(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Keeps the service's index while it still points at the service's current
					// item; otherwise it looks that item up in the new list, first as an item and
					// then by URI. An index of -1 fails isValidIndex, so the new list keeps its
					// own index.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list carries the service's state before it is handed over.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// When the service had no list, the new one is handed over directly.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * Looks the seek bar up afresh and enables it only while the service plays this list. Then the
	 * max is the duration, a position of -1 shows 0 and "0:00", and a playing service schedules
	 * seekUpdater one second later. A new SeekBarChangeHandler is installed on each call.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is set from the service only when the view cache was cleared.
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					int pos = this.audioService.getPosition();
					if (pos != -1) {
						this.seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormat.format(pos));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int total = this.audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormat.format(total));
					} else {
						setTotalTimeText("0:00");
					}
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdater, 1000);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Pause shows only when playing is true and the service plays this list. When both buttons
	 * exist, one is visible and the other gone. Example: playing true with another list in the
	 * service shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = false;
		if (playing) {
			isPlaying = isPlayingPlaylist();
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expandable lists re-read the manager's status: EXPANDED expands again, SAVED reloads with
	 * the one-day limit, and any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140660_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE service starts, so the
	 * service has it to write.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140660.PlaylistManager.action.SAVE", null, this, Audio140660_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio140660_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the current scroll.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration retain; the superclass result is returned unchanged.
	 */
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		Object state = super.onRetainNonConfigurationInstance();
		return state;
	}

	/**
	 * The keys match those read in onCreate. The scroll offset is captured only while the info
	 * dialog is showing, and pendingItem is written only when set.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds with the START action when no bind is pending and registers the three receivers, then
	 * refreshes the seek bar and share intent. Each filter lists the actions its receiver compares
	 * against.
	 */
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getStreamType(this);
		// Guarded so that a bind already requested by playTrack is not repeated.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio140660$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio140660$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140660.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio140660$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
		refreshShareIntent();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * loadTask, unbinds, and unregisters every receiver. It also drops cached views so the next
	 * onStart looks them up again.
	 */
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Audio140660_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	protected void onUserLeaveHint() {
	}

	/**
	 * True when no TelephonyManager is available or the phone type is not NONE; a device reporting
	 * NONE is treated as not a phone.
	 */
	private boolean isPhone() {
		boolean isPhone = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			isPhone = true;
		} else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			isPhone = true;
		}
		return isPhone;
	}

	/**
	 * Prefers the service's now-playing text, skipped when empty or equal to no_track, plus the
	 * URI of a non-asset current item. Failing that it uses describeItem of the playlist's current
	 * item, and failing that listening_to with the action bar title. Example: text "Song" and URI
	 * U give listening_to("Song"), a space, then U.
	 */
	private Intent createShareIntent() {
		String sharedBody = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			String nowPlayingText = null;
			if (nowPlaying != null && nowPlaying.length() > 0) {
				if (!nowPlaying.equals(getString(R.string.no_track))) {
					nowPlayingText = getString(R.string.listening_to, nowPlaying);
					sharedBody = nowPlayingText;
				}
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null) {
				if (!currentItem.isAsset()) {
					if (sharedBody.length() > 0) sharedBody += " ";
					sharedBody += currentItem.getUri();
				}
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			AudioItem item = this.playlist.getCurrentItem();
			sharedBody = describeItem(item);
		}

		if (sharedBody.length() == 0) {
			sharedBody = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sharedBody);

		return intent;
	}

	// Gives the action bar share provider an intent with the current now-playing text.
	void refreshShareIntent() {
		// Nothing happens until onCreateOptionsMenu has stored a provider.
		if (this.shareActionProvider != null) {
			this.shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Puts a progress action view on the refresh item; without the item, the request is remembered
	 * in refreshPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			this.refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		// Cleared either way, so a later menu build does not show a stale spinner.
		this.refreshPending = false;
	}

	/**
	 * Puts a list built from TRACKS_PATH and the stored modes in the manager's static slot, then
	 * starts EXPAND with the resource array ids and the file name, asking the manager to save
	 * afterwards. The result arrives on the playlist manager receiver as PLAYLIST_EXPANDED or
	 * ERROR. If the builder returns null, a toast is shown and the adapter is refreshed with the
	 * current list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140660.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140660_PlaylistManager.class);
		String spec = TRACKS_PATH;
		Playlist theList = new PlaylistBuilder(this).setPath(spec).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
		if (theList != null) {
			Audio140660_PlaylistManager.setCurrentPlaylist(theList);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140660_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140660_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140660_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140660_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}
			updateListAdapter(getListView());
		}
	}

	/**
	 * Passes maxAge as MAX_AGE_MILLISECS. The answer comes back as a broadcast: PLAYLIST_LOADED
	 * installs the list, and PLAYLIST_NOT_LOADED starts an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140660.PlaylistManager.action.LOAD", null, this, Audio140660_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates a PlaylistAdapter the first time and otherwise swaps its playlist; an existing
	 * adapter must be a PlaylistAdapter or the cast throws. It then restores the saved scroll
	 * position.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
			if (listAdapter == null) {
				listAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio140660);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int selectionIndex = prefs.getInt("listIndex", 0);
				int selectionTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(selectionIndex, selectionTop);
			}
			if (this.needsReload && this.playlist != null && this.audioService != null) {
				boolean serviceUsingFile = this.playlist.isSameList(this.audioService.getPlaylist());
				// With needsReload set, track 0 starts when the service is idle, or active on
				// another list; a service playing this list is left alone.
				if (this.audioService.isIdle() || this.audioService.isActive() && !serviceUsingFile) {
					playTrack(0);
				}
				this.needsReload = false;
			}
		}
	}
}
